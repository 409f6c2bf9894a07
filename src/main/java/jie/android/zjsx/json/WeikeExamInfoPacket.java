/*
 * Fetches the exam for one weike: makeRequest creates and stores a token Request with the weikeId,
 * and Response carries the question list, a flag saying whether the exam may be taken, and an
 * answer string.
 */
package jie.android.zjsx.json;

import java.util.List;

import jie.android.zjsx.data.WeikeExamInfo;

public class WeikeExamInfoPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/weike/weikeExamInfo";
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

		private String weikeId;

		public String getWeikeId() {
			return weikeId;
		}

		public void setWeikeId(String weikeId) {
			this.weikeId = weikeId;
		}

	}

	public class Response extends BaseResponse {

		/**
		 * examQuestionAnswer and isCanExam are strings rather than booleans or parsed values, so
		 * callers compare or parse the text themselves; the exam result request uses the same
		 * examQuestionAnswer field name.
		 */
		private String examQuestionAnswer;
		private String isCanExam;
		private List<WeikeExamInfo> weikeExamList;

		public String getExamQuestionAnswer() {
			return examQuestionAnswer;
		}

		public String getIsCanExam() {
			return isCanExam;
		}

		public List<WeikeExamInfo> getWeikeExamList() {
			return weikeExamList;
		}

		public void setExamQuestionAnswer(String examQuestionAnswer) {
			this.examQuestionAnswer = examQuestionAnswer;
		}

		public void setIsCanExam(String isCanExam) {
			this.isCanExam = isCanExam;
		}

		public void setWeikeExamList(List<WeikeExamInfo> weikeExamList) {
			this.weikeExamList = weikeExamList;
		}

	}

}
