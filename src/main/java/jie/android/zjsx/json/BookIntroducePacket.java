/*
 * Defines the book introduction call, which sends a bookId and expects a single MBookBaseInfo in
 * the reply.
 */
package jie.android.zjsx.json;

import jie.android.zjsx.data.MBookBaseInfo;

public class BookIntroducePacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/book/introduce";
	}

	@Override
	public BaseRequest makeRequest() {
		// Each call makes a new Request and stores it in the inherited field, so the setters must
		// be called on the object returned here.
		request = new Request();
		return request;
	}

	@Override
	protected Class<? extends BaseResponse> getResponseClass() {
		return Response.class;
	}
	
	public class Response extends BaseResponse {
		/**
		 * Holds one object, not a list; it stays null until set.
		 */
		private MBookBaseInfo MBookInfo;

		public MBookBaseInfo getMBookInfo() {
			return MBookInfo;
		}

		public void setMBookInfo(MBookBaseInfo mBookInfo) {
			MBookInfo = mBookInfo;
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
