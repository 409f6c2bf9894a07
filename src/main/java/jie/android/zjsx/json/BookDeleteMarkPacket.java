/*
 * Defines the bookmark delete call: the Request names one markId, and the Response declares no
 * fields, so a reply carries only what BaseResponse holds.
 */
package jie.android.zjsx.json;

public class BookDeleteMarkPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/book/deleteBookMark";
	}

	@Override
	public BaseRequest makeRequest() {
		request = new Request();
		return request;
	}

	@Override
	protected Class<? extends BaseResponse> getResponseClass() {
		return Response.class;
	}
	
	public class Response extends BaseResponse {

	}
	
	public class Request extends BaseTokenRequest {
		private String markId;

		public String getMarkId() {
			return markId;
		}

		public void setMarkId(String markId) {
			this.markId = markId;
		}
		
	}

}
