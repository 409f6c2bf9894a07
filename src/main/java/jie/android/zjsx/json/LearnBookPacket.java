/*
 * Binds the in-progress book path to a paged token request and to a reply that holds LearnBookInfo
 * entries.
 */
package jie.android.zjsx.json;

import java.util.List;

import jie.android.zjsx.data.LearnBookInfo;

/**
 * Paged books the user has started but not finished.
 */
public class LearnBookPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/myspace/learning/book";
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

		private int pageNo;
		/**
		 * Int paging fields are always serialized, as 0 when never set.
		 */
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
		 * Uses the same key name as BookListPacket's reply, MBookInfoList, but maps it here to
		 * LearnBookInfo; Gson matches the field name exactly.
		 */
		private List<LearnBookInfo> MBookInfoList;

		public List<LearnBookInfo> getMBookInfoList() {
			return MBookInfoList;
		}

		public void setMBookInfoList(List<LearnBookInfo> mBookInfoList) {
			MBookInfoList = mBookInfoList;
		}

	}

}
