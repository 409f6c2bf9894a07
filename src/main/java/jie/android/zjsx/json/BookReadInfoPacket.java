/*
 * Defines the book read-info call, which sends a bookId and receives a list of MBookChapterInfo
 * chapter entries.
 */
package jie.android.zjsx.json;

import java.util.List;

import jie.android.zjsx.data.MBookChapterInfo;

public class BookReadInfoPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/book/readInfo";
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
		 * Unlike sibling packets whose list fields start with a capital M, this field and its
		 * accessors use lower camel case. It stays null until set.
		 */
		private List<MBookChapterInfo> bookChapterInfoList;

		public List<MBookChapterInfo> getBookChapterInfoList() {
			return bookChapterInfoList;
		}

		public void setBookChapterInfoList(
				List<MBookChapterInfo> bookChapterInfoList) {
			this.bookChapterInfoList = bookChapterInfoList;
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
