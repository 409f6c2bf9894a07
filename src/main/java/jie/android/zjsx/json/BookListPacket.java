/*
 * Binds the book list path to a token request that carries a category id, search text, sort type
 * and paging, and to a reply that holds one page of MBookInfo.
 */
package jie.android.zjsx.json;

import java.util.List;

import jie.android.zjsx.data.MBookInfo;

/**
 * Paged book list of one category, optionally filtered by name and sorted by orderType.
 */
public class BookListPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/book/bookList";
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
		 * Gson matches this field to the reply key by its exact name, capital M included, so
		 * renaming it leaves the list null.
		 */
		private List<MBookInfo> MBookInfoList;

		public List<MBookInfo> getMBookInfoList() {
			return MBookInfoList;
		}

		public void setMBookInfoList(List<MBookInfo> mBookInfoList) {
			MBookInfoList = mBookInfoList;
		}
		
	}
	
	public class Request extends BaseTokenRequest {
		private String classId;
		private String searchName;
		private String orderType;
		/**
		 * Ints always reach the JSON, as 0 when unset, while an unset String field is left out
		 * because Gson skips nulls by default.
		 */
		private int pageSize;
		private int pageNo;

		public void setClassId(String classId) {
			this.classId = classId;
		}

		public void setSearchName(String searchName) {
			this.searchName = searchName;
		}

		public void setOrderType(String orderType) {
			this.orderType = orderType;
		}

		public int getPageSize() {
			return pageSize;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public int getPageNo() {
			return pageNo;
		}

		public void setPageNo(int pageNo) {
			this.pageNo = pageNo;
		}
		
	}

}
