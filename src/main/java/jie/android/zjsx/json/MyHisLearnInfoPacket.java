/*
 * Sends only the token to the history path and reads a list of MHisInfo under the key
 * MMyScoreList.
 */
package jie.android.zjsx.json;

import java.util.List;

import jie.android.zjsx.data.MHisInfo;

/**
 * Credit history of the user, one entry per year.
 */
public class MyHisLearnInfoPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/myspace/learnInfo/hisLearnInfo";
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

	}

	public class Response extends BaseResponse {

		/**
		 * The element type MHisInfo differs from the key's name; only the key has to match the
		 * JSON.
		 */
		private List<MHisInfo> MMyScoreList;

		public List<MHisInfo> getMMyScoreList() {
			return MMyScoreList;
		}

	}

}
