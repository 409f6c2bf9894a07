/*
 * Runs a search over either articles (type 1) or comments (type 2) within one class id, both taken
 * from the launching intent. Submitting a query in the input, or picking one from the history
 * list, calls load(), which resets paging, clears the adapter and sends the first page request.
 * Pulling at the end of the result list sends the next page. OnPacketListener passes replies on by
 * comparing their token with the token saved when each request was sent, and the matching response
 * method appends them to the adapter. An empty or short page turns pulling off. The type read in
 * initIntent picks the adapter, request and response path for the whole screen, so it must be set
 * before initContentView reads it.
 */
package jie.android.zjsx.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import jie.android.zjsx.R;
import jie.android.zjsx.activity.fragment.ExchangeFragment;
import jie.android.zjsx.base.BaseActivity;
import jie.android.zjsx.base.BaseListViewAdapter;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.ExchangeArticleInfo;
import jie.android.zjsx.data.StudyComments;
import jie.android.zjsx.json.ExchangeGetArticleInfoPacket;
import jie.android.zjsx.json.ExchangeGetStudyCommentsPacket;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.utils.VolleyUtils;
import jie.android.zjsx.view.SearchListView;

public class ExchangeSearchListActivity extends BaseActivity {
    private static final String Tag = ExchangeSearchListActivity.class.getSimpleName();

    public static final String INTENT_TYPE = "type";
    public static final String INTENT_CLASS_ID = "class_id";

    /**
     * Page size sent with every request. A reply shorter than this is taken as the last page: for
     * example, 12 asked for and 7 returned turns pulling off.
     */
    private static int MAX_PAGE_SIZE = 12;

    private ViewHolder viewHolder;
    /**
     * Number of the last page requested. It is 0 after load(), and each send method increments it
     * before building the request, so the first request of a search asks for page 1. onFail steps
     * it back by one.
     */
    private int currentPage = 0;
    // 1 = article search, 2 = comment search
    private int type;
    /**
     * Tokens returned by sendJSONPacket for the latest request of each kind, -1 until one is sent.
     * Each new send overwrites the token, so a reply to an earlier request of the same kind no
     * longer matches and is ignored.
     */
    private int tokenArticlePacket = -1;
    private int tokenCommentPacket = -1;
    /**
     * Class id from the intent. Article requests send it as the category and comment requests send
     * it as the type.
     */
    private String classId = "";
    /**
     * Query of the current search. Later page requests reuse it, so every page of one search asks
     * for the same text.
     */
    private String searchContent = "";

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_exchange_search_list);

        viewHolder = new ViewHolder();
        viewHolder.cancel = (TextView) findViewById(R.id.tv_include_search_cancel);
        viewHolder.input = (EditText) findViewById(R.id.ed_include_search_input);
        // Any type other than 1 takes the comment branch here and in every later type check.
        if (type == 1) {
            viewHolder.input.setHint(
                    getString(R.string.activity_exchange_search_hint_article)
            );
        } else {
            viewHolder.input.setHint(
                    getString(R.string.activity_exchange_search_hint_comment));
        }
        viewHolder.search = (SearchListView) findViewById(R.id.view_search_list);
        if (type == 1) {
            viewHolder.search.setType("exchange_article");
        } else {
            viewHolder.search.setType("exchange_comment");
        }
        // The response handlers and the item click listener cast this adapter to the class chosen
        // here, so the two must stay tied to the same type.
        if (type == 1) {
            viewHolder.adapter = new ArticleAdapter(this);
        } else {
            viewHolder.adapter = new CommentAdapter(this);
        }
        viewHolder.result = (PullToRefreshListView) findViewById(R.id.view_result_list);
        viewHolder.result.setAdapter(viewHolder.adapter);
        viewHolder.notFound = (TextView) findViewById(R.id.textView197);

        // Only a pull from the end triggers a refresh, and that refresh loads the next page.
        // Responses may set the mode to DISABLED, and load() sets it back for each new search.
        viewHolder.result.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        viewHolder.result.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (type == 1) {
                    onArticlePullFromEnd();
                } else {
                    onCommentPullFromEnd();
                }
            }
        });
        viewHolder.result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(Tag, "onItemClick()");
                if (type == 1) {
                    // The cast holds because the adapter and this branch are both chosen by type.
                    ExchangeArticleInfo item = (ExchangeArticleInfo) parent.getAdapter().getItem(position);
                    onArticleItemClick(item);
                } else {
                    StudyComments item = (StudyComments) parent.getAdapter().getItem(position);
                    onCommentItemClick(item);
                }
            }
        });

        viewHolder.search.setItemEventListener(new SearchListView.ItemEventListener() {
            @Override
            public void onRemoveClick(int position) {
            }

            // Picking a history entry puts its text in the input and runs it as the new search.
            // Unlike the editor action, it does not add the entry to the history again.
            @Override
            public void onItemClick(String content) {
                searchContent = content;
                viewHolder.input.setText(searchContent);
                load();
            }
        });

        viewHolder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputKeyboard();
                finish();
            }
        });
        viewHolder.input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The listener does not check actionId, so any editor action records the text in
                // the history and runs the search, even when the text is empty. Returning true
                // consumes the action.
                searchContent = v.getText().toString();
                viewHolder.search.add(searchContent);
                load();

                return true;
            }
        });
        viewHolder.input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the input switches back to the history list and hides the results and
                // the not-found text. load() switches the other way and moves focus to the result
                // list.
                if (hasFocus) {
                    viewHolder.search.setVisibility(View.VISIBLE);
                    viewHolder.result.setVisibility(View.INVISIBLE);
                    viewHolder.notFound.setVisibility(View.INVISIBLE);
                }
            }
        });

        viewHolder.input.requestFocus();
    }

    @Override
    protected boolean initIntent() {
        // Returns true only when the intent carries type 1 or 2 together with a non-null class id.
        // A missing intent, any other type or a missing class id gives false.
        boolean ret = false;

        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra(INTENT_TYPE, -1);
            if ((type != -1) && (type == 1 || type == 2)) {
                classId = intent.getStringExtra(INTENT_CLASS_ID);
                if (classId != null) {
                    ret = true;
                }
            }
        }

        return ret;
    }


    @Override
    protected void initPacketListener() {
        setJSONPacketListener(new OnPacketListener(this));
    }

    /**
     * Hides the soft keyboard through the window token of the focused view. It does nothing when
     * no view has focus.
     */
    private void hideInputKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Starts a new search. Paging is reset so the first request is for page 1, pulling is turned
     * back on, and old rows are cleared before the request so the reply is appended to an empty
     * list. The history is then hidden and the results are shown.
     */
    private void load() {
        currentPage = 0;
        viewHolder.result.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        viewHolder.adapter.clear();
        if (type == 1) {
            sendArticleRequest();
        } else {
            sendCommentRequest();
        }
        viewHolder.search.setVisibility(View.INVISIBLE);
        viewHolder.result.setVisibility(View.VISIBLE);
        viewHolder.result.requestFocus();
    }

    /**
     * Moves to the next page and sends the article query for it with the login token, the page
     * size, the class id and the current query. The returned token is stored for matching the
     * reply.
     */
    private void sendArticleRequest() {
        currentPage++;

        ExchangeGetArticleInfoPacket packet = new ExchangeGetArticleInfoPacket();
        ExchangeGetArticleInfoPacket.Request request =
                (ExchangeGetArticleInfoPacket.Request) packet.makeRequest();
        request.setToken(app.getGlobal().getLoginToken());
        request.setPageSize(MAX_PAGE_SIZE);
        request.setPageNo(currentPage);
        request.setCategory(classId);
        request.setContent(searchContent);
        tokenArticlePacket = sendJSONPacket(packet);
    }

    /**
     * Ends the pull spinner in every case. A null or empty list turns pulling off and shows the
     * not-found text. Otherwise the rows are appended, the adapter is refreshed and the not-found
     * text is hidden.
     */
    private void onArticleResponse(ExchangeGetArticleInfoPacket packet) {
        Log.d(Tag, "==========onArticleResponse");
        viewHolder.result.onRefreshComplete();

        ExchangeGetArticleInfoPacket.Response response =
                (ExchangeGetArticleInfoPacket.Response) packet.getResponse();
        List<ExchangeArticleInfo> list = response.getExchangArticleInfoList();
        if ((list == null) || (list.size() <= 0)) {
            viewHolder.result.setMode(PullToRefreshBase.Mode.DISABLED);
            viewHolder.notFound.setVisibility(View.VISIBLE);
        } else {
            ArticleAdapter adapter = (ArticleAdapter) viewHolder.adapter;
            for (ExchangeArticleInfo info : list) {
                adapter.add(info);
            }
            adapter.update();
            // A page shorter than the page size is the last one, so further pulls are blocked.
            if (list.size() < MAX_PAGE_SIZE) {
                viewHolder.result.setMode(PullToRefreshBase.Mode.DISABLED);
            }
            viewHolder.notFound.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same paging as sendArticleRequest, but the class id is sent as the type and the query as the
     * key.
     */
    private void sendCommentRequest() {
        currentPage++;

        ExchangeGetStudyCommentsPacket packet = new ExchangeGetStudyCommentsPacket();
        ExchangeGetStudyCommentsPacket.Request request =
                (ExchangeGetStudyCommentsPacket.Request) packet.makeRequest();
        request.setToken(app.getGlobal().getLoginToken());
        request.setPageSize(MAX_PAGE_SIZE);
        request.setPageNo(currentPage);
        request.setType(classId);
        request.setKey(searchContent);

        tokenCommentPacket = sendJSONPacket(packet);
    }

    /**
     * Handles comment replies in the same way as onArticleResponse, using the comment list and
     * CommentAdapter.
     */
    private void onCommentResponse(ExchangeGetStudyCommentsPacket packet) {
        Log.d(Tag, "==========onCommentResponse");
        viewHolder.result.onRefreshComplete();

        ExchangeGetStudyCommentsPacket.Response response =
                (ExchangeGetStudyCommentsPacket.Response) packet.getResponse();
        List<StudyComments> list = response.getCommentList();
        if ((list == null) || (list.size() <= 0)) {
            viewHolder.result.setMode(PullToRefreshBase.Mode.DISABLED);
            viewHolder.notFound.setVisibility(View.VISIBLE);
        } else {
            CommentAdapter adapter = (CommentAdapter) viewHolder.adapter;
            for (StudyComments info : list) {
                adapter.add(info);
            }
            adapter.update();
            if (list.size() < MAX_PAGE_SIZE) {
                viewHolder.result.setMode(PullToRefreshBase.Mode.DISABLED);
            }
            viewHolder.notFound.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Pulling only needs the next page. currentPage still holds the last page requested, and
     * sendArticleRequest increments it.
     */
    private void onArticlePullFromEnd() {
        sendArticleRequest();
    }

    private void onCommentPullFromEnd() {
        sendCommentRequest();
    }

    /**
     * Opens the article detail screen and passes it the id of the tapped article.
     */
    private void onArticleItemClick(ExchangeArticleInfo info) {
        Log.d(Tag, "info=" + info.getId());
        Intent intent = new Intent(this, ExchangeArticleDetailActivity.class);
        intent.putExtra(ExchangeArticleDetailActivity.INTENT_ARTICLE_ID, info.getId());
        startActivity(intent);
    }

    private void onCommentItemClick(StudyComments item) {
        // Comment taps are handled by ExchangeFragment's static onCommentItemClick, with this
        // activity as the context.
        ExchangeFragment.onCommentItemClick(this, item);
    }

    /**
     * Holds the screen's views and the result adapter. The adapter is typed with a wildcard, so
     * code that adds rows casts it to ArticleAdapter or CommentAdapter according to type.
     */
    private class ViewHolder {
        public PullToRefreshListView result;
        public SearchListView search;
        public TextView cancel;
        public EditText input;
        public TextView notFound;
        private BaseListViewAdapter<?> adapter;
    }

    private class ArticleAdapter extends BaseListViewAdapter<ExchangeArticleInfo> {
        public ArticleAdapter(Context context) {
            super(context);
        }

        private class ViewHolder {
            public TextView title;
            public TextView author;
            public TextView date;
            public TextView content;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row layout is inflated only when no recycled view is offered. Its child views are
            // found once and kept in the view's tag, so a reused row skips the lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_exchange_article, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.textView163);
                holder.author = (TextView) convertView.findViewById(R.id.textView164);
                holder.date = (TextView) convertView.findViewById(R.id.textView170);
                holder.content = (TextView) convertView.findViewById(R.id.textView171);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ExchangeArticleInfo info = getItem(position);
            holder.title.setText(info.getTitle());
            holder.author.setText(info.getAuthor());
            holder.date.setText(info.getTime());
            holder.content.setText(info.getSummary());

            return convertView;
        }
    }

    private class CommentAdapter extends BaseListViewAdapter<StudyComments> {
        /**
         * Image loader fetched once per adapter from VolleyUtils.instance and used for every
         * avatar.
         */
        private ImageLoader imageLoader;

        public CommentAdapter(Context context) {
            super(context);
            imageLoader = VolleyUtils.instance(this.context).getImageLoader();
        }

        private class ViewHolder {
            public NetworkImageView avatar;
            public TextView title;
            public TextView date;
            public TextView content;
            public TextView auther;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_exchange_comment, null);
                holder = new ViewHolder();
                holder.avatar = (NetworkImageView) convertView.findViewById(R.id.view23);
                holder.title = (TextView) convertView.findViewById(R.id.textView172);
                holder.date = (TextView) convertView.findViewById(R.id.textView173);
                holder.content = (TextView) convertView.findViewById(R.id.textView174);
                holder.auther = (TextView) convertView.findViewById(R.id.textView206);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            StudyComments info = getItem(position);
            // The avatar URL is set on every bind, because a recycled row still shows the previous
            // item's image.
            holder.avatar.setImageUrl(info.getUrl(), imageLoader);
            holder.avatar.setDefaultImageResId(R.drawable.icon_cover_default);
            holder.avatar.setErrorImageResId(R.drawable.icon_cover_fail);
            holder.title.setText(info.getTitle());
            holder.date.setText(info.getTime());
            holder.content.setText(info.getContent());
            holder.auther.setText(info.getAuthor());
            return convertView;
        }
    }

    /**
     * Only replies whose token matches the latest request of either kind are passed on. Others are
     * dropped here.
     */
    private class OnPacketListener extends DefaultJSONPacketListener {

        public OnPacketListener(Context context) {
            super(context);
        }

        @Override
        protected void onResultSucc(int token, JSONPacket packet) {
            // The casts rely on each token having been returned for a request of that packet
            // class.
            if (token == tokenArticlePacket) {
                onArticleResponse((ExchangeGetArticleInfoPacket) packet);
            } else if (token == tokenCommentPacket) {
                onCommentResponse((ExchangeGetStudyCommentsPacket) packet);
            }
        }

        @Override
        public void onFail(int token, int error, JSONPacket packet) {
            super.onFail(token, error, packet);
            // A failed page ends the pull spinner, and the next pull asks for the same page again.
            if (token == tokenArticlePacket || token == tokenCommentPacket) {
                viewHolder.result.onRefreshComplete();
                // For example, if page 3 fails, currentPage goes back to 2, and the next pull
                // increments it and asks for page 3 again.
                currentPage--;
            }
        }
    }
}
