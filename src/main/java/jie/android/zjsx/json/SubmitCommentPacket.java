/*
 * Defines the submit-comment call: its path, a token request carrying commentType, content, from,
 * score and parentId, and a Response with no fields of its own. makeRequest keeps the request and
 * returns it.
 */
package jie.android.zjsx.json;

/**
 * Submits a comment or a reply under parentId. The response adds no fields to BaseResponse.
 */
public class SubmitCommentPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/comment/submitComment";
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

	}
	
	public class Request extends BaseTokenRequest {
		/**
		 * commentType and parentId have setters but no getters, so other code can set them but not
		 * read them back; score is sent as a String, not a number.
		 */
		private String commentType;
		private String content;
		private String from;
		private String score;
		private String parentId;

		public void setCommentType(String commentType) {
			this.commentType = commentType;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getFrom() {
			return from;
		}

		public void setFrom(String from) {
			this.from = from;
		}

		public String getScore() {
			return score;
		}

		public void setScore(String score) {
			this.score = score;
		}

		public void setParentId(String parentId) {
			this.parentId = parentId;
		}
		
	}

}
