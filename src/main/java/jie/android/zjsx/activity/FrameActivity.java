/*
 * Hosts five tab fragments in a FragmentTabHost and hands the activity's single JSON packet
 * listener to the fragment of the visible tab. On each tab switch the previous fragment is
 * deactivated, which clears the listener, and the new one is activated, which installs its own.
 * fragmentTag records which tab currently holds the listener. FrameAdapter gives subclasses a
 * list-backed BaseAdapter, and FrameFragment provides the activate, deactivate and send calls the
 * tab fragments use. A logout result from a started activity replaces this screen with the login
 * screen.
 */
package jie.android.zjsx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jie.android.zjsx.Constants;
import jie.android.zjsx.R;
import jie.android.zjsx.activity.fragment.BookListFragment;
import jie.android.zjsx.activity.fragment.MessageListFragment;
import jie.android.zjsx.activity.fragment.MyListFragment;
import jie.android.zjsx.activity.fragment.ReferListFragment;
import jie.android.zjsx.activity.fragment.WeikeListFragment;
import jie.android.zjsx.base.BaseFragment;
import jie.android.zjsx.base.BaseFragmentActivity;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.json.JSONPacket;

public class FrameActivity extends BaseFragmentActivity implements TabHost.OnTabChangeListener {
    private static final String Tag = FrameActivity.class.getSimpleName();

    /**
     * Tag of the tab whose fragment holds the packet listener. It starts as the tag of the first
     * tab added, since that tab is current after setup.
     */
    private String fragmentTag = MyListFragment.Tag;
    private FragmentTabHost tabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);

        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before addTab. Each tab's fragment is placed in R.id.frame_layout.
        tabHost.setup(this, getSupportFragmentManager(), R.id.frame_layout);
        tabHost.addTab(tabHost.newTabSpec(MyListFragment.Tag).setIndicator(
                makeIndicatorView(R.drawable.frame_indicator_my_list, R.string.frame_fragment_my_list)), MyListFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec(WeikeListFragment.Tag).setIndicator(
                makeIndicatorView(R.drawable.frame_indicator_class_list, R.string.frame_fragment_class_list)), WeikeListFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec(BookListFragment.Tag).setIndicator(
                makeIndicatorView(R.drawable.frame_indicator_book_list, R.string.frame_fragment_book_list)), BookListFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec(ReferListFragment.Tag).setIndicator(
                makeIndicatorView(R.drawable.frame_indicator_refer_list, R.string.frame_fragment_refer_list)), ReferListFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec(MessageListFragment.Tag).setIndicator(
                makeIndicatorView(R.drawable.frame_indicator_msg_list, R.string.frame_fragment_msg_list)), MessageListFragment.class, null);
        tabHost.getTabWidget().setDividerDrawable(R.color.c2);
        tabHost.setOnTabChangedListener(this);
    }

    /**
     * Inflates one tab indicator and fills its icon and label from the given drawable and string
     * ids.
     */
    private View makeIndicatorView(int resid, int strid) {
        View view = getLayoutInflater().inflate(R.layout.view_frame_indicator, null);

        ImageView iv = (ImageView) view.findViewById(R.id.imageView4);
        iv.setImageResource(resid);
        TextView tv = (TextView) view.findViewById(R.id.textView2);
        tv.setText(strid);

        return view;
    }

    @Override
    public void onTabChanged(String tabId) {
        Log.d(Tag, "current fragment - " + tabId);
        // The tab host has only queued the new tab's fragment; this adds it before the lookup.
        getSupportFragmentManager().executePendingTransactions();
        // Deactivation must come before activation, because onDeactivated sets the activity's
        // listener to null and onActivated then installs the new fragment's listener. Both casts
        // require every tab fragment to extend FrameFragment.
        FrameFragment fragment = (FrameFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
        fragment.onDeactivated();
        fragmentTag = tabId;
        fragment = (FrameFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
        fragment.onActivated();
    }

    /**
     * Maps a tab tag to its position in the order the tabs were added (0 to 4). An unknown tag
     * gives 0.
     */
    private int getFragmentIndex(String tag) {
        int ret = 0;

        if (tag.equals(MyListFragment.Tag)) {
            ret = 0;
        } else if (tag.equals(WeikeListFragment.Tag)) {
            ret = 1;
        } else if (tag.equals(BookListFragment.Tag)) {
            ret = 2;
        } else if (tag.equals(ReferListFragment.Tag)) {
            ret = 3;
        } else if (tag.equals(MessageListFragment.Tag)) {
            ret = 4;
        }

        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a logout request with the logout result acts here. It opens the login screen and closes
        // this one.
        if ((requestCode == Constants.ACTIVITY_REQUEST_LOGOUT) && (resultCode == Constants.ACTIVITY_RESULT_LOGOUT)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    /**
     * List-backed adapter base for subclasses. add, addAll and clear change only the list, so the
     * caller must call updated() afterwards to redraw the view. Item ids are simply the positions.
     */
    public static abstract class FrameAdapter<T> extends BaseAdapter {
        private List<T> data;
        private final Context context;

        public FrameAdapter(Context context) {
            data = new ArrayList<T>();
            this.context = context;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void add(T val) {
            data.add(val);
        }

        public void addAll(List<T> val) {
            data.addAll(val);
        }

        public void updated() {
            notifyDataSetChanged();
        }

        public void clear() {
            data.clear();
        }
    }

    /**
     * Base for tab fragments. It connects the fragment's packet listener to the activity only
     * while the tab is visible.
     */
    public static class FrameFragment extends BaseFragment {
        protected DefaultJSONPacketListener listener = null;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        /**
         * The listener is built once, on the first activation, by initListener, which does nothing
         * here and is meant for subclasses to set listener. If a subclass leaves it null,
         * activation installs null.
         */
        public void onActivated() {
            if (listener == null) {
                initListener();
            }
            activity.setJSONPacketListener(listener);
        }

        public void onDeactivated() {
            activity.setJSONPacketListener(null);
        }

        /**
         * Sends through the activity and returns the token, which subclasses compare with the
         * tokens in their replies.
         */
        protected int sendPacket(JSONPacket packet) {
            return activity.sendJSONPacket(packet);
        }

        protected void initListener() {
        }
    }
}
