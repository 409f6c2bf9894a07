/*
 * Defines the book catalogue call: the method path, a Request carrying a bookId, and a Response
 * holding a list of catalogue entries plus a read rate as text. makeRequest creates a fresh
 * Request, keeps it in the inherited request field and returns it, replacing any earlier one.
 */
package jie.android.zjsx.json;

import java.util.List;

import jie.android.zjsx.data.MBookCatalogueInfo;

public class BookCataloguePacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/book/catalogue";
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
		private List<MBookCatalogueInfo> MBookCatalogueInfoList;
		private String readBookRate;

		public List<MBookCatalogueInfo> getmBookCatalogueInfoList() {
			return MBookCatalogueInfoList;
		}

		public void setmBookCatalogueInfoList(
				List<MBookCatalogueInfo> mBookCatalogueInfoList) {
			MBookCatalogueInfoList = mBookCatalogueInfoList;
		}

		public String getReadBookRate() {
			return readBookRate;
		}

		public void setReadBookRate(String readBookRate) {
			this.readBookRate = readBookRate;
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
