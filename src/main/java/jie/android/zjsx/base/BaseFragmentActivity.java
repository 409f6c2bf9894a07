/*
 * Fragment-activity version of the same base, used by pager screens and their fragments. onCreate
 * gets the WLApplication, builds the progress dialog, creates the handler, hands it to the app,
 * attaches a listener that hides the dialog on any message, and registers the exit receiver.
 * Unlike BaseActivity, it has no intent or content hooks here and exposes the current JSON
 * listener. onActivityResult first passes results to hosted fragments. The dialog is only shown
 * while the activity is not finishing.
 */
package jie.android.zjsx.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import jane.android.zjsx.exit.ExitAppReceiver;

import jie.android.zjsx.Constants;
import jie.android.zjsx.WLApplication;
import jie.android.zjsx.activity.LoginActivity;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.utils.DialogHelper;

public class BaseFragmentActivity extends FragmentActivity {

    /**
     * Same action string as in BaseActivity, so one broadcast reaches both kinds of screen.
     */
    private static final String EXIT_APP_ACTION = "com.micen.exit_app";

    protected Dialog progress;

    // The receiver is handed this activity: a device passes the registering activity as the
    // context, the host (Robolectric) passes the sender's context instead.
    private ExitAppReceiver exitReceiver = new ExitAppReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(BaseFragmentActivity.this, intent);
        }
    };

    protected WLApplication app;

    protected BaseHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast fails at startup if the Application class is not WLApplication.
        this.app = (WLApplication) this.getApplication();

        progress = DialogHelper.createProgressDialog(this);

        // Must run before the two calls below, which read the handler field.
        initHandler();

        this.app.setActivityHandler(handler);

        initHandlerListener();

        // Unregistered in onDestroy, after super.onDestroy.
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

    protected void initHandler(){
        handler = new BaseHandler();
    }

    protected void initHandlerListener() {
        if (this.handler != null) {
            this.handler.setHandlerMessageListener(new HandlerMessageListener(){
                @Override
                public void onMessage(int msgWhat) {
                    dismissProgressDialog();
                }
            });
        }
    }

    @Override
    public void finish() {
        // Hides the dialog and hands the app null in place of the handler before the activity
        // closes.
        dismissProgressDialog();
        if (this.handler != null) {
            this.app.setActivityHandler(null);
        }
        super.finish();
    }

    public void setJSONPacketListener(BaseJSONPacketListener listener) {
        if (this.handler != null) {
            this.handler.setJSONPacketListener(listener);
        }
    }

    /**
     * Lets fragments read the listener in place, for example to restore it later; returns null
     * when no handler exists.
     */
    public final BaseJSONPacketListener getJSONPacketListener() {
        return this.handler == null ? null : this.handler.getJSONPacketListener();
    }

    /**
     * Public so hosted fragments can send through it; the dialog closes when the handler gets its
     * next message.
     */
    public int sendJSONPacket(JSONPacket packet) {
        showProgressDialog();
        return this.app.sendJSONPacket(packet);
    }

    public int sendJSONPacketWithoutProgress(JSONPacket packet) {
        return this.app.sendJSONPacket(packet);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes a hosted fragment's request on to that fragment.
        super.onActivityResult(requestCode, resultCode, data);

        // Only a direct startActivityForResult with ACTIVITY_REQUEST_LOGOUT gets here, since
        // startActivity always sends ACTIVITY_REQUEST_CODE.
        if (requestCode == Constants.ACTIVITY_REQUEST_LOGOUT && resultCode == Constants.ACTIVITY_RESULT_LOGOUT) {
            // The overridden startActivity turns this into a request for a result with
            // ACTIVITY_REQUEST_CODE.
            startActivity(new Intent(this, LoginActivity.class));

            finish();
        }

        else {
            // Puts this handler back after a child built on these bases set its own and then null.
            this.app.setActivityHandler(this.handler);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Every launch becomes startActivityForResult, so onActivityResult always runs on return.
        super.startActivityForResult(intent, Constants.ACTIVITY_REQUEST_CODE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterExitReceiver();
    }

    public void showProgressDialog(){
        if(progress!=null && !progress.isShowing()){
            // Skips showing the dialog once the activity is finishing.
            if(!isFinishing())
                progress.show();
        }
    }

    public void dismissProgressDialog(){
        if(progress!=null && progress.isShowing()){
            progress.dismiss();
        }
    }

}
