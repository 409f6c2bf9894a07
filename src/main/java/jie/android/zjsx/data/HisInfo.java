/*
 * Holds one year's credit record for an academy as string fields with getters and setters. It
 * covers the total, the pass credit and the credit earned for each kind, such as courses,
 * textbooks, original work, micro-lessons and comments on each. No field is parsed or checked, so
 * numbers stay as text and callers must convert them before doing any arithmetic. Unlike MHisInfo,
 * which keeps its credits as doubles, every value here is a string.
 */
package jie.android.zjsx.data;

public class HisInfo {
	private String academyName;
	private String bookCredit;//String (教材学分)
	private String commentBookCredit;//String (评论教材学分)
	private String commentCourseCredit;//String (评论课程学分)
	private String commentOriginalCredit;//String (评论原创学分)
	private String courseCredit;//String (课程学分)
	/**
	 * The total is stored as given and is not computed from the other credit fields.
	 */
	private String credit;//String (总学分)
	private String infoCommentCredit;//String (可研论文学分)
	/**
	 * A string flag whose values are not interpreted in this class.
	 */
	private String isCurAcademy;//String (是否范院学分)
	private String originalCredit;//String (原创学分)
	/**
	 * The pass credit as given; nothing here compares it with credit.
	 */
	private String passCredit;//String (合格学分)
	private String weikeCredit;//String (微客学分)
	private String year;//String (年份)
	
	
	public String getAcademyName() {
		return academyName;
	}
	public void setAcademyName(String academyName) {
		this.academyName = academyName;
	}
	public String getBookCredit() {
		return bookCredit;
	}
	public void setBookCredit(String bookCredit) {
		this.bookCredit = bookCredit;
	}
	public String getCommentBookCredit() {
		return commentBookCredit;
	}
	public void setCommentBookCredit(String commentBookCredit) {
		this.commentBookCredit = commentBookCredit;
	}
	public String getCommentCourseCredit() {
		return commentCourseCredit;
	}
	public void setCommentCourseCredit(String commentCourseCredit) {
		this.commentCourseCredit = commentCourseCredit;
	}
	public String getCommentOriginalCredit() {
		return commentOriginalCredit;
	}
	public void setCommentOriginalCredit(String commentOriginalCredit) {
		this.commentOriginalCredit = commentOriginalCredit;
	}
	public String getCourseCredit() {
		return courseCredit;
	}
	public void setCourseCredit(String courseCredit) {
		this.courseCredit = courseCredit;
	}
	public String getCredit() {
		return credit;
	}
	public void setCredit(String credit) {
		this.credit = credit;
	}
	public String getInfoCommentCredit() {
		return infoCommentCredit;
	}
	public void setInfoCommentCredit(String infoCommentCredit) {
		this.infoCommentCredit = infoCommentCredit;
	}
	public String getIsCurAcademy() {
		return isCurAcademy;
	}
	public void setIsCurAcademy(String isCurAcademy) {
		this.isCurAcademy = isCurAcademy;
	}
	public String getOriginalCredit() {
		return originalCredit;
	}
	public void setOriginalCredit(String originalCredit) {
		this.originalCredit = originalCredit;
	}
	public String getPassCredit() {
		return passCredit;
	}
	public void setPassCredit(String passCredit) {
		this.passCredit = passCredit;
	}
	public String getWeikeCredit() {
		return weikeCredit;
	}
	public void setWeikeCredit(String weikeCredit) {
		this.weikeCredit = weikeCredit;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	
}
