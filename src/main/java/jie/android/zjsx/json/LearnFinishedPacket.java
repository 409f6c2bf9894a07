/*
 * Binds the finished-learning path to a token request with paging, type and weikeType, and to a
 * reply of LearnFinishedInfo entries under MLearnFinishedInfoList.
 */
package jie.android.zjsx.json;

import java.util.List;

import jie.android.zjsx.data.LearnFinishedInfo;

/**
 * Paged finished courses (type "1") or books (type "2").
 */
public class LearnFinishedPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/myspace/learning/finished";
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

		private int pageNo;
		private int pageSize;
		private String type;
		/**
		 * Write-only; left out of the JSON unless set, since Gson skips null fields.
		 */
		private String weikeType;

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

		public void setWeikeType(String weikeType) {
			this.weikeType = weikeType;
		}

	}

	public class Response extends BaseResponse {

		/**
		 * The field name is the JSON key, and Gson fills the field directly, so no setter is
		 * needed.
		 */
		private List<LearnFinishedInfo> MLearnFinishedInfoList;

		public List<LearnFinishedInfo> getMLearnFinishedInfoList() {
			return MLearnFinishedInfoList;
		}

	}

}
