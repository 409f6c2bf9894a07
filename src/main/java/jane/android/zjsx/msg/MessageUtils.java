/*
 * Asks ActivityManager for the running processes and compares each one's name with this app's
 * package; it keeps no state.
 */
package jane.android.zjsx.msg;

import java.util.List;

import android.app.ActivityManager;
import android.content.Context;

public class MessageUtils {

	/**
	 * Whether a process of this app is running.
	 */
	public static boolean isAppRunning(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				// An exact match is needed, so a process whose name adds a suffix to the package
				// does not count.
				if (info.processName.equals(context.getPackageName())) {
					return true;
				}
			}
		}
		return false;
	}
}
