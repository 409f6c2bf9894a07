/*
 * Sends the session token to the logout path; neither the request nor the reply adds fields to its
 * base class.
 */
package jie.android.zjsx.json;

public class LogoutPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/logout";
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
	}
}
