/*
 * Loads the base detail of one weike: makeRequest creates and stores a token Request with the
 * weikeId and a type, and Response holds one WeikeDetailInfo.
 */
package jie.android.zjsx.json;

import jie.android.zjsx.data.WeikeDetailInfo;

public class WeikeInfoPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/weike/weikeInfo";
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
		 * type defaults to "2", the same default as the related-list and play-init requests;
		 * weikeId has no default and stays null until it is set.
		 */
		private String type = "2";
		private String weikeId;

		public String getType() {
			return type;
		}

		public String getWeikeId() {
			return weikeId;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setWeikeId(String weikeId) {
			this.weikeId = weikeId;
		}

	}

	public class Response extends BaseResponse {

		private WeikeDetailInfo weikeBaseInfo;

		public WeikeDetailInfo getWeikeBaseInfo() {
			return weikeBaseInfo;
		}

		public void setWeikeBaseInfo(WeikeDetailInfo weikeBaseInfo) {
			this.weikeBaseInfo = weikeBaseInfo;
		}

	}

}
