/*
 * Sends a message id with the token to the detail path and reads one MessageDetail object from the
 * reply.
 */
package jie.android.zjsx.json;

import jie.android.zjsx.data.MessageDetail;

/**
 * Detail of one message by id.
 */
public class MessageDetailPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/message/messageDetail";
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

		/**
		 * A string id, like MessageInfo.getId, so a list row's id can be passed straight in.
		 */
		private String id;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

	}

	public class Response extends BaseResponse {

		private MessageDetail messageDetail;

		public MessageDetail getMessageDetail() {
			return messageDetail;
		}

	}

}
