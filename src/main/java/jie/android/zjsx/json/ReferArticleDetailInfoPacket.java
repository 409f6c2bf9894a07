/*
 * Loads one article's detail: makeRequest creates and stores a token Request carrying the
 * articleId, and the reply's MArticleInfo object is held in Response.
 */
package jie.android.zjsx.json;

import jie.android.zjsx.data.MArticleInfo;

public class ReferArticleDetailInfoPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/refermng/articleDetailInfo";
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
		private String articleId;

		public String getArticleId() {
			return articleId;
		}

		public void setArticleId(String articleId) {
			this.articleId = articleId;
		}

	}

	public class Response extends BaseResponse {

		/**
		 * The field has the same name as its type MArticleInfo; the setter can assign it without
		 * "this." because its parameter is spelled mArticleInfo, so the names don't clash.
		 */
		private MArticleInfo MArticleInfo;

		public MArticleInfo getMArticleInfo() {
			return MArticleInfo;
		}

		public void setMArticleInfo(MArticleInfo mArticleInfo) {
			MArticleInfo = mArticleInfo;
		}

	}

}
