package jane.android.zjsx.loginmore;

public class LoginUtils {

	/**
	 * A mainland mobile number: 11 digits starting with 13 to 19.
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
	}
}
