/*
 * Wraps a paged query on the managed-user list: makeRequest creates and stores an inner Request
 * whose filter and paging fields the caller sets, and Response holds the returned ManageUserInfo
 * list. Only the endpoint path, the request fields and the reply shape differ from the other
 * packets in this package.
 */
package jie.android.zjsx.json;

import java.util.List;

import jie.android.zjsx.data.ManageUserInfo;

public class MyManageUserInfoPacket extends JSONPacket {

    @Override
    public String getMethod() {
        return "/rs/mobile/myspace/myManage/userInfo";
    }

    @Override
    public BaseRequest makeRequest() {
        // Each call builds a fresh Request, so values set on an earlier one are not carried over;
        // set them on the object this returns.
        request = this.new Request();
        return request;
    }

    @Override
    protected Class<? extends BaseResponse> getResponseClass() {
        return Response.class;
    }

    public class Request extends BaseTokenRequest {

        /**
         * condition and status start as null, unlike the three string filters around them, which
         * start as empty strings.
         */
        private String condition;
        private String currentAcademyName = "";
        private String department = "";

        private String leaderType = "";
        /**
         * Both paging values start at zero and are sent as set; nothing here checks their range.
         */
        private int pageNo;
        private int pageSize;
        private String status;

        public String getCondition() {
            return condition;
        }

        public String getCurrentAcademyName() {
            return currentAcademyName;
        }

        public String getDepartment() {
            return department;
        }

        public String getLeaderType() {
            return leaderType;
        }

        public int getPageNo() {
            return pageNo;
        }

        public int getPageSize() {
            return pageSize;
        }

        public String getStatus() {
            return status;
        }

        public void setCondition(String condition) {
            this.condition = condition;
        }

        public void setCurrentAcademyName(String currentAcademyName) {
            this.currentAcademyName = currentAcademyName;
        }

        public void setDepartment(String department) {
            this.department = department;
        }

        public void setLeaderType(String leaderType) {
            this.leaderType = leaderType;
        }

        public void setPageNo(int pageNo) {
            this.pageNo = pageNo;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setStatus(String status) {
            this.status = status;
        }

    }

    public class Response extends BaseResponse {

        /**
         * Null until setManageUserInfoList is called.
         */
        private List<ManageUserInfo> manageUserInfoList;

        public List<ManageUserInfo> getManageUserInfoList() {
            return manageUserInfoList;
        }

        public void setManageUserInfoList(List<ManageUserInfo> manageUserInfoList) {
            this.manageUserInfoList = manageUserInfoList;
        }

    }

}
