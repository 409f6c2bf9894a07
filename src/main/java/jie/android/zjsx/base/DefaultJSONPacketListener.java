/*
 * Handles the replies to JSON packets for a hosting activity. onResult sorts each reply into
 * success, failure or missing response, and subclasses override onResultSucc to use the data of a
 * success. When the server returns -5, or returns -3 and the user confirms a dialog, the listener
 * logs in again with the stored username and password. It keeps the failed packet in stackPacket
 * and sets reLogin so that the login reply goes to onReLoginSucc. That method stores the new user
 * info in the application's Global, puts the new token into the kept request, resends it and sets
 * reSend. Transport failures and exceptions only clear the flags and show a toast.
 */
package jie.android.zjsx.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import jie.android.zjsx.R;
import jie.android.zjsx.WLApplication;
import jie.android.zjsx.activity.LoginActivity;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.LoginPacket;
import jie.android.zjsx.utils.DialogHelper;
import jie.android.zjsx.utils.LocalPreference;
import jie.android.zjsx.utils.ToastHelper;

public class DefaultJSONPacketListener implements BaseJSONPacketListener {
	private static final String Tag = DefaultJSONPacketListener.class.getSimpleName();
	
	/**
	 * The login and resend flow works only when this is a BaseActivity or a BaseFragmentActivity;
	 * any other context gets a message instead.
	 */
	protected final Context context;
	
	/**
	 * The request that failed with -3 or -5, kept so it can be sent again after the background
	 * login. The flag-clearing checks compare it by identity.
	 */
	private JSONPacket stackPacket = null;
	/**
	 * While true, the next successful result is treated as the login reply rather than as the
	 * caller's request. A login reply that is not a success clears it.
	 */
	private boolean reLogin = false;
	/**
	 * Set after a background login so that the next success, which belongs to the resent packet,
	 * has its token adjusted. A resent packet's reply that is not a success clears it.
	 */
	private boolean reSend = false;
	
	public DefaultJSONPacketListener(Context context) {
		this.context = context;
	}

	@Override
	public void onResult(int token, JSONPacket packet) {
		JSONPacket.BaseResponse resp = packet.getResponse();
		if (resp != null) {
			int ret = resp.getResultCode();
			if (ret == 0) {
				Log.e("listener", "--ok--reLogin="+reLogin);
				if(!reLogin){
					if(reSend){
						// The success that comes after a resend reaches onResultSucc with its
						// token lowered by 2, so a reply carrying 7 arrives as 5. Clearing reSend
						// here means only one reply is shifted.
						token = token - 2;
						reSend = false;
					}
					onResultSucc(token, packet);
				}else{
					onReLoginSucc(packet);
				}
			} else {
				// A failed login or resent packet ends the renewal, so later replies reach their
				// own requests with their own tokens.
				reLogin = reLogin && !(packet instanceof LoginPacket);
				reSend = reSend && packet != stackPacket;
				onResultFail(token, ret, packet);
			}
		} else {
			onResultNull(token, packet);
		}
	}
	
	protected void onResultSucc(int token, JSONPacket packet) {
	}
	
	/**
	 * Codes -3, -4 and -5 get their own handling, and any other failure shows the server's message
	 * if there is one. resp is non-null when onResult calls this, because onResult checks it
	 * first.
	 */
	protected void onResultFail(int token, int ret, JSONPacket packet) {
		JSONPacket.BaseResponse resp = packet.getResponse();
		if (ret == -3) {
			onTokenInvalid(packet);
		} else if (ret == -4) {
			onLoginPwdError(packet);
			Toast.makeText(context, resp.getMessage(), Toast.LENGTH_LONG).show();
		} else if (ret == -5) {
			// -5 skips the dialog that -3 shows and logs in again at once.
			reLoginRequest(packet);
		} else {
			if (resp.getMessage() != null) {
				Log.d(Tag, "JSON packet response failed - " + resp.getMessage());
				Toast.makeText(context, resp.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * The toast text is fixed and does not come from the server.
	 */
	protected void onResultNull(int token, JSONPacket packet) {
		Log.d(Tag, "JSON packet response is null");
		Toast.makeText(context, "JSON packet response is null", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onFail(int token, int status, JSONPacket packet) {
		// Transport failures never reach onResultFail, so a -3 or -5 flow cannot start here. They
		// only end a pending renewal, the same way a failed reply does.
		reLogin = reLogin && !(packet instanceof LoginPacket);
		reSend = reSend && packet != stackPacket;
		Log.d(Tag, "JSON packet response failed - " + status);
		Toast.makeText(context, "JSON packet response failed - " + status , Toast.LENGTH_LONG).show();
	}

	@Override
	public void onException(int token, JSONPacket packet) {
		reLogin = reLogin && !(packet instanceof LoginPacket);
		reSend = reSend && packet != stackPacket;
		Log.e(Tag, "JSON packet send exception - " + token + " : " + packet.getMethod());
		Toast.makeText(context, "JSON packet send exception - " + packet.getMethod(), Toast.LENGTH_LONG).show();
	}
	
	private void onTokenInvalid(final JSONPacket packet) {
		// The confirm button logs in again in the background and resends the packet. The cancel
		// button drops the packet and opens the login screen.
		Dialog dlg = DialogHelper.createAlertDialog(context, R.string.token_invalid_title, R.string.token_invalid_ok, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendLoginRequest(packet);
			}
			
		} , R.string.token_invalid_cancel, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startLoginActivity();
			}
			
		});
		
		dlg.show();
	}
	
	private void onLoginPwdError(final JSONPacket packet) {
		// Only a context that is not a BaseActivity sends this broadcast. For a BaseActivity, the
		// toast in onResultFail is the only effect.
		if( !(context instanceof BaseActivity) ){
			Intent intent = new Intent();
			intent.setAction("com.micen.exit_app");
			context.sendBroadcast(intent);
		}
		
	}
	
	private void startLoginActivity() {
		Intent intent = new Intent(context, LoginActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing LoginActivity. The
		// current activity is then finished.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (context instanceof BaseActivity) {
			BaseActivity activity = (BaseActivity) context;
			activity.startActivity(intent);
			activity.finish();
		} else if( context instanceof BaseFragmentActivity) {
			BaseFragmentActivity activity = (BaseFragmentActivity) context;
			activity.startActivity(intent);
			activity.finish();
		} else {
			ToastHelper.show(context, R.string.wtf);
		}
	}
	
	private void sendLoginRequest(final JSONPacket packet){
		LocalPreference preference = new LocalPreference(context);
		final String name = preference.getUsername();
		final String passwd = preference.getLoginPasswd();
		// Both stored values must be non-null and non-empty. Otherwise the user goes to the login
		// screen and the packet is not resent.
		if(name !=null && passwd!=null && !name.isEmpty() && !passwd.isEmpty()){
			// stackPacket and reLogin are set before the login is sent, so that its reply is
			// routed to onReLoginSucc and not to onResultSucc.
			this.stackPacket = packet;
			reLogin = true;
			sendLoginPacket(name, passwd);
		}else{
			startLoginActivity();
		}
	}
	
	/**
	 * Like sendLoginRequest, but without asking: the login reply is routed to onReLoginSucc, which
	 * resends the packet.
	 */
	private void reLoginRequest(final JSONPacket packet){
		LocalPreference preference = new LocalPreference(context);
		final String name = preference.getUsername();
		final String passwd = preference.getLoginPasswd();
		if(name !=null && passwd!=null && !name.isEmpty() && !passwd.isEmpty()){
			this.stackPacket = packet;
			reLogin = true;
			sendLoginPacket(name, passwd);
		}else{
			startLoginActivity();
		}
	}
	
	
	/**
	 * Builds a new LoginPacket from the given credentials and sends it through the hosting
	 * activity. With any other context nothing is sent, and reLogin, already set by the caller,
	 * stays true.
	 */
	private void sendLoginPacket(final String name, final String passwd) {
		LoginPacket packet = new LoginPacket();
		LoginPacket.Request req = (LoginPacket.Request) packet.makeRequest();
		req.setUserName(name);
		req.setPassword(passwd);
		if (context instanceof BaseActivity) {
			((BaseActivity) context).sendJSONPacket(packet);
		} else if( context instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) context).sendJSONPacket(packet);
		} else {
			ToastHelper.show(context, R.string.wtf);
		}
	}
	
	private void onReLoginSucc(JSONPacket packet){
		
		// reLogin is cleared before the resend so that the resent packet's success goes to
		// onResultSucc, and reSend marks that reply for the token shift.
		reLogin = false;
		reSend = true;
		LoginPacket.Response resp = (LoginPacket.Response) packet.getResponse();
		if( context instanceof BaseActivity) {
			BaseActivity activity = (BaseActivity)context;
    		
    		WLApplication app = (WLApplication)activity.getApplication();
    		// Global.setUserInfo also records the login token and parses the comment word limits
    		// from this reply.
    		app.getGlobal().setUserInfo(resp.getUserInfo(), resp.getCommentWordNumMin(), resp.getCommentWordNumMax());
    		// Only requests that carry a token get the new one; other requests are resent
    		// unchanged.
    		if(stackPacket.getRequest() instanceof JSONPacket.BaseTokenRequest){
    			Log.e("listener--", "Activity---token="+resp.getUserInfo().getToken());
    			((JSONPacket.BaseTokenRequest)stackPacket.getRequest()).setToken(resp.getUserInfo().getToken());
    		}
    		// The same instance is resent, so the identity check against stackPacket still matches
    		// its reply.
    		activity.sendJSONPacket(stackPacket);
		} else if( context instanceof BaseFragmentActivity) {
			BaseFragmentActivity activity = (BaseFragmentActivity)context;
    		
    		WLApplication app = (WLApplication)activity.getApplication();
    		app.getGlobal().setUserInfo(resp.getUserInfo(), resp.getCommentWordNumMin(), resp.getCommentWordNumMax());
    		if(stackPacket.getRequest() instanceof JSONPacket.BaseTokenRequest){
    			Log.e("listener--", "fragnebtActivity---token="+resp.getUserInfo().getToken());
    			((JSONPacket.BaseTokenRequest)stackPacket.getRequest()).setToken(resp.getUserInfo().getToken());
    		}
			activity.sendJSONPacket(stackPacket);
		} else {
			ToastHelper.show(context, R.string.wtf);
		}
	}
	
}
