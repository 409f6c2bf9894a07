/*
 * Shows a paged, pull-to-refresh list of weike items that the user can filter by class, search
 * text and sort order, and posts system notifications for messages fetched alongside it. Every
 * reload clears the adapter, sets currentPage to 0 and calls sendRequest, which increments the
 * page and stores the request token. OnPacketListener compares each reply's token with tokenPacket
 * and pushToken, then either appends list items or posts notifications. onActivated installs the
 * left menu into MainFrameActivity and starts both requests; onDeactivated removes the menu again.
 * Scroll direction shows or hides the sort menu, and an EventBus event recolors the title bar.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jane.android.zjsx.eventbus.SetTitleColor;
import jane.android.zjsx.msg.MessageUtils;
import jane.android.zjsx.msg.MsgPacket;
import jane.android.zjsx.msg.PushMsgListInfo;

import jie.android.zjsx.R;
import jie.android.zjsx.activity.MainFrameActivity;
import jie.android.zjsx.activity.MyMessageActivity;
import jie.android.zjsx.activity.WeikeInfoActivity;
import jie.android.zjsx.activity.WeikeSearchListActivity;
import jie.android.zjsx.base.BaseListViewAdapter;
import jie.android.zjsx.base.BasePageFragment;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.WeikeClassInfo;
import jie.android.zjsx.data.WeikeInfo;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.WeikeListPacket;
import jie.android.zjsx.utils.LocalPreference;
import jie.android.zjsx.utils.StarRateHelper;
import jie.android.zjsx.utils.VolleyUtils;
import jie.android.zjsx.view.drawer.SimpleDrawerLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeikeListFragment extends BasePageFragment {

	public static final String Tag = WeikeListFragment.class.getSimpleName();
	/**
	 * Set in createView to the newest instance. NotificationBroadcastReceiver is static and holds
	 * no outer reference, so it reaches the fragment only through this field.
	 */
	static WeikeListFragment weikeListFragment;
	/**
	 * Items asked for per page. A reply with fewer items than this is taken as the last page, and
	 * pulling up to load more is switched off.
	 */
	private static int MAX_PAGE_SIZE = 12;
	private ViewHolder viewHolder;
	private SimpleDrawerLayout drawerLayout;
	private WeikeLeftMenuFragment leftMenuFragment;
	private Adapter adapter;
	/**
	 * Last page number requested. sendRequest increments it before sending, so 0 means nothing has
	 * been requested yet and the first request asks for page 1.
	 */
	private int currentPage = 0;
	/**
	 * Token of the most recent list request. Only a reply carrying this token is appended, so a
	 * reply to an earlier request that arrives after a reload is not added to the new list.
	 */
	private int tokenPacket = -1;
	private MenuTitleHolder menuTitleHolder;
	/**
	 * Filters sent with every list request. loadWeikeList turns null into "", so these fields are
	 * never null.
	 */
	private String weikeClassName = "";
	private String weikeClassId = "";
	private String searchContent = "";
	private String sortBy = "";
	private String type = "2";
	private String isClickClass = "0";
	private PullToRefreshListView listView;
	protected MsgPacket.Response msgResponse;
	NotificationManager notificationManager;
	private LocalPreference localPreference;

	/**
	 * Passes the clicked view's id to onMenuClick, which maps it to a sort code and reloads.
	 */
	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			onMenuClick(view.getId());
		}
	};

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_weike_list2, container, false);
		weikeListFragment = this;
		// localPreference has to exist before initTitle reads the skin. initViews has to run
		// before showTitle, showMenu and initTitle, because they use the viewHolder fields it
		// fills in.
		localPreference = new LocalPreference(getActivity());
		initViews(view);
		showTitle();
		showMenu(true);
		initTitle(view);
		adapter = new Adapter(getActivity());
		listView = (PullToRefreshListView) view.findViewById(R.id.view);
		// BOTH enables pull-down, which reloads from page 1, and pull-up, which fetches the next
		// page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				onPullFromStart();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				onPullFromEnd();
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Log.d(Tag, "onItemClick()");
				// onWeikeItemClick ignores a null item.
				onWeikeItemClick((WeikeInfo) adapterView.getAdapter().getItem(position));
			}
		});
		listView.setOnScrollListener(new DetectScrollListener());
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The check stops EventBus from throwing when onStart runs again for a subscriber that is
		// still registered. Unregistering happens only in onDestroy, so the subscription survives
		// stop and start.
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	private void initViews(View view) {
		drawerLayout = (SimpleDrawerLayout) view.findViewById(R.id.drawer_layout);
		viewHolder = new ViewHolder();
		viewHolder.incTitle = view.findViewById(R.id.include_title);
		viewHolder.incSortMenu = view.findViewById(R.id.include_weike_list_menu);

		viewHolder.back = (ImageView) view.findViewById(R.id.iv_title_back);
		// The back icon slot is reused as the button that opens the left menu.
		viewHolder.back.setImageResource(R.drawable.icon_title_bookmenu);
		viewHolder.back.setVisibility(View.VISIBLE);
		viewHolder.search = (ImageView) view.findViewById(R.id.iv_title_right_1);
		viewHolder.search.setImageResource(R.drawable.icon_title_search);
		viewHolder.search.setVisibility(View.VISIBLE);
		// 标题栏
		viewHolder.linear_title_bg = (LinearLayout) view.findViewById(R.id.include_title);

		viewHolder.tv_title_type = (TextView) view.findViewById(R.id.tv_title_type);
		viewHolder.tv_title_type.setVisibility(View.VISIBLE);

		// The title type text and the menu icon both open the left menu through MenuClickListener.
		viewHolder.tv_title_type.setOnClickListener(new MenuClickListener());
		viewHolder.back.setOnClickListener(new MenuClickListener());

		viewHolder.search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSearch();
			}
		});

		menuTitleHolder = new MenuTitleHolder();
		// The pos values 0 to 3 given to the SortClickListeners below are indexes into this array.
		menuTitleHolder.title = new TextView[]{
				(TextView) view.findViewById(R.id.textView50),
				(TextView) view.findViewById(R.id.textView51),
				(TextView) view.findViewById(R.id.textView52),
				(TextView) view.findViewById(R.id.textView53)
		};

		// Each sort header gets its own listener, holding its arrow and a pair of sort codes. The
		// codes are sent to the server unchanged.
		view.findViewById(R.id.ll_weike_sort_hits).setOnClickListener(new SortClickListener(0, (ImageView) view.findViewById(R.id.imageView10), "0", "1"));
		view.findViewById(R.id.ll_weike_sort_comment).setOnClickListener(new SortClickListener(1, (ImageView) view.findViewById(R.id.imageView11), "2", "3"));
		view.findViewById(R.id.ll_weike_sort_submit).setOnClickListener(new SortClickListener(2, (ImageView) view.findViewById(R.id.imageView12), "4", "5"));
		view.findViewById(R.id.ll_weike_sort_score).setOnClickListener(new SortClickListener(3, (ImageView) view.findViewById(R.id.imageView13), "8", "9"));
	}

	private class SortClickListener implements View.OnClickListener {

		private final int pos;
		private final ImageView arrow;
		private final String up;
		private final String down;
		/**
		 * Starts as true, so the first click flips it to false. For the hits header, the first tap
		 * sends "0" with an up arrow, the second sends "1" with a down arrow, and so on
		 * alternately.
		 */
		private boolean isDown = true;

		public SortClickListener(int pos, ImageView arrow, String upString, String downString) {
			this.pos = pos;
			this.arrow = arrow;
			this.up = upString;
			this.down = downString;
		}

		@Override
		public void onClick(View view) {
			isDown = !isDown;
			if (isDown) {
				arrow.setImageResource(R.drawable.icon_classily_arrow_down);
				WeikeListFragment.this.sortBy = down;
			} else {
				arrow.setImageResource(R.drawable.icon_classily_arrow_up);
				WeikeListFragment.this.sortBy = up;
			}
			menuTitleHolder.setSelected(pos);
			// Keeps the current class and search text, so a change of sort reloads from page 1
			// under the same filters.
			WeikeListFragment.this.loadWeikeList(WeikeListFragment.this.weikeClassId, WeikeListFragment.this.searchContent, WeikeListFragment.this.sortBy);
		}
	}

	private void toggleLeftMenu(){
		// If the host activity is not a MainFrameActivity, the stack trace is printed and the menu
		// does not open.
		try{
			((MainFrameActivity) activity).toggleLeftMenu();
		}catch (ClassCastException e){
			e.printStackTrace();
		}
	}

	private void initTitle(View view) {
		viewHolder.title = (TextView) view.findViewById(R.id.tv_title_title);
		viewHolder.title.setText(getString(R.string.frame_fragment_class_list));
		Log.e("aaaa", "---weike--local---" + localPreference.getSkin());
		// A missing or empty skin falls back to color c1. Any other stored value goes to
		// Color.parseColor, which throws IllegalArgumentException if it cannot parse the string.
		if (null == localPreference.getSkin() || localPreference.getSkin().equals("")) {
			viewHolder.linear_title_bg.setBackgroundColor(getResources().getColor(R.color.c1));
		} else {
			viewHolder.linear_title_bg.setBackgroundColor(Color.parseColor(localPreference.getSkin()));
		}
	}


	/**
	 * Delivered on the main thread because it changes a view. It uses the same fallback rule as
	 * initTitle.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(SetTitleColor event) {
		String color = event.getTitlebg();
		if (null == color || color.equals("")) {
			viewHolder.linear_title_bg.setBackgroundColor(getResources().getColor(R.color.c1));
		} else {
			viewHolder.linear_title_bg.setBackgroundColor(Color.parseColor(color));
		}
	}

	private void showTitle() {
		viewHolder.incTitle.setVisibility(View.VISIBLE);
		// Clearing the search text means the next request is not filtered by search.
		searchContent = "";
	}

	/**
	 * Search runs in a separate activity. The current class id and name are passed so the search
	 * can be limited to that class.
	 */
	private void showSearch() {
		Intent intent = new Intent(getActivity(), WeikeSearchListActivity.class);
		intent.putExtra(WeikeSearchListActivity.INTENT_CLASS_ID, weikeClassId);
		intent.putExtra(WeikeSearchListActivity.INTENT_CLASS_NAME, weikeClassName);
		getActivity().startActivity(intent);
	}

	private void showMenu(boolean show) {
		viewHolder.incSortMenu.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onActivated() {
		super.onActivated();
		if (leftMenuFragment == null) {
			leftMenuFragment = new WeikeLeftMenuFragment();
			leftMenuFragment.setActivityJSONPacketListener(listener);
		}
		try {
			final MainFrameActivity act = (MainFrameActivity) activity;
			act.setLeftMenu(leftMenuFragment);
			drawerLayout.setTouchEventListener(new SimpleDrawerLayout.OnTouchEventListener() {
				@Override
				public void onTouch(MotionEvent ev) {
					// Touch events from the drawer are forwarded to the activity, which handles
					// the left menu gesture.
					act.setLeftTouchEvent(ev);
				}
			});
			adapter.clear();
			currentPage = 0;
			listView.setMode(PullToRefreshBase.Mode.BOTH);
			sendRequest();
			sendPushPackget();

		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDeactivated() {
		// The activity's menu is cleared only if this fragment ever installed one.
		if (leftMenuFragment != null) {
			try {
				((MainFrameActivity) activity).setLeftMenu(null);
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
		super.onDeactivated();
	}

	@Override
	protected void initListener() {
		// Replaces the base listener, so replies are routed by token as OnPacketListener does.
		listener = new OnPacketListener(activity);
	}

	private void onListDownScrolling() {
		Log.d(Tag, "onListDownScrolling()");
		// Scrolling toward later items hides the sort menu to leave more room for the list.
		showMenu(false);
	}

	private void onListUpScrolling() {
		Log.d(Tag, "onListUpScrolling()");
		showMenu(true);
	}

	private void sendRequest() {
		// Incremented before the request is built, so page numbers start at 1 and currentPage
		// already counts the page in flight.
		currentPage++;
		WeikeListPacket packet = new WeikeListPacket();
		WeikeListPacket.Request req = (WeikeListPacket.Request) packet.makeRequest();
		req.setToken(app.getGlobal().getLoginToken());
		req.setPageSize(MAX_PAGE_SIZE);
		req.setWeikeClassId(weikeClassId);
		req.setPageNo(currentPage);
		req.setSearchContent(searchContent);
		req.setSortBy(sortBy);
		req.setType(type);
		req.setIsClickClass(isClickClass);
		tokenPacket = sendJSONPacket(packet);
	}

	private void onResponse(WeikeListPacket packet) {
		Log.d(Tag, "==========onResponse");
		// Called first, so the refresh indicator stops even when the page is empty.
		listView.onRefreshComplete();
		WeikeListPacket.Response resp = (WeikeListPacket.Response) packet.getResponse();
		if (resp.getWeikeList().size() != 0) {
			for (WeikeInfo info : resp.getWeikeList()) {
				adapter.add(info);
			}
			adapter.update();
		}
		// With 12 per page, a reply of 7 items switches to pull-from-start only. A reply of
		// exactly 12 keeps BOTH, so one more pull-up may return 0 items and only then switch.
		if (resp.getWeikeList().size() < MAX_PAGE_SIZE) {
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	private void onPullFromEnd() {
		sendRequest();
	}

	private void onPullFromStart() {
		// Pulling down reloads from page 1 with the current filters, not just the newest page.
		loadWeikeList(weikeClassId, searchContent, sortBy);
	}

	/**
	 * A null class is ignored: the title stays and nothing reloads. Otherwise the title shows the
	 * class name.
	 */
	public void loadWeikeList(WeikeClassInfo item, String search, String order) {
		if (item != null) {
			weikeClassId = item.getId();
			weikeClassName = item.getClassName();
			viewHolder.title.setText(weikeClassName);
			loadWeikeList(weikeClassId, search, order);
		}
	}

	/**
	 * BOTH is restored because an earlier short page may have left only pull-from-start enabled.
	 */
	public void loadWeikeList(String id, String search, String order) {
		weikeClassId = id == null ? "" : id;
		searchContent = search == null ? "" : search;
		sortBy = order == null ? "" : order;
		adapter.clear();
		currentPage = 0;
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		sendRequest();
	}

	private void onMenuClick(int id) {
		// Each of the four ids maps to a sort code, and any other id clears the sort.
		switch (id) {
			case R.id.textView21:
				sortBy = "0";
				break;
			case R.id.textView22:
				sortBy = "1";
				break;
			case R.id.textView23:
				sortBy = "2";
				break;
			case R.id.textView24:
				sortBy = "3";
				break;
			default:
				sortBy = "";
				break;
		}
		// Passing null resets the search text to "" in loadWeikeList.
		loadWeikeList(weikeClassId, null, sortBy);
	}

	private void onWeikeItemClick(WeikeInfo item) {
		if (item != null) {
			Log.d(Tag, "weike = " + item.getId());
			Intent intent = new Intent(getActivity(), WeikeInfoActivity.class);
			intent.putExtra(WeikeInfoActivity.INTENT_WEIKE_ID, item.getId());
			getActivity().startActivity(intent);
		}
	}


	public class MenuTitleHolder {
		public TextView[] title;

		/**
		 * Exactly one title is selected when pos is between 0 and length - 1. Any other pos
		 * deselects them all.
		 */
		public void setSelected(int pos) {
			for (int i = 0; i < title.length; i++) {
				title[i].setSelected(i == pos);
			}
		}
	}

	/**
	 * Works out the scroll direction by comparing the first visible position and the top offset of
	 * the first child with the values from the previous call.
	 */
	private class DetectScrollListener implements AbsListView.OnScrollListener {
		private int oldTop;
		private int oldItem;

		@Override
		public void onScrollStateChanged(AbsListView absListView, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// top stays 0 when the list has no child views.
			int top = 0;
			View view = absListView.getChildAt(0);
			if (view != null) {
				top = view.getTop();
			}
			// While the first item stays the same, the top offset decides. If it moves from -20 to
			// -40, onListDownScrolling hides the menu. An unchanged offset does nothing.
			if (firstVisibleItem == oldItem) {
				if (top > oldTop) {
					onListUpScrolling();
				} else if (top < oldTop) {
					onListDownScrolling();
				}
			} else {
				// Once the first visible item changes, only the index comparison decides the
				// direction.
				if (firstVisibleItem < oldItem) {
					onListUpScrolling();
				} else {
					onListDownScrolling();
				}
			}
			oldTop = top;
			oldItem = firstVisibleItem;
		}
	}

	private class MenuClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Clicks on any other view do nothing.
			switch (view.getId()) {
				case R.id.iv_title_back:
				case R.id.tv_title_type:
					toggleLeftMenu();
					break;
			}

		}
	}

	private class ViewHolder {
		public View incTitle;
		public View incSortMenu;
		public ImageView back;
		public ImageView search;
		public TextView title;

		public TextView tv_title_type;

		public LinearLayout linear_title_bg;

	}

	private class Adapter extends BaseListViewAdapter<WeikeInfo> {
		private final Context context;
		private final ImageLoader imageLoader;

		public Adapter(Context context) {
			super(context);
			this.context = context;
			this.imageLoader = VolleyUtils.instance(this.context).getImageLoader();
		}

		private class ViewHolder {
			public NetworkImageView image;
			public TextView title;
			public TextView score;
			public TextView desc;
			public TextView teacher;
			public TextView hits;
			public TextView comments;
			public ImageView[] rating;
			public ImageView isShowNew;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {

			ViewHolder vh;
			if (view == null) {
				// A new row is inflated with its holder stored in the tag, and recycled rows reuse
				// that holder.
				view = inflater.inflate(R.layout.list_item_weike_list, null);
				vh = new ViewHolder();
				vh.image = (NetworkImageView) view.findViewById(R.id.view3);
				vh.title = (TextView) view.findViewById(R.id.textView54);
				vh.score = (TextView) view.findViewById(R.id.textView55);
				vh.desc = (TextView) view.findViewById(R.id.textView56);
				vh.teacher = (TextView) view.findViewById(R.id.textView58);
				vh.hits = (TextView) view.findViewById(R.id.textView59);
				vh.comments = (TextView) view.findViewById(R.id.textView60);
				vh.isShowNew = (ImageView) view.findViewById(R.id.iv_isShowNew);
				vh.rating = new ImageView[]{
						(ImageView) view.findViewById(R.id.imageView41),
						(ImageView) view.findViewById(R.id.imageView42),
						(ImageView) view.findViewById(R.id.imageView43),
						(ImageView) view.findViewById(R.id.imageView44),
						(ImageView) view.findViewById(R.id.imageView45)
				};
				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}

			// The first row gets extra top padding: its bottom padding plus
			// weike_item_top_padding. Other rows get a top padding equal to their bottom padding.
			// Because this is reset on every bind, a recycled first row does not keep the extra
			// space.
			if (position == 0) {
				view.setPadding(view.getPaddingLeft(), view.getPaddingBottom() + (int) activity.getResources().getDimension(R.dimen.weike_item_top_padding), view.getPaddingRight(), view.getPaddingBottom());
			} else {
				view.setPadding(view.getPaddingLeft(), view.getPaddingBottom(), view.getPaddingRight(), view.getPaddingBottom());
			}
			WeikeInfo info = getItem(position);
			vh.image.setImageUrl(info.getWeikeCover(), imageLoader);
			vh.image.setDefaultImageResId(R.drawable.icon_weike_cover_default);
			vh.image.setErrorImageResId(R.drawable.icon_weike_cover_default);
			vh.title.setText(info.getWeikeName());
			vh.score.setText(info.getCommentScore());
			vh.desc.setText(info.getDesc());
			vh.teacher.setText(info.getTeacherName());
			vh.hits.setText(info.getHits());
			vh.comments.setText(info.getCommentCount());
			// Fills the five star views from the item's star list.
			StarRateHelper.render(info.getStarList(), vh.rating);


			// Only the exact value "1" shows the badge. INVISIBLE keeps its space in the row, so
			// the layout does not shift.
			if ("1".equals(info.getIsShowNew())) {
				vh.isShowNew.setVisibility(View.VISIBLE);
			} else {
				vh.isShowNew.setVisibility(View.INVISIBLE);
			}
			return view;
		}
	}

	private class OnPacketListener extends DefaultJSONPacketListener {

		public OnPacketListener(Context context) {
			super(context);
		}

		@Override
		protected void onResultSucc(int token, JSONPacket packet) {
			// Replies whose token matches neither request are ignored here.
			if (token == tokenPacket) {
				onResponse((WeikeListPacket) packet);
			} else if (token == pushToken) {
				pushResponse(token, (MsgPacket) packet);
			}
		}

		@Override
		public void onFail(int token, int status, JSONPacket packet) {
			super.onFail(token, status, packet);
			// A page that failed to arrive is asked for again by the next pull.
			if (token == tokenPacket) {
				listView.onRefreshComplete();
				// For example, if page 3 fails, currentPage goes back to 2, and the next
				// sendRequest increments it to 3 again.
				currentPage--;
			}
		}
	}

	/**
	 * pushToken matches message replies in onResultSucc. typeId holds the id of the last
	 * notification posted.
	 */
	int pushToken = -1;
	int typeId = -1;

	/**
	 * Only page 1 with 10 messages is requested, and the reply is matched through pushToken.
	 */
	private void sendPushPackget() {
		MsgPacket msgPacket = new MsgPacket();
		MsgPacket.Request msgRequest = (MsgPacket.Request) msgPacket.makeRequest();
		msgRequest.setToken(app.getGlobal().getLoginToken());
		msgRequest.setPageSize(10);
		msgRequest.setPageNo(1);
		pushToken = sendJSONPacket(msgPacket);
	}

	/**
	 * Each message's list index becomes its notification id. A later response reuses ids 0, 1, …
	 * and replaces the notifications already shown under those ids.
	 */
	private void pushResponse(int token, MsgPacket packet) {
		msgResponse = (MsgPacket.Response) packet.getResponse();
		if (msgResponse.getMyMessageList().size() != 0) {
			// 有消息时，显示通知
			for (int i = 0; i < msgResponse.getMyMessageList().size(); i++) {
				showNotifictionIcon(getActivity(), msgResponse.getMyMessageList().get(i), i);
			}

		}

	}

	/**
	 * The click and delete intents share a request code but have different actions, so they
	 * produce two separate PendingIntents. Both deliver the message and its id to
	 * NotificationBroadcastReceiver.
	 */
	public void showNotifictionIcon(Context context, PushMsgListInfo listInfo, int notificationId) {
		typeId = notificationId;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		Intent intentClick = new Intent(getActivity(), NotificationBroadcastReceiver.class);
		intentClick.setAction("notification_clicked");
		intentClick.putExtra("value", listInfo);
		intentClick.putExtra(NotificationBroadcastReceiver.TYPE, notificationId);
		// The id as request code keeps one PendingIntent per notification; FLAG_UPDATE_CURRENT replaces
		// its extras with this message when the id is reused.
		PendingIntent pendingIntentClick = PendingIntent.getBroadcast(getActivity(), notificationId, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);

		// The notification is removed when tapped, and the receiver also cancels it by id.
		builder.setAutoCancel(true);
		builder.setSmallIcon(R.mipmap.ic_launcher);// 设置通知小ICON
		builder.setTicker(getString(R.string.app_name));//通知消息在状态栏展现的短暂信息（可读）
		builder.setContentText(listInfo.getContent());// 设置通知内容
		builder.setContentTitle(getString(R.string.app_name));// 通知标题


		Intent intentCancel = new Intent(getActivity(), NotificationBroadcastReceiver.class);
		intentCancel.setAction("notification_cancelled");
		intentCancel.putExtra("value", listInfo);
		intentCancel.putExtra(NotificationBroadcastReceiver.TYPE, notificationId);
		PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(getActivity(), notificationId, intentCancel, PendingIntent.FLAG_UPDATE_CURRENT);


		builder.setContentIntent(pendingIntentClick);
		builder.setDeleteIntent(pendingIntentCancel);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting under an id already in use replaces that notification.
		manager.notify(notificationId, builder.build());
	}

	/**
	 * Static, so the system can create it without a fragment. It reaches the fragment only through
	 * weikeListFragment.
	 */
	public static class NotificationBroadcastReceiver extends BroadcastReceiver {

		public static final String TYPE = "type";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			/********************取消推送通知*******************************************/
			int notificationId = intent.getIntExtra(TYPE, -1);
			// -1 means the id extra is missing. Whenever the id is present, the notification is
			// cancelled, whatever the action.
			if (notificationId != -1) {
				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				if (weikeListFragment != null) {
					weikeListFragment.notificationManager = manager;
				}
				manager.cancel(notificationId);
			}
			/********************取消推送通知*******************************************/

			if (action.equals("notification_clicked")) {
				// 处理点击事件
				Bundle bundle = intent.getExtras();

				if (bundle != null) {
					PushMsgListInfo info = (PushMsgListInfo) bundle.get("value");

					Intent myMessageIntent = new Intent(context, MyMessageActivity.class);
					// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
					// receiver's context, not from an activity.
					myMessageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(myMessageIntent);
				}
			}

			if (action.equals("notification_cancelled")) {
				// 处理滑动清除和点击删除事件
				PushMsgListInfo info = (PushMsgListInfo) intent.getExtras().get("value");
			}
		}

	}

	/**
	 * Cancels ids 0 to size - 1, the same ids pushResponse used, but only when
	 * MessageUtils.isAppRunning returns true.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (msgResponse != null) {
			if (msgResponse != null) {
				if (MessageUtils.isAppRunning(getActivity())) {
					notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
					if (msgResponse.getMyMessageList() != null && msgResponse.getMyMessageList().size() > 0) {
						for (int i = 0; i < msgResponse.getMyMessageList().size(); i++) {
							notificationManager.cancel(i);
						}
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onStart.
		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}
}
