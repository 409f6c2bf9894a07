/*
 * Binds the study comment path to a token request with key text, a type and paging, and to a reply
 * that holds StudyComments entries under commentList.
 */
package jie.android.zjsx.json;

import java.util.List;

import jie.android.zjsx.data.StudyComments;

/**
 * Paged study comments of a source type, filtered by key text.
 */
public class ExchangeGetStudyCommentsPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/exchangemng/getStudyComments";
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

		private String key;
		private int pageNo;
		/**
		 * Sent as 0 when never set, since an int has no null for Gson to skip.
		 */
		private int pageSize;
		private String type;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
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

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

	}

	/**
	 * Response must stay a non-static inner class of this packet, because parseResponse looks up
	 * its constructor that takes this packet as the enclosing instance, and a static class would
	 * fail that lookup.
	 */
	public class Response extends BaseResponse {

		private List<StudyComments> commentList;

		public List<StudyComments> getCommentList() {
			return commentList;
		}

	}

}
