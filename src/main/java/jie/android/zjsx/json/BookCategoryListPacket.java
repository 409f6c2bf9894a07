/*
 * Defines the book category list call: its path, a Request with no fields of its own, and a
 * Response holding the category list.
 */
package jie.android.zjsx.json;

import java.util.List;

import jie.android.zjsx.data.MCateroryInfo;

public class BookCategoryListPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/book/categoryList";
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
		private List<MCateroryInfo> MCateroryInfoList;

		public List<MCateroryInfo> getMCateroryInfoList() {
			return MCateroryInfoList;
		}

		public void setMCateroryInfoList(List<MCateroryInfo> mCateroryInfoList) {
			MCateroryInfoList = mCateroryInfoList;
		}
	}

	/**
	 * Declared empty, so it carries only what it inherits from BaseTokenRequest.
	 */
	public class Request extends BaseTokenRequest {

	}

}
