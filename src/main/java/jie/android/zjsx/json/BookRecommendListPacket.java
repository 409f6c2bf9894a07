/*
 * Defines the recommended-books call with paging: the Request carries pageNo and pageSize, and the
 * Response a list of MBookInfo.
 */
package jie.android.zjsx.json;

import java.util.List;

import jie.android.zjsx.data.MBookInfo;

public class BookRecommendListPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/book/remommendList";
	}

	@Override
	public BaseRequest makeRequest() {
		// Each call replaces the stored Request with a new one whose pageNo and pageSize both
		// start at 0.
		request = new Request();
		return request;
	}

	@Override
	protected Class<? extends BaseResponse> getResponseClass() {
		return Response.class;
	}
	
	public class Response extends BaseResponse {
		private List<MBookInfo> MBookInfoList;

		public List<MBookInfo> getMBookInfoList() {
			return MBookInfoList;
		}

		public void setMBookInfoList(List<MBookInfo> mBookInfoList) {
			MBookInfoList = mBookInfoList;
		}
		
	}
	
	public class Request extends BaseTokenRequest {
		/**
		 * Both are primitive int, so an unset page number or page size holds 0 rather than null.
		 */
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

}
