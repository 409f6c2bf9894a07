/*
 * Describes the paged request and reply for the message list. Request takes a page size and page
 * number and extends BaseTokenRequest, not BaseRequest as the login packets do. The reply holds a
 * list of PushMsgListInfo and an unread message count.
 */
package jane.android.zjsx.msg;

import java.util.List;

import jie.android.zjsx.json.JSONPacket;

public class MsgPacket extends JSONPacket{

	@Override
	public String getMethod() {
		return "/rs/mobile/message/meslist";
	}

	@Override
	protected Class<? extends BaseResponse> getResponseClass() {
		return Response.class;
	}

	@Override
	public BaseRequest makeRequest() {
		request = new Request();
		return request;
	}
	
	/**
	 * Inner non-static class, so it is built through makeRequest on a packet instance.
	 */
	public class Request extends BaseTokenRequest{
		private int pageSize;
		private int pageNo;
		public int getPageSize() {
			return pageSize;
		}
		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}
		public int getPageNo() {
			return pageNo;
		}
		public void setPageNo(int pageNo) {
			this.pageNo = pageNo;
		}
	}
	
	public class Response extends BaseResponse{
		private List<PushMsgListInfo> sendmessageList;
		private int unReadMsgCount;

		/**
		 * The getter and setter use different names for the same sendmessageList field.
		 */
		public List<PushMsgListInfo> getMyMessageList() {
			return sendmessageList;
		}

		public void setSendmessageList(List<PushMsgListInfo> sendmessageList) {
			this.sendmessageList = sendmessageList;
		}

		public int getUnReadMsgCount() {
			return unReadMsgCount;
		}

		public void setUnReadMsgCount(int unReadMsgCount) {
			this.unReadMsgCount = unReadMsgCount;
		}
	}
}
