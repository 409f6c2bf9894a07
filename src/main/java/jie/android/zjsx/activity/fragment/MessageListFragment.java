/*
 * Lists the user's messages page by page, loads more when the user pulls up from the end of the
 * list, and opens a message's detail screen on tap. The title bar takes its skin colour from
 * LocalPreference, or a fixed colour if none is saved. onActivated resets to page one, and
 * sendRequest advances currentPage before each request, so the page number sent always follows the
 * pages already shown. onResponse appends a page and turns pulling off once a page comes back
 * short. onFail rolls the page counter back so the same page is asked for again.
 */
package jie.android.zjsx.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jie.android.zjsx.R;
import jie.android.zjsx.activity.MessageDetailActivity;
import jie.android.zjsx.base.BaseListViewAdapter;
import jie.android.zjsx.base.BasePageFragment;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.MessageInfo;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.MessageListPacket;
import jie.android.zjsx.utils.LocalPreference;

public class MessageListFragment extends BasePageFragment {
	public static final String Tag = MessageListFragment.class.getSimpleName();

	/**
	 * Page size sent with each request, and also the threshold for spotting the last page.
	 */
	private static int MAX_PAGE_SIZE = 12;

	private PullToRefreshListView listView;
	private Adapter adapter;
	private LocalPreference localPreference;
	/**
	 * Number of the last page requested. 0 means none yet, so the first request asks for page 1.
	 */
	private int currentPage = 0;

	/**
	 * Token of the latest list request. A newer request overwrites it, so a reply to an earlier
	 * request is ignored.
	 */
	private int tokenPacket = -1;

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_msg_list, container,
				false);
		localPreference = new LocalPreference(getActivity());

		TextView title = (TextView) view.findViewById(R.id.tv_title_title);
		title.setText(getString(R.string.frame_fragment_msg_list));

		LinearLayout linear_title_bg = (LinearLayout) view
				.findViewById(R.id.include_title);
		// The saved skin must be a colour string that Color.parseColor accepts, such as "#RRGGBB",
		// otherwise it throws IllegalArgumentException. A null or empty value falls back to
		// R.color.c1.
		if (localPreference.getSkin() != null
				&& !localPreference.getSkin().equals("")) {
			linear_title_bg.setBackgroundColor(Color.parseColor(localPreference
					.getSkin()));
		} else {
			linear_title_bg.setBackgroundColor(getResources().getColor(
					R.color.c1));
		}

		initView(view);

		return view;
	}

	private void initView(View view) {
		adapter = new Adapter(getActivity());
		listView = (PullToRefreshListView) view.findViewById(R.id.view);
		// Only pulling up from the end is enabled, so this screen loads further pages but has no
		// pull-down reload.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				onPullFromEnd();
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is read through the list's own adapter. A null item is ignored by
				// onMessageClick.
				onMessageClick((MessageInfo) parent.getAdapter().getItem(
						position));
			}
		});
	}

	@Override
	protected void initListener() {
		listener = new OnPacketListener(getActivity());
	}

	@Override
	public void onActivated() {
		super.onActivated();

		// Clears the rows and resets the counter and the pull mode, because an earlier short page
		// may have disabled pulling.
		adapter.clear();
		currentPage = 0;
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		sendRequest();
	}

	private void sendRequest() {
		// The counter goes up before the request is sent, so page numbers start at 1. onFail
		// undoes the step if the request fails.
		currentPage++;

		MessageListPacket packet = new MessageListPacket();
		MessageListPacket.Request req = (MessageListPacket.Request) packet
				.makeRequest();

		req.setToken(app.getGlobal().getLoginToken());
		req.setPageSize(MAX_PAGE_SIZE);
		req.setPageNo(currentPage);

		tokenPacket = sendJSONPacket(packet);
	}

	private void onResponse(MessageListPacket packet) {
		Log.d(Tag, "==========onResponse");
		// Ends the pull spinner before handling the data, so it stops even when the page is empty.
		listView.onRefreshComplete();

		MessageListPacket.Response resp = (MessageListPacket.Response) packet
				.getResponse();
		if (resp.getMessageList().size() != 0) {
			for (MessageInfo info : resp.getMessageList()) {
				adapter.add(info);
			}

			adapter.update();
		}

		// A page with fewer than MAX_PAGE_SIZE rows is the last one. With 12 per page, a reply of
		// 5 rows disables pulling. A reply of exactly 12 keeps it on, and if the next pull returns
		// 0 rows, pulling is disabled then.
		if (resp.getMessageList().size() < MAX_PAGE_SIZE) {
			listView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	private void onPullFromEnd() {
		sendRequest();
	}

	private void onMessageClick(MessageInfo item) {
		if (item == null) {
			return;
		}
		Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
		intent.putExtra(MessageDetailActivity.INTENT_MESSAGE_ID, item.getId());
		getActivity().startActivity(intent);
	}

	private class OnPacketListener extends DefaultJSONPacketListener {
		public OnPacketListener(Context context) {
			super(context);
		}

		@Override
		protected void onResultSucc(int token, JSONPacket packet) {
			if (token == tokenPacket) {
				onResponse((MessageListPacket) packet);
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

	public class Adapter extends BaseListViewAdapter<MessageInfo> {
		public Adapter(Context context) {
			super(context);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MessageInfo info = getItem(position);

			// a recycled view is only reused when its message type matches
			if (convertView != null) {
				ViewHolder vh = (ViewHolder) convertView.getTag();
				if (!vh.type.equals(info.getMessageType())) {
					convertView = null;
				}
			}

			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.list_item_message_list, null);

				ViewHolder vh = new ViewHolder();
				vh.iv = (ImageView) convertView.findViewById(R.id.imageView20);
				vh.content = (TextView) convertView
						.findViewById(R.id.textView39);
				vh.date = (TextView) convertView.findViewById(R.id.textView40);

				// The icon is chosen once, when the view is inflated, from the message type. Types
				// 1 to 4 each get their own icon, and any other value gets the system icon. The
				// type is stored in the holder so the check above can tell whether a recycled
				// view's icon still fits.
				vh.type = info.getMessageType();
				if (vh.type.equals("1")) {
					vh.iv.setImageResource(R.drawable.icon_msg_list_course);
				} else if (vh.type.equals("2")) {
					vh.iv.setImageResource(R.drawable.icon_msg_list_comment);
				} else if (vh.type.equals("3")) {
					vh.iv.setImageResource(R.drawable.icon_msg_list_cast);
				} else if (vh.type.equals("4")) {
					vh.iv.setImageResource(R.drawable.icon_msg_list_recommand);
				} else {
					vh.iv.setImageResource(R.drawable.icon_msg_list_system);
				}

				convertView.setTag(vh);
			}

			// Content and time are bound on every call, for both new and reused views.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.content.setText(info.getContent());
			holder.date.setText(info.getTime());

			return convertView;
		}

		private class ViewHolder {
			public ImageView iv;
			public TextView content;
			public TextView date;
			public String type;
		}
	}
}
