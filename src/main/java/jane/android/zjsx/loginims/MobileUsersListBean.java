/*
 * Holds one user row from LoginImsPacget's reply: academy name, code, name, role, level and mobile
 * number. Every field is a plain string with a getter and a setter.
 */
package jane.android.zjsx.loginims;

public class MobileUsersListBean {
    private String academy_name;
    private String userName;//CODE
    private String user_des;//NAME
    private String username_cn;//身份
    private String userlevel_;//等级
    /**
     * This field is not in PhoneResult; apart from it, the fields match that class.
     */
    private String mobile;

    public String getAcademy_name() {
        return academy_name;
    }

    public void setAcademy_name(String academy_name) {
        this.academy_name = academy_name;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUser_des() {
        return user_des;
    }

    public void setUser_des(String user_des) {
        this.user_des = user_des;
    }

    public String getUsername_cn() {
        return username_cn;
    }

    public void setUsername_cn(String username_cn) {
        this.username_cn = username_cn;
    }

    public String getUserlevel_() {
        return userlevel_;
    }

    public void setUserlevel_(String userlevel_) {
        this.userlevel_ = userlevel_;
    }

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
    
}
