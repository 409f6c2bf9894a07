/*
 * Credit record for one academy and year. The total, the minimum pass credit and each kind of
 * credit are held as doubles, while the academy name, the year and the isCurAcademy flag stay
 * strings. Fields are only stored and returned: credit is not summed from the parts, and any pass
 * check is left to callers.
 */
package jie.android.zjsx.data;

public class MHisInfo {
	private String academyName;//学分类型
	private double bookCredit;//教材学分
	private double commentCredit;//内容点评
	private double courseCredit;//课程学分
	private double credit;//总分
	private double examCredit;//测验
	/**
	 * A string flag, not a boolean; its values are not interpreted here.
	 */
	private String isCurAcademy;//是否查范院学分
	private double originalCredit;//原创文章
	/**
	 * The minimum credit needed to pass, stored as given.
	 */
	private double passCredit;//最少通过学分
	private String year;//学年度
	
	public String getAcademyName() {
		return academyName;
	}
	public void setAcademyName(String academyName) {
		this.academyName = academyName;
	}
	public double getBookCredit() {
		return bookCredit;
	}
	public void setBookCredit(double bookCredit) {
		this.bookCredit = bookCredit;
	}
	public double getCommentCredit() {
		return commentCredit;
	}
	public void setCommentCredit(double commentCredit) {
		this.commentCredit = commentCredit;
	}
	public double getCourseCredit() {
		return courseCredit;
	}
	public void setCourseCredit(double courseCredit) {
		this.courseCredit = courseCredit;
	}
	public double getCredit() {
		return credit;
	}
	public void setCredit(double credit) {
		this.credit = credit;
	}
	public double getExamCredit() {
		return examCredit;
	}
	public void setExamCredit(double examCredit) {
		this.examCredit = examCredit;
	}
	public String getIsCurAcademy() {
		return isCurAcademy;
	}
	public void setIsCurAcademy(String isCurAcademy) {
		this.isCurAcademy = isCurAcademy;
	}
	public double getOriginalCredit() {
		return originalCredit;
	}
	public void setOriginalCredit(double originalCredit) {
		this.originalCredit = originalCredit;
	}
	public double getPassCredit() {
		return passCredit;
	}
	public void setPassCredit(double passCredit) {
		this.passCredit = passCredit;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	
	

}
