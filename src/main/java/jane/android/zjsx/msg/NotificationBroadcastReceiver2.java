/*
 * Handles clicks on and dismissals of message notifications. It cancels the notification whose id
 * arrives in the "type" extra. On "notification_clicked", when extras are present, it opens
 * MyMessageActivity.
 */
package jane.android.zjsx.msg;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import jie.android.zjsx.activity.MyMessageActivity;

/**
 * 消息返回跳转广播
 *
 * @brief   Jump back MyMessageActivity
 */
public class NotificationBroadcastReceiver2 extends BroadcastReceiver {
    public static final String TYPE = "type";
    NotificationManager notificationManager;

    public NotificationBroadcastReceiver2(NotificationManager manager) {
        notificationManager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A default of -1 means "no id". For example, type 3 cancels notification 3, while a
        // missing extra skips cancelling.
        int type = intent.getIntExtra(TYPE, -1);
        if (type != -1) {
            // Replaces the manager passed to the constructor with the system notification service
            // obtained from the receiving context.
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(type);
        }

        // These two checks are independent if statements, not an else-if chain.
        if (action.equals("notification_clicked")) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                Toast.makeText(context,"泰安",Toast.LENGTH_SHORT).show();

                PushMsgListInfo info = (PushMsgListInfo)bundle.get("value");//获取广播传过来的值

                Intent mintent = new Intent(context,MyMessageActivity.class);
                // NEW_TASK is needed because the start comes from a receiver's context, not from
                // an Activity.
                mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mintent);
            }
        }

        // This branch only reads the PushMsgListInfo under "value"; the cancel step above has
        // already run.
        if (action.equals("notification_cancelled")) {
            PushMsgListInfo info = (PushMsgListInfo)intent.getExtras().get("value");//获取广播传过来的值
        }
    }
}
