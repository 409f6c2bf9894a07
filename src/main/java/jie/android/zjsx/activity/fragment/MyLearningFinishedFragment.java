/*
 * Lists the signed-in user's finished items, split into two kinds chosen from a drop-down menu,
 * and pages through them when the user pulls up at the list end. The host must pass in the
 * indicator icon through setMenuIcon before activation, because showMenu updates the icon together
 * with the menu. Activation opens the menu and empties the list without loading anything. Choosing
 * a menu entry sets typeFlag, resets paging, fetches page 1 and closes the menu. Responses are
 * matched against the newest request token, appended, and used to stop paging and to set an
 * empty-list hint worded for the chosen kind. Tapping a row opens either the weike info screen or
 * the book introduction screen, depending on the row's type.
 */
package jie.android.zjsx.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jie.android.zjsx.R;
import jie.android.zjsx.activity.BookIntroduceActivity;
import jie.android.zjsx.activity.WeikeInfoActivity;
import jie.android.zjsx.base.BaseListViewAdapter;
import jie.android.zjsx.base.BasePageFragment;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.LearnFinishedInfo;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.LearnFinishedPacket;
import jie.android.zjsx.utils.VolleyUtils;

public class MyLearningFinishedFragment extends BasePageFragment implements View.OnClickListener {
	private static final String Tag = MyLearningFinishedFragment.class.getSimpleName();
	private static int MAX_PAGE_SIZE = 12;
	private int currentPage = 0;
	private int tokenPacket = -1;
	private PullToRefreshListView listView;
	private Adapter adapter;
	private TextView hint;
	/**
	 * Holds "1" or "2", and only onClick changes it. It is sent as the request type and also picks
	 * the hint text.
	 */
	private String typeFlag = "1";
	private View menu;
	/**
	 * Entry 0 selects type "1" and entry 1 selects type "2".
	 */
	private View[] menuItem;
	/**
	 * Null until setMenuIcon is called; showMenu dereferences it.
	 */
	private ImageView menuIcon;
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_my_learning_finished, container, false);
		hint = (TextView) view.findViewById(R.id.textView258);
		hint.setVisibility(View.GONE);
		
		menu = view.findViewById(R.id.include_menu);
		menuItem = new View[] { view.findViewById(R.id.textView195), view.findViewById(R.id.textView196) };
		menuItem[0].setOnClickListener(this);
		menuItem[1].setOnClickListener(this);
		adapter = new Adapter(getActivity());
		listView = (PullToRefreshListView) view.findViewById(R.id.view);
		// Pulling starts disabled because nothing loads until a type is chosen from the menu.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				onPullFromEnd();
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LearnFinishedInfo data = (LearnFinishedInfo) parent.getAdapter().getItem(position);
				onInfoClick(data);
			}
		});
		
	    return view;
	}
	
	/**
	 * Must be called before onActivated, onDeactivated or onReactivatedByIndicatorClicked, all of
	 * which reach showMenu.
	 */
	public void setMenuIcon(ImageView view) {
		menuIcon = view;
	}
	
	@Override
	public void onActivated() {
		super.onActivated();
		showMenu(true);
		adapter.clear();
		// No request is sent here; the list stays empty until the user picks a menu entry.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
	}
	
	@Override
	public void onDeactivated() {
		// Hides the menu and flips the icon before the base class handles deactivation.
		showMenu(false);
		super.onDeactivated();
	}
	
	@Override
	public void onReactivatedByIndicatorClicked() {
		// Tapping the indicator again clears the list and reopens the menu. currentPage is left as
		// it is, but the next onClick resets it.
		adapter.clear();
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		showMenu(true);
	}
	
	private void showMenu(boolean isShow) {
		// INVISIBLE hides the menu while keeping its layout space.
		menu.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
		menuIcon.setImageResource(isShow ? R.drawable.icon_indicator_org_up : R.drawable.icon_indicator_org_down);
	}
	
	@Override
	public void onClick(View view) {
		// Any view other than the first entry is treated as the second entry.
		if (view.getId() == menuItem[0].getId()) {
			menuItem[0].setSelected(true);
			menuItem[1].setSelected(false);
			typeFlag = "1";
		} else {
			menuItem[0].setSelected(false);
			menuItem[1].setSelected(true);
			typeFlag = "2";
		}
		// The list is cleared and the page reset before sendRequest, so the request asks for page
		// 1 of the newly chosen type.
		adapter.clear();
		currentPage = 0;
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		sendRequest();
		showMenu(false);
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
		protected void onResultSucc(int token, JSONPacket data) {
			// Only the newest request's response is handled, so a page for the previously chosen
			// type that arrives late is dropped.
			if (token == tokenPacket) {
				onResponse((LearnFinishedPacket) data);
			}
		}

		@Override
		public void onFail(int token, int error, JSONPacket packet) {
			super.onFail(token, error, packet);
			// A failed page ends the pull, and the next pull asks for it again.
			if (token == tokenPacket) {
				listView.onRefreshComplete();
				currentPage--;
			}
		}
	}
	
	private void sendRequest() {
		currentPage++;
		LearnFinishedPacket packet = new LearnFinishedPacket();
		LearnFinishedPacket.Request request = (LearnFinishedPacket.Request) packet.makeRequest();
		request.setToken(app.getGlobal().getLoginToken());
		// typeFlag comes from the menu, while the weike type is the same "2" on every request.
		request.setType(typeFlag);
		request.setWeikeType("2");
		request.setPageSize(MAX_PAGE_SIZE);
		request.setPageNo(currentPage);
		tokenPacket = sendJSONPacket(packet);
	}
	
	private void onResponse(LearnFinishedPacket packet) {
		Log.d(Tag, "==========onResponse");
		listView.onRefreshComplete();
		LearnFinishedPacket.Response response = (LearnFinishedPacket.Response) packet.getResponse();
		if (response.getMLearnFinishedInfoList().size() != 0) {
			for (LearnFinishedInfo data : response.getMLearnFinishedInfoList()) {
				adapter.add(data);
			}
			adapter.update();
		} 
		// Same short-page rule as page size 12: for example, 5 rows returned means the last page,
		// so pulling is switched off.
		if (response.getMLearnFinishedInfoList().size() < MAX_PAGE_SIZE) {
			listView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		if (adapter.getCount() == 0) {
			// The empty hint names the selected kind: "1" gets the course wording and anything
			// else gets the book wording.
			if (typeFlag.equals("1")) hint.setText(R.string.activity_my_learning_finished_course_hint_empty);
			else hint.setText(R.string.activity_my_learning_finished_book_hint_empty);
			hint.setVisibility(View.VISIBLE);
		} else {
			hint.setVisibility(View.GONE);
		}
	}
	
	private void onPullFromEnd() {
		sendRequest();
	}
	
	private void onInfoClick(LearnFinishedInfo info) {
		// A null item is ignored, and a type other than "1" or "2" opens nothing.
		if (info == null) return;
		if (info.getType().equals("1")) {
			Intent intent = new Intent(getActivity(), WeikeInfoActivity.class);
			// Both kinds pass the row's id; only the target screen and extra key differ.
			intent.putExtra(WeikeInfoActivity.INTENT_WEIKE_ID, info.getId());
			getActivity().startActivity(intent);
		} else if (info.getType().equals("2")) {
			Intent intent = new Intent(getActivity(), BookIntroduceActivity.class);
			intent.putExtra(BookIntroduceActivity.INTENT_BOOK_ID, info.getId());
			getActivity().startActivity(intent);
		}
	}
	
	private class Adapter extends BaseListViewAdapter<LearnFinishedInfo> {
		private final Context context; 
	    private final ImageLoader imageLoader;
	    
		public Adapter(Context context) {
			super(context);
			this.context = context;
			imageLoader = VolleyUtils.instance(this.context).getImageLoader();
		}
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
	        if (view == null) {
	            view = inflater.inflate(R.layout.list_item_my_learning_finished, null);
	            holder = new ViewHolder();
	            holder.image = (NetworkImageView) view.findViewById(R.id.view2);
	            holder.title = (TextView) view.findViewById(R.id.textView18);
	            holder.rate = (TextView) view.findViewById(R.id.textView20);
	            view.setTag(holder);
	        } else {
	            holder = (ViewHolder) view.getTag();
	        }
	        LearnFinishedInfo data = getItem(position);
	        
	        holder.image.setImageUrl(data.getCover(), imageLoader);
	        holder.image.setDefaultImageResId(R.drawable.icon_weike_cover_default);
	        holder.image.setErrorImageResId(R.drawable.icon_weike_cover_default);
	        holder.title.setText(data.getName());
	        // Finished items always display a fixed "100%" instead of a server value.
	        holder.rate.setText("100%");
	        return view;
		}
		private class ViewHolder {
	    	public NetworkImageView image;
	        public TextView rate;
	        public TextView title;
	    }
	}
}
