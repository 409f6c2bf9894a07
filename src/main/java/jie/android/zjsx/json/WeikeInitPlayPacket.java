/*
 * Calls the play-init endpoint for one weike lesson: makeRequest creates and stores a token
 * Request with the weikeId, the lesson number and a type, and Response holds the single
 * InitWeikePlay object.
 */
package jie.android.zjsx.json;

import jie.android.zjsx.data.InitWeikePlay;

public class WeikeInitPlayPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/weike/initWeikePlay";
	}

	@Override
	public BaseRequest makeRequest() {
		request = this.new Request();
		return request;
	}

	@Override
	protected Class<? extends BaseResponse> getResponseClass() {
		return Response.class;
	}

	public class Request extends BaseTokenRequest {

		/**
		 * lessionNo and weikeId start as null and type starts as "2"; all three are strings, so
		 * the lesson number is sent as text, not as a number.
		 */
		private String lessionNo;
		private String type = "2";
		private String weikeId;

		public String getLessionNo() {
			return lessionNo;
		}

		public String getType() {
			return type;
		}

		public String getWeikeId() {
			return weikeId;
		}

		public void setLessionNo(String lessionNo) {
			this.lessionNo = lessionNo;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setWeikeId(String weikeId) {
			this.weikeId = weikeId;
		}

	}

	public class Response extends BaseResponse {

		private InitWeikePlay initWeikePlay;

		public InitWeikePlay getInitWeikePlay() {
			return initWeikePlay;
		}

		public void setInitWeikePlay(InitWeikePlay initWeikePlay) {
			this.initWeikePlay = initWeikePlay;
		}

	}

}
