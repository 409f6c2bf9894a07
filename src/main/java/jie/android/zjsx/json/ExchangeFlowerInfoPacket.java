/*
 * Defines the flower-info call for one article: the Request carries an articleId, and the Response
 * declares no fields of its own, so only what BaseResponse holds comes back.
 */
package jie.android.zjsx.json;

public class ExchangeFlowerInfoPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/exchangemng/flowerInfo";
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
