/*
 * Binds the add-bookmark path to its request and reply classes; a caller calls makeRequest, fills
 * the returned Request, then hands the packet to JSONTransport.sendPacket.
 */
package jie.android.zjsx.json;

/**
 * Adds a bookmark at startWord of one chapter. The response adds no fields to BaseResponse.
 */
public class BookAddMarkPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/book/addBookMark";
	}

	@Override
	public BaseRequest makeRequest() {
		// Stores the new Request in the inherited request field, which toRequestJson serializes;
		// each call discards any earlier request and its values.
		request = new Request();
		return request;
	}

	@Override
	protected Class<? extends BaseResponse> getResponseClass() {
		return Response.class;
	}
	
	public class Response extends BaseResponse {

	}
	
	public class Request extends BaseTokenRequest {
		private String bookId;
		private String chapterId;
		private String desc;
		private String startWord;

		public String getBookId() {
			return bookId;
		}

		public void setBookId(String bookId) {
			this.bookId = bookId;
		}

		public String getChapterId() {
			return chapterId;
		}

		public void setChapterId(String chapterId) {
			this.chapterId = chapterId;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public String getStartWord() {
			return startWord;
		}

		public void setStartWord(String startWord) {
			this.startWord = startWord;
		}
		
	}

}
