/*
 * Lists items related to one weike: makeRequest creates and stores a token Request that names the
 * weikeId and a type, and Response holds the RelativeWeikeInfo list.
 */
package jie.android.zjsx.json;

import java.util.List;

import jie.android.zjsx.data.RelativeWeikeInfo;

public class RelativeWeikeListPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/weike/relativeWeikeList";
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
		 * type starts as "2" and is sent with that value unless setType replaces it; weikeId
		 * starts as null until setWeikeId is called.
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

		private List<RelativeWeikeInfo> relativeWeikeInfoList;

		public List<RelativeWeikeInfo> getRelativeWeikeInfoList() {
			return relativeWeikeInfoList;
		}

		public void setRelativeWeikeInfoList(
				List<RelativeWeikeInfo> relativeWeikeInfoList) {
			this.relativeWeikeInfoList = relativeWeikeInfoList;
		}

	}

}
