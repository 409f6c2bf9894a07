/*
 * Shows one referenced article and its paged comments. initContentView binds the views, wires the
 * pull, comment-item and comment-button handlers, then requests the article detail. When that
 * reply arrives, onResponse fills the header and WebView and asks for the first comment page, so
 * comments always follow the article. Each reply is routed by the token that sendJSONPacket
 * returned, kept in tokenInfoPacket or tokenCommentPacket, and pulling from the end fetches
 * further pages of MAX_PAGE_SIZE comments until a short page turns pulling off.
 */
package jie.android.zjsx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import jie.android.zjsx.Constants;
import jie.android.zjsx.R;
import jie.android.zjsx.base.BaseActivity;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.FrmInfo;
import jie.android.zjsx.data.MArticleInfo;
import jie.android.zjsx.json.CommentListPacket;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.ReferArticleDetailInfoPacket;
import jie.android.zjsx.utils.LocalPreference;
import jie.android.zjsx.view.CommentLayout;

public class ReferArticleActivity extends BaseActivity {

	private static final String Tag = ReferArticleActivity.class.getSimpleName();

	public static final String INTENT_ARTICLE_ID = "intent_article_id";

	private ViewHolder viewHolder;
	private String articleId;
	/**
	 * Both tokens start at -1 before any request is sent; OnPacketListener compares each incoming
	 * token against them to pick the handler.
	 */
	private int tokenInfoPacket = -1;
	private int tokenCommentPacket = -1;
	private static int MAX_PAGE_SIZE = 8;
	/**
	 * Number of the last comment page requested; it is 0 before any request because
	 * sendCommentRequest increments it before sending, so the first page asked for is 1.
	 */
	private int currentPage = 0;

	private LocalPreference localPreference;

	@Override
	protected void initContentView() {

		setContentView(R.layout.activity_refer_article_2);

		localPreference = new LocalPreference(this);

		initTitle();

		viewHolder = new ViewHolder();
		viewHolder.title = (TextView) findViewById(R.id.textView192);
		viewHolder.source = (TextView) findViewById(R.id.textView190);
		viewHolder.date = (TextView) findViewById(R.id.textView191);
		viewHolder.web = (WebView) findViewById(R.id.webView2);
		viewHolder.web.getSettings().setJavaScriptEnabled(true);

		viewHolder.commentLayout = (CommentLayout) findViewById(R.id.view26);
		viewHolder.scrollView = (PullToRefreshScrollView) findViewById(R.id.view25);
		// Pulling stays off until the article detail arrives, so no comment page can be requested
		// ahead of the first one that onResponse sends.
		viewHolder.scrollView.setMode(Mode.DISABLED);
		viewHolder.scrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						onPullFromEnd();
					}
				});

		viewHolder.commentLayout
				.setOnItemClickListener(new CommentLayout.OnItemClickListener() {
					@Override
					public void onClick(int level, FrmInfo parent, FrmInfo info) {
						startCommentActivity(level, parent, info);
					}
				});

		findViewById(R.id.button10).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						startCommentActivity(0, null, null);
					}

				});

		// Only the detail request goes out here; the first comment page is requested from
		// onResponse.
		sendRequest();
	}

	private void initTitle() {
		findViewById(R.id.iv_title_back)
				.setVisibility(View.VISIBLE);
		findViewById(R.id.iv_title_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		LinearLayout linear_title = (LinearLayout) findViewById(R.id.include14);
		// A non-empty skin string from LocalPreference is parsed as the title bar color; null or
		// empty falls back to the c1 color resource.
		if (localPreference.getSkin() != null&&!localPreference.getSkin().equals(""))
		linear_title.setBackgroundColor(Color.parseColor(localPreference.getSkin()));
		else
			linear_title.setBackgroundColor(getResources().getColor(R.color.c1));
		
		TextView title = (TextView) findViewById(R.id.tv_title_title);
		title.setText(getString(R.string.frame_fragment_refer_article));
	}

	@Override
	protected boolean initIntent() {
		// Returns true only when the launching intent carries an article id extra.
		boolean result = false;
		Intent intent = getIntent();
		if (intent != null) {
			articleId = intent.getStringExtra(INTENT_ARTICLE_ID);
			if (articleId != null) {
				result = true;
			}
		}

		return result;
	}

	@Override
	protected void initPacketListener() {
		setJSONPacketListener(new OnPacketListener(this));

	}

	private void sendRequest() {
		ReferArticleDetailInfoPacket packet = new ReferArticleDetailInfoPacket();
		ReferArticleDetailInfoPacket.Request req = (ReferArticleDetailInfoPacket.Request) packet
				.makeRequest();

		req.setToken(app.getGlobal().getLoginToken());
		req.setArticleId(articleId);

		tokenInfoPacket = sendJSONPacket(packet);
	}

	private void onResponse(ReferArticleDetailInfoPacket packet) {

		Log.d(Tag, "onResponse()");

		// Sent before the views are filled, so the comment request goes out as soon as the detail
		// reply is handled.
		sendCommentRequest();

		ReferArticleDetailInfoPacket.Response resp = (ReferArticleDetailInfoPacket.Response) packet
				.getResponse();

		MArticleInfo info = resp.getMArticleInfo();
		viewHolder.title.setText(info.getTitle());
		viewHolder.source.setText(info.getFrom());
		viewHolder.date.setText(info.getPublishTime());
		// wrap the article body in a page that scales images to the view width
		String html = "<html><head><script type=\"text/javascript\"> var ResizeImages = function() {"
				+ "for(i=0;i < document.images.length;i++){"
				+ "var myimg = document.images[i];"
				+ "myimg.style.width = '100%';" + "myimg.style.height = '';"
				+ "}};" + " window.onload=function() { ResizeImages(); }"
				+ "</script>" + "<style type=\"text/css\">"
				+ "body {text-align:justify; font-size: 16px; line-height: 25px}"
				+ "</style></head>" + "<body>" + info.getContent()
				+ "</body></html>";
		Log.d(Tag, html);
		viewHolder.web.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
		// Pulling is turned on only now, once the article is shown and the first comment page has
		// been requested.
		viewHolder.scrollView.setMode(Mode.PULL_FROM_END);
	}

	private void sendCommentRequest() {
		// Increment first: with currentPage at 0 the request asks for page 1, the next one for
		// page 2, and so on.
		++currentPage;

		CommentListPacket packet = new CommentListPacket();
		CommentListPacket.Request req = (CommentListPacket.Request) packet
				.makeRequest();
		req.setToken(app.getGlobal().getLoginToken());
		req.setType("35");
		req.setSourceId(articleId);
		req.setCareCommentId("");
		req.setPageSize(MAX_PAGE_SIZE);
		req.setPageNo(currentPage);

		tokenCommentPacket = sendJSONPacket(packet);
	}

	private void onCommentResponse(CommentListPacket packet) {

		Log.d(Tag, "==========onResponse");
		// Ends the pull indicator before the page is handled, whether or not the page holds any
		// items.
		viewHolder.scrollView.onRefreshComplete();

		CommentListPacket.Response resp = (CommentListPacket.Response) packet
				.getResponse();

		if (resp.getFrmInfoList().size() != 0) {
			for (FrmInfo info : resp.getFrmInfoList()) {
				viewHolder.commentLayout.addItem(info);
			}
		}

		// A page shorter than MAX_PAGE_SIZE is taken as the last one: with 8 per page, a reply of
		// 5 comments turns pulling off, while a full 8 keeps it on so the next pull asks for page
		// 2.
		if (resp.getFrmInfoList().size() < MAX_PAGE_SIZE) {
			viewHolder.scrollView.setMode(Mode.DISABLED);
		}

	}

	private void onPullFromEnd() {
		Log.d(Tag, "=======onPullFromEnd()");
		sendCommentRequest();
	}

	private void listPullFromEnd() {
		sendCommentRequest();
		
	}

	/**
	 * Level 0, used by the comment button with null parent and info, targets the article with type
	 * "35"; levels 1 and 2 target the clicked comment's fmId with types "36" and "47", so info
	 * must be non-null for them; any other level keeps the level 0 values.
	 */
	private void startCommentActivity(int level, FrmInfo parent, FrmInfo info) {
		Log.d(Tag, "item click = " + level);
		String type = "35";
		String parentId = articleId;
		if (level == 1) {
			type = "36";
			parentId = info.getFmId();

		} else if (level == 2) {
			type = "47";
			parentId = info.getFmId();
		}

		Intent intent = new Intent(this, CommentSubmitActivity.class);
		intent.putExtra(CommentSubmitActivity.INTENT_TYPE, type);
		intent.putExtra(CommentSubmitActivity.INTENT_PARENTID, parentId);
		intent.putExtra(CommentSubmitActivity.INTENT_QUERY_TYPE,
				"3");
		intent.putExtra(CommentSubmitActivity.INTENT_SOURCEID, articleId);

		// The request code is what lets onActivityResult reload the comments when the submit
		// screen closes.
		startActivityForResult(intent, Constants.ACTIVITY_REQUEST_COMMENT_SUBMIT);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Reloads whatever resultCode the submit screen returned, including a cancel.
		case Constants.ACTIVITY_REQUEST_COMMENT_SUBMIT: {
			reloadComment();
			
		}
			break;
		}
	}

	private void reloadComment() {
		// Resetting to 0 makes the next comment request ask for page 1 again, and clearing the
		// layout keeps old items from being shown twice; sendRequest re-fetches the detail, whose
		// reply then requests page 1.
		currentPage = 0;
		viewHolder.commentLayout.clear();
		sendRequest();
	}

	private class ViewHolder {
		public TextView title;
		public TextView source;
		public TextView date;
		public WebView web;
		public CommentLayout commentLayout;
		public PullToRefreshScrollView scrollView;
	}

	private class OnPacketListener extends DefaultJSONPacketListener {

		public OnPacketListener(Context context) {
			super(context);
		}

		@Override
		protected void onResultSucc(int token, JSONPacket packet) {

			// Tokens matching neither stored request are ignored.
			if (token == tokenInfoPacket) {
				onResponse((ReferArticleDetailInfoPacket) packet);

			} else if (token == tokenCommentPacket) {
				onCommentResponse((CommentListPacket) packet);
			}

		}

		@Override
		public void onFail(int token, int status, JSONPacket packet) {
			super.onFail(token, status, packet);
			// A comment page that failed to arrive is asked for again by the next pull.
			if (token == tokenCommentPacket) {
				viewHolder.scrollView.onRefreshComplete();
				// Undoes the increment from sendCommentRequest: if page 3 fails, currentPage drops
				// back to 2, so the next request is for page 3 again.
				currentPage--;
			}
		}
	}

}
