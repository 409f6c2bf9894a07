/*
 * Fetches the user's profile counters: makeRequest creates and stores an empty token-only Request,
 * and Response holds the credit and two unread counts.
 */
package jie.android.zjsx.json;

public class MyProfilesPacket extends JSONPacket {

    @Override
    public String getMethod() {
        return "/rs/mobile/myspace/myProfiles";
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

    /**
     * Declares no fields of its own, so only what BaseTokenRequest carries goes out.
     */
    public class Request extends BaseTokenRequest {

    }

    public class Response extends BaseResponse {

        /**
         * All three values are kept as strings, so a caller that needs numbers must parse them and
         * handle null or non-numeric text.
         */
        private String credit;
        private String unReadDynimacsCount;
        private String unReadMsgCount;

        public String getCredit() {
            return credit;
        }

        public void setCredit(String credit) {
            this.credit = credit;
        }

        public String getUnReadDynimacsCount() {
            return unReadDynimacsCount;
        }

        public void setUnReadDynimacsCount(String unReadDynimacsCount) {
            this.unReadDynimacsCount = unReadDynimacsCount;
        }

        public String getUnReadMsgCount() {
            return unReadMsgCount;
        }

        public void setUnReadMsgCount(String unReadMsgCount) {
            this.unReadMsgCount = unReadMsgCount;
        }

    }

}
