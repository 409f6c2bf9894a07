package jie.android.zjsx.data;

/**
 * Comment length limits default to 70 and 140 until setUserInfo replaces them.
 */
public class Global {

	private int commentMin = 70;
	private int commentMax = 140;
	private UserInfo userInfo;
	private String loginToken;
	private String localPassword;
	private int loginType;
	
	public boolean init() {
		return true;
	}
	
	public void release() {
	}
	
	public final UserInfo getUserInfo(){
		return this.userInfo;
	}
	
	/**
	 * userInfo must be non-null because its token is read at once. The placeholder keys map to the
	 * defaults, so "commentWordNum_phone_min" becomes 70. Any other value must be an integer
	 * string, or Integer.valueOf throws.
	 */
	public void setUserInfo(UserInfo userInfo, String commentMin,String commentMax){
		this.userInfo = userInfo;
		this.loginToken = this.userInfo.getToken();
		
		commentMin = commentMin.equals("commentWordNum_phone_min") ? "70" : commentMin;
		commentMax = commentMax.equals("commentWordNum_phone_max") ? "140" : commentMax;
		
		this.commentMin = Integer.valueOf(commentMin);
		this.commentMax = Integer.valueOf(commentMax);
	}
	
	public void setLocalPassword(String pwd){
		this.localPassword = pwd;
	}
	
	public String getLoginToken(){
		return this.loginToken;
	}
	
	public String getLocalPassword(){
		return this.localPassword;
	}

	public int getCommentMax() {
		return commentMax;
	}

	public int getCommentMin() {
		return commentMin;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}
	
}
