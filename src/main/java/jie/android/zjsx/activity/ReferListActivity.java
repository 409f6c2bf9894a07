/*
 * Shows one category's articles, grouped under topic headers and loaded from the server, and opens
 * an article when a row is tapped. onCreate reads the category id and title from the launching
 * Intent, builds the title bar, list and side drawer, installs a packet listener and sends the
 * first article-list request through showTitle. OnPacketListener routes each successful response
 * by the token its send returned. List results become topic rows (type 1), each followed by its
 * article rows (type 2). Search results become flat rows (type 3).
 */
package jie.android.zjsx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.navdrawer.SimpleSideDrawer;

import jie.android.zjsx.R;
import jie.android.zjsx.activity.fragment.ReferLeftMenuFragment;
import jie.android.zjsx.base.BaseFragmentActivity;
import jie.android.zjsx.base.BaseLeftMenuFragment;
import jie.android.zjsx.base.BaseListViewAdapter;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.ArticleResInfo;
import jie.android.zjsx.data.MArticleInfo;
import jie.android.zjsx.data.MPeroidInfo;
import jie.android.zjsx.data.TopicResInfo;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.ReferGetArticleListPacket;
import jie.android.zjsx.json.ReferSearchArticleListPacket;
import jie.android.zjsx.utils.LocalPreference;
import jie.android.zjsx.view.drawer.SimpleDrawerLayout;

/**
 * 询证大课 主文章列表
 */
public class ReferListActivity extends BaseFragmentActivity {

	private static final String Tag = ReferListActivity.class.getSimpleName();
	/**
	 * Both extras must be present for initIntent to succeed. showSearch also passes them on to the
	 * search screen.
	 */
	public static final String INTENT_CATEGORY_TITLE = "intent_category_title";
	public static final String INTENT_CATEGORY_ID = "intent_category_id";

	private SimpleDrawerLayout drawerLayout;
	private ViewHolder viewHolder;
	private SimpleSideDrawer slidingMenu;
	/**
	 * Token returned by the latest article-list send, or -1 before any send. Only a success
	 * carrying this token is handled as a list response.
	 */
	private int tokenPacket = -1;
	/**
	 * Token of the latest search send. It plays the same role for search responses.
	 */
	private int tokenSearchPacket = -1;
	/**
	 * Search page counter. sendSearchRequest increments it before sending, so after a reset to 0
	 * the first page sent is 1.
	 */
	private int currentPage = 0;
	/**
	 * Page size sent with each search. A returned page shorter than this turns pulling for more
	 * off.
	 */
	private static int MAX_PAGE_SIZE = 12;
	private String search = "";
	private BaseLeftMenuFragment leftMenuFragment = null;
	private LocalPreference localPreference;
	private String categoryTitle;
	private String categoryId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The activity is asked to finish when either the title or the id extra is missing.
		if (!initIntent()) {
			finish();
		}

		setContentView(R.layout.activity_refer_list2);
		localPreference = new LocalPreference(this);

		// init the left menubar
		initLeftMenu();

		// initViews fills viewHolder, which showTitle uses next.
		initViews();

		// init packet listener
		setJSONPacketListener(new OnPacketListener(this));

		// showTitle sends the first article-list request and colours the title bar.
		showTitle();

		leftMenuFragment = new ReferLeftMenuFragment();
		// The left menu is given the activity's listener so that its packets go through
		// OnPacketListener too.
		leftMenuFragment.setActivityJSONPacketListener(getJSONPacketListener());

		// setLeftMenu uses slidingMenu, so initLeftMenu has to have run first.
		setLeftMenu(leftMenuFragment);
	}

	/**
	 * Returns true only when both extras are non-null; the id is read only once a title was found.
	 * Empty strings still count as present.
	 */
	private boolean initIntent() {
		boolean result = false;

		Intent intent = getIntent();
		if (intent != null) {
			categoryTitle = intent.getStringExtra(INTENT_CATEGORY_TITLE);
			if (categoryTitle != null) {
				categoryId = intent.getStringExtra(INTENT_CATEGORY_ID);
				if (categoryId != null) {
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * Caches the title-bar and list views, looked up once in initViews.
	 */
	private class ViewHolder {
		View incTitle;
		ImageView back;
		ImageView menu;
		ImageView search;
		TextView tv_type;
		TextView title;
		PullToRefreshListView list;
		Adapter adapter;
	}

	/**
	 * initial all views
	 */
	private void initViews() {
		// After setLeftMenu runs, this layout forwards its touch events to slidingMenu.
		drawerLayout = (SimpleDrawerLayout) findViewById(R.id.drawer_layout);

		viewHolder = new ViewHolder();

		viewHolder.incTitle = findViewById(R.id.include_title);

		viewHolder.back = (ImageView) findViewById(R.id.iv_title_back);
		viewHolder.back.setVisibility(View.VISIBLE);

		viewHolder.menu = (ImageView) findViewById(R.id.iv_title_left);
		viewHolder.menu
				.setImageResource(R.drawable.icon_title_bookmenu);
		viewHolder.menu.setVisibility(View.VISIBLE);

		viewHolder.tv_type = (TextView) findViewById(R.id.tv_title_type_right);
		viewHolder.tv_type.setVisibility(View.VISIBLE);

		viewHolder.search = (ImageView) findViewById(R.id.iv_title_right_1);
		viewHolder.search
				.setImageResource(R.drawable.icon_title_search);
		viewHolder.search.setVisibility(View.VISIBLE);

		viewHolder.title = (TextView) findViewById(R.id.tv_title_title);
		viewHolder.title
				.setText(getString(R.string.frame_fragment_refer_list));

		viewHolder.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// Both the menu icon and the type label toggle the drawer; MenuClickListener tells them
		// apart by view id.
		viewHolder.menu.setOnClickListener(new MenuClickListener());
		viewHolder.tv_type.setOnClickListener(new MenuClickListener());

		viewHolder.search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showSearch();
			}
		});

		viewHolder.list = (PullToRefreshListView) findViewById(R.id.view14);
		// Pulling is disabled, because the article list arrives in one response rather than in
		// pages.
		viewHolder.list.setMode(PullToRefreshBase.Mode.DISABLED);
		viewHolder.adapter = new Adapter(this);
		viewHolder.list.setAdapter(viewHolder.adapter);

		viewHolder.list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						// The row type picks the id source: type 2 uses
						// ArticleResInfo.getArticleId and type 3 uses MArticleInfo.getId. Topic
						// headers (type 1) open nothing.
						ItemData item = (ItemData) adapterView.getAdapter()
								.getItem(position);
						if (item.type == 2) {
							ArticleResInfo info = (ArticleResInfo) item.data;
							onArticleItemClick(info.getArticleId());

						} else if (item.type == 3) {
							MArticleInfo info = (MArticleInfo) item.data;
							onArticleItemClick(info.getId());
						}

					}

				});

	}

	/**
	 * Only the two title-bar ids toggle the drawer; any other view id is ignored.
	 */
	private class MenuClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_title_left:
			case R.id.tv_title_type_right:
				toggleLeftMenu();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Rows are ItemData of three kinds. Types 2 and 3 share the article-title layout but wrap
	 * different data classes.
	 */
	private class Adapter extends BaseListViewAdapter<ItemData> {

		/**
		 * The holder stored as a view's tag records the kind of row the view was built for, so
		 * getView can check whether a recycled view fits.
		 */
		private class VHolder {
			public final int type;

			public VHolder(int type) {
				this.type = type;
			}
		}

		private class TopicViewHolder extends VHolder {
			public TextView name;

			public TopicViewHolder() {
				super(1);
			}
		}

		private class TitleViewHolder extends VHolder {
			public TextView name;
			public TextView hits;
			public TextView comments;

			public TitleViewHolder() {
				super(2);
			}
		}

		public Adapter(Context context) {
			super(context);
		}

		/**
		 * Flattens a topic into rows: the header first, then each of its articles in order. A
		 * topic with 3 articles adds 4 rows.
		 */
		public void add(TopicResInfo info) {
			super.add(new ItemData(1, info));
			for (ArticleResInfo articleInfo : info.getArticleResInfoList()) {
				super.add(new ItemData(2, articleInfo));
			}
		}

		@Override
		public void update() {
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ItemData item = getItem(position);
			// A recycled view is dropped when its tag's type differs from the item's type.
			// TitleViewHolder always records 2, so a type 3 row never matches and inflates a fresh
			// view.
			if (view != null) {
				VHolder vh = (VHolder) view.getTag();
				if (vh.type != item.type) {
					view = null;
				}
			}

			if (view == null) {
				if (item.type == 1) {
					view = inflater.inflate(
							R.layout.list_item_refer_article_topic, null);
					TopicViewHolder viewHolder = new TopicViewHolder();
					viewHolder.name = (TextView) view
							.findViewById(R.id.textView121);
					view.setTag(viewHolder);
				} else if (item.type == 2) {
					view = inflater.inflate(
							R.layout.list_item_refer_article_title, null);
					TitleViewHolder viewHolder = new TitleViewHolder();
					viewHolder.name = (TextView) view
							.findViewById(R.id.textView122);
					viewHolder.hits = (TextView) view
							.findViewById(R.id.textView125);
					viewHolder.comments = (TextView) view
							.findViewById(R.id.textView123);
					view.setTag(viewHolder);
				} else if (item.type == 3) {
					view = inflater.inflate(
							R.layout.list_item_refer_article_title, null);
					TitleViewHolder viewHolder = new TitleViewHolder();
					viewHolder.name = (TextView) view
							.findViewById(R.id.textView122);
					viewHolder.hits = (TextView) view
							.findViewById(R.id.textView125);
					viewHolder.comments = (TextView) view
							.findViewById(R.id.textView123);
					view.setTag(viewHolder);
				} else {
					// An unknown row type yields no view at all.
					return null;
				}
			}

			// Binding step: the cast of item.data follows the row type, so the payload class must
			// match the type set in ItemData.
			if (item.type == 1) {
				TopicViewHolder viewHolder = (TopicViewHolder) view.getTag();
				TopicResInfo info = (TopicResInfo) (item.data);
				viewHolder.name.setText(info.getTopicName());
			} else if (item.type == 2) {
				TitleViewHolder viewHolder = (TitleViewHolder) view.getTag();
				ArticleResInfo info = (ArticleResInfo) (item.data);
				viewHolder.name.setText(info.getTitle());
				viewHolder.hits.setText(String.valueOf(info.getHits()));
				viewHolder.comments.setText(String.valueOf(info.getCommentNum()));
			} else if (item.type == 3) {
				TitleViewHolder viewHolder = (TitleViewHolder) view.getTag();
				MArticleInfo info = (MArticleInfo) (item.data);
				viewHolder.name.setText(info.getTitle());
				viewHolder.hits.setText(String.valueOf(info.getHits()));
				viewHolder.comments.setText(String.valueOf(info.getCommentNum()));
			} else {
				return null;
			}

			return view;
		}
	}

	/**
	 * Pairs a row kind (1, 2 or 3) with its payload; Adapter casts data by that kind.
	 */
	private class ItemData {
		public ItemData(int type, Object data) {
			this.type = type;
			this.data = data;
		}

		public int type;
		public Object data;
	}

	private class OnPacketListener extends DefaultJSONPacketListener {

		public OnPacketListener(Context context) {
			super(context);
		}

		@Override
		protected void onResultSucc(int token, JSONPacket packet) {
			// A success whose token matches neither stored token is ignored, so results from an
			// earlier send are dropped once a newer send has replaced the token.
			if (token == tokenPacket) {
				onResponse((ReferGetArticleListPacket) packet);
			} else if (token == tokenSearchPacket) {
				onSearchResponse((ReferSearchArticleListPacket) packet);
			}
		}
	}

	/**
	 * A non-null fragment replaces the content of the left-menu frame and receives drawer change
	 * events. A null argument removes the current fragment and unhooks the listener. In both cases
	 * the drawer layout's touches are forwarded to slidingMenu.
	 */
	public void setLeftMenu(BaseLeftMenuFragment fragment) {
		if (fragment != null) {
			leftMenuFragment = fragment;
			// 用新的Fragment替换FrameLayout
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.ll_main_frame_left_menu, leftMenuFragment,
							"leftMenu").commit();
			slidingMenu.setOnChangedListener(leftMenuFragment
					.getDrawerChangedListener());
		} else {
			getSupportFragmentManager().beginTransaction()
					.remove(leftMenuFragment).commit();
			leftMenuFragment = null;
			slidingMenu.setOnChangedListener(null);
		}
		drawerLayout
				.setTouchEventListener(new SimpleDrawerLayout.OnTouchEventListener() {
					public void onTouch(MotionEvent ev) {
						slidingMenu.onTouchEvent(ev);
					}
				});
	}

	public void toggleLeftMenu() {
		// The drawer opens or closes only while a left menu fragment is installed.
		if (leftMenuFragment != null) {
			slidingMenu.toggleLeftDrawer();
		}
	}

	/**
	 * 初始化左侧菜单类
	 */
	private void initLeftMenu() {
		slidingMenu = new SimpleSideDrawer(this);
		slidingMenu.setLeftBehindContentView(R.layout.side_menu_main_frame);
	}

	private void showTitle() {

		viewHolder.incTitle.setVisibility(View.VISIBLE);

		viewHolder.list.setMode(PullToRefreshBase.Mode.DISABLED);

		sendRequest();

		// set skin_color
		LinearLayout linear_title = (LinearLayout) findViewById(R.id.include_title);
		// The skin preference is a colour string for Color.parseColor, such as "#3366CC". A null
		// or empty value falls back to colour c1.
		if (localPreference.getSkin() != null
				&& !localPreference.getSkin().equals("")) {
			linear_title.setBackgroundColor(Color.parseColor(localPreference
					.getSkin()));
		} else {
			linear_title.setBackgroundColor(getResources().getColor(R.color.c1));
		}

	}

	private void showSearch() {
		// Search runs in its own activity, scoped by the same category id and title.
		Intent intent = new Intent(this, ReferSearchListActivity.class);
		
		intent.putExtra(INTENT_CATEGORY_ID, categoryId);
		intent.putExtra(INTENT_CATEGORY_TITLE, categoryTitle);
		startActivity(intent);
	}

	/**
	 * Starts a fresh search: the page resets to 0 so the request asks for page 1, then the
	 * keyboard is hidden.
	 */
	private boolean searchInput(String keyword) {
		search = keyword;
		currentPage = 0;
		sendSearchRequest();
		hideInputKeyboard();

		return true;
	}

	private void hideInputKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from a started activity reloads the list, whatever the request or result
		// code.
		sendRequest();
	}

	/**
	 * Switching period replaces categoryId with the period id and shows its name. Because the
	 * title no longer equals the default, updateTitle will not overwrite it.
	 */
	public void sendPeriodRequest(MPeroidInfo info) {
		categoryId = info.getPeroidId();
		viewHolder.title.setText(info.getPeriodName());
		sendRequest();
	}

	/**
	 * The request carries the login token and the current categoryId. The stored token lets
	 * OnPacketListener recognise the reply.
	 */
	private void sendRequest() {
		ReferGetArticleListPacket packet = new ReferGetArticleListPacket();
		ReferGetArticleListPacket.Request req = (ReferGetArticleListPacket.Request) packet
				.makeRequest();
		req.setToken(app.getGlobal().getLoginToken());
		req.setCategoryId(categoryId);
		tokenPacket = sendJSONPacket(packet);
	}

	private void onResponse(ReferGetArticleListPacket packet) {
		Log.d(Tag, "====onResponse()");

		// Cleared first, so a reload replaces the rows instead of appending to them.
		viewHolder.adapter.clear();

		ReferGetArticleListPacket.Response resp = 
			(ReferGetArticleListPacket.Response) packet.getResponse();

		for (TopicResInfo info : resp.getTopicResInfoList()) {
			viewHolder.adapter.add(info);
		}
		viewHolder.adapter.update();

		updateTitle(resp.getPeriodName());
	}

	private void sendSearchRequest() {

		// Each call asks for the next page: 0 becomes 1 after a reset, then 2, 3 and so on.
		currentPage++;

		ReferSearchArticleListPacket packet = new ReferSearchArticleListPacket();
		ReferSearchArticleListPacket.Request req = 
			(ReferSearchArticleListPacket.Request) packet.makeRequest();
		req.setToken(app.getGlobal().getLoginToken());
		req.setSearchContent(search);
		req.setPageNo(currentPage);
		req.setPageSize(MAX_PAGE_SIZE);
		tokenSearchPacket = sendJSONPacket(packet);
	}

	private void onSearchResponse(ReferSearchArticleListPacket packet) {
		Log.d(Tag, "====onSearchResponse()");

		viewHolder.list.onRefreshComplete();

		ReferSearchArticleListPacket.Response resp = 
			(ReferSearchArticleListPacket.Response) packet.getResponse();

		// Each search page replaces the rows currently shown.
		viewHolder.adapter.clear();

		if (resp.getMArticleInfoList().size() != 0) {
			for (MArticleInfo info : resp.getMArticleInfoList()) {
				viewHolder.adapter.add(new ItemData(3, info));
			}
		}
		viewHolder.adapter.update();

		// With a page size of 12, a full page of 12 leaves the mode unchanged, while a page of 5
		// turns pulling off.
		if (resp.getMArticleInfoList().size() < MAX_PAGE_SIZE) {
			viewHolder.list.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	private void onPullFromEnd() {
		sendSearchRequest();
	}

	/**
	 * Replaces the title only while it still shows the default string, so a period name set
	 * earlier is kept.
	 */
	private void updateTitle(String title) {
		String old = getString(R.string.frame_fragment_refer_list);
		if (viewHolder.title.getText().toString().equals(old)) {
			viewHolder.title.setText(title);
		}
	}

	public String getCategoryTitle() {
		return categoryTitle;
	}

	public String getCategoryId() {
		return categoryId;
	}

	/**
	 * Opens the article screen, passing the article id as an extra.
	 */
	private void onArticleItemClick(String id) {
		Log.d(Tag, "info=" + id);
	
		Intent intent = new Intent(this, ReferArticleActivity.class);
		intent.putExtra(ReferArticleActivity.INTENT_ARTICLE_ID, id);
		startActivity(intent);
	}
}
