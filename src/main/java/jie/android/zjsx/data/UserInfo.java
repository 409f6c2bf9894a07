package jie.android.zjsx.data;

/**
 * The logged-in user, as the login reply gives it. userLevel "4" is a student, "3" a college
 * manager, any other a department manager.
 */
public class UserInfo {
	private String token;
	private String userName;
	private String nameCn;
	private String headPic;
	private String credit;
	private String userLevel;

	public String getToken() {
		return token;
	}

	public String getUserName() {
		return userName;
	}

	public String getNameCn() {
		return nameCn;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getCredit() {
		return credit;
	}

	public String getUserLevel() {
		return userLevel;
	}
}
