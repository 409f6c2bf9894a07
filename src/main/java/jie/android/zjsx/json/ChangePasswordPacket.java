/*
 * Sends the old and new password with the session token to the change-password path; the reply has
 * only the base result code and message.
 */
package jie.android.zjsx.json;

public class ChangePasswordPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/myspace/changePassword";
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

	/**
	 * Has only setters, because the values leave solely through Gson serializing these fields.
	 */
	public class Request extends BaseTokenRequest {
		private String oldPassword;
		private String newPassword;

		public void setOldPassword(String oldPassword) {
			this.oldPassword = oldPassword;
		}

		public void setNewPassword(String newPassword) {
			this.newPassword = newPassword;
		}
	}
}
