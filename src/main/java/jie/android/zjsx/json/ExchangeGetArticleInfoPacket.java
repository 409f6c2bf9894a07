/*
 * Binds the exchange article path to a token request with a category, a content filter and paging,
 * and to a reply that holds ExchangeArticleInfo entries.
 */
package jie.android.zjsx.json;

import java.util.List;

import jie.android.zjsx.data.ExchangeArticleInfo;

/**
 * Paged exchange articles of a category, filtered by content text.
 */
public class ExchangeGetArticleInfoPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/exchangemng/getArticleInfo";
	}

	@Override
	public BaseRequest makeRequest() {
		// this.new builds the inner Request on this packet, the same as a bare new inside an
		// instance method.
		request = this.new Request();
		return request;
	}

	@Override
	protected Class<? extends BaseResponse> getResponseClass() {
		return Response.class;
	}

	public class Request extends BaseTokenRequest {

		private String category;
		private String content;
		private int pageNo;
		private int pageSize;

		public void setCategory(String category) {
			this.category = category;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public int getPageNo() {
			return pageNo;
		}

		public void setPageNo(int pageNo) {
			this.pageNo = pageNo;
		}

		public int getPageSize() {
			return pageSize;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

	}

	public class Response extends BaseResponse {

		/**
		 * The JSON key must read exactly exchangArticleInfoList, as spelled here, or Gson leaves
		 * the list null.
		 */
		private List<ExchangeArticleInfo> exchangArticleInfoList;

		public List<ExchangeArticleInfo> getExchangArticleInfoList() {
			return exchangArticleInfoList;
		}

	}

}
