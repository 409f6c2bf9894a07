/*
 * Learning summary that holds counts and credits for each kind of item: articles, books, courses,
 * exams and referred comments. Each kind has a count of finished items or comments next to the
 * credit earned, and total holds one overall figure. Every value is a string, so nothing is
 * parsed, validated or summed here, and total is not derived from the other fields. The class only
 * stores and returns these values through getters and setters.
 */
package jie.android.zjsx.data;

public class MLearnInfo {
	/**
	 * Articles, books and courses each have four fields: comment count, comment credit, credit and
	 * finished count.
	 */
	private String articleCommentCount;
	private String articleCommentCredit;
	private String articleCredit;
	private String articleFinishedCount;
	private String bookCommentCount;
	private String bookCommentCredit;
	private String bookCredit;
	private String bookFinishedCount;
	private String courseCommentCount;
	private String courseCommentCredit;
	private String courseCredit;
	private String courseFinishedCount;
	/**
	 * Exams have only a count and a credit, with no comment fields.
	 */
	private String examCount;
	private String examCredit;
	/**
	 * Referred items have only the two comment fields, with no finished count and no plain credit.
	 */
	private String referCommentCount;
	private String referCommentCredit;
	/**
	 * Stored as received and not computed from the credit fields above, so it need not match their
	 * sum.
	 */
	private String total;
	
	
	/**
	 * The getters do not follow the field order; the article finished count comes first.
	 */
	public String getArticleFinishedCount() {
		return articleFinishedCount;
	}
	public void setArticleFinishedCount(String articleFinishedCount) {
		this.articleFinishedCount = articleFinishedCount;
	}
	public String getArticleCommentCount() {
		return articleCommentCount;
	}
	public void setArticleCommentCount(String articleCommentCount) {
		this.articleCommentCount = articleCommentCount;
	}
	public String getArticleCommentCredit() {
		return articleCommentCredit;
	}
	public void setArticleCommentCredit(String articleCommentCredit) {
		this.articleCommentCredit = articleCommentCredit;
	}
	public String getArticleCredit() {
		return articleCredit;
	}
	public void setArticleCredit(String articleCredit) {
		this.articleCredit = articleCredit;
	}
	public String getBookCommentCount() {
		return bookCommentCount;
	}
	public void setBookCommentCount(String bookCommentCount) {
		this.bookCommentCount = bookCommentCount;
	}
	public String getBookCommentCredit() {
		return bookCommentCredit;
	}
	public void setBookCommentCredit(String bookCommentCredit) {
		this.bookCommentCredit = bookCommentCredit;
	}
	public String getBookCredit() {
		return bookCredit;
	}
	public void setBookCredit(String bookCredit) {
		this.bookCredit = bookCredit;
	}
	public String getBookFinishedCount() {
		return bookFinishedCount;
	}
	public void setBookFinishedCount(String bookFinishedCount) {
		this.bookFinishedCount = bookFinishedCount;
	}
	public String getCourseCommentCount() {
		return courseCommentCount;
	}
	public void setCourseCommentCount(String courseCommentCount) {
		this.courseCommentCount = courseCommentCount;
	}
	public String getCourseCommentCredit() {
		return courseCommentCredit;
	}
	public void setCourseCommentCredit(String courseCommentCredit) {
		this.courseCommentCredit = courseCommentCredit;
	}
	public String getCourseCredit() {
		return courseCredit;
	}
	public void setCourseCredit(String courseCredit) {
		this.courseCredit = courseCredit;
	}
	public String getCourseFinishedCount() {
		return courseFinishedCount;
	}
	public void setCourseFinishedCount(String courseFinishedCount) {
		this.courseFinishedCount = courseFinishedCount;
	}
	public String getExamCount() {
		return examCount;
	}
	public void setExamCount(String examCount) {
		this.examCount = examCount;
	}
	public String getExamCredit() {
		return examCredit;
	}
	public void setExamCredit(String examCredit) {
		this.examCredit = examCredit;
	}
	public String getReferCommentCount() {
		return referCommentCount;
	}
	public void setReferCommentCount(String referCommentCount) {
		this.referCommentCount = referCommentCount;
	}
	public String getReferCommentCredit() {
		return referCommentCredit;
	}
	public void setReferCommentCredit(String referCommentCredit) {
		this.referCommentCredit = referCommentCredit;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	
}
