/*
 * Asks for the user's train records: makeRequest stores and returns a token Request with no
 * fields, and the reply's TrainInfo list is kept in Response.
 */
package jie.android.zjsx.json;

import java.util.List;

import jie.android.zjsx.data.TrainInfo;

public class MyTrainPacket extends JSONPacket {

    @Override
    public String getMethod() {
        return "/rs/mobile/myspace/learnInfo/train";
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
         * Stays null until setTrainInfoList is called, so check it before iterating.
         */
        private List<TrainInfo> trainInfoList;

        public List<TrainInfo> getTrainInfoList() {
            return trainInfoList;
        }

        public void setTrainInfoList(List<TrainInfo> trainInfoList) {
            this.trainInfoList = trainInfoList;
        }

    }

}
