/*
 * Submits answers for a weike exam: makeRequest creates and stores a token Request that the caller
 * fills with the weikeId, the user's answers and an answer string, and Response returns a pass
 * flag, the weikeId and an explanation of wrong answers.
 */
package jie.android.zjsx.json;

import java.util.List;

import jie.android.zjsx.data.UserExamAnswerInfo;

public class WeikeExamResultPacket extends JSONPacket {

	@Override
	public String getMethod() {
		return "/rs/mobile/weike/weikeExamResult";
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

		private String examQuestionAnswer;
		/**
		 * Null until setUserExamAnswerList is called; the setter stores the caller's list by
		 * reference, so later changes the caller makes to that list show up in this request.
		 */
		private List<UserExamAnswerInfo> userExamAnswerList;
		private String weikeId;

		public String getExamQuestionAnswer() {
			return examQuestionAnswer;
		}

		public List<UserExamAnswerInfo> getUserExamAnswerList() {
			return userExamAnswerList;
		}

		public String getWeikeId() {
			return weikeId;
		}

		public void setExamQuestionAnswer(String examQuestionAnswer) {
			this.examQuestionAnswer = examQuestionAnswer;
		}

		public void setUserExamAnswerList(
				List<UserExamAnswerInfo> userExamAnswerList) {
			this.userExamAnswerList = userExamAnswerList;
		}

		public void setWeikeId(String weikeId) {
			this.weikeId = weikeId;
		}

	}

	public class Response extends BaseResponse {

		/**
		 * isPassExam arrives as text rather than a boolean, so the caller must interpret it.
		 */
		private String isPassExam;
		private String weikeId;
		private String wrongAnswerExplain;

		public String getIsPassExam() {
			return isPassExam;
		}

		public String getWeikeId() {
			return weikeId;
		}

		public String getWrongAnswerExplain() {
			return wrongAnswerExplain;
		}

		public void setIsPassExam(String isPassExam) {
			this.isPassExam = isPassExam;
		}

		public void setWeikeId(String weikeId) {
			this.weikeId = weikeId;
		}

		public void setWrongAnswerExplain(String wrongAnswerExplain) {
			this.wrongAnswerExplain = wrongAnswerExplain;
		}

	}

}
