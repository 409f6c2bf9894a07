/*
 * Binds the comment list path to a token request that names the source, a careCommentId and
 * paging, and to a reply that holds FrmInfo entries under the key frmInfoList.
 */
package jie.android.zjsx.json;

import java.util.List;

import jie.android.zjsx.data.FrmInfo;

/**
 * Paged top-level comments of one source (book, weike or article, told apart by type), each with
 * its replies.
 */
public class CommentListPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/comment/commentList";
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
		 * Has no setter; Gson fills it through the reply's frmInfoList key, and it stays null when
		 * the key is absent.
		 */
		private List<FrmInfo> frmInfoList;

		public List<FrmInfo> getFrmInfoList() {
			return frmInfoList;
		}

	}
	
	/**
	 * Its inherited token field is serialized too, since Gson includes superclass fields.
	 */
	public class Request extends BaseTokenRequest {
		private String type;
		private String sourceId;
		/**
		 * Write-only; when never set it is null and Gson omits it from the request JSON.
		 */
		private String careCommentId;
		private int pageSize;
		private int pageNo;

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

		public void setCareCommentId(String careCommentId) {
			this.careCommentId = careCommentId;
		}

		public int getPageSize() {
			return pageSize;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public int getPageNo() {
			return pageNo;
		}

		public void setPageNo(int pageNo) {
			this.pageNo = pageNo;
		}
		
	}

}
