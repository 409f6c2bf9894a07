/*
 * Binds the my-article path to a paged token request and to a reply of MMyArticle entries under
 * MMyArticleList.
 */
package jie.android.zjsx.json;

import java.util.List;

import jie.android.zjsx.data.MMyArticle;

/**
 * Paged exchange articles written by the user.
 */
public class MyArticlePacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/myspace/myArticle";
	}

	@Override
	public BaseRequest makeRequest() {
		// Replaces any earlier request, so set the paging after this call, not before.
		request = this.new Request();
		return request;
	}

	@Override
	protected Class<? extends BaseResponse> getResponseClass() {
		return Response.class;
	}

	public class Request extends BaseTokenRequest {

		private int pageNo;
		private int pageSize;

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
		 * The key must match exactly, including the capital M, or the list stays null.
		 */
		private List<MMyArticle> MMyArticleList;

		public List<MMyArticle> getMMyArticleList() {
			return MMyArticleList;
		}

	}

}
