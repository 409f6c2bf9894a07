/*
 * Defines the article-search call: its path, a token request carrying categoryId, pageNo, pageSize
 * and searchContent, and a Response holding MArticleInfoList. makeRequest stores the new request
 * in the inherited field and returns it, so the caller sets the fields on that object.
 */
package jie.android.zjsx.json;

import java.util.List;

import jie.android.zjsx.data.MArticleInfo;

/**
 * Paged search of refer articles by text, within a category or period unless categoryId is empty.
 */
public class ReferSearchArticleListPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/refermng/searchArticleList";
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

		private String categoryId;
		/**
		 * Both ints default to 0 when never set; nothing here checks their range or that pageSize
		 * is positive.
		 */
		private int pageNo;
		private int pageSize;
		private String searchContent;

		public String getCategoryId() {
			return categoryId;
		}

		public void setCategoryId(String categoryId) {
			this.categoryId = categoryId;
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

		public String getSearchContent() {
			return searchContent;
		}

		public void setSearchContent(String searchContent) {
			this.searchContent = searchContent;
		}

	}

	public class Response extends BaseResponse {

		private List<MArticleInfo> MArticleInfoList;

		public List<MArticleInfo> getMArticleInfoList() {
			return MArticleInfoList;
		}

	}

}
