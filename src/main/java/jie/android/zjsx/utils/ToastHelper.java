/*
 * Shows a short toast with the text of a string resource.
 */
package jie.android.zjsx.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

	public static void show(Context context, int resource) {
		Toast.makeText(context, context.getString(resource), Toast.LENGTH_SHORT).show();
	}

}
