/*
 * Shows the logged-in user's messages as a paged list grouped under date headers, and loads
 * further pages when the user pulls past the end. sendRequest asks MyNewsPacket for one page at a
 * time, and the listener passes the reply that matches the latest request token to onResponse,
 * which feeds each NewsInfo into Adapter. Adapter groups items by the month-day part of their
 * time, or by a today or yesterday label. It then flattens the groups into header rows and item
 * rows for the list. The title bar takes its colour from a stored skin value, and the back button
 * returns to MainFrameActivity.
 */
package jie.android.zjsx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jie.android.zjsx.R;
import jie.android.zjsx.base.BaseActivity;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.NewsInfo;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.MyNewsPacket;
import jie.android.zjsx.utils.LocalPreference;

public class MyNewsActivity extends BaseActivity {

	// Private Define.
	private static final String Tag = MyNewsActivity.class.getSimpleName();
	/**
	 * Page size; a reply shorter than this turns off further loading.
	 */
	private static int MAX_PAGE_SIZE = 12;

	private ViewHolder viewHolder;
	private LocalPreference localPreference;

	/**
	 * Token of the latest page request, used to match replies in OnPacketListener.
	 */
	private int tokenPacket = -1;
	/**
	 * Page last requested; sendRequest increments it first, so the first request is page 1.
	 */
	private int currentPage = 0;

	// Override Functions.
	@Override
	protected void initContentView() {
		setContentView(R.layout.activity_my_news);
		// Must exist before initTitle, which reads the skin colour from it.
		localPreference = new LocalPreference(this);
		// The list and adapter are built before the first request so that onResponse has something
		// to fill.
		initView();
		initTitle();
		sendRequest();
	}

	private void initView() {
		viewHolder = new ViewHolder();
		viewHolder.list = (PullToRefreshListView) findViewById(R.id.view17);
		viewHolder.adapter = new Adapter(this);
		viewHolder.list.setAdapter(viewHolder.adapter);
		viewHolder.list.setMode(Mode.PULL_FROM_END);
		viewHolder.list
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						onPullFromEnd();
					}
				});
	}

	@Override
	protected void initPacketListener() {
		setJSONPacketListener(new OnPacketListener(this));
	}

	// Private Functions.
	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.tv_title_title);
		title.setText(getString(R.string.activity_my_news_title));
		LinearLayout linear_title = (LinearLayout) findViewById(R.id.include10);
		// A stored skin value must be a colour string that Color.parseColor accepts, such as
		// "#RRGGBB"; a null or empty value falls back to R.color.c1.
		if (localPreference.getSkin() != null
				&& !localPreference.getSkin().equals(""))
			linear_title.setBackgroundColor(Color.parseColor(localPreference
					.getSkin()));
		else
			linear_title.setBackgroundColor(getResources().getColor(
					R.color.c1));
		ImageView back = (ImageView) findViewById(R.id.iv_title_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back opens MainFrameActivity and then finishes this screen.
				Intent intent = new Intent(MyNewsActivity.this,
						MainFrameActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	private void sendRequest() {
		currentPage++;
		MyNewsPacket packet = new MyNewsPacket();
		MyNewsPacket.Request req = (MyNewsPacket.Request) packet.makeRequest();
		req.setToken(app.getGlobal().getLoginToken());
		req.setPageSize(MAX_PAGE_SIZE);
		req.setPageNo(currentPage);
		tokenPacket = sendJSONPacket(packet);
	}

	private void onResponse(MyNewsPacket packet) {
		Log.d(Tag, "==========onResponse");
		viewHolder.list.onRefreshComplete();

		MyNewsPacket.Response resp = (MyNewsPacket.Response) packet.getResponse();
		// Adapter.add groups each item as it arrives, so an item from a later page whose date is
		// already shown joins the existing group under that header.
		for (NewsInfo info : resp.getNewsList()) {
			viewHolder.adapter.add(info);
		}
		viewHolder.adapter.update();

		// Example: a full 12-item page leaves pulling enabled; a 5-item page disables it, so no
		// later page is requested.
		if (resp.getNewsList().size() < MAX_PAGE_SIZE) {
			viewHolder.list.setMode(Mode.DISABLED);
		}
	}

	private void onPullFromEnd() {
		sendRequest();
	}

	// Private Class.
	private class ViewHolder {
		public PullToRefreshListView list;
		public Adapter adapter;
	}

	private class OnPacketListener extends DefaultJSONPacketListener {
		public OnPacketListener(Context context) {
			super(context);
		}

		@Override
		protected void onResultSucc(int token, JSONPacket packet) {
			if (token == tokenPacket) {
				onResponse((MyNewsPacket) packet);
			}
		}

		@Override
		public void onFail(int token, int error, JSONPacket packet) {
			super.onFail(token, error, packet);
			// A failed page ends the pull, and the next pull asks for it again.
			if (token == tokenPacket) {
				viewHolder.list.onRefreshComplete();
				currentPage--;
			}
		}
	}

	/**
	 * Flattens a date-keyed map into a single row list in which each date gives one header row
	 * followed by that date's items.
	 */
	private class Adapter extends BaseAdapter {
		private final Context context;
		private final LayoutInflater inflater;
		/**
		 * Used here only on the current time; characters 5 to 9 of its output are the MM-dd text
		 * that getDate compares against.
		 */
		private SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		/**
		 * MM-dd strings for the current day and the day before, computed once in the constructor.
		 */
		private String today;
		private String yesterday;

		/**
		 * LinkedHashMap keeps groups in the order their first item arrived, and that order sets
		 * the order of headers on screen.
		 */
		private Map<String, List<NewsInfo>> data = new LinkedHashMap<String, List<NewsInfo>>();

		public Adapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			getDate();
		}

		private void getDate() {
			Calendar cal = Calendar.getInstance();
			today = dateFormat.format(cal.getTime()).substring(5, 10);
			// Calendar.add rolls the month and year as needed, so the day before the first of a
			// month is the last day of the previous month.
			cal.add(Calendar.DATE, -1);
			yesterday = dateFormat.format(cal.getTime()).substring(5, 10);
		}

		public void add(NewsInfo info) {
			// The key is the MM-dd part of the item time or the localized today or yesterday
			// label; the year plays no part in it.
			String date = getDate(info.getTime());
			List<NewsInfo> list = data.get(date);
			if (list == null) {
				list = new ArrayList<NewsInfo>();
				list.add(info);
				data.put(date, list);
			} else {
				list.add(info);
			}
		}

		public void update() {
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// one header row per date plus the rows of that date
			int count = data.size();
			Collection<List<NewsInfo>> lists = data.values();
			// Example: groups of 3 and 2 items give 2 headers plus 5 items, 7 rows in all.
			for (List<NewsInfo> e : lists) {
				count += e.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Walks the groups in map order, counting one row for the key and then one for each
			// item. With groups of 3 and 2, position 0 is the first key and positions 1 to 3 are
			// its items. Position 4 is the second key and 5 to 6 are its items, and any position
			// from 7 on returns null.
			int index = 0;
			for (Map.Entry<String, List<NewsInfo>> e : data.entrySet()) {
				if (index == position) {
					return e.getKey();
				}
				index++;
				for (NewsInfo info : e.getValue()) {
					if (index == position) {
						return info;
					}
					index++;
				}
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			Log.d(Tag, "==============" + position);
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.d(Tag, "======getView(): " + position);
			Object o = getItem(position);
			int type;
			if (o instanceof NewsInfo)
				type = 2;
			else if (o instanceof String) {
				// Only the header at position 0 gets the start layout; every later header uses the
				// node layout.
				if (position != 0)
					type = 1;
				else
					type = 0;
			} else {
				// Reached only when getItem returns null, which happens for a position of getCount
				// or above.
				return null;
			}
			Holder h = null;
			// A recycled row is reused only when its layout type matches, because the three
			// layouts hold different views; otherwise a fresh row is inflated below.
			if (convertView != null) {
				h = (Holder) convertView.getTag();
				if (h.type != type) {
					convertView = null;
					h = null;
				}
			}
			if (convertView == null) {
				h = new Holder();
				h.type = type;
				if (type == 2) {
					convertView = inflater.inflate(
							R.layout.list_item_my_news_item, null);
					h.title = (TextView) convertView
							.findViewById(R.id.textView144);
					h.content = (TextView) convertView
							.findViewById(R.id.textView145);
					h.source = (TextView) convertView
							.findViewById(R.id.textView146);
				} else if (type == 1) {
					convertView = inflater.inflate(
							R.layout.list_item_my_news_node, null);
					h.title = (TextView) convertView
							.findViewById(R.id.textView143);
					// Header rows have only a title view; content and source stay null, and the
					// binding code reads them only for type 2.
					h.content = null;
					h.source = null;
				} else {
					convertView = inflater.inflate(
							R.layout.list_item_my_news_start, null);
					h.title = (TextView) convertView
							.findViewById(R.id.textView142);
					h.content = null;
					h.source = null;
				}
				convertView.setTag(h);
			}
			if (type == 2) {
				NewsInfo info = (NewsInfo) o;
				// On item rows the title view shows the HH:mm time, while the item's own title
				// goes into the content line.
				h.title.setText(getTime(info.getTime()));
				h.content.setText(getContent(info.getType(), info.getAuthor(),
						info.getTitle()));
				h.source.setText(getSource(info.getFrom()));
			} else if (type == 1) {
				String title = (String) o;
				h.title.setText(title);
			} else {
				String title = (String) o;
				h.title.setText(title);
			}
			return convertView;
		}

		private class Holder {
			public int type;
			public TextView title;
			public TextView content;
			public TextView source;
		}

		private String getDate(String date_time) {
			// Expects yyyy-MM-dd HH:mm:ss text; substring needs at least 10 characters and throws
			// StringIndexOutOfBoundsException on a shorter string.
			String ret = date_time.substring(5, 10);
			if (ret.equals(today))
				ret = context.getString(R.string.today);
			else if (ret.equals(yesterday))
				ret = context.getString(R.string.yesterday);
			return ret;
		}

		private String getTime(String date_time) {
			// Characters 11 to 15 of a yyyy-MM-dd HH:mm:ss value are HH:mm; this needs at least 16
			// characters.
			return date_time.substring(11, 16);
		}

		private String getContent(String type, String author, String title) {
			// type must be non-null, since equals is called on it. Codes 1, 2, 3, 15, 16 and 38
			// use format_2, and codes 17, 18, 29, 35, 36, 37, 39, 40 and 50 use format_3; both get
			// author, an empty middle argument and title. Codes 97, 98 and 99 use format_1 with
			// author and title only, and any other code shows the literal "unknown".
			return type.equals("1") ? String.format(
					context.getString(R.string.activity_my_news_format_2),
					author, "", title)
					: type.equals("2") ? String
							.format(context
									.getString(R.string.activity_my_news_format_2),
									author, "", title)
							: type.equals("3") ? String
									.format(context
											.getString(R.string.activity_my_news_format_2),
											author, "", title)
									: type.equals("15") ? String
											.format(context
													.getString(R.string.activity_my_news_format_2),
													author, "", title)
											: type.equals("16") ? String
													.format(context
															.getString(R.string.activity_my_news_format_2),
															author, "", title)
													: type.equals("17") ? String
															.format(context
																	.getString(R.string.activity_my_news_format_3),
																	author, "",
																	title)
															: type.equals("18") ? String
																	.format(context
																			.getString(R.string.activity_my_news_format_3),
																			author,
																			"",
																			title)
																	: type.equals("29") ? String
																			.format(context
																					.getString(R.string.activity_my_news_format_3),
																					author,
																					"",
																					title)
																			: type.equals("35") ? String
																					.format(context
																							.getString(R.string.activity_my_news_format_3),
																							author,
																							"",
																							title)
																					: type.equals("36") ? String
																							.format(context
																									.getString(R.string.activity_my_news_format_3),
																									author,
																									"",
																									title)
																							: type.equals("37") ? String
																									.format(context
																											.getString(R.string.activity_my_news_format_3),
																											author,
																											"",
																											title)
																									: type.equals("38") ? String
																											.format(context
																													.getString(R.string.activity_my_news_format_2),
																													author,
																													"",
																													title)
																											: type.equals("39") ? String
																													.format(context
																															.getString(R.string.activity_my_news_format_3),
																															author,
																															"",
																															title)
																													: type.equals("40") ? String
																															.format(context
																																	.getString(R.string.activity_my_news_format_3),
																																	author,
																																	"",
																																	title)
																															: type.equals("50") ? String
																																	.format(context
																																			.getString(R.string.activity_my_news_format_3),
																																			author,
																																			"",
																																			title)
																																	: type.equals("97") ? String
																																			.format(context
																																					.getString(R.string.activity_my_news_format_1),
																																					author,
																																					title)
																																			: type.equals("98") ? String
																																					.format(context
																																							.getString(R.string.activity_my_news_format_1),
																																							author,
																																							title)
																																					: type.equals("99") ? String
																																							.format(context
																																									.getString(R.string.activity_my_news_format_1),
																																									author,
																																									title)
																																							: "unknown";
		}

		private String getSource(String from) {
			// A null or empty source shows the from_page text; any other value is inserted into
			// the from_phone format.
			return (from == null || from.isEmpty()) ? context
					.getString(R.string.activity_my_news_from_page) : String
					.format(context
							.getString(R.string.activity_my_news_from_phone),
							from);
		}
	}
}
