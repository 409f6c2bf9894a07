/*
 * Defines the reset-password call: its path, a token request carrying userName, and a Response
 * that adds no fields.
 */
package jie.android.zjsx.json;

/**
 * Resets the password of the user named userName.
 */
public class MyManageResetPasswordPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/myspace/myManage/resetPassword";
	}

	@Override
	public BaseRequest makeRequest() {
		// The request is stored in the inherited field and also returned, so setters called on the
		// result fill the packet's request.
		request = this.new Request();
		return request;
	}

	@Override
	protected Class<? extends BaseResponse> getResponseClass() {
		return Response.class;
	}

	public class Request extends BaseTokenRequest {

		private String userName;

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

	}

	public class Response extends BaseResponse {

	}

}
