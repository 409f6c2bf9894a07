/*
 * Looks up year and period entries for one category: makeRequest creates and stores a token
 * Request holding the categoryId, and Response keeps the MYearPeroidInfo list.
 */
package jie.android.zjsx.json;

import java.util.List;

import jie.android.zjsx.data.MYearPeroidInfo;

public class ReferGetPeroidInfoPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/refermng/getPeroidInfo";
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

		private String categoryId;

		public String getCategoryId() {
			return categoryId;
		}

		public void setCategoryId(String categoryId) {
			this.categoryId = categoryId;
		}

	}

	public class Response extends BaseResponse {

		/**
		 * The field and its accessors spell Period, while the element type spells Peroid, so a
		 * search for one spelling misses the other.
		 */
		private List<MYearPeroidInfo> MYearPeriodInfoList;

		public List<MYearPeroidInfo> getMYearPeriodInfoList() {
			return MYearPeriodInfoList;
		}

		public void setMYearPeriodInfoList(
				List<MYearPeroidInfo> mYearPeriodInfoList) {
			MYearPeriodInfoList = mYearPeriodInfoList;
		}

	}

}
