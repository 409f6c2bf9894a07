/*
 * Describes the request and reply for the mobilUser endpoint, which looks up users by mobile
 * number. The Response holds a list of MobileUsersListBean.
 */
package jane.android.zjsx.loginims;

import java.util.List;

import jie.android.zjsx.json.JSONPacket;

public class LoginImsPacget extends JSONPacket{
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
		// Request is an inner, non-static class, so it can only be built through a packet instance
		// as here. It is also stored in the inherited request field.
		request = new Request();
		return request;
	}
	
	public class Request extends BaseRequest{
		private String mobile;//手机号码

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}
	}
	
	public class Response extends BaseResponse{
		private List<MobileUsersListBean> mobileUsersList;

		public List<MobileUsersListBean> getMobileUsersList() {
			return mobileUsersList;
		}

		public void setMobileUsersList(List<MobileUsersListBean> mobileUsersList) {
			this.mobileUsersList = mobileUsersList;
		}
		
	}

}
