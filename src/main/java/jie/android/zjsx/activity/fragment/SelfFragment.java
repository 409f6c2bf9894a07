/*
 * Renders the user's own page: avatar, name, credit and unread-message icon, with rows that open
 * personal sections, and turns pushed messages into system notifications. createView builds the
 * views and registers a receiver for the "update" action. Both onActivated and that receiver
 * refresh the avatar and name, then send a profile request and a first-page message request.
 * OnPacketListener matches each reply's token against the stored tokens and routes it to
 * onResponse or pushResponse. pushResponse posts one notification per message, and
 * NotificationBroadcastReceiver handles taps and dismissals, while onDestroyView unregisters the
 * receiver and clears those notifications if the app is still running.
 */
package jie.android.zjsx.activity.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.hdodenhof.circleimageview.CircleImageView;

import jane.android.zjsx.msg.MessageUtils;
import jane.android.zjsx.msg.MsgPacket;
import jane.android.zjsx.msg.PushMsgListInfo;

import jie.android.zjsx.Constants;
import jie.android.zjsx.R;
import jie.android.zjsx.WLApplication;
import jie.android.zjsx.activity.ChangeAvatarMenuActivity;
import jie.android.zjsx.activity.LocalLoginActivity;
import jie.android.zjsx.activity.MyArticleActivity;
import jie.android.zjsx.activity.MyCommentActivity;
import jie.android.zjsx.activity.MyHistoryActivity;
import jie.android.zjsx.activity.MyLearningActivity;
import jie.android.zjsx.activity.MyManagementActivity;
import jie.android.zjsx.activity.MyMessageActivity;
import jie.android.zjsx.activity.MyNewsActivity;
import jie.android.zjsx.activity.MySettingActivity;
import jie.android.zjsx.base.BasePageFragment;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.LoginPacket;
import jie.android.zjsx.json.MyProfilesPacket;
import jie.android.zjsx.utils.LocalPreference;
import jie.android.zjsx.utils.VolleyUtils;

/**
 * Acts as its own click listener, so every clickable row set up in initView is dispatched by view
 * id in onClick.
 */
public class SelfFragment extends BasePageFragment implements View.OnClickListener {

    private static final String Tag = SelfFragment.class.getSimpleName();
    private ViewHolder viewHolder;
    /**
     * Token of the latest profile request, -1 until sendRequest runs; onResultSucc compares
     * incoming tokens with it to recognise the profile reply.
     */
    private int tokenPacket = -1;
    private TextView title;
    private RelativeLayout rela_title_bg;
    private WLApplication wlApplication;
    private int switchToken = -1;
    private int imsToken = -1;
    LocalPreference local;
    NotificationManager notificationManager;
    /**
     * Last message-list reply; onDestroyView reads its size to know which notification ids, 0 up
     * to size minus one, to cancel.
     */
    protected MsgPacket.Response msgResponse;
    /**
     * False when the user level is "4"; then the management row is turned into a settings entry
     * and its click opens settings instead.
     */
    private boolean showManager = false;
    /**
     * Set to the most recently created instance in createView so the static
     * NotificationBroadcastReceiver can reach it; it is null if the process was restarted from a
     * notification.
     */
    static SelfFragment selfFragment;
    /**
     * Action of the broadcast sent after each profile reply, carrying the unread count as a String
     * extra "msgcount".
     */
    final String ACTION_NAME = "flush";
    /**
     * Token of the latest message-list request, used like tokenPacket to route replies to
     * pushResponse.
     */
    int pushToken = -1;
    /**
     * Holds the id of the last notification posted by showNotifictionIcon.
     */
    int typeId = -1;
    final String ACTION_UPDATE = "update";
    /**
     * On the "update" action, repeats the refresh done in onActivated: avatar and name from the
     * global user info, then both requests are sent again.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_UPDATE)) {
                viewHolder.avatar.setImageUrl(app.getGlobal().getUserInfo().getHeadPic(), VolleyUtils.instance(getActivity()).getImageLoader());
                viewHolder.name.setText(app.getGlobal().getUserInfo().getNameCn());
                sendRequest();
                sendPushPackget();
            }
        }

    };

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Published before anything else so the notification receiver can hand its
        // NotificationManager to this instance.
        selfFragment = this;
        local = new LocalPreference(getActivity());
        // Calls equals on the level, so the global user info and its level must be non-null when
        // the view is created.
        showManager = !app.getGlobal().getUserInfo().getUserLevel().equals("4");
        wlApplication = (WLApplication) getActivity().getApplication();
        View view = inflater.inflate(R.layout.fragment_self, container, false);
        initView(view);
        initTitle(view);
        // Registered on every view creation and unregistered in onDestroyView; the two must stay
        // paired or unregisterReceiver fails.
        registerBoradcastReceiver();
        return view;
    }

    private void initView(View view) {
        viewHolder = new ViewHolder();
        viewHolder.avatar = (CircleImageView) view.findViewById(R.id.view15);
        viewHolder.avatar.setDefaultImageResId(R.drawable.icon_default_man);
        viewHolder.avatar.setErrorImageResId(R.drawable.icon_default_man);
        viewHolder.name = (TextView) view.findViewById(R.id.textView127);
        viewHolder.score = (TextView) view.findViewById(R.id.textView132);
        viewHolder.iconNews = (ImageView) view.findViewById(R.id.imageView80);
        viewHolder.iconMessage = (ImageView) view.findViewById(R.id.imageView84);
        viewHolder.avatar.setOnClickListener(this);
        view.findViewById(R.id.fl_self_learning).setOnClickListener(this);
        view.findViewById(R.id.fl_self_news).setOnClickListener(this);
        view.findViewById(R.id.fl_self_article).setOnClickListener(this);
        view.findViewById(R.id.fl_self_comment).setOnClickListener(this);
        view.findViewById(R.id.fl_self_record).setOnClickListener(this);
        view.findViewById(R.id.fl_self_message).setOnClickListener(this);
        view.findViewById(R.id.fl_self_management).setOnClickListener(this);
        view.findViewById(R.id.fl_self_setting).setOnClickListener(this);

        // Without manager rights, two views are hidden, the settings row loses its click, and
        // imageView85 and textView139 take the settings icon and label, so the management row
        // serves as settings.
        if (!showManager) {
            view.findViewById(R.id.imageView86).setVisibility(View.GONE);
            view.findViewById(R.id.textView140).setVisibility(View.GONE);
            view.findViewById(R.id.fl_self_setting).setOnClickListener(null);
            ImageView iv = (ImageView) view.findViewById(R.id.imageView85);
            TextView tv = (TextView) view.findViewById(R.id.textView139);
            iv.setImageResource(R.drawable.icon_self_setting);
            tv.setText(R.string.activity_self_title_setting);
        }
    }


    private void initTitle(View view) {
        title = (TextView) view.findViewById(R.id.tv_self_title);
        title.setText(local.getAcademyName());
        rela_title_bg = (RelativeLayout) view.findViewById(R.id.include9);
        // A stored skin such as "#3366CC" is parsed as the title colour; null or empty falls back
        // to R.color.c1, and a malformed string makes Color.parseColor throw.
        if (local.getSkin() != null && !local.getSkin().equals(""))
            rela_title_bg.setBackgroundColor(Color.parseColor(local.getSkin()));
        else
            rela_title_bg.setBackgroundColor(getResources().getColor(R.color.c1));
    }

    /**
     * 当Fragment显示后将触发这个方法
     */
    @Override
    public void onActivated() {
        // Runs each time the page is shown, so the profile and messages are fetched again on every
        // display.
        super.onActivated();
        viewHolder.avatar.setImageUrl(app.getGlobal().getUserInfo().getHeadPic(), VolleyUtils.instance(getActivity()).getImageLoader());
        viewHolder.name.setText(app.getGlobal().getUserInfo().getNameCn());
        sendRequest();
        sendPushPackget();
    }

    /**
     * Stores the returned user info and comment length limits globally, then shows the new credit
     * and avatar; only reached for replies whose token equals switchToken.
     */
    private void onLoginResult(int token, LoginPacket packet) {
        LoginPacket.Response resp = (LoginPacket.Response) packet.getResponse();
        app.getGlobal().setUserInfo(resp.getUserInfo(), resp.getCommentWordNumMin(), resp.getCommentWordNumMax());
        viewHolder.score.setText(String.format(
                getString(R.string.fragment_self_credit_format),
                resp.getUserInfo().getCredit()));
        viewHolder.avatar.setImageUrl(resp.getUserInfo().getHeadPic(), VolleyUtils.instance(getActivity()).getImageLoader());
    }

    @Override
    public void onReactivatedByActivityResult(int requestCode, int resultCode, Intent data) {
        // Avatar result shows the chosen image, code 17 is the local login started for management,
        // and any other code, such as the settings return, re-requests the profile.
        if (requestCode == Constants.ACTIVITY_REQUEST_CHANGE_AVATAR) {
            if (resultCode == Activity.RESULT_OK) {
                // Expects data to be non-null whenever the avatar picker returns RESULT_OK.
                String uri = data.getStringExtra(ChangeAvatarMenuActivity.INTENT_FILE);
                setAvatarImage(uri);
            }
        } else if (requestCode == 17) {
            if (resultCode == Activity.RESULT_OK) {
                startNextActivity(MyManagementActivity.class);
            }
        } else {
            // 这里接收返回值
            sendRequest();
        }
    }

    @Override
    protected void initListener() {
        // Replies to sendJSONPacket calls are handled by this listener, which dispatches on the
        // token each call returned.
        listener = new OnPacketListener(activity);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view15:
                startMenuActivity();
                break;
            case R.id.fl_self_learning:
                startNextActivity(MyLearningActivity.class);
                break;
            case R.id.fl_self_news:
                startNextActivity(MyNewsActivity.class);
                break;
            case R.id.fl_self_article:
                startNextActivity(MyArticleActivity.class);
                break;
            case R.id.fl_self_comment:
                startNextActivity(MyCommentActivity.class);
                break;
            case R.id.fl_self_record:
                startNextActivity(MyHistoryActivity.class);
                break;
            case R.id.fl_self_message:
                startNextActivity(MyMessageActivity.class);
                break;
            case R.id.fl_self_management:
                // Managers go straight to management when LocalPreference still accepts the last
                // local login date; otherwise local login runs under code 17, and its OK result
                // opens management later.
                if (showManager) {
                    if (!loginMyManagement()) {
                        startLocalLoginActivity();
                    } else {
                        startNextActivity(MyManagementActivity.class);
                    }
                } else {
                    startSettingActivity(MySettingActivity.class);
                }
                break;
            case R.id.fl_self_setting:
                startSettingActivity(MySettingActivity.class);
                break;
            default:
                break;
        }
    }

    private boolean loginMyManagement() {
        LocalPreference lp = new LocalPreference(getActivity());
        return lp.checkLocalLoginDate();
    }


    private void updateMyManagementDate() {
        LocalPreference lp = new LocalPreference(getActivity());
        lp.updateLocalLoginDate();
    }

    /**
     * Sends the login token and keeps the returned token so the reply can be told apart from the
     * message-list reply.
     */
    private void sendRequest() {
        MyProfilesPacket packet = new MyProfilesPacket();
        MyProfilesPacket.Request req = (MyProfilesPacket.Request) packet.makeRequest();
        req.setToken(app.getGlobal().getLoginToken());
        tokenPacket = sendJSONPacket(packet);
    }

    /**
     * Shows the credit, resets the news icon, broadcasts the raw unread count, then picks the
     * message icon.
     */
    private void onResponse(MyProfilesPacket packet) {
        Log.d(Tag, "==========onResponse");
        MyProfilesPacket.Response resp = (MyProfilesPacket.Response) packet.getResponse();
        viewHolder.score.setText(String.format(getString(R.string.fragment_self_credit_format), resp.getCredit()));
        viewHolder.iconNews.setImageResource(R.drawable.icon_self_news);
        Intent mIntent = new Intent(ACTION_NAME);
        mIntent.putExtra("msgcount", resp.getUnReadMsgCount());
        getActivity().sendBroadcast(mIntent);
        String msgsount = resp.getUnReadMsgCount();
        // An empty count only shows a toast; "0" gives the plain icon and "3" the one marked new,
        // while a non-numeric string makes parseInt throw.
        if (!msgsount.equals("")) {
            int msgCount = Integer.parseInt(msgsount);
            if (msgCount < 1) {
                viewHolder.iconMessage.setImageResource(R.drawable.icon_self_message);
            } else {
                viewHolder.iconMessage.setImageResource(R.drawable.icon_self_message_with_new);
            }
        } else {
            Toast.makeText(getActivity(), "消息条数为空", Toast.LENGTH_SHORT).show();
        }
    }

    private void startNextActivity(Class<? extends Activity> activity) {
        Intent intent = new Intent(this.activity, activity);
        this.activity.startActivity(intent);
    }

    /**
     * Uses ACTIVITY_REQUEST_LOGOUT so returning from settings reaches
     * onReactivatedByActivityResult, where a code other than the avatar code and 17 triggers a
     * profile reload.
     */
    private void startSettingActivity(Class<? extends Activity> activity) {
        Intent intent = new Intent(this.activity, activity);
        this.activity.startActivityForResult(intent, Constants.ACTIVITY_REQUEST_LOGOUT);
    }

    private void startMenuActivity() {
        Intent intent = new Intent(activity, ChangeAvatarMenuActivity.class);
        activity.startActivityForResult(intent, Constants.ACTIVITY_REQUEST_CHANGE_AVATAR);
    }

    /**
     * Passes the stored local password as the "password" extra; request code 17 must match the
     * check in onReactivatedByActivityResult.
     */
    private void startLocalLoginActivity() {
        String pass = app.getGlobal().getLocalPassword();
        Intent intent = new Intent(activity, LocalLoginActivity.class);
        intent.putExtra("password", pass);
        activity.startActivityForResult(intent, 17);
    }

    private void setAvatarImage(String uri) {
        // Shows the local file picked by the avatar menu directly in the view.
        viewHolder.avatar.setImageURI(Uri.parse(uri));
    }

    /**
     * 发送推送消息请求
     */
    private void sendPushPackget() {
        // Asks for page 1 with 10 messages, so at most that page is turned into notifications.
        MsgPacket msgPacket = new MsgPacket();
        MsgPacket.Request msgRequest = (MsgPacket.Request) msgPacket.makeRequest();
        msgRequest.setToken(app.getGlobal().getLoginToken());
        msgRequest.setPageSize(10);
        msgRequest.setPageNo(1);
        pushToken = sendJSONPacket(msgPacket);

    }

    /**
     * 处理推送消息，为每条消息显示通知
     *
     * @param token
     * @param packet
     */
    private void pushResponse(int token, MsgPacket packet) {
        // Each message's list index becomes its notification id: three messages give ids 0, 1 and
        // 2, and a later reply reusing those ids replaces the earlier notifications.
        msgResponse = (MsgPacket.Response) packet.getResponse();
        if (msgResponse.getMyMessageList().size() != 0) {
            for (int i = 0; i < msgResponse.getMyMessageList().size(); i++) {
                showNotifictionIcon(getActivity(), msgResponse.getMyMessageList().get(i), i);
            }
        }
    }

    /**
     * The type argument serves as both the notification id and the PendingIntent request code,
     * tying the notification to its click and delete intents.
     */
    public void showNotifictionIcon(Context context, PushMsgListInfo listinfo, int type) {
        typeId = type;
        // 创建通知
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // 设置点击跳转
        // 发广播到接收器
        Intent intentClick = new Intent(getActivity(), NotificationBroadcastReceiver.class);
        intentClick.setAction("notification_clicked");
        intentClick.putExtra("value", listinfo);
        intentClick.putExtra(NotificationBroadcastReceiver.TYPE, type);
        // With the same request code, FLAG_UPDATE_CURRENT updates an existing matching
        // PendingIntent with the new extras; the click and delete intents stay separate because
        // their actions differ.
        PendingIntent pendingIntentClick = PendingIntent.getBroadcast(getActivity(), type, intentClick,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Lets the system remove the notification when tapped; the receiver also cancels it by id.
        builder.setAutoCancel(true);
        // 设置点击跳转结束
        // 首先设置小图标等
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setTicker(getString(R.string.app_name));
        builder.setContentText(listinfo.getContent());
        builder.setContentTitle(getString(R.string.app_name));
        // 设置跳转结束

        // 设置滑动删除
        // 删除后发广播，到接收器，处理cancel
        Intent intentCancel = new Intent(getActivity(), NotificationBroadcastReceiver.class);
        intentCancel.setAction("notification_cancelled");
        intentCancel.putExtra("value", listinfo);
        intentCancel.putExtra(NotificationBroadcastReceiver.TYPE, type);
        PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(getActivity(), type, intentCancel,
                PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntentClick);
        builder.setDeleteIntent(pendingIntentCancel);
        // 设置滑动删除 结束

        // 发送通知
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under an existing id replaces that notification rather than adding another.
        manager.notify(type, builder.build());

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in createView.
        getActivity().unregisterReceiver(mBroadcastReceiver);
        if (msgResponse == null)
            return;
        // 程序未运行时保留通知
        if (!(MessageUtils.isAppRunning(getActivity()))) {
            return;
        } else {
            // 此时表示程序再运行此时清空通知
            notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if (null == msgResponse.getMyMessageList() || msgResponse.getMyMessageList().size() <= 0)
                return;
            // Cancels ids 0 up to size minus one, the same ids pushResponse assigned to the last
            // reply's messages.
            for (int i = 0; i < msgResponse.getMyMessageList().size(); i++) {
                notificationManager.cancel(i); // 取消通知栏位置为i的通知
            }
        }
    }

    /**
     * 注册广播接收更新用户基本信息
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_UPDATE);
        // 注册广播
        activity.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * Dispatches successful replies by token; a token matching none of the stored fields is
     * ignored, and all token fields start at -1.
     */
    private class OnPacketListener extends DefaultJSONPacketListener {
        public OnPacketListener(Context context) {
            super(context);
        }

        @Override
        protected void onResultSucc(int token, JSONPacket packet) {
            if (token == tokenPacket) {
                onResponse((MyProfilesPacket) packet);
            } else if (token == pushToken) {
                pushResponse(token, (MsgPacket) packet);
            } else if (token == switchToken) {
                onLoginResult(token, (LoginPacket) packet);
            } else if (token == imsToken) {

            }
        }
    }

    /**
     * 发送广播时，接收广播接收器，获取Itent,判断action,跳转到相应的Activity
     */
    public static class NotificationBroadcastReceiver extends BroadcastReceiver {
        /**
         * Extra key holding the notification id; -1 is read as "no id", and then nothing is
         * cancelled.
         */
        public static final String TYPE = "type";

        @Override
        public

        void onReceive(Context context, Intent intent) {

            String action = intent.getAction(); // 获得Action
            // 取消对应的通知
            int type = intent.getIntExtra(TYPE, -1);
            if (type != -1) {
                // 通过context取消，进程重启后selfFragment为null时点击仍能跳转
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Hands the manager to the live fragment if there is one; the cancel below goes
                // through the context so it works even without a fragment.
                if (null != selfFragment)
                    selfFragment.notificationManager = manager;
                manager.cancel(type);
            }

            // 点击跳转
            if (action.equals("notification_clicked")) {

                Bundle bundle = intent.getExtras();
                if (null != bundle) {
                    {
                        PushMsgListInfo info = (PushMsgListInfo) bundle.get("value");
                        Intent mintent = new Intent(context, MyMessageActivity.class);
                        mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mintent);
                    }
                }
            }

            // 处理广播
            if (action.equals("notification_cancelled")) {
                Bundle bundle = intent.getExtras();
                PushMsgListInfo info = (PushMsgListInfo) bundle.get("value");
            }
        }
    }

    /**
     * Caches the views looked up once in initView so the refresh methods and response handlers can
     * update them.
     */
    private class ViewHolder {
        public CircleImageView avatar;
        public TextView name;
        public TextView score;
        public ImageView iconNews;
        public ImageView iconMessage;
    }


}
