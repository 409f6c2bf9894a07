/*
 * Describes one call to the user detail endpoint: makeRequest builds a token-carrying Request that
 * names a user, and the reply's three lists are held in Response.
 */
package jie.android.zjsx.json;

import java.util.List;

import jie.android.zjsx.data.UserStudyInfo;
import jie.android.zjsx.data.UserTrainInfo;

public class MyManageUserDetailInfoPacket extends JSONPacket {

    @Override
    public String getMethod() {
        return "/rs/mobile/myspace/myManage/userDetailInfo";
    }

    @Override
    public BaseRequest makeRequest() {
        // Request is an inner class, so it has to be created through this packet instance; the new
        // object also replaces whatever the inherited request field held before, so set userName
        // on the object returned here.
        request = this.new Request();
        return request;
    }

    @Override
    protected Class<? extends BaseResponse> getResponseClass() {
        return Response.class;
    }

    public class Request extends BaseTokenRequest {

        private String userName;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

    }

    public class Response extends BaseResponse {

        /**
         * The history and study lists share the UserStudyInfo type, and only the train list uses
         * UserTrainInfo; each of the three stays null until its setter is called.
         */
        private List<UserStudyInfo> userHisInfoList;
        private List<UserStudyInfo> userStudyInfoList;
        private List<UserTrainInfo> userTrainInfoList;

        public List<UserStudyInfo> getUserHisInfoList() {
            return userHisInfoList;
        }

        public void setUserHisInfoList(List<UserStudyInfo> userHisInfoList) {
            this.userHisInfoList = userHisInfoList;
        }

        public List<UserStudyInfo> getUserStudyInfoList() {
            return userStudyInfoList;
        }

        public void setUserStudyInfoList(List<UserStudyInfo> userStudyInfoList) {
            this.userStudyInfoList = userStudyInfoList;
        }

        public List<UserTrainInfo> getUserTrainInfoList() {
            return userTrainInfoList;
        }

        public void setUserTrainInfoList(List<UserTrainInfo> userTrainInfoList) {
            this.userTrainInfoList = userTrainInfoList;
        }

    }

}
