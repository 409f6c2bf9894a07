package jie.android.zjsx.data;

import java.util.List;

/**
 * One exam question. questionType "1" is single choice; any other value allows several answers.
 */
public class WeikeExamInfo {
	private String questionId;
	private String questionName;
	private String questionType;
	private List<WeikeQuestionOption> questionOption;
	
	public String getQuestionId() {
		return questionId;
	}
	public String getQuestionName() {
		return questionName;
	}
	public String getQuestionType() {
		return questionType;
	}
	public List<WeikeQuestionOption> getQuestionOption() {
		return questionOption;
	}

	/**
	 * Static, so it can be built without an enclosing WeikeExamInfo.
	 */
	public static class WeikeQuestionOption {
		private String option;
		private String title;
		
		public String getOption() {
			return option;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
	}

}
