package jie.android.zjsx.json;

/**
 * Reports a forgotten password by the user's name and mobile number; no token is sent.
 */
public class ForgetPasswordPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/myspace/forgetPassword";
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

	public class Request extends BaseRequest {
		private String nameCn;
		private String mobile;

		public void setNameCn(String nameCn) {
			this.nameCn = nameCn;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}
	}
}
