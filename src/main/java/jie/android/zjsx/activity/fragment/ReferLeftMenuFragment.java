/*
 * Shows a slide-out menu of periods grouped by year for the category held by the host
 * ReferListActivity. When the menu finishes opening with no groups loaded, it sends a period
 * request carrying the login token and category id. The matching reply fills the adapter one year
 * at a time and expands the first group. Tapping a period closes the menu and asks the activity to
 * load that period. groupSelected and itemSelected are shared by the fragment and its adapter, and
 * every redraw uses them to decide which group and child are highlighted.
 */
package jie.android.zjsx.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jie.android.zjsx.R;
import jie.android.zjsx.activity.ReferListActivity;
import jie.android.zjsx.base.BaseLeftMenuFragment;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.MPeroidInfo;
import jie.android.zjsx.data.MYearPeroidInfo;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.ReferGetPeroidInfoPacket;

public class ReferLeftMenuFragment extends BaseLeftMenuFragment {
    private static String Tag = ReferLeftMenuFragment.class.getSimpleName();
    private static int MAX_PAGE_SIZE = 24;

    private Adapter adapter;
    private PullToRefreshExpandableListView listView;
    private TextView title;
    /**
     * Token returned by the last sendPacket call; OnPacketListener drops any success whose token
     * differs, so only the latest period request is handled.
     */
    private int tokenPacket = -1;
    /**
     * -1 means none; holds the expanded group from a title click as well as the group of the
     * highlighted child.
     */
    private int groupSelected = -1; // 当前选中的Group
    private int itemSelected = -1;
    private String categoryTitle;
    private String categoryId = "";

    public ReferLeftMenuFragment() {
    }

    /**
     * Collapses the current group before anything else. For example, with group 2 open, tapping
     * group 3 collapses 2, expands 3 and stores 3, while tapping group 2 again collapses it and
     * resets the selection to -1.
     */
    private void onGroupTitleClick(int position) {
        listView.getRefreshableView().collapseGroup(groupSelected);
        if (groupSelected != position) {
            listView.getRefreshableView().expandGroup(position);
            groupSelected = position;
        } else {
            groupSelected = -1;
        }
        adapter.updated();
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a ReferListActivity or the cast throws; the category read here is used
		// later by onCreateView and sendRequest.
		ReferListActivity act = (ReferListActivity) this.activity;
        categoryTitle = act.getCategoryTitle();
        categoryId = act.getCategoryId();
	}

	@Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_refer_left_menu, container, false);

        title = (TextView) rootView.findViewById(R.id.textView13);
        // categoryTitle is already set because onAttach runs before onCreateView.
        title.setText(categoryTitle);

        adapter = new Adapter(getActivity());
        listView = (PullToRefreshExpandableListView) rootView.findViewById(R.id.view10);
        listView.getRefreshableView().setGroupIndicator(null); // 去掉默认带的箭头
        listView.getRefreshableView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
            	MPeroidInfo info = (MPeroidInfo) adapter.getChild(groupPosition, childPosition);
                onItemClick(info);

                // Records the tapped position so the redraw shows this child enlarged and
                // selected; returning false reports the click as not consumed.
                groupSelected = groupPosition;
                itemSelected = childPosition;
                adapter.updated();

                return false;
            }
        });
        // Pull gestures are turned off, so data arrives only through onEndOpen.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.getRefreshableView().setAdapter(adapter);

        return rootView;
    }

    @Override
    protected void onEndOpen() {
        super.onEndOpen();
        Log.d(Tag, "onOpen()");
        // Requests only while nothing is loaded, so reopening a filled menu keeps the current
        // groups and selection.
        if (adapter.getGroupCount() == 0) {
            adapter.clear();
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
            sendRequest();
        }
    }

    @Override
    protected void initListener() {
        listener = new OnPacketListener(activity);
    }

    /**
     * 发送请求
     */
    private void sendRequest() {
    	ReferGetPeroidInfoPacket packet = new ReferGetPeroidInfoPacket();
        ReferGetPeroidInfoPacket.Request req = (ReferGetPeroidInfoPacket.Request) packet.makeRequest();
        req.setToken(app.getGlobal().getLoginToken());
        req.setCategoryId(categoryId);
        // The token is kept so OnPacketListener can match the reply to this request.
        tokenPacket = sendPacket(packet);
    }

    /**
     * 应答远程请求
     */
    private void onResponse(ReferGetPeroidInfoPacket packet) {
        Log.d(Tag, "==========onResponse");
        listView.onRefreshComplete();

        ReferGetPeroidInfoPacket.Response resp = (ReferGetPeroidInfoPacket.Response) packet.getResponse();
        // An empty year list leaves the groups and selection untouched.
        if (resp.getMYearPeriodInfoList().size() != 0) {
            for (MYearPeroidInfo v : resp.getMYearPeriodInfoList()) {
                adapter.add(v.getYear(), v.getMPeriodInfoList());
            }
            // Defaults the highlight to the first child of the first group only when nothing is
            // selected yet, so an earlier choice survives a reload.
            if (groupSelected == -1) {
                groupSelected = 0;
            }
            if (itemSelected == -1) {
                itemSelected = 0;
            }
            adapter.updated();
            listView.getRefreshableView().expandGroup(0); // 当有数据时，默认展开第一组
        }
    }

    private void onPullFromEnd() {
        sendRequest();
    }

    /**
     * 点击项目事件
     */
    private void onItemClick(MPeroidInfo info) {
        ReferListActivity act = (ReferListActivity) activity;
        // The menu is closed before the period request goes to the activity.
        act.toggleLeftMenu();
        act.sendPeriodRequest(info);
    }

    /**
     * Backs the expandable list with a year-to-periods map; a position n means the nth year in
     * insertion order, found by turning the keys or values into an array on each call.
     */
    private class Adapter extends BaseExpandableListAdapter {
        private final Context context;
        private final LayoutInflater inflater;
        // 使用LinkedHashMap保持存入与输出的顺序是一致的
        private Map<String, List<MPeroidInfo>> data = new LinkedHashMap<String, List<MPeroidInfo>>();

        public Adapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getGroupCount() {
            return data.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Builds a fresh array of every group's list on each call, so the cost grows with the
            // number of years.
            return ((List) data.values().toArray()[groupPosition]).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return data.keySet().toArray()[groupPosition];
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return ((List) data.values().toArray()[groupPosition]).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are always 0; hasStableIds returns false, so the list does not rely on them.
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_refer_left_menu_group, null);
            }

            convertView.findViewById(R.id.imageView107).setSelected(groupSelected == groupPosition);

            TextView tv = (TextView) convertView.findViewById(R.id.textView116);
            // The click listener is set again on every bind because a recycled view may now show a
            // different group position.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onGroupTitleClick(groupPosition);
                }
            });
            String title = (String) this.getGroup(groupPosition);
            tv.setText(title);

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_refer_left_menu_child, null);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.textView117);
            MPeroidInfo info = (MPeroidInfo) this.getChild(groupPosition, childPosition);
            String name = info.getPeriodName();
            // Names under five characters are centered and longer ones are left-aligned. For
            // example, a 3-character name is centered and a 6-character name starts at the left.
            if (name.length() < 5) {
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
            } else {
                tv.setGravity(Gravity.LEFT);
            }
            
            tv.setText(info.getPeriodName());
            // Only the child matching both stored indices is drawn selected at 20 sp; every other
            // child goes back to 17 sp, which undoes the styling of recycled views.
            if (groupSelected == groupPosition && itemSelected == childPosition) {
            	tv.setSelected(true);
            	tv.setTextSize(20);
            } else {
            	tv.setSelected(false);
            	tv.setTextSize(17);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public void clear() {
            data.clear();
        }

        public void updated() {
            this.notifyDataSetChanged();
        }

        public void add(String year, List<MPeroidInfo> infos) {
            // A year already present has its list replaced but keeps its original group position,
            // because re-inserting a key into a LinkedHashMap does not change its order.
            data.put(year, infos);
        }
    }

    private class OnPacketListener extends DefaultJSONPacketListener {


        public OnPacketListener(Context context) {
            super(context);
        }

        @Override
        protected void onResultSucc(int token, JSONPacket packet) {
            // Successes whose token belongs to any other request are ignored.
            if (token == tokenPacket) {
                onResponse((ReferGetPeroidInfoPacket) packet);
            }
        }
    }
}
