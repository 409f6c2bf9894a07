/*
 * Sends a user name and password to the login path and reads back the user record together with
 * the minimum and maximum comment word counts.
 */
package jie.android.zjsx.json;

import jie.android.zjsx.data.UserInfo;

/**
 * Login by account and password. Its request extends BaseRequest: there is no token yet.
 */
public class LoginPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/login";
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
		private UserInfo userInfo;
		/**
		 * Both bounds arrive as strings, so a caller comparing lengths must parse them first.
		 */
		private String commentWordNumMin;
		private String commentWordNumMax;

		public UserInfo getUserInfo() {
			return userInfo;
		}

		public String getCommentWordNumMin() {
			return commentWordNumMin;
		}

		public String getCommentWordNumMax() {
			return commentWordNumMax;
		}
	}

	/**
	 * Has only setters, because the credentials leave solely through Gson serializing these
	 * fields.
	 */
	public class Request extends BaseRequest {
		private String userName;
		private String password;

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public void setPassword(String password) {
			this.password = password;
		}
	}
}
