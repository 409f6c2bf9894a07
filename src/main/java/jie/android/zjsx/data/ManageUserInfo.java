/*
 * Holds one user row as a manager's view shows it: college, duty, credit, contact details and
 * learning status, all kept as strings. Only some fields have setters, so identityCardNo,
 * learnStatus and phone can be filled only by reflection, as Gson does when it maps JSON keys to
 * these field names.
 */
package jie.android.zjsx.data;

/**
 * A user seen by a manager. learnStatus "2" marks the row.
 */
public class ManageUserInfo {
	private String academyName;
	/**
	 * Credit is a string, so any arithmetic on it needs parsing first.
	 */
	private String credit;
	private String duty;
	private String headPic;
	private String identityCardNo;
	private String learnStatus;
	private String name;
	private String nameCn;
	private String phone;
	
	public String getAcademyName() {
		return academyName;
	}
	public void setAcademyName(String academyName) {
		this.academyName = academyName;
	}
	public String getCredit() {
		return credit;
	}
	public void setCredit(String credit) {
		this.credit = credit;
	}
	public String getDuty() {
		return duty;
	}
	public void setDuty(String duty) {
		this.duty = duty;
	}
	public String getHeadPic() {
		return headPic;
	}
	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}
	public String getIdentityCardNo() {
		return identityCardNo;
	}
	public String getLearnStatus() {
		return learnStatus;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNameCn() {
		return nameCn;
	}
	public void setNameCn(String nameCn) {
		this.nameCn = nameCn;
	}
	public String getPhone() {
		return phone;
	}
}
