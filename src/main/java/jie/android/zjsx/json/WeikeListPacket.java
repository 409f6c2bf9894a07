/*
 * Defines the list call for one class: its path, a token request with paging, weikeClassId,
 * searchContent, sortBy, type and isClickClass, and a Response holding weikeList. makeRequest
 * keeps the new request in the inherited field and returns it for the caller to fill.
 */
package jie.android.zjsx.json;

import java.util.List;

import jie.android.zjsx.data.WeikeInfo;

/**
 * Paged weike list of one class, optionally filtered by searchContent and sorted by sortBy.
 */
public class WeikeListPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/weike/weikeList";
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
		 * pageSize and pageNo default to 0 until set.
		 */
		private int pageSize;
		private int pageNo;
		/**
		 * weikeClassId, sortBy and isClickClass have setters only, so callers can set them but not
		 * read them back; isClickClass is a String, not a boolean.
		 */
		private String weikeClassId;
		private String searchContent;
		private String sortBy;
		private String type;
		private String isClickClass;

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

		public void setWeikeClassId(String weikeClassId) {
			this.weikeClassId = weikeClassId;
		}

		public String getSearchContent() {
			return searchContent;
		}

		public void setSearchContent(String searchContent) {
			this.searchContent = searchContent;
		}

		public void setSortBy(String sortBy) {
			this.sortBy = sortBy;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setIsClickClass(String isClickClass) {
			this.isClickClass = isClickClass;
		}

	}

	public class Response extends BaseResponse {

		private List<WeikeInfo> weikeList;

		public List<WeikeInfo> getWeikeList() {
			return weikeList;
		}

	}

}
