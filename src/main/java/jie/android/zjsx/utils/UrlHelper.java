/*
 * Android helpers for the device brand, for checking whether a package is installed, and for
 * opening a URL or a market page in another app.
 */
package jie.android.zjsx.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

public class UrlHelper {

	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// Flags 0 asks for no extra package data; NameNotFoundException is the not-installed
			// answer.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void browserOpenUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets a non-Activity context, such as the application, start the activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Opens the app's page in the given market app.
	 */
	public static void launchAppDetail(Context context, String appPackage, String marketPackage) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
		// Restricts the intent to that market app; if the app is not installed, startActivity
		// throws ActivityNotFoundException.
		intent.setPackage(marketPackage);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
