/*
 * Holds one user row from PhonePacket's reply. It has the same academy, code, level, role and name
 * strings as MobileUsersListBean, but no mobile number. Each field is a plain string with a getter
 * and a setter.
 */
package jane.android.zjsx.loginmore;

public class PhoneResult {
	private String academy_name;
	private String userName;//CODE
	private String userlevel_;//登录等级
	private String username_cn;//角色
	private String user_des;//名字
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
	public String getUserlevel_() {
		return userlevel_;
	}
	public void setUserlevel_(String userlevel_) {
		this.userlevel_ = userlevel_;
	}
	public String getUsername_cn() {
		return username_cn;
	}
	public void setUsername_cn(String username_cn) {
		this.username_cn = username_cn;
	}
	public String getUser_des() {
		return user_des;
	}
	public void setUser_des(String user_des) {
		this.user_des = user_des;
	}
	
	
}
