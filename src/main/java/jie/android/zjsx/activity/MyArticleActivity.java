/*
 * Shows the articles returned for the login token as a list that grows one page at a time. Each
 * pull at the bottom of the list sends a paged request, and the listener passes only the matching
 * reply to onResponse, which appends its rows. The request side and the listener side share
 * currentPage and tokenPacket. The page number rises before each send and drops back after a
 * failed one, and replies that carry an older token are ignored. Paging stops once a page comes
 * back short, and tapping a row opens that article's detail screen.
 */
package jie.android.zjsx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jie.android.zjsx.R;
import jie.android.zjsx.base.BaseActivity;
import jie.android.zjsx.base.BaseListViewAdapter;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.MMyArticle;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.MyArticlePacket;
import jie.android.zjsx.utils.LocalPreference;

public class MyArticleActivity extends BaseActivity {

    private static String Tag = MyArticleActivity.class.getSimpleName();
    /**
     * Rows asked for per request; a reply with fewer rows than this is treated as the last page.
     */
    private static int MAX_PAGE_SIZE = 12;

    private ViewHolder viewHolder;
    /**
     * Token of the most recent request, -1 before any request is sent; the listener compares every
     * reply against it.
     */
    private int tokenPacket = -1;
    /**
     * Number of the last page requested; sendRequest raises it before sending, so the first
     * request asks for page 1.
     */
    private int currentPage = 0;
    private LocalPreference localPreference;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_my_article);
        localPreference = new LocalPreference(this);

        // initView must run before sendRequest because the reply handler writes into viewHolder.
        initView();
        initTitle();
        sendRequest();
    }

    private void initView() {
        viewHolder = new ViewHolder();

        viewHolder.hint = (TextView) findViewById(R.id.textView254);
        viewHolder.hint.setVisibility(View.GONE);

        viewHolder.list = (PullToRefreshListView) findViewById(R.id.view18);
        viewHolder.adapter = new Adapter(this);
        viewHolder.list.setAdapter(viewHolder.adapter);
        // Only pulling past the end is allowed, and that loads the next page rather than reloading
        // what is shown.
        viewHolder.list.setMode(Mode.PULL_FROM_END);
        viewHolder.list.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                onPullFromEnd();
            }
        });
        viewHolder.list.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                MMyArticle info = (MMyArticle) parent.getAdapter().getItem(
                        position);
                onArticleItemClick(info.getId());
            }
        });
    }

    @Override
    protected void initPacketListener() {
        setJSONPacketListener(new OnPacketListener(this));
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.tv_title_title);
        title.setText(getString(R.string.activity_my_article_title));
        LinearLayout linear_title= (LinearLayout) findViewById(R.id.include11);	
        
        // A missing or empty skin falls back to colour c1; any other stored value goes through
        // Color.parseColor, which throws if it cannot read the string.
        if (localPreference.getSkin() == null||localPreference.getSkin().equals(""))
        {
        	linear_title.setBackgroundColor(getResources().getColor(R.color.c1));

		}
        else {
        	linear_title.setBackgroundColor(Color.parseColor(localPreference.getSkin()));
		}
        ImageView back = (ImageView) findViewById(R.id.iv_title_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	// Back starts the main frame screen and then finishes this one, instead of only
            	// finishing.
            	Intent intent=new Intent(MyArticleActivity.this, MainFrameActivity.class);
     		   startActivity(intent);
     		   finish();
            }
        });
    }

    private void sendRequest() {
        currentPage++;
        MyArticlePacket packet = new MyArticlePacket();
        MyArticlePacket.Request req = (MyArticlePacket.Request) packet
                .makeRequest();
        req.setToken(app.getGlobal().getLoginToken());
        req.setPageSize(MAX_PAGE_SIZE);
        req.setPageNo(currentPage);
        // The token is kept so the listener can tell this reply apart from replies to earlier
        // requests.
        tokenPacket = sendJSONPacket(packet);
    }

    private void onResponse(MyArticlePacket packet) {
        Log.d(Tag, "==========onResponse");

        // The pull animation is ended first, whether or not the page has any rows.
        viewHolder.list.onRefreshComplete();

        MyArticlePacket.Response resp = (MyArticlePacket.Response) packet
                .getResponse();

        for (MMyArticle info : resp.getMMyArticleList()) {
            viewHolder.adapter.add(info);
        }
        // update is called once, after the whole batch is added, not once per row.
        viewHolder.adapter.update();
        // Example: with 12 per page, a reply of 7 rows switches pulling off. A reply of exactly 12
        // leaves it on, so after a final full page one more request is made, which returns fewer
        // rows.
        if (resp.getMMyArticleList().size() < MAX_PAGE_SIZE) {
            viewHolder.list.setMode(Mode.DISABLED);
        }

        // The count covers every page loaded so far, so the empty hint appears only when nothing
        // has ever arrived.
        if (viewHolder.adapter.getCount() == 0) {
            viewHolder.hint.setText(R.string.activity_my_article_hint_empty);
            viewHolder.hint.setVisibility(View.VISIBLE);
        }
    }

    private void onPullFromEnd() {
        sendRequest();
    }

    private void onArticleItemClick(String id) {
        Log.d(Tag, "info=" + id);

        Intent intent = new Intent(this, ExchangeArticleDetailActivity.class);
        intent.putExtra(ExchangeArticleDetailActivity.INTENT_ARTICLE_ID, id);
        startActivity(intent);
    }

    private class ViewHolder {
        public TextView hint;
        public PullToRefreshListView list;
        public Adapter adapter;
    }

    private class OnPacketListener extends DefaultJSONPacketListener {

        public OnPacketListener(Context context) {
            super(context);
        }

        @Override
        protected void onResultSucc(int token, JSONPacket packet) {
            // Replies to anything other than the latest request are dropped.
            if (token == tokenPacket) {
                onResponse((MyArticlePacket) packet);
            }
        }

        @Override
        public void onFail(int token, int error, JSONPacket packet) {
            super.onFail(token, error, packet);
            // A failed page stops the pull indicator, and the next pull asks for it again.
            if (token == tokenPacket) {
                viewHolder.list.onRefreshComplete();
                currentPage--;
            }
        }
    }

    private class Adapter extends BaseListViewAdapter<MMyArticle> {

        public Adapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Child views are looked up only when a row is first inflated; recycled rows get them
            // back from the tag.
            ViewHolder vh = null;
            if (view == null) {
                view = inflater.inflate(R.layout.list_item_my_article, null);
                vh = new ViewHolder();
                vh.title = (TextView) view.findViewById(R.id.textView147);
                vh.date = (TextView) view.findViewById(R.id.textView148);
                vh.content = (TextView) view.findViewById(R.id.textView149);
                view.setTag(vh);
            }
            vh = (ViewHolder) view.getTag();

            MMyArticle info = getItem(position);
            vh.title.setText(getTitle(info.getType(), info.getTitle()));
            vh.date.setText(info.getTime());
            vh.content.setText(info.getContent());

            return view;
        }

        /**
         * The resource is a format that takes the type label and the title, and its result is
         * parsed as HTML so that markup in it is rendered.
         */
        private Spanned getTitle(String type, String title) {
            return Html.fromHtml(String.format(
                    context.getString(R.string.activity_my_article_format_title),
                    getType(type), title));
        }

        /**
         * Codes "1" to "6" map to label strings; any other code shows as the literal text
         * "unknown".
         */
        private final String getType(String type) {
            return type.equals("1") ? context
                    .getString(R.string.activity_my_article_type_method) : type
                    .equals("2") ? context
                    .getString(R.string.activity_my_article_type_report) : type
                    .equals("3") ? context
                    .getString(R.string.activity_my_article_type_news) : type
                    .equals("4") ? context
                    .getString(R.string.activity_my_article_type_work) : type
                    .equals("5") ? context
                    .getString(R.string.activity_my_article_type_mind) : type
                    .equals("6") ? context
                    .getString(R.string.activity_my_article_type_forward)
                    : "unknown";
        }

        private class ViewHolder {
            public TextView title;
            public TextView date;
            public TextView content;
        }
    }
}
