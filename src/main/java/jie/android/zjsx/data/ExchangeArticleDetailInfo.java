package jie.android.zjsx.data;

/**
 * Detail of an exchange article. grade is a float text from 0 to 5, isFlowered is "1" once the
 * user gave a flower, content is HTML.
 */
public class ExchangeArticleDetailInfo {
	private String author;
	private String categoryName;
	private String content;
	private String credit;
	private String flowerNum;
	private String grade;
	private String isFlowered;
	private String time;
	private String title;
	
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCredit() {
		return credit;
	}
	public void setCredit(String credit) {
		this.credit = credit;
	}
	public String getFlowerNum() {
		return flowerNum;
	}
	public String getGrade() {
		return grade;
	}
	public String getIsFlowered() {
		return isFlowered;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
}
