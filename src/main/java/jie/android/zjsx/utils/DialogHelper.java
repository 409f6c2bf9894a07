/*
 * Builds dialogs without showing them, so callers must call show(). The two alert overloads that
 * take a text id resolve the message and pass it on to the String overload, which fills the alert
 * layout and sets up both buttons through setButton.
 */
package jie.android.zjsx.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jie.android.zjsx.R;

/**
 * Progress and alert dialogs. A button runs its listener, if any, and closes the dialog.
 */
public class DialogHelper {

	public static Dialog createProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.dialog_progress));
		return dialog;
	}

	public static Dialog createAlertDialog(Context context, int textRes, int okTextRes, View.OnClickListener ok) {
		// Passing 0 as the cancel text hides the cancel button, which gives a one-button alert.
		return createAlertDialog(context, context.getString(textRes), okTextRes, ok, 0, null);
	}

	public static Dialog createAlertDialog(Context context, int textRes, int okTextRes, View.OnClickListener ok,
			int cancelTextRes, View.OnClickListener cancel) {
		return createAlertDialog(context, context.getString(textRes), okTextRes, ok, cancelTextRes, cancel);
	}

	public static Dialog createAlertDialog(Context context, String text, int okTextRes, View.OnClickListener ok,
			int cancelTextRes, View.OnClickListener cancel) {
		Dialog dialog = new Dialog(context);
		// This must come before setContentView, since Android rejects window features requested
		// after content has been added.
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_alert);
		((TextView) dialog.findViewById(R.id.tv_dialog_text)).setText(text);
		setButton(dialog, R.id.btn_dialog_ok, okTextRes, ok);
		setButton(dialog, R.id.btn_dialog_cancel, cancelTextRes, cancel);
		return dialog;
	}

	private static void setButton(final Dialog dialog, int id, int textRes, final View.OnClickListener listener) {
		Button button = (Button) dialog.findViewById(id);
		// A text id of 0 hides the button and attaches no listener.
		if (textRes == 0) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setText(textRes);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing first means the dialog is already closing when the listener runs; the
				// listener gets the clicked button, and a null listener just closes the dialog.
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}
}
