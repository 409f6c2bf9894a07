/*
 * Shows the reference category page as a list with two categories per row, reloaded each time the
 * page is activated. Tapping a category opens ReferListActivity with that category's title and id.
 * The search icon opens ReferSearchListActivity for all categories. Each activation also fetches
 * the first page of messages and posts one system notification per message. Tapping or deleting a
 * notification sends a broadcast to NotificationBroadcastReceiver, which cancels it and, on a tap,
 * opens MyMessageActivity. One packet listener routes both replies by comparing their tokens with
 * tokenPacket and pushToken. A static shared instance is handed out by getInstance, reached by the
 * receiver, and cleared in onDestroyView.
 */
package jie.android.zjsx.activity.fragment;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jane.android.zjsx.msg.MsgPacket;
import jane.android.zjsx.msg.PushMsgListInfo;

import jie.android.zjsx.R;
import jie.android.zjsx.activity.MainFrameActivity;
import jie.android.zjsx.activity.MyMessageActivity;
import jie.android.zjsx.activity.ReferListActivity;
import jie.android.zjsx.activity.ReferSearchListActivity;
import jie.android.zjsx.base.BaseListViewAdapter;
import jie.android.zjsx.base.BasePageFragment;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.MInfoCategory;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.ReferCategoryListPacket;
import jie.android.zjsx.utils.LocalPreference;
import jie.android.zjsx.utils.VolleyUtils;

public class ReferListFragment extends BasePageFragment {
    public static final String Tag = ReferListFragment.class.getSimpleName();
    private static int MAX_PAGE_SIZE = 12;

    private PullToRefreshListView listView;
    private Adapter adapter;
    private int tokenPacket = -1;
    private ViewHolder viewHolder;
    public LinearLayout linearLayout_title;
    /**
     * Reset to empty whenever the title bar is shown again.
     */
    private String search = ""; // 搜索


    private LocalPreference localPreference;
    /**
     * Shared instance that getInstance creates on first use and that NotificationBroadcastReceiver
     * reaches through getInstance.
     */
    private static ReferListFragment referListFragment = null;


    public static ReferListFragment getInstance() {
        if (referListFragment == null) {
            referListFragment = new ReferListFragment();
        }
        return referListFragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_refer_list, container, false);
        localPreference = new LocalPreference(getActivity());
        TextView title = (TextView) rootView.findViewById(R.id.tv_title_title);
        title.setText(this.getString(R.string.frame_fragment_refer_list));
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleLeftMenu();
            }
        });
        linearLayout_title = (LinearLayout) rootView.findViewById(R.id.include_title);
        // The stored skin is a color string passed to Color.parseColor, such as "#3F51B5"; a null
        // or empty value falls back to color c1, and a string parseColor cannot read throws
        // IllegalArgumentException.
        if (localPreference.getSkin() != null && !localPreference.getSkin().equals(""))
        {
            linearLayout_title.setBackgroundColor(Color.parseColor(localPreference.getSkin()));
        }
        else
            linearLayout_title.setBackgroundColor(getResources().getColor(R.color.c1));
        viewHolder = new ViewHolder();
        // Refers to the same include as linearLayout_title, so showTitle and the skin color act on
        // one view.
        viewHolder.incTitle = rootView.findViewById(R.id.include_title);
        viewHolder.incSearch = rootView.findViewById(R.id.include_search);
        viewHolder.search = (ImageView) rootView.findViewById(R.id.iv_title_right_1);
        viewHolder.search.setImageResource(R.drawable.icon_title_search);
        viewHolder.search.setVisibility(View.VISIBLE);
        viewHolder.cancel = (TextView) rootView.findViewById(R.id.tv_include_search_cancel);
        viewHolder.input = (EditText) rootView.findViewById(R.id.ed_include_search_input);
        viewHolder.search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showSearch();
            }
        });
        viewHolder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideInputKeyboard();
                showTitle();
            }
        });
        viewHolder.input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returning true tells the EditText that the editor action was handled.
                return searchInput(textView.getText().toString());
            }
        });
        adapter = new Adapter(getActivity());
        listView = (PullToRefreshListView) rootView.findViewById(R.id.view);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setAdapter(adapter);
        // The page starts with the title bar visible and the search bar hidden.
        showTitle();
        return rootView;
    }

    private boolean searchInput(String s) {
        Log.d(Tag, "search " + s);
        hideInputKeyboard();
        return true;
    }

    /**
     * 隐藏输入法面板
     */
    private void hideInputKeyboard() {
        View view = getActivity().getCurrentFocus();
        // Only a focused view supplies a window token, so nothing is hidden when no view has
        // focus.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void showTitle() {
        viewHolder.incTitle.setVisibility(View.VISIBLE);
        viewHolder.incSearch.setVisibility(View.GONE);
        search = "";
    }

    private void showSearch() {
        Intent intent = new Intent(getActivity(), ReferSearchListActivity.class);
        // An empty category id is passed together with the search-everything title.
        intent.putExtra(ReferSearchListActivity.INTENT_CATEGORY_ID, "");
        intent.putExtra(ReferSearchListActivity.INTENT_CATEGORY_TITLE, this.getString(R.string.fragment_refer_search_all_title));
        startActivity(intent);
    }

    @Override
    protected void initListener() {
        listener = new OnPacketListener(activity);
    }

    @Override
    public void onActivated() {
        super.onActivated();

        // The adapter is cleared first so the reply's categories are not added after rows from an
        // earlier activation.
        adapter.clear();
        sendRequest();

        // The message request goes out alongside the category request; OnPacketListener tells
        // their replies apart by token.
        sendPushPackget();
    }

    @Override
    public void onDeactivated() {
        super.onDeactivated();
    }

    private void toggleLeftMenu() {
        MainFrameActivity act = (MainFrameActivity) activity;
        act.toggleLeftMenu();
    }

    /**
     * 发送请求
     */
    private void sendRequest() {
        ReferCategoryListPacket packet = new ReferCategoryListPacket();
        ReferCategoryListPacket.Request req = (ReferCategoryListPacket.Request) packet.makeRequest();
        req.setToken(app.getGlobal().getLoginToken());
        tokenPacket = sendJSONPacket(packet);
    }

    /**
     * 应答远程请求
     */
    private void onResponse(ReferCategoryListPacket packet) {
        Log.d(Tag, "==========onResponse");
        listView.onRefreshComplete();

        ReferCategoryListPacket.Response resp = (ReferCategoryListPacket.Response) packet.getResponse();
        // An empty category list leaves the current rows as they are.
        if (resp.getMInfoCategoryList().size() != 0) {
            for (MInfoCategory v : resp.getMInfoCategoryList()) {
                adapter.add(v);
            }
            adapter.update();
        }
    }

    /**
     * 点击项目事件
     */
    private void onItemClick(MInfoCategory info) {
        Log.d(Tag, "info=" + info.getId());
        Intent intent = new Intent(getActivity(), ReferListActivity.class);
        intent.putExtra(ReferListActivity.INTENT_CATEGORY_TITLE, info.getName());
        intent.putExtra(ReferListActivity.INTENT_CATEGORY_ID, info.getId());

        getActivity().startActivity(intent);
    }

    private class ViewHolder {
        public View incTitle;
        public View incSearch;
        public ImageView search;
        public TextView cancel;
        public EditText input;
    }

    /**
     * Each ItemData row holds up to two categories, and getView draws them as a left and a right
     * card.
     */
    private class Adapter extends BaseListViewAdapter<ItemData> {
        private final Context context;
        private final ImageLoader imageLoader;

        public Adapter(Context context) {
            super(context);
            this.context = context;
            this.imageLoader = VolleyUtils.instance(this.context).getImageLoader();
        }

        /**
         * Fills the empty right slot of the last row, otherwise starts a new row. For example,
         * five categories A to E become rows (A,B), (C,D) and (E, none).
         */
        public void add(MInfoCategory info) {
            ItemData item = null;
            if (this.data.size() > 0) {
                item = this.data.get(data.size() - 1);
                if (item.info2 != null) {
                    item = null;
                }
            }
            if (item == null) {
                item = new ItemData();
                item.info1 = info;
                // Calls the base adapter's add for ItemData, not this MInfoCategory overload.
                this.add(item);
            } else {
                item.info2 = info;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_refer_list, null);

                vh = new ViewHolder();

                vh.v1 = convertView.findViewById(R.id.fl_refer_item_1);
                vh.v2 = convertView.findViewById(R.id.fl_refer_item_2);

                vh.image1 = (NetworkImageView) convertView.findViewById(R.id.view11);
                vh.title1 = (TextView) convertView.findViewById(R.id.textView49);
                vh.hits1 = (TextView) convertView.findViewById(R.id.textView118);

                vh.image2 = (NetworkImageView) convertView.findViewById(R.id.view12);
                vh.title2 = (TextView) convertView.findViewById(R.id.textView119);
                vh.hits2 = (TextView) convertView.findViewById(R.id.textView120);

                // The holder is cached on the view so a recycled row skips the findViewById
                // lookups.
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            ItemData item = this.getItem(position);
            final MInfoCategory info1 = item.info1;
            // Volley loads the cover through the shared ImageLoader and shows the default or
            // failure drawable while loading or on error.
            vh.image1.setImageUrl(info1.getCover(), imageLoader);
            vh.image1.setDefaultImageResId(R.drawable.icon_cover_default);
            vh.image1.setErrorImageResId(R.drawable.icon_cover_fail);
            vh.title1.setText(info1.getName());
            // The hit count is always shown as 0.
            vh.hits1.setText(String.valueOf(0));
            // Listeners are bound again on each call because a recycled row may now hold different
            // categories.
            vh.v1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick(info1);
                }
            });

            final MInfoCategory info2 = item.info2;
            if (info2 != null) {
                vh.v2.setVisibility(View.VISIBLE);
                vh.image2.setImageUrl(info2.getCover(), imageLoader);
                vh.image2.setDefaultImageResId(R.drawable.icon_cover_default);
                vh.image2.setErrorImageResId(R.drawable.icon_cover_fail);
                vh.title2.setText(info2.getName());
                vh.hits2.setText(String.valueOf(0));
                vh.v2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClick(info2);
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the right card's layout space, so a lone left
                // card does not change its position.
                vh.v2.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        private class ViewHolder {
            public View v1;
            public View v2;
            public NetworkImageView image1;
            public TextView title1;
            public TextView hits1;
            public NetworkImageView image2;
            public TextView title2;
            public TextView hits2;
        }
    }

    private class ItemData {
        /**
         * Always set by Adapter.add; info2 stays null until a second category joins the row.
         */
        public MInfoCategory info1;
        public MInfoCategory info2;
    }

    private class OnPacketListener extends DefaultJSONPacketListener {


        public OnPacketListener(Context context) {
            super(context);
        }

        @Override
        protected void onResultSucc(int token, JSONPacket packet) {
            // Routes each success to the handler whose request returned the same token; any other
            // token is ignored.
            if (token == tokenPacket) {
                onResponse((ReferCategoryListPacket) packet);
            } else if (token == pushToken) {
                pushResponse(token, (MsgPacket) packet);
            }
        }
    }


    /************************************
     * 消息推送
     **************************************************/

    NotificationManager notificationManager;

    /**
     * Token of the last message request; -1 until sendPushPackget runs.
     */
    int pushToken = -1;

    private void sendPushPackget() {
        MsgPacket msgPacket = new MsgPacket();
        MsgPacket.Request msgRequest = (MsgPacket.Request) msgPacket.makeRequest();
        msgRequest.setToken(app.getGlobal().getLoginToken());
        // Asks for the first page with a page size of 10.
        msgRequest.setPageSize(10);
        msgRequest.setPageNo(1);
        pushToken = sendJSONPacket(msgPacket);
    }

    private void pushResponse(int token,
                              MsgPacket packet) {
        MsgPacket.Response msgResponse = (MsgPacket.Response) packet.getResponse();
        if (msgResponse.getMyMessageList().size() != 0) {
            // The list index serves as the notification id. Each activation therefore reuses ids
            // 0, 1, 2 and so on, and a new notification replaces the earlier one with the same
            // index.
            for (int i = 0; i < msgResponse.getMyMessageList().size(); i++) {
                showNotifictionIcon(getActivity(),
                        msgResponse.getMyMessageList().get(i), i);
            }
        }
    }

    /**
     * Because the class is static it has no enclosing fragment, so it reaches fragment state
     * through getInstance, which may create a new instance.
     */
    public static class NotificationBroadcastReceiver extends BroadcastReceiver {
        public static final String TYPE = "type";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The type extra is the notification id given to notify; -1 means the extra is
            // missing, and then nothing is cancelled.
            int type = intent.getIntExtra(NotificationBroadcastReceiver.TYPE, -1);
            if (type != -1) {
                ReferListFragment.getInstance().notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                ReferListFragment.getInstance().notificationManager.cancel(type);
            }
            // A tap opens MyMessageActivity; FLAG_ACTIVITY_NEW_TASK is needed because the
            // receiver's context is not an Activity.
            if (action.equals("notification_clicked")) {
                // 处理点击事件
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    PushMsgListInfo msgListInfo = (PushMsgListInfo) bundle.get("value");
                    Intent mintent = new Intent(context, MyMessageActivity.class);
                    mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mintent);
                }
            }

            if (action.equals("notification_cancelled")) {
                // 处理滑动清除和点击删除事件
                PushMsgListInfo msgListInfo = (PushMsgListInfo) intent.getExtras().get("value");
            }
        }
    }

    int typeId = -1;

    /**
     * Posts one notification whose id is type. Its tap and delete actions are broadcasts back to
     * NotificationBroadcastReceiver carrying the message and the same type.
     */
    public void showNotifictionIcon(Context context, PushMsgListInfo msgListInfo, int type) {
        typeId = type;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // 点击事件的处理	
	    /* ①action的设置 */
        Intent intentClick = new Intent(getActivity(), NotificationBroadcastReceiver.class);
        // 点击的事件处理
        intentClick.setAction("notification_clicked");
        // putExtra compiles here only because PushMsgListInfo is Serializable or Parcelable.
        intentClick.putExtra("value", msgListInfo);
        intentClick.putExtra(NotificationBroadcastReceiver.TYPE, type);
        /* ②PendingIntent的设置 */
        PendingIntent pendingIntentClick = PendingIntent.getBroadcast(getActivity(), type, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);

        // Auto-cancel removes the notification when it is tapped, alongside the receiver's own
        // cancel.
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setTicker(this.getString(R.string.app_name));
        builder.setContentText(msgListInfo.getContent());
        builder.setContentTitle(this.getString(R.string.app_name));

        // 删除事件的处理	
	    /* ①action的设置 */
        Intent intentCancel = new Intent(getActivity(), NotificationBroadcastReceiver.class);
        // 通知栏清除按钮的事件处理
        intentCancel.setAction("notification_cancelled");
        intentCancel.putExtra("value", msgListInfo);
        intentCancel.putExtra(NotificationBroadcastReceiver.TYPE, type);
        /* ②PendingIntent的设置 */
        PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(getActivity(), type, intentCancel, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntentClick);
        builder.setDeleteIntent(pendingIntentCancel);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Calling notify with an id already showing replaces that notification rather than adding
        // another.
        notificationManager.notify(type, builder.build());
    }

    @Override
    public void onDestroyView() {
        // The shared instance is cleared together with its view, so getInstance builds a new
        // fragment next time instead of returning one whose views are gone.
        referListFragment = null;
        super.onDestroyView();
    }
}
