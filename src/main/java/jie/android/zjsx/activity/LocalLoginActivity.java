/*
 * Asks the user to re-enter a password handed over by the calling activity and reports the outcome
 * as the activity result. initIntent reads the expected password from the INTENT_PASSWORD extra
 * and returns false when it is missing or empty. initContentView wires two clickable views: one
 * always cancels, and the other compares the typed text with the expected password, records the
 * local login date on a match, sets RESULT_OK or RESULT_CANCELED and finishes.
 */
package jie.android.zjsx.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import jie.android.zjsx.R;
import jie.android.zjsx.base.BaseActivity;
import jie.android.zjsx.utils.LocalPreference;
import jie.android.zjsx.utils.ToastHelper;

public class LocalLoginActivity extends BaseActivity {

	public static final String INTENT_PASSWORD = "password";

	private static final String Tag = LocalLoginActivity.class.getSimpleName();
	
	private String password;

	@Override
	protected void initContentView() {
		
		//强制设置窗口的布局  
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,  
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		setContentView(R.layout.activity_local_login);
		
		// Cancel path: it sets RESULT_CANCELED without looking at the input.
		findViewById(R.id.textView218).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setSelected(true);
				setResult(RESULT_CANCELED);
				finish();
			}

		});
		
		findViewById(R.id.textView219).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setSelected(true);
				String input = ((EditText)findViewById(R.id.editText9)).getText().toString();
				// The comparison is exact and untrimmed, so "abc " does not match "abc".
				if(input.equals(password)) {
					// The login date is stored only on a match, before the result is set.
					updateMyManagementDate();
					setResult(RESULT_OK);
				}
				else {
					setResult(RESULT_CANCELED);
					ToastHelper.show(LocalLoginActivity.this, R.string.activity_local_login_fail);
				}
				// Both outcomes close the screen, so a wrong entry does not allow another try
				// here.
				finish();
			}

		});
		
		findViewById(R.id.editText9).requestFocus();
		
	}
	
	private void updateMyManagementDate() {
		LocalPreference lp = new LocalPreference(this);
		lp.updateLocalLoginDate();
	}
	
	@Override
	protected boolean initIntent() {
		
		// For example, an intent with password "" leaves result false, the same as an intent with
		// no extra.
		boolean result = false;
		
		Intent intent = getIntent();
		if(intent != null) {
			password = intent.getStringExtra(INTENT_PASSWORD);
			if(password != null && !password.isEmpty()) {
				result = true;
			}
		}
		
		return result;
	}

}
