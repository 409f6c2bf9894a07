/*
 * Lets the logged-in user change their password on a screen with a skin-colored title bar, three
 * password fields and a submit button. sendRequest checks locally that the new password and its
 * confirmation match, showing an alert and sending nothing if they differ. Otherwise it sends a
 * ChangePasswordPacket with the login token and keeps the request token and new password in
 * fields. OnPacketListener routes only the matching success reply to onRequestResult.
 */
package jie.android.zjsx.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jie.android.zjsx.R;
import jie.android.zjsx.base.BaseActivity;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.json.ChangePasswordPacket;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.utils.DialogHelper;
import jie.android.zjsx.utils.LocalPreference;
import jie.android.zjsx.utils.ToastHelper;

public class ChangePasswdActivity extends BaseActivity {
	private final static String Tag = ChangePasswdActivity.class.getSimpleName();
	
	private int tokenPacket = -1;
	/**
	 * Kept in a field because the reply handler needs the new password and does not read it from
	 * the packet.
	 */
	private String newPasswd;
	private LocalPreference localPreference;
	@Override
	protected void initContentView() {
		setContentView(R.layout.activity_change_passwd);
		// Must exist before initTitle, which reads the skin color from it.
		localPreference = new LocalPreference(this);
		initTitle();
		findViewById(R.id.button13).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendRequest();
			}
		});
	}

	@Override
	protected void initPacketListener() {
		setJSONPacketListener(new OnPacketListener(this));
	}

	private void initTitle() {
		ImageView back = (ImageView)findViewById(R.id.iv_title_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener()  {
			@Override
			public void onClick(View view) {
				ChangePasswdActivity.this.finish();
			}}
		);
		TextView title = (TextView)findViewById(R.id.tv_title_title);
		title.setText(getString(R.string.activity_change_passwd_title));
		LinearLayout linear_title = (LinearLayout)findViewById(R.id.include_title);
		// A non-empty skin string is passed to Color.parseColor, which throws
		// IllegalArgumentException for text it cannot parse. A null or empty skin falls back to
		// color c1.
		if(localPreference.getSkin()!=null&&!localPreference.getSkin().equals("")){
		linear_title.setBackgroundColor(Color.parseColor(localPreference.getSkin()));
		}else{
			linear_title.setBackgroundColor(getResources().getColor(R.color.c1));
		}
	}
	
	private void sendRequest() {
		String oldPasswd = ((EditText)findViewById(R.id.editText6)).getText().toString();
		newPasswd = ((EditText)findViewById(R.id.editText7)).getText().toString();
		String confirmPasswd = ((EditText)findViewById(R.id.editText8)).getText().toString();
		// Only the new and confirmation fields are compared, so identical values pass even when
		// empty, and the old password is checked only by the server.
		if (!newPasswd.equals(confirmPasswd)) {
			Dialog dlg = DialogHelper.createAlertDialog(this, 
					R.string.activity_change_passwd_not_match,
					R.string.activity_change_passwd_ok, null);
			dlg.show();
		}
		else {
			Log.d(Tag, "ok");
			ChangePasswordPacket packet = new ChangePasswordPacket();
			ChangePasswordPacket.Request req = (ChangePasswordPacket.Request) packet.makeRequest();
			req.setToken(app.getGlobal().getLoginToken());
			req.setOldPassword(oldPasswd);
			req.setNewPassword(newPasswd);
			tokenPacket = sendJSONPacket(packet);
		}
	}
	
	/**
	 * Any successful reply for this token shows the toast and closes the screen. The response body
	 * is not read. A remembered password is replaced, so the next auto-login and the management
	 * password check use the new one.
	 */
	private void onRequestResult(int token, ChangePasswordPacket packet) {
		if (localPreference.getLoginPasswd() != null) {
			localPreference.setLoginPasswd(newPasswd);
		}
		app.getGlobal().setLocalPassword(newPasswd);
		ToastHelper.show(this, R.string.activity_change_passwd_succ);
		finish();
	}
	
	private class OnPacketListener extends DefaultJSONPacketListener {

		public OnPacketListener(Context context) {
			super(context);
		}

		@Override
		protected void onResultSucc(int token, JSONPacket packet) {
			if (token == tokenPacket) {
				onRequestResult(token, (ChangePasswordPacket) packet);
			}
		}
	}
}
