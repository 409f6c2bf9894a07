/*
 * Defines the article detail call: it sends an articleId, the same request shape as the
 * flower-info call, and expects a single ExchangeArticleDetailInfo in the reply.
 */
package jie.android.zjsx.json;

import jie.android.zjsx.data.ExchangeArticleDetailInfo;

public class ExchangeGetArticleDetailPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/exchangemng/getArticleDetail";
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
		/**
		 * The field and its accessors use the name exchangArticleDetailInfo as written; it holds
		 * one object that stays null until set.
		 */
		private ExchangeArticleDetailInfo exchangArticleDetailInfo;

		public ExchangeArticleDetailInfo getExchangArticleDetailInfo() {
			return exchangArticleDetailInfo;
		}

		public void setExchangArticleDetailInfo(
				ExchangeArticleDetailInfo exchangArticleDetailInfo) {
			this.exchangArticleDetailInfo = exchangArticleDetailInfo;
		}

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

}
