/*
 * Closes the activity that receives the broadcast and returns to the login screen.
 */
package jane.android.zjsx.exit;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jie.android.zjsx.activity.LoginActivity;

/**
 * 退出当前界面并返回登录界面
 */
public class ExitAppReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only an Activity context can be finished, so the receiver does nothing with any other
        // context.
        if(context!=null&&context instanceof Activity){
            Intent loginIntent = new Intent(context, LoginActivity.class);
            // With CLEAR_TOP, an existing LoginActivity in the task is brought forward and the
            // activities above it are closed.
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(loginIntent);
            ((Activity)context).finish();
        }
    }
}
