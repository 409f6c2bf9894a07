/*
 * Requests the category list: makeRequest stores and returns a token Request with no fields, and
 * Response keeps the returned MInfoCategory list.
 */
package jie.android.zjsx.json;

import java.util.List;

import jie.android.zjsx.data.MInfoCategory;

public class ReferCategoryListPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/refermng/categoryList";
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

	}

	public class Response extends BaseResponse {

		/**
		 * Null until setMInfoCategoryList runs; the setter's lower-case parameter name keeps the
		 * plain assignment pointing at this field.
		 */
		private List<MInfoCategory> MInfoCategoryList;

		public List<MInfoCategory> getMInfoCategoryList() {
			return MInfoCategoryList;
		}

		public void setMInfoCategoryList(List<MInfoCategory> mInfoCategoryList) {
			MInfoCategoryList = mInfoCategoryList;
		}

	}

}
