/*
 * Shows the paged list of comments for the item held by the parent WeikeInfoActivity, with replies
 * nested two levels deep under each comment, and opens CommentSubmitActivity to post a comment or
 * a reply. onActivated reads the item from the activity, resets paging and calls sendRequest.
 * sendRequest moves currentPage forward and records the request token. OnPacketListener passes
 * only the matching response to onResponse, which fills the adapter and turns pulling off after a
 * short page. Every path here assumes the activity already holds the item info with a learn status
 * of at least two characters.
 */
package jie.android.zjsx.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jie.android.zjsx.Constants;
import jie.android.zjsx.R;
import jie.android.zjsx.activity.CommentSubmitActivity;
import jie.android.zjsx.activity.WeikeInfoActivity;
import jie.android.zjsx.base.BaseListViewAdapter;
import jie.android.zjsx.base.BasePageFragment;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.FrmInfo;
import jie.android.zjsx.data.WeikeDetailInfo;
import jie.android.zjsx.json.CommentListPacket;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.utils.VolleyUtils;

public class WeikeInfoCommentFragment extends BasePageFragment {

	private static String Tag = WeikeInfoCommentFragment.class.getSimpleName();
	/**
	 * Page size sent with every request, and also the cut-off for paging. A reply of 12 rows keeps
	 * pull-to-load on, while a reply of 7 rows turns it off.
	 */
	private static int MAX_PAGE_SIZE = 12;

	private PullToRefreshListView listView;
	private Adapter adapter;

	private WeikeInfoActivity parentActivity;
	private Button btnComment;
	private WeikeDetailInfo weikeInfo;

	/**
	 * Number of the last page requested, where 0 means none yet. It goes up before each request
	 * and back down when that request fails.
	 */
	private int currentPage = 0;
	/**
	 * Token of the newest list request; responses carrying any other token are ignored.
	 */
	private int tokenPacket = -1;
	/**
	 * Taken from the second character of the learn status. It enables the comment button and
	 * allows replies to list entries.
	 */
	private boolean canSubmit = false;

	public WeikeInfoCommentFragment() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws if this fragment is hosted by any other activity type.
		parentActivity = (WeikeInfoActivity)activity;
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_weike_info_comment, container, false);

		btnComment = (Button)view.findViewById(R.id.button4);
		btnComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCommentClick();
			}
		});

		adapter = new Adapter(getActivity());

		listView = (PullToRefreshListView)view.findViewById(R.id.view);
		// Only pulling up at the bottom loads more, which asks for the next page.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ListView> view) {
				onPullFromEnd();				
			}});

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FrmInfo frm = (FrmInfo)parent.getAdapter().getItem(position);
				// Tapping a top-level row opens a level-1 reply to that comment, if canSubmit
				// allows it.
				onCommentItemClick(1, frm.getFmId());				
			}
		});

		return view;
	}

	@Override
	public void onActivated() {
		super.onActivated();

		weikeInfo = parentActivity.getWeikeInfo();
		// For example, a status of "01" gives true and "10" gives false. A status shorter than two
		// characters makes charAt throw.
		canSubmit = (weikeInfo.getWeikeLearnStatus().charAt(1)=='1');
		this.btnComment.setEnabled(canSubmit);

		// Each activation clears the list and starts again from page 1 with pulling re-enabled.
		adapter.clear();
		currentPage = 0;
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		sendRequest();
	}

	@Override
	protected void initListener() {
		listener = new OnPacketListener(activity);
	}

	private void sendRequest() {
		// The increment comes first, so the first request after a reset asks for page 1.
		currentPage++;

		CommentListPacket packet = new CommentListPacket();
		CommentListPacket.Request req = (CommentListPacket.Request)packet.makeRequest();
		req.setToken(app.getGlobal().getLoginToken());
		// This is the same type code that startCommentActivity sends for a level-0 comment.
		req.setType("38");
		req.setSourceId(weikeInfo.getWeikeId());
		req.setCareCommentId("");
		req.setPageSize(MAX_PAGE_SIZE);
		req.setPageNo(currentPage);

		// The token is kept so that the listener can tell this response apart from others.
		tokenPacket = sendJSONPacket(packet);
	}

	private void onResponse(CommentListPacket packet) {

		Log.d(Tag, "==========onResponse");

		// The pull indicator is stopped before any rows are handled, so it stops even when the
		// page is empty.
		listView.onRefreshComplete();
		// Page 1 replaces the rows; each later page is added below the rows already shown.
		if (currentPage == 1) {
			adapter.clear();
		}

		CommentListPacket.Response resp = 
				(CommentListPacket.Response)packet.getResponse();

		if (resp.getFrmInfoList().size() != 0) {
			for (FrmInfo item : resp.getFrmInfoList()) {
				adapter.add(item);
			}

			adapter.update();
		}

		// An empty or short page means the list has ended. A full page of exactly 12 leaves
		// pulling on, and the following request then returns 0 rows and turns pulling off.
		if (resp.getFrmInfoList().size() < MAX_PAGE_SIZE) {
			listView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	private void onPullFromEnd() {
		sendRequest();
	}

	private void onCommentClick() {
		startCommentActivity(0, weikeInfo.getWeikeId());
	}

	/**
	 * Level-1 and level-2 replies are gated here. The top-level button is gated instead by being
	 * disabled.
	 */
	private void onCommentItemClick(int level, String parentId) {
		if (canSubmit) {
			startCommentActivity(level, parentId);
		}
	}

	private void startCommentActivity(int level, String parentId) {
		Log.d(Tag, "item click = " + level + " id = " + parentId);

		// The level picks the type: 0 gives "38", 1 gives "39" and 2 gives "40"; any other level
		// keeps "38".
		String type = "38";
		if (level == 1) type = "39";
		if (level == 2) type = "40";

		Intent intent = new Intent(getActivity(), CommentSubmitActivity.class);
		intent.putExtra(CommentSubmitActivity.INTENT_TYPE, type);
		intent.putExtra(CommentSubmitActivity.INTENT_PARENTID, parentId);
		intent.putExtra(CommentSubmitActivity.INTENT_QUERY_TYPE, "4");
		intent.putExtra(CommentSubmitActivity.INTENT_SOURCEID, weikeInfo.getWeikeId());

		// Because the request is started from the host activity, the result reaches that
		// activity's onActivityResult and not this fragment directly.
		getActivity().startActivityForResult(intent, Constants.ACTIVITY_REQUEST_COMMENT_SUBMIT);
	}

	@Override
	public void onReactivatedByActivityResult(int requestCode, int resultCode, Intent data) {
		// The listener is rebuilt and paging restarts at page 1 with pulling on again, so a newly
		// posted comment appears and the later pages can be loaded.
		initListener();
		// The adapter is not cleared here. The old rows stay visible until onResponse receives
		// page 1 and replaces them.
		currentPage = 0;
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		sendRequest();
	}

	/**
	 * Each row is one top-level comment. Its replies go into ll_comment_sub, and each reply's own
	 * replies go into that reply's ll_comment_sub.
	 */
	private class Adapter extends BaseListViewAdapter<FrmInfo> {

		private final Context context;
		private final ImageLoader loader;

		private class ViewHolder {
			public NetworkImageView header;
			public TextView author;
			public TextView content;
			public TextView date;
			public TextView comments;
			public LinearLayout sub;
		}
		private class SubViewHolder {
			public TextView author;
			public TextView parent;
			public TextView content;
			public LinearLayout sub;
		}

		public Adapter(Context context) {
			super(context);

			this.context = context;
			loader = VolleyUtils.instance(context).getImageLoader();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final FrmInfo info = getItem(position);
			ViewHolder vh;

			// Only the outer row is recycled through ViewHolder. The nested reply views are
			// inflated again on every call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_info_comment_2, null);

				vh = new ViewHolder();
				vh.header = (NetworkImageView)convertView.findViewById(R.id.view5);
				vh.author = (TextView)convertView.findViewById(R.id.textView74);
				vh.content = (TextView)convertView.findViewById(R.id.textView75);
				vh.date = (TextView)convertView.findViewById(R.id.textView76);
				vh.comments = (TextView)convertView.findViewById(R.id.textView77);
				vh.sub = (LinearLayout)convertView.findViewById(R.id.ll_comment_sub);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder)convertView.getTag();
			}

			vh.header.setImageUrl( info.getHeadPic(), loader);
			// A sex value of "1" selects the male placeholder, and any other value selects the
			// female one, for both the default and the error image.
			vh.header.setDefaultImageResId(info.getFmAuthorSex().equals("1")? R.drawable.icon_user_default_man: R.drawable.icon_user_default_woman);
			vh.header.setErrorImageResId(info.getFmAuthorSex().equals("1")? R.drawable.icon_user_default_man: R.drawable.icon_user_default_woman);

			vh.author.setText(info.getFmAuthor());
			vh.content.setText(info.getFmContent());
			vh.date.setText(info.getPublishTime());
			vh.comments.setText(info.getSubCommentNum());

			// A recycled row still holds the previous item's replies, so they must be removed or
			// they would pile up under this comment.
			vh.sub.removeAllViews();

			for (final FrmInfo sub2: info.getSubFrmInfo()) {

				View l2 = inflater.inflate(R.layout.list_item_comment_sub_comment_2, null);

				SubViewHolder svh2 = new SubViewHolder();
				svh2.author = (TextView)l2.findViewById(R.id.textView78);
				svh2.content = (TextView)l2.findViewById(R.id.textView79);
				svh2.sub = (LinearLayout)(l2.findViewById(R.id.ll_comment_sub));

				svh2.author.setText(sub2.getFmAuthor());
				svh2.content.setText(sub2.getFmContent());

				l2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.d(Tag, "l2 click - " + sub2.getFmId());
						// Tapping a second-level reply opens a level-2 reply (type "40") to it.
						// onCommentItemClick checks canSubmit again.
						if (canSubmit) {
							onCommentItemClick(2, sub2.getFmId()); 
						}
					}
				});

				svh2.sub.removeAllViews();

				for (final FrmInfo sub3: sub2.getSubFrmInfo()) {
					View l3 = inflater.inflate(R.layout.list_item_comment_sub_comment_sub, null);

					SubViewHolder svh3 = new SubViewHolder();
					svh3.author = (TextView)l3.findViewById(R.id.textView80);
					svh3.parent = (TextView)l3.findViewById(R.id.textView83);
					svh3.content = (TextView)l3.findViewById(R.id.textView82);

					svh3.author.setText(sub3.getFmAuthor());
					// The third-level line shows the second-level author as the person being
					// answered.
					svh3.parent.setText(sub2.getFmAuthor());
					svh3.content.setText(sub3.getFmContent());

					l3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Taps at this depth only log; they open no submit screen.
							Log.d(Tag, "l3 click - " + sub3.getFmId());
						}
					});

					svh2.sub.addView(l3);
				}
				vh.sub.addView(l2);
			}


			return convertView;
		}		
	}

	private class OnPacketListener extends DefaultJSONPacketListener {

		public OnPacketListener(Context context) {
			super(context);
		}

		@Override
		protected void onResultSucc(int token, JSONPacket packet) {
			// Responses to superseded requests fall through and are dropped.
			if (token == tokenPacket) onResponse((CommentListPacket)packet);
		}	

		@Override
		public void onFail(int token, int status, JSONPacket packet) {
			super.onFail(token, status, packet);
			// A page that failed to arrive is asked for again by the next pull.
			if (token == tokenPacket) {
				listView.onRefreshComplete();
				// For example, if page 3 fails, currentPage drops back to 2, and the next pull
				// increments it to 3 again.
				currentPage--;
			}
		}
	}
}
