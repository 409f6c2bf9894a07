/*
 * Holds one study record for a user: the name, duty, pass flag and year as Strings, and the credit
 * amounts as Double, each behind a getter and setter.
 */
package jie.android.zjsx.data;

public class UserStudyInfo {
	
	private String academyName;
	/**
	 * credit and passCredit are boxed Double, so an unset value is null, and unboxing it into a
	 * double would throw NullPointerException.
	 */
	private Double credit;
	private String duty;
	private String isPass;
	private Double passCredit;
	private String year;
	
	public String getAcademyName() {
		return academyName;
	}
	public void setAcademyName(String academyName) {
		this.academyName = academyName;
	}
	public Double getCredit() {
		return credit;
	}
	public void setCredit(Double credit) {
		this.credit = credit;
	}
	public String getDuty() {
		return duty;
	}
	public void setDuty(String duty) {
		this.duty = duty;
	}
	public String getIsPass() {
		return isPass;
	}
	public void setIsPass(String isPass) {
		this.isPass = isPass;
	}
	public Double getPassCredit() {
		return passCredit;
	}
	public void setPassCredit(Double passCredit) {
		this.passCredit = passCredit;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	
	
}
