/*
 * Launch screen that asks the server whether this build's version is current, then either signs in
 * with stored credentials or sends the user to the login screen. onCreate points the shared
 * transport at a fixed host and posts MSG_ITFADDRESS_GOT to LocalHandler, which sends the version
 * check. The reply comes back through OnPacketListener and is matched by the token saved in
 * tokenCheck. A current version posts MSG_CREATE_OVER, which runs check(); an optional update
 * shows a two-button dialog, and any other code forces an update. A successful login stores the
 * user info in the global state and opens the main frame, while any transport failure falls back
 * to the login screen.
 */
package jie.android.zjsx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import jane.android.zjsx.adapter.APPMarketAdapter;

import java.util.ArrayList;
import java.util.List;

import jie.android.zjsx.activity.LoginActivity;
import jie.android.zjsx.activity.MainFrameActivity;
import jie.android.zjsx.base.BaseActivity;
import jie.android.zjsx.base.BaseHandler;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.APPMarketIcon;
import jie.android.zjsx.json.CheckVersionPacket;
import jie.android.zjsx.json.GetItfAddressPacket;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.JSONTransport;
import jie.android.zjsx.json.LoginPacket;
import jie.android.zjsx.json.OnJSONPacketListener;
import jie.android.zjsx.utils.DialogHelper;
import jie.android.zjsx.utils.LocalPreference;
import jie.android.zjsx.utils.ToastHelper;
import jie.android.zjsx.utils.UrlHelper;

public class MainActivity extends BaseActivity {
	/**
	 * 主界面，检查用户是否登陆
	 */
	private static final String Tag = MainActivity.class.getSimpleName();

	private final String APP_PACKAGE = "jie.android.weblearning";// app的包名
	/**
	 * Package name of an app market; whether it is installed decides if that market is offered
	 * when an optional update is chosen.
	 */
	private final String TENCENT_PACKGET= "com.tencent.android.qqdownloader";//应用宝的包名
	/**
	 * Package name of the market offered only when the device brand equals the string tested in
	 * onCheckResult.
	 */
	private final String HUAWEI_PACKET = "com.huawei.appmarket";//华为应用市场的包名

	/**
	 * Minimum time in milliseconds the launch screen stays up, measured from the timestamp stored
	 * in delay.
	 */
	private static final long FLASH_DELAY = 1000;
	private static final int MSG_UPDATE_UI = 1;
	/**
	 * Posted when the version is accepted or the user skips an optional update; it starts the
	 * credential check.
	 */
	private static final int MSG_CREATE_OVER = 2;
	private static final int MSG_TRANSPORT_STARTED = 3;
	/**
	 * Posted to start the version check, from onCreate and again after an interface address has
	 * been applied.
	 */
	private static final int MSG_ITFADDRESS_GOT = 4;

	/**
	 * Holds the System.currentTimeMillis() value taken in onCreate, used to work out how much of
	 * FLASH_DELAY is left.
	 */
	private long delay = 0;
	/**
	 * Tokens returned by sendJSONPacket, -1 until sent; onResultSucc compares against them to tell
	 * login replies from version-check replies.
	 */
	private int tokenLogin = -1;
	private int tokenCheck = -1;

	/**
	 * Separate transport whose callbacks call this activity's methods directly instead of going
	 * through the handler.
	 */
	private JSONTransport itfTransport;
	//本地配置文件
	LocalPreference local;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setJSONPacketListener(new OnPacketListener(this));
		// Taken before the first request so the splash timing counts from activity creation.
		delay = System.currentTimeMillis();
		local = new LocalPreference(this);
		// The shared transport must have a host before the version request is posted on the next
		// line.
		app.setJSONTransportAddress("http://www.study-portal.example:80");
		handler.obtainMessage(MSG_ITFADDRESS_GOT).sendToTarget();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void initHandler() {
		// LocalHandler handles this activity's own message codes and passes every other code to
		// BaseHandler.
		handler = new LocalHandler();
	}

	private void startFlash() {
	}

	/**
	 * Sends a login request only when both stored values are non-null and non-empty; for example,
	 * a saved name with an empty password goes to the login screen instead.
	 */
	private void check() {
		String name = local.getUsername();
		String passwd = local.getLoginPasswd();
		Log.e("main","--name=="+name);
		if (null != name && null != passwd) {
			if (name.isEmpty() || passwd.isEmpty()) {
				startLoginActivity();
			} else {
				sendLoginPacket(name, passwd);
			}
		} else {
			startLoginActivity();
		}
	}

	private void sendLoginPacket(String name, String passwd) {
		LoginPacket packet = new LoginPacket();
		LoginPacket.Request request = (LoginPacket.Request) packet.makeRequest();
		request.setUserName(name);
		request.setPassword(passwd);

		// The token is kept so the reply can be told apart from the version check; the password
		// goes into the global state as soon as the request is sent, before any reply.
		tokenLogin = sendJSONPacket(packet);
		app.getGlobal().setLocalPassword(passwd);
	}

	/**
	 * Copies the user info and the comment word-count limits from the reply into the global state,
	 * then opens the main frame after whatever splash time remains.
	 */
	private void onLoginResult(int token, LoginPacket packet) {
		LoginPacket.Response response = (LoginPacket.Response) packet
				.getResponse();
		app.getGlobal().setUserInfo(response.getUserInfo(),
				response.getCommentWordNumMin(),
				response.getCommentWordNumMax());
		startFrameActivity();
	}

	private void startFrameActivity() {
		// Remaining splash time: 400 ms after onCreate this gives 1000 - 400 = 600 ms; after more
		// than one second it is negative, and the handler treats it as no delay.
		long val = FLASH_DELAY
				- (System.currentTimeMillis() - delay);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				startNextActivity(MainFrameActivity.class);
			}
		}, val);
	}

	private void startLoginActivity() {
		// Same timing rule as startFrameActivity, but it leads to the login screen.
		long val = FLASH_DELAY
				- (System.currentTimeMillis() - delay);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				startNextActivity(LoginActivity.class);
			}
		}, val);
	}

	private void startNextActivity(Class<? extends Activity> cls) {
		Intent intent = new Intent(MainActivity.this, cls);
		startActivity(intent);
		// Finishing after the start keeps this launch screen out of the back stack.
		finish();
	}

	/**
	 * The listener passes address replies straight to onItfAddressResponse; a failure keeps its
	 * result code, while an exception is reported as result -1.
	 */
	private void startItfTransport() {
		itfTransport = new JSONTransport(new OnJSONPacketListener() {

			@Override
			public void onResult(int token, JSONPacket packet) {
				Log.d(Tag, "getItfAddress:onResult()");
				onItfAddressResponse(packet);
			}

			@Override
			public void onFail(int token, int result, JSONPacket packet) {
				Log.d(Tag, "getItfAddress:onFail() - " + result);
				onItfAddressFail(result, packet);
			}

			@Override
			public void onException(int token, Exception e, JSONPacket packet) {
				Log.d(Tag, "getItfAddress:onException() - " + e.toString());
				onItfAddressFail(-1, packet);
			}
		});
	}

	/**
	 * Uses itfTransport, so startItfTransport must have run first; the request carries
	 * SysConsts.VERSION.
	 */
	private void getItfAddress() {
		GetItfAddressPacket packet = new GetItfAddressPacket();
		GetItfAddressPacket.Request request = (GetItfAddressPacket.Request) packet
				.makeRequest();
		request.setCurversion(SysConsts.VERSION);

		itfTransport.sendPacket(packet);
	}

	private void onItfAddressFail(int result, JSONPacket packet) {
		Looper.prepare();
		ToastHelper.show(this, R.string.activity_main_frame_itf_fail);
		Looper.loop();
	}

	private void onItfAddressResponse(JSONPacket packet) {
		GetItfAddressPacket.Response response = (GetItfAddressPacket.Response) packet
				.getResponse();
		String address = "http://" + response.getMobileItfAddress().getIp() + ":" + response.getMobileItfAddress().getPort();
		app.setJSONTransportAddress(address);
		handler.obtainMessage(MSG_ITFADDRESS_GOT).sendToTarget();
	}

	private void sendCheckVersion() {
		CheckVersionPacket packet = new CheckVersionPacket();
		CheckVersionPacket.Request request = (CheckVersionPacket.Request) packet
				.makeRequest();
		request.setCurversion(SysConsts.VERSION);

		// Saved so onResultSucc routes this reply to onCheckResult.
		tokenCheck = sendJSONPacket(packet);
	}

	private void onCheckResult(int token, final CheckVersionPacket packet) {
		final CheckVersionPacket.Response response = (CheckVersionPacket.Response) packet
				.getResponse();

		final String ret = response.getStrcode();

		// Code "0" continues at once, "1" offers an optional update, and any other value takes the
		// forced-update branch.
		if (ret.equals("0")) {// 0 版本正确，直接进入
			handler.obtainMessage(MSG_CREATE_OVER).sendToTarget();// 跳转
		} else if (ret.equals("1")) {// 1更新
			// The first button skips the update and continues startup; the second looks for an app
			// market to update from.
			Dialog dlg = DialogHelper.createAlertDialog(
					this,
					R.string.activity_main_frame_version_need,
					R.string.title_version_check_ok,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							handler.obtainMessage(MSG_CREATE_OVER)
									.sendToTarget();
						}

					}, R.string.title_version_check_cancel,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Starts empty; one market is added when the brand matches and the
							// other when its package is installed, so it can end with zero, one or
							// two entries.
							final List<APPMarketIcon> allMarketList = new ArrayList<>();

							List<APPMarketIcon> huaweiMarketList = new ArrayList<>();
							APPMarketIcon appMarketIconHuawei = new APPMarketIcon();
							appMarketIconHuawei.setAppname("华为应用市场");
							Drawable drawable = getResources().getDrawable(R.drawable.icon_huawei);
							appMarketIconHuawei.setAppicon(drawable);
							appMarketIconHuawei.setPackagename(HUAWEI_PACKET);
							huaweiMarketList.add(appMarketIconHuawei);

							List<APPMarketIcon> tencentMarketList = new ArrayList<>();
							APPMarketIcon appMarketIconTencent = new APPMarketIcon();
							appMarketIconTencent.setAppname("应用宝");
							Drawable drawable_tencent = getResources().getDrawable(R.drawable.icon_tencent);
							appMarketIconTencent.setAppicon(drawable_tencent);
							appMarketIconTencent.setPackagename(TENCENT_PACKGET);
							tencentMarketList.add(appMarketIconTencent);

							if (UrlHelper.getDeviceBrand().equalsIgnoreCase("HUAWEI")) {
								allMarketList.addAll(huaweiMarketList);
							}
							if (UrlHelper.isAppInstalled(MainActivity.this,TENCENT_PACKGET)) {
								allMarketList.addAll(tencentMarketList);
							}

							// With neither market available, the update URL opens in a browser and
							// this screen finishes; otherwise the collected markets are shown in
							// the grid dialog.
							if ((!UrlHelper.isAppInstalled(MainActivity.this,TENCENT_PACKGET)) && (!UrlHelper.getDeviceBrand().equalsIgnoreCase("HUAWEI"))) {
								UrlHelper.browserOpenUrl(MainActivity.this, response.getUpdateUrl());
								MainActivity.this.finish();
								return;
								}else{
								showDialog(allMarketList);
								}
							}
					});

			dlg.show();
		} else {// 强制更新
			// Forced update: the only button opens the update URL and finishes this activity, and
			// this dialog offers no way to continue to login.
			Dialog dlg = DialogHelper.createAlertDialog(
					this,
					R.string.activity_main_frame_version_update,
					R.string.title_ok,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							UrlHelper.browserOpenUrl(MainActivity.this, response.getUpdateUrl());
							MainActivity.this.finish();
						}
					});

			dlg.show();
		}
	}

	/**
	 * Turns the local message codes into steps of the startup sequence, each step posting or
	 * waiting for the next.
	 */
	private class LocalHandler extends BaseHandler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_CREATE_OVER) {
				startFlash();
				check();
			} else if (msg.what == MSG_TRANSPORT_STARTED) {
				// Goes through itfTransport, whose reply ends by posting MSG_ITFADDRESS_GOT.
				getItfAddress();
			} else if (msg.what == MSG_ITFADDRESS_GOT) {
				sendCheckVersion();
			} else {
				super.handleMessage(msg);
			}
		}
	}

	// JSON 请求结果监听器
	private class OnPacketListener extends DefaultJSONPacketListener {

		public OnPacketListener(Context context) {
			super(context);
		}

		/**
		 * A send exception shows a toast and falls back to the login screen, whether it was the
		 * version check or the login that failed.
		 */
		@Override
		public void onException(int token, JSONPacket packet) {
			ToastHelper.show(context, R.string.toast_json_send_exception);
			startLoginActivity();
		}

		/**
		 * After the base handling, a failed result from either request also leads to the login
		 * screen.
		 */
		@Override
		protected void onResultFail(int token, int result, JSONPacket packet) {
			super.onResultFail(token, result, packet);
			startLoginActivity();
		}

		@Override
		protected void onResultNull(int token, JSONPacket packet) {
			super.onResultNull(token, packet);
		}

		@Override
		protected void onResultSucc(int token, JSONPacket packet) {
			// A success whose token matches neither saved token is ignored.
			if (token == tokenLogin) {
				onLoginResult(token, (LoginPacket) packet);
			} else if (token == tokenCheck) {
				onCheckResult(token, (CheckVersionPacket) packet);
			}
		}
	}

	/**
	 * Shows the given markets in a grid inside an alert; the only button, cancel, posts
	 * MSG_CREATE_OVER so startup continues without updating.
	 */
	public void showDialog(final List<APPMarketIcon> appMarketIconList) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = this.getLayoutInflater();
		final View dialogview = inflater.inflate(
				R.layout.dialog_app_market, null);
		builder.setView(dialogview);
		builder.setIcon(R.mipmap.icon);
		builder.setTitle(R.string.dialog_market_toast);

		GridView gridView = (GridView) dialogview.findViewById(R.id.gridview_app_market);

		APPMarketAdapter appMarketAdapter = new APPMarketAdapter(this, appMarketIconList);
		gridView.setAdapter(appMarketAdapter);

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.obtainMessage(MSG_CREATE_OVER)
						.sendToTarget();
			}
		});//取消
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
