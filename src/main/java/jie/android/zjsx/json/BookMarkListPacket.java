/*
 * Defines the bookmark list call for one book: the Request carries a bookId and the Response a
 * list of MBookMarkInfo.
 */
package jie.android.zjsx.json;

import java.util.List;

import jie.android.zjsx.data.MBookMarkInfo;

public class BookMarkListPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/book/bookMarkList";
	}

	@Override
	public BaseRequest makeRequest() {
		// This replaces any Request stored earlier, and the returned object must be cast to
		// Request before bookId can be set.
		request = new Request();
		return request;
	}

	@Override
	protected Class<? extends BaseResponse> getResponseClass() {
		return Response.class;
	}
	
	public class Response extends BaseResponse {
		/**
		 * The list is null until set, so readers should check it before iterating.
		 */
		private List<MBookMarkInfo> MBookMarkInfoList;

		public List<MBookMarkInfo> getMBookMarkInfoList() {
			return MBookMarkInfoList;
		}

		public void setMBookMarkInfoList(List<MBookMarkInfo> mBookMarkInfoList) {
			MBookMarkInfoList = mBookMarkInfoList;
		}
		
	}
	
	public class Request extends BaseTokenRequest {
		private String bookId;

		public String getBookId() {
			return bookId;
		}

		public void setBookId(String bookId) {
			this.bookId = bookId;
		}
		
	}

}
