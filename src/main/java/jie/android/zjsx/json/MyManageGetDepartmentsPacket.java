/*
 * Sends a department name with the token and reads back two lists: academyList of SysCommon and
 * mDepartmentList of MDepartment.
 */
package jie.android.zjsx.json;

import java.util.List;

import jie.android.zjsx.data.MDepartment;
import jie.android.zjsx.data.SysCommon;

/**
 * Scopes a manager can pick: colleges in academyList (user level "3") or the department tree in
 * mDepartmentList.
 */
public class MyManageGetDepartmentsPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/myspace/myManage/getDepartments";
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

		private String departmentName;

		/**
		 * Write-only; omitted from the JSON when never set.
		 */
		public void setDepartmentName(String departmentName) {
			this.departmentName = departmentName;
		}

	}

	public class Response extends BaseResponse {

		private List<SysCommon> academyList;
		/**
		 * The JSON key is mDepartmentList with a lower-case m, and the getter getmDepartmentList
		 * keeps that spelling.
		 */
		private List<MDepartment> mDepartmentList;

		public List<SysCommon> getAcademyList() {
			return academyList;
		}

		public List<MDepartment> getmDepartmentList() {
			return mDepartmentList;
		}

	}

}
