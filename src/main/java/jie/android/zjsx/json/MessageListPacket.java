/*
 * Binds the message list path to a paged token request and to a reply of MessageInfo entries under
 * messageList.
 */
package jie.android.zjsx.json;

import java.util.List;

import jie.android.zjsx.data.MessageInfo;

/**
 * Paged messages of the user.
 */
public class MessageListPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/message/messageList";
	}

	@Override
	public BaseRequest makeRequest() {
		request = this.new Request();
		return request;
	}

	@Override
	protected Class<? extends BaseResponse> getResponseClass() {
		return Response.class;
	}

	public class Request extends BaseTokenRequest {

		private int pageNo;
		/**
		 * Sent as 0 when never set, since an int has no null for Gson to skip.
		 */
		private int pageSize;

		public int getPageNo() {
			return pageNo;
		}

		public void setPageNo(int pageNo) {
			this.pageNo = pageNo;
		}

		public int getPageSize() {
			return pageSize;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

	}

	/**
	 * Stays a non-static inner class, because parseResponse needs its constructor with this packet
	 * as the enclosing instance.
	 */
	public class Response extends BaseResponse {

		private List<MessageInfo> messageList;

		public List<MessageInfo> getMessageList() {
			return messageList;
		}

	}

}
