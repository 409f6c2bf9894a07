/*
 * Base activity that connects a screen to the application's packet traffic and a shared progress
 * dialog. onCreate gets the WLApplication and builds the dialog. It then lets a subclass create
 * the BaseHandler, hands that handler to the app, and attaches a listener that hides the dialog on
 * any handler message. Subclass hooks and the exit receiver follow. Packets go out through the
 * app, and replies come back through the handler to the listeners set here. finish hands the app
 * null in place of the handler, and onActivityResult gives it back.
 */
package jie.android.zjsx.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import jane.android.zjsx.exit.ExitAppReceiver;

import jie.android.zjsx.Constants;
import jie.android.zjsx.WLApplication;
import jie.android.zjsx.activity.LoginActivity;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.utils.DialogHelper;

public class BaseActivity extends Activity {

    /**
     * Action the exit receiver listens for; registered in onCreate and unregistered in onDestroy.
     */
    private static final String EXIT_APP_ACTION = "com.micen.exit_app";

    private static final String Tag = BaseActivity.class.getSimpleName();

    protected static BaseFragmentActivity activity = null;

    /**
     * Built in onCreate; sendJSONPacket shows it, and any handler message or finish hides it.
     */
    protected Dialog progress = null;

    // The receiver is handed this activity: a device passes the registering activity as the
    // context, the host (Robolectric) passes the sender's context instead.
    private ExitAppReceiver exitReceiver = new ExitAppReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(BaseActivity.this, intent);
        }
    };

    /**
     * The cast fails at startup if the Application class is not WLApplication.
     */
    protected WLApplication app;

    protected BaseHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish only marks the activity to close, so the setup below still runs after a rejected
        // intent.
        if (!initIntent()) {
            finish();
        }
        activity = activity;

        this.app = (WLApplication)this.getApplication();

        progress = DialogHelper.createProgressDialog(this);

        // Must run before the two calls below, which read the handler field; if an override leaves
        // it null, the app is given null and no dialog listener is attached.
        initHandler();

        this.app.setActivityHandler(handler);

        initHandlerListener();

        initPacketListener();

        initContentView();

        // Registered last and paired with the unregister call in onDestroy.
        registerExitReceiver();
    }

    private void registerExitReceiver(){
        IntentFilter exitFilter = new IntentFilter();
        exitFilter.addAction(EXIT_APP_ACTION);
        this.registerReceiver(exitReceiver, exitFilter);
    }

    private void unRegisterExitReceiver(){
        this.unregisterReceiver(exitReceiver);
    }


    /**
     * Hook for checking the launching intent; returning false closes the activity.
     */
    protected boolean initIntent() {
        return true;
    }

    /**
     * Override to install a BaseHandler subclass; a null handler makes every listener setter below
     * do nothing.
     */
    protected void initHandler(){
        handler = new BaseHandler();
    }


    @Override
    public void finish() {
        dismissProgressDialog();
        // Clears the app's handler only when this activity had one.
        if (this.handler != null) {
            this.app.setActivityHandler(null);
        }
        super.finish();
    }

    /**
     * Call this function to finish current activity and tell the caller the result code
     * @param resultCode
     */
    public void finishWithResultCode(int resultCode) {
        // Same teardown as finish, plus setResult; super.finish is called directly so the
        // overridden finish does not repeat the teardown.
        dismissProgressDialog();
        if (this.handler != null) {
            this.app.setActivityHandler(null);
        }

        setResult(resultCode);

        super.finish();
    }

    protected void setJSONPacketListener(BaseJSONPacketListener listener) {
        if (this.handler != null) {
            this.handler.setJSONPacketListener(listener);
        }
    }

    /**
     * Second listener slot, which BaseHandler calls after the main listener for each JSON message.
     */
    protected void setPhoneJSONPacketListener(BaseJSONPacketListener listener) {
        if (this.handler != null) {
            this.handler.setJsonPhonePacketListener(listener);
        }
    }

    /**
     * The dialog shown here stays up until the handler receives its next message; the app's return
     * value is passed back unchanged.
     */
    protected int sendJSONPacket(JSONPacket packet) {
        showProgressDialog();
        return this.app.sendJSONPacket(packet);
    }

    public int sendJSONPacketWithoutProgress(JSONPacket packet) {
        return this.app.sendJSONPacket(packet);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(Tag,"request = " + requestCode + " result="+resultCode);

        // Only reached through a direct startActivityForResult with ACTIVITY_REQUEST_LOGOUT,
        // because startActivity below always uses ACTIVITY_REQUEST_CODE.
        if (requestCode == Constants.ACTIVITY_REQUEST_LOGOUT && resultCode == Constants.ACTIVITY_RESULT_LOGOUT) {
            // Goes through the overridden startActivity, so LoginActivity is started for a result
            // with ACTIVITY_REQUEST_CODE; this activity then closes.
            startActivity(new Intent(this, LoginActivity.class));

            finish();
        }

        else {
            // A child built on these bases sets its own handler in onCreate and null on finish, so
            // returning here puts this one back.
            this.app.setActivityHandler(this.handler);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Every launch becomes a request for a result, so onActivityResult runs on return and can
        // restore the handler.
        super.startActivityForResult(intent, Constants.ACTIVITY_REQUEST_CODE);
    }

    protected void initHandlerListener() {

        if (this.handler != null) {
            this.handler.setHandlerMessageListener(new HandlerMessageListener(){

                @Override
                public void onMessage(int msgWhat) {
                    // Runs for every message, whatever its code, so any reply closes the dialog.
                    dismissProgressDialog();
                }

            });
        }
    }

    /**
     * Hook run after the handler listener is set and before the content view is built.
     */
    protected void initPacketListener() {

    }

    protected void initContentView() {
        return;
    }

    public void showProgressDialog(){
        if(progress!=null && !progress.isShowing()){
            progress.show();
        }
    }

    public void dismissProgressDialog(){
        if(progress!=null && progress.isShowing()){
            progress.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered on destroy to match the register call in onCreate.
        super.onDestroy();
        unRegisterExitReceiver();
    }
}
