/*
 * Fills a format string resource with arguments through String.format, in the default locale.
 */
package jie.android.zjsx.utils;

import android.content.Context;

public class StringUtils {

	public static String formatString(Context context, int formatRes, Object... args) {
		return String.format(context.getString(formatRes), args);
	}
}
