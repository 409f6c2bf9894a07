/*
 * Defines the comment-status call: its path, a token request carrying type and sourceId, and a
 * Response whose only added field is commentStatus, read through its getter.
 */
package jie.android.zjsx.json;

import jie.android.zjsx.data.CommentStatus;

/**
 * Asks for the user's comment state of one source, chosen by type and sourceId.
 */
public class QueryCommentStatus extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/comment/queryCommentStatus";
	}

	@Override
	public BaseRequest makeRequest() {
		// Inside an instance method this binds the inner Request to this packet, just as this.new
		// Request() does in the other packets.
		request = new Request();
		return request;
	}

	@Override
	protected Class<? extends BaseResponse> getResponseClass() {
		return Response.class;
	}
	
	public class Response extends BaseResponse {
		private CommentStatus commentStatus;

		public CommentStatus getCommentStatus() {
			return commentStatus;
		}

	}
	
	public class Request extends BaseTokenRequest {
		private String type;
		private String sourceId;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getSourceId() {
			return sourceId;
		}

		public void setSourceId(String sourceId) {
			this.sourceId = sourceId;
		}
		
	}

}
