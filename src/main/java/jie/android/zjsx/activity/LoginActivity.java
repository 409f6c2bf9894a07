/*
 * Drives the account login screen: it restores remembered credentials, then on the login button
 * chooses between a direct login and a lookup by mobile number. Input that LoginUtils.isMobileNO
 * rejects goes straight to sendPacket; input it accepts goes to sendImsPacket, whose reply lists
 * the accounts tied to that number. A single account is applied and logged in at once, while
 * several are offered in a BottomMenu whose item listener stores the chosen account and then calls
 * sendPacket. Replies are told apart by the tokens from sendJSONPacket, and a successful login
 * stores the user info globally and opens MainFrameActivity.
 */
package jie.android.zjsx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import jane.android.zjsx.loginims.LoginImsPacget;
import jane.android.zjsx.loginmore.BottomMenu;
import jane.android.zjsx.loginmore.LoginUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jie.android.zjsx.R;
import jie.android.zjsx.WLApplication;
import jie.android.zjsx.base.BaseActivity;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.LoginPacket;
import jie.android.zjsx.utils.LocalPreference;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private static final String Tag = LoginActivity.class.getSimpleName();

	static LoginActivity loginActivity;
	private WLApplication wlApplication;
	 private final int IMS_LOGIN_CODE = 1;

	 private final int LOGIN_CODE = 2;
	
	/**
	 * Both tokens start at -1, so onResultSucc matches neither request until it has been sent.
	 */
	private int tokenPacket = -1;
	 int imsToken = -1;
	LocalPreference local;
	BottomMenu bottomMenu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);
		local = new LocalPreference(this);
		loginActivity = this;
		
		wlApplication = (WLApplication)getApplication();

		setJSONPacketListener(new OnPacketListener(this));

		findViewById(R.id.button).setOnClickListener(this);
		((EditText)findViewById(R.id.et_login)).setSingleLine();
		findViewById(R.id.textView12).setOnClickListener(this);
		((CheckBox)findViewById(R.id.checkBox_login)).setChecked(true);
		// The box has just been checked above, so the else branch leaves it checked; that branch
		// still wipes saved login info whenever the remember flag is off.
		if (local.getRemember()) {
			((CheckBox)findViewById(R.id.checkBox_login)).setChecked(true);
			((EditText)findViewById(R.id.et_login)).setText(local.getLoginName());
			((EditText)findViewById(R.id.editText2)).setText(local.getLoginPasswd());
		} else {

			if (((CheckBox)findViewById(R.id.checkBox_login)).isChecked())
				((CheckBox)findViewById(R.id.checkBox_login)).setChecked(true);
			else
				((CheckBox)findViewById(R.id.checkBox_login)).setChecked(false);

			local.removeLoginInfo();
		}

		
		((CheckBox)findViewById(R.id.checkBox_login)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking the box saves the name and password typed so far and sets the remember
				// flag; unchecking only clears the flag and leaves the stored name and password in
				// place.
				if (((CheckBox)findViewById(R.id.checkBox_login)).isChecked()) {
					String name = ((EditText)findViewById(R.id.et_login)).getText().toString();
					String pass = ((EditText)findViewById(R.id.editText2)).getText().toString();
					local.setRemember(true);
					local.setLoginName(name);
					local.setLoginPasswd(pass);
				} else
					local.setRemember(false);
			}
		});

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.button) {
			String name = ((EditText)findViewById(R.id.et_login)).getText().toString().trim();

			// Routing: a name that is not a mobile number is sent directly, and a mobile number is
			// first resolved to accounts.
			if (!LoginUtils.isMobileNO(name))
				sendPacket();
			else
				sendImsPacket();
		} else if (view.getId() == R.id.textView12) {
			startNextActivity();
		}

		
	}

	private void startNextActivity() {
		Intent intent = new Intent(this, ForgetPasswdActivity.class);
		startActivity(intent);
	}

	/**
	 * Sends the trimmed mobile number; the reply comes back through imsToken to imsResponse.
	 */
	private void sendImsPacket() {

		String name = ((EditText)findViewById(R.id.et_login)).getText().toString().trim();
		LoginImsPacget loginImsPacget = new LoginImsPacget();
		LoginImsPacget.Request request = (LoginImsPacget.Request) loginImsPacget.makeRequest();
		request.setMobile(name);
		imsToken = sendJSONPacket(loginImsPacget);
	}

	private void imsResponse(int token, LoginImsPacget imsPacget) {
		LoginImsPacget.Response imsResponse = (LoginImsPacget.Response) imsPacget
				.getResponse();

		// An empty account list ends here, with no login sent and no message shown.
		if (imsResponse.getMobileUsersList().size() > 0) {
			List<Map<String, String>> listvalue = new ArrayList<Map<String, String>>();
			for (int i = 0; i < imsResponse.getMobileUsersList().size(); i++) {
				Map<String, String> stringMap = new HashMap<String, String>();
				stringMap.put("name", imsResponse
								.getMobileUsersList().get(i).getUser_des());
				stringMap.put("username",
						imsResponse.getMobileUsersList()
								.get(i).getUserName());
				stringMap.put("academy", imsResponse
								.getMobileUsersList().get(i).getUsername_cn());
				stringMap.put("accountmobile",
						imsResponse
								.getMobileUsersList().get(i).getMobile());

				listvalue.add(stringMap);
			}
			// With exactly one account, the login field is rewritten to that account's mobile or
			// username, depending on what was typed, and the login is sent at once.
			if (listvalue.size() == 1) {
				String et_inputname = ((EditText) findViewById(R.id.et_login))
						.getText().toString().trim();
				String et_pwd = ((EditText) findViewById(R.id.editText2))
						.getText().toString().trim();

				if (LoginUtils.isMobileNO(et_inputname)) {
					// 如果输入的是手机号，则赋值账号手机号
					((EditText) findViewById(R.id.et_login)).setText(listvalue
							.get(0).get("accountmobile"));
				} else {
					// 输入用户名
					((EditText) findViewById(R.id.et_login)).setText(listvalue
							.get(0).get("username"));
				}
				// These values are stored before sendPacket runs because sendPacket reads the
				// username from LocalPreference when the field holds a mobile number.
				local.setIscross(listvalue.get(0).get("iscross"));
				local.setAccountMobile(listvalue.get(0).get("accountmobile"));
				local.setUsername(listvalue.get(0).get("username"));
				local.setAcademyName(listvalue.get(0).get("academy"));
				local.setSkin(listvalue.get(0).get("skincolor"));
				local.setString("localurl", listvalue.get(0).get("loginUrl"));

				// The saved name is the text typed before the field was rewritten above, not the
				// account value.
				if (((CheckBox) findViewById(R.id.checkBox_login)).isChecked()) {
					local.setLoginName(et_inputname);
					local.setLoginPasswd(et_pwd);
				}
				sendPacket();
			} else {

				// With several accounts, the menu lets the user pick one; its listener stores that
				// account and sends the login.
				bottomMenu = new BottomMenu(this,
						new phoneItemOnclickListener(listvalue, IMS_LOGIN_CODE),
						listvalue);
				bottomMenu.show();

			}

		}
	}

	/**
	 * The name is not trimmed here. When it is a mobile number, the request uses the username
	 * stored earlier by imsResponse or the menu click, so that step must run before this one.
	 */
	private void sendPacket() {
		String name = ((EditText)findViewById(R.id.et_login)).getText().toString();
		String name_mobile = local.getUsername();
		String pass = ((EditText)findViewById(R.id.editText2)).getText().toString();

		LoginPacket packet = new LoginPacket();
		LoginPacket.Request req = (LoginPacket.Request)packet.makeRequest();

	if ( !LoginUtils.isMobileNO(name))
		req.setUserName(name);
		else
			req.setUserName(name_mobile);
		req.setPassword(pass);
		
		if (((CheckBox)findViewById(R.id.checkBox_login)).isChecked()) {
			local.setLoginName(name);
			if ( !LoginUtils.isMobileNO(name))
				local.setUsername(name);
			else
				req.setUserName(name_mobile);
			
			local.setLoginPasswd(pass);
		}
		
		// The token lets onResultSucc match the reply. The password is put into the global state
		// before any reply arrives, whatever the outcome.
		tokenPacket = sendJSONPacket(packet);
		app.getGlobal().setLocalPassword(pass);
	}

	/**
	 * Stores the user info and the comment word limits from the reply, saves the credentials again
	 * when the box is checked, and opens the main frame.
	 */
	private void onLoginResult(int token, LoginPacket packet) {

		LoginPacket.Response resp = (LoginPacket.Response)packet.getResponse();
		app.getGlobal().setUserInfo(resp.getUserInfo(),resp.getCommentWordNumMin(),resp.getCommentWordNumMax());

		// A fresh LocalPreference here shadows the field of the same name.
		LocalPreference local = new LocalPreference(this);
		String name = ((EditText)findViewById(R.id.et_login)).getText().toString();
		String pass = ((EditText)findViewById(R.id.editText2)).getText().toString();
		if (((CheckBox)findViewById(R.id.checkBox_login)).isChecked()) {
			local.setLoginName(name);
			local.setLoginPasswd(pass);
			local.setRemember(true);
		}
		
		app.getGlobal().setLoginType(111);
		startFrameActivity();
	}

	private void startFrameActivity() {
		Intent intent = new Intent(this, MainFrameActivity.class);
		startActivity(intent);
		// Finishing removes the login screen from the back stack.
		this.finish();
	}

	private class OnPacketListener extends DefaultJSONPacketListener {

		public OnPacketListener(Context context) {
			super(context);
		}

		@Override
		protected void onResultSucc(int token, JSONPacket packet) {
			// A success reply whose token matches neither request is ignored.
			if(token == tokenPacket) {
				onLoginResult(token, (LoginPacket)packet);

			}else if (token == imsToken)
			{
				imsResponse(token, (LoginImsPacget)packet);

			}
		}
	}

	/**
	 * Item listener for the account menu. It stores the picked account's username, academy, a
	 * fixed skin value and the "CurrentList" name, then sends the login.
	 */
	private class phoneItemOnclickListener implements AdapterView.OnItemClickListener {

		List<Map<String, String>> resultList;
		int code;

		public phoneItemOnclickListener(List<Map<String, String>> resultList,
                                        int code) {
			this.resultList = resultList;
			this.code = code;

		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Map<String, String> mapvalue;

			mapvalue = resultList.get(position);
			Log.e("main", "--local==" + mapvalue.get("username"));
			local.setUsername(mapvalue.get("username"));
			local.setAcademyName(mapvalue.get("academy"));
			local.setSkin("#079eef");
			local.setString("CurrentList", mapvalue.get("name"));
			// The login is sent before the menu is closed, using the username stored a few lines
			// above.
			sendPacket();
			bottomMenu.popuwindowAdapter.setSelectItem(position);
			bottomMenu.popuwindowAdapter.notifyDataSetChanged();
			bottomMenu.cancel();
		}

	}
}
