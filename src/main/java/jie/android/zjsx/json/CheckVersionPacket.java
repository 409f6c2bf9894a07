/*
 * Defines the version check call under /rs/global/: the Request carries the current version and a
 * device value, and the Response returns a strcode and an update URL.
 */
package jie.android.zjsx.json;

public class CheckVersionPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/global/checkvision";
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
		private String strcode;
		private String updateUrl;
		public String getStrcode() {
			return strcode;
		}
		public void setStrcode(String strcode) {
			this.strcode = strcode;
		}
		public String getUpdateUrl() {
			return updateUrl;
		}
		public void setUpdateUrl(String updateUrl) {
			this.updateUrl = updateUrl;
		}
		
	}
	
	/**
	 * Extends BaseRequest rather than BaseTokenRequest, unlike the /rs/mobile/ packets.
	 */
	public class Request extends BaseRequest {
		private String curversion;
		private String device;
		
		public Request() {
			// device is fixed here to "4" and has no getter or setter, so every instance holds
			// that value.
			device = "4";
		}
		public String getCurversion() {
			return curversion;
		}

		public void setCurversion(String curversion) {
			this.curversion = curversion;
		}
	}

}
