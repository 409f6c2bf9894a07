/*
 * Shows the article list for one category. onCreate reads the category id from the launching
 * intent and closes the screen when there is no intent or the id is missing or empty; otherwise it
 * sets up two pull-to-refresh lists with pulling turned off, registers a listener and requests the
 * category's articles with the login token. The reply is matched by the token that sendJSONPacket
 * returned and passed to onPacketResult, which logs it.
 */
package jie.android.zjsx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jie.android.zjsx.R;
import jie.android.zjsx.base.BaseActivity;
import jie.android.zjsx.base.BaseListViewAdapter;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.ArticleResInfo;
import jie.android.zjsx.data.TopicResInfo;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.ReferGetArticleListPacket;
import jie.android.zjsx.utils.LocalPreference;

public class ReferArticleListActivity extends BaseActivity {
	public static final String INTENT_CATEGORY_ID = "category_id";
	private static final String Tag = ReferArticleListActivity.class
			.getSimpleName();

	private PullToRefreshListView listArticle;
	private ArticleAdapter adapterArticle;
	private PullToRefreshListView listTopic;
	private TopicAdapter adapterTopic;
	private String categoryId;
	/**
	 * Stays -1 until sendRequest stores the token of the list request; OnPacketListener compares
	 * each incoming token against it.
	 */
	private int tokenPacket = -1;

	private LocalPreference localPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refer_article_list);

		// Must be created before initTitle, which reads the skin color from it.
		localPreference = new LocalPreference(this);

		initTitle();
		Intent intent = getIntent();
		// These checks run after the layout and title are set up, so finish() is called on a
		// screen whose title is already filled in.
		if (intent == null) {
			finish();
			return;
		}

		categoryId = intent.getStringExtra(INTENT_CATEGORY_ID);
		if (categoryId == null || categoryId.isEmpty()) {

			finish();
			return;
		}

		initView();

		setJSONPacketListener(new OnPacketListener(this));

		sendRequest();
	}

	private void initView() {
		adapterArticle = new ArticleAdapter(this);
		listArticle = (PullToRefreshListView) findViewById(R.id.view);
		// Pulling is off on both lists and neither gets a refresh listener, so neither can trigger
		// a reload.
		listArticle.setMode(Mode.DISABLED);
		listArticle.setAdapter(adapterArticle);

		adapterTopic = new TopicAdapter(this);
		listTopic = (PullToRefreshListView) findViewById(R.id.view1);
		listTopic.setMode(Mode.DISABLED);
		listTopic.setAdapter(adapterTopic);
	}

	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.tv_title_title);
		title.setText(getString(R.string.frame_fragment_refer_list));
		
		
		LinearLayout linear_title = (LinearLayout) findViewById(R.id.include5);
		// A non-empty skin string is parsed as the title bar color; null or empty falls back to
		// the c1 color resource.
		if (localPreference.getSkin() != null&&!localPreference.getSkin().equals(""))
		linear_title.setBackgroundColor(Color.parseColor(localPreference.getSkin()));
		else
			linear_title.setBackgroundColor(getResources().getColor(R.color.c1));

		findViewById(R.id.iv_title_back)
				.setVisibility(View.VISIBLE);
		findViewById(R.id.iv_title_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

	}

	/**
	 * Replaces the title text that initTitle set from the string resource.
	 */
	private void setTitle(String str) {
		TextView title = (TextView) findViewById(R.id.tv_title_title);
		title.setText(str);
	}

	private void sendRequest() {
		ReferGetArticleListPacket packet = new ReferGetArticleListPacket();
		ReferGetArticleListPacket.Request req = (ReferGetArticleListPacket.Request) packet
				.makeRequest();
		req.setToken(app.getGlobal().getLoginToken());
		req.setCategoryId(categoryId);

		// The returned token is kept so the listener can tell this reply from others.
		tokenPacket = sendJSONPacket(packet);
	}

	private void onPacketResult(int token, ReferGetArticleListPacket packet) {
		Log.d(Tag, "get Respoonse.");

	}

	private class ArticleAdapter extends BaseListViewAdapter<ArticleResInfo> {

		public ArticleAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}

	}

	private class TopicAdapter extends BaseListViewAdapter<TopicResInfo> {

		public TopicAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			return null;
		}
	}

	private class OnPacketListener extends DefaultJSONPacketListener {

		public OnPacketListener(Context context) {
			super(context);
		}

		@Override
		protected void onResultSucc(int token, JSONPacket packet) {
			// Replies whose token differs from tokenPacket are ignored.
			if (token == tokenPacket) {
				onPacketResult(token, (ReferGetArticleListPacket) packet);
			}

		}
	}
}
