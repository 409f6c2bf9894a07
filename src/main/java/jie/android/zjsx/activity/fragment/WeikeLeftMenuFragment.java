/*
 * Shows a paged list of Weike classes in the side menu and passes the chosen class to the main
 * frame. Opening the menu with an empty list requests the first page, and pulling at the list's
 * end requests the next one. Each request's token is stored so the listener only handles the
 * latest reply, which is appended to the adapter behind a default entry with an empty id. Clicking
 * a row closes the menu, sends the item to the main frame's fragment command 1 and redraws the
 * rows so the selected one is enlarged.
 */
package jie.android.zjsx.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jie.android.zjsx.R;
import jie.android.zjsx.activity.MainFrameActivity;
import jie.android.zjsx.base.BaseLeftMenuFragment;
import jie.android.zjsx.base.BaseListViewAdapter;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.WeikeClassInfo;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.WeikeClassListPacket;
import jie.android.zjsx.utils.VolleyUtils;

public class WeikeLeftMenuFragment extends BaseLeftMenuFragment {
	private static String Tag = WeikeLeftMenuFragment.class.getSimpleName();

	/**
	 * Number of classes asked for per page; a reply shorter than this ends paging.
	 */
	private static int MAX_PAGE_SIZE = 12;

	private Adapter adapter;
	private PullToRefreshListView listView;

	private int currentPage = 0;
	/**
	 * Token of the latest request, or -1 before any is sent; replies with other tokens are
	 * dropped.
	 */
	private int tokenPacket = -1;
	
	/**
	 * Adapter index of the highlighted row, or -1 while nothing is selected.
	 */
	private int itemSelected = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_weike_left_menu, container,
				false);

		adapter = new Adapter(getActivity());
		listView = (PullToRefreshListView) v.findViewById(R.id.view);
		listView.setMode(Mode.PULL_FROM_END);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				onPullFromEnd();

			}

		});
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The position is shifted down by one to match the index getView compares against,
				// while the parent's adapter still takes the unshifted position for getItem.
				itemSelected = position - 1;
				onClassItemClick((WeikeClassInfo) parent.getAdapter().getItem(
						position));
				adapter.update();
			}

		});

		return v;
	}

	@Override
	protected void onEndOpen() {
		super.onEndOpen();

		Log.d(Tag, "onOpen()");
		// Only an empty list starts a reload from page 1, so reopening the menu keeps the pages
		// already loaded.
		if (adapter.getCount() == 0) { // first time
			adapter.clear();
			currentPage = 0;
			listView.setMode(Mode.PULL_FROM_END);

			sendRequest();
		}
	}

	@Override
	protected void initListener() {
		listener = new OnPacketListener(activity);
	}

	private class OnPacketListener extends DefaultJSONPacketListener {

		public OnPacketListener(Context context) {
			super(context);
		}

		@Override
		protected void onResultSucc(int token, JSONPacket packet) {
			if (token == tokenPacket) {
				onResponse((WeikeClassListPacket) packet);
			}
		}

		@Override
		public void onFail(int token, int status, JSONPacket packet) {
			super.onFail(token, status, packet);
			// A page that failed to arrive is asked for again by the next pull.
			if (token == tokenPacket) {
				// Stops the pull indicator even when the page failed.
				listView.onRefreshComplete();
				currentPage--;
			}
		}
	}

	private void sendRequest() {
		// The page number is raised before the request, so the first request asks for page 1 and a
		// failure steps it back.
		currentPage++;

		WeikeClassListPacket packet = new WeikeClassListPacket();
		WeikeClassListPacket.Request req = (WeikeClassListPacket.Request) packet.makeRequest();
		req.setToken(app.getGlobal().getLoginToken());
		req.setPageSize(MAX_PAGE_SIZE);
		req.setPageNo(currentPage);

		// Overwriting the token means a reply to any earlier request is ignored.
		tokenPacket = sendPacket(packet);
	}

	private void onResponse(WeikeClassListPacket packet) {
		Log.d(Tag, "==========onResponse");

		// 通知 PullToRefreshListView 刷新完成
		listView.onRefreshComplete();

		WeikeClassListPacket.Response rsp = (WeikeClassListPacket.Response) packet
				.getResponse();
		// 向 adapter 中添加数据
		if (rsp.getWeikeClassList().size() != 0) {
			// 添加默认条目
			if (adapter.getCount() == 0) {
				// The default entry is added only while the adapter is empty, so it appears once,
				// ahead of the first page.
				WeikeClassInfo all = new WeikeClassInfo();
				all.setId("");
				all.setClassName(getString(R.string.fragment_weike_class_default_title));
				adapter.add(all);
			}
			for (WeikeClassInfo cur : rsp.getWeikeClassList()) {
				adapter.add(cur);
			}
			// On the first filled page the default entry at index 0 becomes the selection.
			if(itemSelected == -1){
				itemSelected = 0;
			}
			adapter.update();
		}

		// 如果当前这一页不够，就禁用分页功能
		if (rsp.getWeikeClassList().size() < MAX_PAGE_SIZE) {
			// With 12 per page, a reply of 7 stops further pulls; a full reply of 12 keeps paging,
			// and a later empty reply then disables it. An empty first reply leaves the adapter
			// empty, so the next opening starts again from page 1.
			listView.setMode(Mode.DISABLED);
		}
	}

	private void onPullFromEnd() {
		sendRequest();
	}

	private void onClassItemClick(WeikeClassInfo item) {
		Log.d(Tag, "item = " + item.getId());

		MainFrameActivity frame = (MainFrameActivity) activity;
		frame.toggleLeftMenu();
		
		// Command 1 carries the clicked class, including the default entry with its empty id.
		frame.sendCmdToFragment(1, item);
	}

	private class Adapter extends BaseListViewAdapter<WeikeClassInfo> {

		private final Context context;
		private final ImageLoader imageLoader;

		public Adapter(Context context) {
			super(context);

			this.context = context;
			imageLoader = VolleyUtils.instance(this.context).getImageLoader();
		}

		private class ViewHolder {
			public TextView name;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.list_item_weike_leftmenu_list, null);
				holder = new ViewHolder();

				// 查找子组件
				holder.name = (TextView) convertView
						.findViewById(R.id.textView61);

				// The holder is kept on the recycled row so the text view is looked up only once.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 绑定数据
			WeikeClassInfo item = getItem(position);
			holder.name.setText(item.getClassName());
			// The selected row is drawn at 20 and the others at 17, which is why a click calls
			// update.
			holder.name.setTextSize(itemSelected == position? 20.0f: 17.0f);
			holder.name.setSelected(itemSelected == position);

			return convertView;
		}
	}

}
