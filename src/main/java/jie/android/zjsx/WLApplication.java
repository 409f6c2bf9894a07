/*
 * Application object that owns one shared JSONTransport and one Global state for the process,
 * created in onCreate and released in onTerminate. Activities send packets through sendJSONPacket
 * and register a handler with setActivityHandler. The transport's callbacks become messages on
 * whichever handler was registered last. Results that arrive while no handler is registered are
 * dropped.
 */
package jie.android.zjsx;

import android.app.Application;
import android.os.Build;
import android.os.StrictMode;

import jie.android.zjsx.base.BaseHandler;
import jie.android.zjsx.data.Global;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.JSONTransport;
import jie.android.zjsx.json.OnJSONPacketListener;

public class WLApplication extends Application {
	private static final String Tag = WLApplication.class.getSimpleName();
	
	private Global global;
	/**
	 * Each callback puts the token in arg1 and a status in arg2: 200 for success, the transport's
	 * result code for failure, and -1 for an exception, whose Exception object is not forwarded.
	 */
	private final OnJSONPacketListener applicationListener = new OnJSONPacketListener() {

		@Override
		public void onResult(int token, JSONPacket packet) {
			if (null != activityHandler) {
				activityHandler.obtainMessage(BaseHandler.MSG_JSON_RESULT,
						token, 200, packet).sendToTarget();
			}
		}

		@Override
		public void onFail(int token, int result, JSONPacket packet) {
			if (null != activityHandler) {
				activityHandler.obtainMessage(BaseHandler.MSG_JSON_ERROR,
						token, result, packet).sendToTarget();
			}
		}

		@Override
		public void onException(int token, Exception e, JSONPacket packet) {
			if (null != activityHandler) {
				activityHandler.obtainMessage(BaseHandler.MSG_JSON_EXCEPTION,
						token, -1, packet).sendToTarget();
			}
		}
	};

	private JSONTransport jsonTransport = null;
	/**
	 * Holds a single handler; each call to setActivityHandler replaces the previous one, and null
	 * stops delivery.
	 */
	private BaseHandler activityHandler = null;

	@Override
	public void onCreate() {
		super.onCreate();

		init();
		/*
		 * 重置VM策略，避免获取文件关联uri异常
		 */
		if (Build.VERSION.SDK_INT >= 23) {
			// On API 23 and later this installs a VM policy built from a fresh builder in place of
			// the current one.
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
			builder.detectFileUriExposure();
		}
	}

	@Override
	public void onTerminate() {
		release();

		super.onTerminate();
	}

	private void init() {
		global = new Global();
		global.init();

		// The transport is started once here and used for every packet sent through
		// sendJSONPacket.
		jsonTransport = new JSONTransport(applicationListener);
		jsonTransport.start();
	}

	private void release() {
		if (null != jsonTransport) {
			jsonTransport.stop();
		}
		if (null != global) {
			global.release();
		}
	}

	public final Global getGlobal() {
		return global;
	}

	/**
	 * Returns -1 when there is no transport, otherwise the token the transport assigned, which
	 * callers use to match the reply.
	 */
	public int sendJSONPacket(JSONPacket packet) {
		int token = -1;

		if (null != jsonTransport) {
			token = jsonTransport.sendPacket(packet);
		}

		return token;
	}

	public void setActivityHandler(BaseHandler handler) {
		activityHandler = handler;
	}

	public void setJSONTransportAddress(String address) {
		if (null != jsonTransport) {
			if (null != jsonTransport) {
				jsonTransport.setHostAddress(address);
			}
		}
	}
}
