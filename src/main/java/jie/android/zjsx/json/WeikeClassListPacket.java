/*
 * Defines the class-list call: its path, a token request carrying pageSize and pageNo, and a
 * Response holding weikeClassList. makeRequest keeps the new request in the inherited field and
 * returns that same object for the caller to fill.
 */
package jie.android.zjsx.json;

import java.util.List;

import jie.android.zjsx.data.WeikeClassInfo;

/**
 * Paged list of weike classes.
 */
public class WeikeClassListPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/weike/weikeClassList";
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

	public class Request extends BaseTokenRequest {

		/**
		 * Both default to 0 until set.
		 */
		private int pageSize;
		private int pageNo;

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

	public class Response extends BaseResponse {

		private List<WeikeClassInfo> weikeClassList;

		public List<WeikeClassInfo> getWeikeClassList() {
			return weikeClassList;
		}

	}

}
