/*
 * Lists the user's own comments page by page in a pull-to-refresh list: pulling down reloads from
 * page one and pulling up fetches the next page. sendRequest, onResponse and onFail share
 * currentPage and tokenPacket. sendRequest advances the page and stores the token, onResponse
 * appends the rows of the matching reply, and onFail steps the page back. A short page leaves only
 * pull-down enabled until a reload or an activation restores both directions. Each row shows a
 * type label, a title, a time and shortened content.
 */
package jie.android.zjsx.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jie.android.zjsx.R;
import jie.android.zjsx.base.BaseListViewAdapter;
import jie.android.zjsx.base.BasePageFragment;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.MMyComment;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.MyCommentPacket;

public class MyExchangeCommentFragment extends BasePageFragment {
	private static final String Tag = MyExchangeCommentFragment.class
			.getSimpleName();
	/**
	 * Character limit for a row's comment text before it is cut and "..." is appended.
	 */
	private static final int MAX_CONTENT_LENGTH = 45;

	/**
	 * Rows asked for per page. A reply with fewer rows marks the last page.
	 */
	private static int MAX_PAGE_SIZE = 12;

	private PullToRefreshListView listView;
	private Adapter adapter;

	/**
	 * Last page requested. It starts at 0, so the first request asks for page 1.
	 */
	private int currentPage = 0;

	/**
	 * Token of the latest request. OnPacketListener matches replies against it, so only the reply
	 * to that request is handled.
	 */
	private int tokenPacket = -1;

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_comment_comment,
				container, false);

		adapter = new Adapter(getActivity());
		listView = (PullToRefreshListView) view.findViewById(R.id.view);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				onPullFromStart();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				onPullFromEnd();
			}
		});
		listView.setAdapter(adapter);

		return view;
	}

	@Override
	public void onActivated() {
		super.onActivated();

		// Resets the rows, the page and the pull mode. onResponse only appends, so without the
		// clear, rows from an earlier activation would remain.
		adapter.clear();
		currentPage = 0;
		listView.setMode(PullToRefreshBase.Mode.BOTH);

		sendRequest();
	}

	@Override
	protected void initListener() {
		listener = new OnPacketListener(activity);
	}

	private void sendRequest() {
		currentPage++;

		MyCommentPacket packet = new MyCommentPacket();
		MyCommentPacket.Request req = (MyCommentPacket.Request) packet.makeRequest();

		req.setToken(app.getGlobal().getLoginToken());
		req.setPageSize(MAX_PAGE_SIZE);
		req.setPageNo(currentPage);

		tokenPacket = sendJSONPacket(packet);
	}

	private void onResponse(MyCommentPacket packet) {
		Log.d(Tag, "==========onResponse");
		// Stops the pull indicator before anything else, so it ends even when no rows arrive.
		listView.onRefreshComplete();

		MyCommentPacket.Response resp = (MyCommentPacket.Response) packet
				.getResponse();
		if (resp.getMMyCommentList().size() != 0) {
			for (MMyComment info : resp.getMMyCommentList()) {
				adapter.add(info);
			}

			adapter.update();
		}

		// With 12 rows per page, a reply of 3 rows switches to pull-down only, while a full reply
		// of 12 keeps pull-up available.
		if (resp.getMMyCommentList().size() < MAX_PAGE_SIZE) {
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	private void onPullFromEnd() {
		sendRequest();
	}

	private void onPullFromStart() {
		// The list is cleared first because replies only append, so a reload replaces the list
		// instead of duplicating it. BOTH is restored as in onActivated, since a short page may
		// have left only PULL_FROM_START.
		adapter.clear();
		currentPage = 0;
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		sendRequest();
	}

	private class OnPacketListener extends DefaultJSONPacketListener {
		public OnPacketListener(Context context) {
			super(context);
		}

		@Override
		protected void onResultSucc(int token, JSONPacket packet) {
			if (token == tokenPacket) {
				onResponse((MyCommentPacket) packet);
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

	private class Adapter extends BaseListViewAdapter<MMyComment> {
		private final Context context;

		public Adapter(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder caches the row's four text views, so a recycled row skips findViewById
			// and only rebinds the data.
			ViewHolder vh;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.list_item_my_comment_comment, null);

				vh = new ViewHolder();
				vh.type = (TextView) convertView.findViewById(R.id.textView24);
				vh.title = (TextView) convertView.findViewById(R.id.textView25);
				vh.date = (TextView) convertView.findViewById(R.id.textView26);
				vh.content = (TextView) convertView
						.findViewById(R.id.textView27);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			MMyComment info = getItem(position);

			// The type label is set on every bind, because a recycled row may have shown another
			// type. The three known type codes map to string resources, and any other code shows
			// the literal text "Unknown".
			if (info.getType().equals("2")) {
				vh.type.setText(R.string.activity_my_comment_type_book);
			} else if (info.getType().equals("35")) {
				vh.type.setText(R.string.activity_my_comment_type_refer);
			} else if (info.getType().equals("38")) {
				vh.type.setText(R.string.activity_my_comment_type_course);
			} else {
				vh.type.setText("Unknown");
			}

			vh.title.setText(info.getTitle());
			vh.date.setText(info.getTime());

			String content = info.getContent();
			// A 60-character comment shows as its first 45 characters plus "...", 48 characters in
			// all. Text of 45 characters or fewer is shown unchanged.
			if (content.length() > MAX_CONTENT_LENGTH) {
				content = content.substring(0, MAX_CONTENT_LENGTH) + "...";
			}
			vh.content.setText(content);

			return convertView;
		}

		private class ViewHolder {
			public TextView type;
			public TextView title;
			public TextView date;
			public TextView content;
		}
	}
}
