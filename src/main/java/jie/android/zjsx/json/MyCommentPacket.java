/*
 * Binds the my-comment path to a token request with paging and a type, and to a reply of
 * MMyComment entries under MMyCommentList.
 */
package jie.android.zjsx.json;

import java.util.List;

import jie.android.zjsx.data.MMyComment;

/**
 * Paged comments written by the user, of one source type or all when type is empty.
 */
public class MyCommentPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/myspace/myComment";
	}

	@Override
	public BaseRequest makeRequest() {
		// Stores the Request in the inherited field that toRequestJson serializes when the packet
		// is sent.
		request = this.new Request();
		return request;
	}

	@Override
	protected Class<? extends BaseResponse> getResponseClass() {
		return Response.class;
	}

	public class Request extends BaseTokenRequest {

		private int pageNo;
		private int pageSize;
		/**
		 * An empty string still goes into the JSON; only a null type is left out.
		 */
		private String type;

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

	public class Response extends BaseResponse {

		private List<MMyComment> MMyCommentList;

		public List<MMyComment> getMMyCommentList() {
			return MMyCommentList;
		}

	}

}
