package jie.android.zjsx.json;

/**
 * Stores a new avatar of the user; the reply gives its headPic URL.
 */
public class UploadUserPicturePacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/myspace/uploadUserPicture";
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

	public class Request extends BaseTokenRequest {

		/**
		 * The image file, Base64 encoded.
		 */
		private String picture;

		public void setPicture(String picture) {
			this.picture = picture;
		}

	}

	public class Response extends BaseResponse {

		private String headPic;

		public String getHeadPic() {
			return headPic;
		}

		public void setHeadPic(String headPic) {
			this.headPic = headPic;
		}

	}

}
