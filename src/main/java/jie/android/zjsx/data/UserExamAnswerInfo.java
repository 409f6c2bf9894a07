package jie.android.zjsx.data;

/**
 * One answer: key is the questionId, value the chosen letters ("" when none).
 */
public class UserExamAnswerInfo {
	private String key;
	private String value;
	
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}

}
