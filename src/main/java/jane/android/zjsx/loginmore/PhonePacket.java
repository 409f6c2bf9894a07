/*
 * Targets the same mobilUser endpoint as LoginImsPacget and also sends a mobile number. Its reply
 * list, however, is typed as PhoneResult rows.
 */
package jane.android.zjsx.loginmore;

import java.util.List;

import jie.android.zjsx.json.JSONPacket;

public class PhonePacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/mobilUser";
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

	public class Response extends BaseResponse {
		/**
		 * Package-private, unlike the other fields; outside code reaches it through the getter and
		 * setter.
		 */
		List<PhoneResult> mobileUsersList;

		public List<PhoneResult> getMobileUsersList() {
			return mobileUsersList;
		}

		public void setMobileUsersList(List<PhoneResult> mobileUsersList) {
			this.mobileUsersList = mobileUsersList;
		}
		
	}

	public class Request extends BaseRequest {
		private String mobile;

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

	}
}
