/*
 * Shows one exchange article with its paged comments, lets the user give it a flower once, and
 * opens the comment editor. initIntent needs an article id. initContentView then binds the views
 * and sends the detail request. The detail response asks for comment page 1, fills the header,
 * star rating and HTML body, and turns on pull-from-end paging. Each pull then fetches the next
 * page. OnPacketListener routes every reply by comparing it with the token that sendJSONPacket
 * returned for the latest request of each kind. A successful comment submit resets paging and
 * reloads the article and its comments.
 */
package jie.android.zjsx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import jie.android.zjsx.Constants;
import jie.android.zjsx.R;
import jie.android.zjsx.base.BaseActivity;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.ExchangeArticleDetailInfo;
import jie.android.zjsx.data.FrmInfo;
import jie.android.zjsx.json.CommentListPacket;
import jie.android.zjsx.json.ExchangeFlowerInfoPacket;
import jie.android.zjsx.json.ExchangeGetArticleDetailPacket;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.utils.LocalPreference;
import jie.android.zjsx.utils.StarRateHelper;
import jie.android.zjsx.utils.ToastHelper;
import jie.android.zjsx.view.CommentLayout;

public class ExchangeArticleDetailActivity extends BaseActivity {

	private static final String Tag = ExchangeArticleDetailActivity.class.getSimpleName();
	/**
	 * Intent extra carrying the article id. initIntent returns false when it is absent.
	 */
	public static final String INTENT_ARTICLE_ID = "intent_article_id";

	/**
	 * Each token is -1 until its request is sent. Each new send overwrites it, so only the latest
	 * request of that kind is matched in onResultSucc.
	 */
	private int tokenInfoPacket = -1;
	private int tokenCommentPacket = -1;
	private int tokenGoodPacket = -1;
	private LocalPreference localPreference;

	private ViewHolder viewHolder;

	/**
	 * Number of the last comment page requested. sendCommentRequest increments it before sending,
	 * so from 0 the first request asks for page 1.
	 */
	private int currentPage = 0;
	/**
	 * Page size sent with every comment request. A reply with fewer items than this is taken as
	 * the last page.
	 */
	private static int MAX_PAGE_SIZE = 8;

	/**
	 * Set from the server's IsFlowered value, which counts only when it is "1", and set to true
	 * after a flower succeeds. While true, a tap shows a toast instead of sending a request.
	 */
	private boolean isFlowered = false;

	private String articleId;

	private class ViewHolder {
		public TextView title;
		public TextView author;
		public TextView date;
		public TextView category;
		public TextView credit;
		public TextView hits;
		public TextView score;
		public ImageView[] rating;
		public WebView web;
		public View flowerFrame;
		public TextView flower;
		public CommentLayout commentLayout;
		public PullToRefreshScrollView scrollView;
	}

	private class OnPacketListener extends DefaultJSONPacketListener {

		public OnPacketListener(Context context) {
			super(context);
		}

		@Override
		protected void onResultSucc(int token, JSONPacket packet) {
			if (token == tokenInfoPacket) {
				ExchangeArticleDetailActivity.this
						.onResponse((ExchangeGetArticleDetailPacket) packet);
			} else if (token == tokenCommentPacket) {
				onCommentResponse((CommentListPacket) packet);
			} else if (token == tokenGoodPacket) {
				onGoodResponse((ExchangeFlowerInfoPacket) packet);
			}
		}

		@Override
		public void onFail(int token, int error, JSONPacket packet) {
			super.onFail(token, error, packet);
			// A failed comment page ends the pull, and the next pull asks for it again.
			if (token == tokenCommentPacket) {
				viewHolder.scrollView.onRefreshComplete();
				currentPage--;
			}
		}
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.activity_exchange_article_detail);

		localPreference = new LocalPreference(this);
		initTitle();
		viewHolder = new ViewHolder();
		viewHolder.title = (TextView) findViewById(R.id.textView182);
		viewHolder.author = (TextView) findViewById(R.id.textView183);
		viewHolder.date = (TextView) findViewById(R.id.textView184);
		viewHolder.category = (TextView) findViewById(R.id.textView185);
		viewHolder.credit = (TextView) findViewById(R.id.textView186);
		viewHolder.hits = (TextView) findViewById(R.id.textView187);
		viewHolder.score = (TextView) findViewById(R.id.textView188);
		viewHolder.rating = new ImageView[] {
				(ImageView) findViewById(R.id.imageView93),
				(ImageView) findViewById(R.id.imageView94),
				(ImageView) findViewById(R.id.imageView95),
				(ImageView) findViewById(R.id.imageView96),
				(ImageView) findViewById(R.id.imageView97) };
		viewHolder.web = (WebView) findViewById(R.id.webView2);

		viewHolder.flowerFrame = findViewById(R.id.ll_exchange_article_good);
		viewHolder.flower = (TextView) findViewById(R.id.textView200);

		viewHolder.commentLayout = (CommentLayout) findViewById(R.id.view26);
		viewHolder.scrollView = (PullToRefreshScrollView) findViewById(R.id.view25);
		// Pulling stays disabled until the detail reply arrives, so comment paging cannot start
		// before page 1 has been requested.
		viewHolder.scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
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
					public void onClick(int level, FrmInfo orgComment,
							FrmInfo replyComment) {
						startCommentActivity(level, orgComment, replyComment);
					}
				});

		findViewById(R.id.button10).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startCommentActivity(0, null, null);
					}
				});
		
		viewHolder.flowerFrame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendGoodRequest();				
			}
		});

		sendRequest();
	}

	private void initTitle() {
		ImageView back = (ImageView) findViewById(R.id.iv_title_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.tv_title_title);
		title.setText(getString(R.string.activity_exchange_article_title));
		LinearLayout linear_title = (LinearLayout) findViewById(R.id.include_title);
		if (!(localPreference.getSkin() == null) && !(localPreference.getSkin().equals(""))) {
			linear_title.setBackgroundColor(Color.parseColor(localPreference.getSkin()));
		} else {
			linear_title.setBackgroundColor(getResources().getColor(R.color.c1));// 默认颜色
		}
	}

	@Override
	protected boolean initIntent() {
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

	/**
	 * Used both for the first load and for the reload after a submitted comment. The comment
	 * request follows from its reply.
	 */
	private void sendRequest() {
		ExchangeGetArticleDetailPacket packet = new ExchangeGetArticleDetailPacket();
		ExchangeGetArticleDetailPacket.Request request = (ExchangeGetArticleDetailPacket.Request) packet.makeRequest();
		request.setToken(app.getGlobal().getLoginToken());
		request.setArticleId(articleId);
		tokenInfoPacket = sendJSONPacket(packet);
	}

	private void onResponse(ExchangeGetArticleDetailPacket packet) {
		Log.d(Tag, "onResponse()");

		// currentPage is 0 on first load and after a reset, so this asks for page 1, which clears
		// the comment layout when it arrives.
		sendCommentRequest();

		ExchangeGetArticleDetailPacket.Response response = (ExchangeGetArticleDetailPacket.Response) packet.getResponse();
		ExchangeArticleDetailInfo info = response.getExchangArticleDetailInfo();
		Log.d(Tag, "content = " + info.getContent());
		viewHolder.title.setText(info.getTitle());
		viewHolder.author.setText(info.getAuthor());
		viewHolder.date.setText(info.getTime());
		viewHolder.category.setText(info.getCategoryName());
		viewHolder.credit.setText(String.format(
				getString(R.string.activity_exchange_article_score_format),
				info.getCredit()));
		// Both the hits field and the flower counter show getFlowerNum.
		viewHolder.hits.setText(info.getFlowerNum());
		viewHolder.score.setText(info.getGrade());
		// The grade string is parsed as a float and rendered across the five star images, for
		// example "3.5" becomes 3.5f.
		StarRateHelper.render(Float.valueOf(info.getGrade()), viewHolder.rating);
		
		isFlowered = info.getIsFlowered().equals("1");
		viewHolder.flower.setText(info.getFlowerNum());

		// The article body is wrapped in a minimal HTML page with justified 16px text and 25px
		// line height.
		String html = "<html> " + "\n<head> " + "\n<style type=\"text/css\"> "
				+ "\nbody {text-align:justify; font-size: 16px; line-height: 25px}" + "\n</style> "
				+ "\n</head> " + "\n<body>" + info.getContent() + "</body> "
				+ "\n</html>";
		viewHolder.web.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");

		// The detail is now shown, so pulling from the end may load further comment pages.
		viewHolder.scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	private void sendCommentRequest() {
		currentPage++;
		CommentListPacket packet = new CommentListPacket();
		CommentListPacket.Request request = (CommentListPacket.Request) packet.makeRequest();
		request.setToken(app.getGlobal().getLoginToken());
		// "15" is the same type that startCommentActivity uses for a top-level comment on the
		// article.
		request.setType("15");
		request.setSourceId(articleId);
		request.setCareCommentId("");
		request.setPageSize(MAX_PAGE_SIZE);
		request.setPageNo(currentPage);
		tokenCommentPacket = sendJSONPacket(packet);
	}

	private void onCommentResponse(CommentListPacket packet) {
		Log.d(Tag, "==========onResponse");

		viewHolder.scrollView.onRefreshComplete();
		// Page 1 (the first load, or the reload after a submit) replaces the comments shown. Later
		// pages are added after them.
		if (currentPage == 1) {
			viewHolder.commentLayout.clear();
		}

		CommentListPacket.Response response = (CommentListPacket.Response) packet.getResponse();
		if (response.getFrmInfoList().size() != 0) {
			for (FrmInfo info : response.getFrmInfoList()) {
				viewHolder.commentLayout.addItem(info);
			}
		}
		// For example, a page of 5 turns pulling off. A full page of 8 leaves it on, so the next
		// pull may return an empty page, which then turns it off.
		if (response.getFrmInfoList().size() < MAX_PAGE_SIZE) {
			viewHolder.scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	private void sendGoodRequest() {
		if (!isFlowered) {
			ExchangeFlowerInfoPacket packet = new ExchangeFlowerInfoPacket();
			ExchangeFlowerInfoPacket.Request request = (ExchangeFlowerInfoPacket.Request) packet.makeRequest();
			request.setToken(app.getGlobal().getLoginToken());
			request.setArticleId(articleId);
			tokenGoodPacket = sendJSONPacket(packet);
		} else {
			ToastHelper.show(this, R.string.activity_exchange_article_has_flowered);
		}
	}

	private void onGoodResponse(ExchangeFlowerInfoPacket packet) {
		Log.d(Tag, "==========onResponse");

		// The count shown is updated locally instead of being fetched again. The text set from
		// getFlowerNum is parsed and increased by one, so "12" becomes "13".
		int flowerCount = Integer.valueOf(viewHolder.flower.getText().toString());
		viewHolder.flower.setText(String.valueOf(flowerCount + 1));
		isFlowered = true;
		ToastHelper.show(this, R.string.activity_exchange_article_flowered_succ);
	}

	private void onPullFromEnd() {
		Log.d(Tag, "=======onPullFromEnd()");
		sendCommentRequest();
	}
	
	/**
	 * Opens the comment editor for a result. The query type is always "3" and the source is always
	 * this article. Level 1 and level 2 read replyComment, so they need it non-null. Level 0, used
	 * by the comment button with nulls, and any other level keep type "15" with the article as
	 * parent.
	 */
	private void startCommentActivity(int level, FrmInfo orgComment,
			FrmInfo replyComment) {
		Log.d(Tag, "item click = " + level);

		// comment type and parent depend on the reply level
		String parentId = articleId;
		String type = "15";
		if (level == 1) {
			type = "16";
			parentId = replyComment.getFmId();
		} else if (level == 2) {
			type = "50";
			parentId = replyComment.getFmId();
		}

		Intent intent = new Intent(this, CommentSubmitActivity.class);

		intent.putExtra(CommentSubmitActivity.INTENT_TYPE, type);
		intent.putExtra(CommentSubmitActivity.INTENT_PARENTID, parentId);
		intent.putExtra(CommentSubmitActivity.INTENT_QUERY_TYPE, "3");
		intent.putExtra(CommentSubmitActivity.INTENT_SOURCEID, articleId);

		startActivityForResult(intent, Constants.ACTIVITY_REQUEST_COMMENT_SUBMIT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful submit reloads the page. Resetting currentPage to 0 makes the chained
		// comment request ask for page 1 again, replacing the old list with one that includes the
		// new comment.
		if (requestCode == Constants.ACTIVITY_REQUEST_COMMENT_SUBMIT && resultCode == RESULT_OK) {
			currentPage = 0;
			sendRequest();
		}
	}
}
