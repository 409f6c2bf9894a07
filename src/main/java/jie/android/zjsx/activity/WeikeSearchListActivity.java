/*
 * Runs a search over the weike items of one class and shows the results as a paged list that loads
 * more when pulled from the end. initIntent reads the class id and name, and initContentView wires
 * the views. A typed or picked query goes through load, which resets paging and sends page 1; each
 * pull sends the next page through sendRequest. sendRequest and the packet listener share
 * currentPage and tokenPacket: only the reply to the latest request is applied, and a failed
 * request rolls the page counter back. Input focus switches the screen to the history list, load
 * switches it back to the results, and tapping a result opens WeikeInfoActivity.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import jie.android.zjsx.R;
import jie.android.zjsx.base.BaseActivity;
import jie.android.zjsx.base.BaseListViewAdapter;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.WeikeInfo;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.WeikeListPacket;
import jie.android.zjsx.utils.VolleyUtils;
import jie.android.zjsx.view.SearchListView;

public class WeikeSearchListActivity extends BaseActivity {
    public static final String Tag = WeikeSearchListActivity.class.getSimpleName();

    /**
     * Page size sent with every request; a reply with fewer rows than this is taken as the last
     * page and turns pull-to-load off.
     */
    private static int MAX_PAGE_SIZE = 12;

    public static final String INTENT_CLASS_ID = "class_id";
    public static final String INTENT_CLASS_NAME = "class_name";

    private ViewHolder viewHolder;

    /**
     * Number of the last page requested. It is 0 before any request because sendRequest increments
     * it before sending, so the first request asks for page 1.
     */
    private int currentPage = 0;

    /**
     * Token of the most recent request. Replies carrying any other token are dropped, for example
     * results of an earlier query that arrive after a new load has started.
     */
    private int tokenPacket = -1;

    private String weikeClassName = "";
    private String weikeClassId = "";
    private String searchContent = "";
    /**
     * sortBy, type and isClickClass are sent with every request and are never changed in this
     * class.
     */
    private String sortBy = "";
    private String type = "2";
    private String isClickClass = "0";

    @Override
    protected void initPacketListener() {
        setJSONPacketListener(new OnPacketListener(this));
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_weike_search_list);

        viewHolder = new ViewHolder();

        viewHolder.cancel = (TextView) findViewById(R.id.tv_include_search_cancel);
        viewHolder.input = (EditText) findViewById(R.id.ed_include_search_input);
        viewHolder.input.setHint(getString(R.string.activity_weike_search_hint_null));
        viewHolder.search = (SearchListView) findViewById(R.id.view_search_list);
        viewHolder.search.setType("weike");
        viewHolder.adapter = new Adapter(this);
        viewHolder.result = (PullToRefreshListView) findViewById(R.id.view_result_list);
        viewHolder.result.setAdapter(viewHolder.adapter);
        viewHolder.notFound = (TextView) findViewById(R.id.textView197);

        // Only pulling from the end is enabled, so the list can load more but cannot be refreshed
        // from the top.
        viewHolder.result.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        viewHolder.result.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {// listview的下拉刷新或者上拉加载监听
                onPullFromEnd();
            }
        });
        viewHolder.result.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.d(Tag, "onItemClick()");
                // The row is read through the clicked view's own adapter with the same position.
                // onWeikeItemClick ignores a null item.
                onWeikeItemClick((WeikeInfo) adapterView.getAdapter().getItem(position));
            }
        });

        viewHolder.search.setItemEventListener(new SearchListView.ItemEventListener() {
            @Override
            public void onItemClick(String item) {
                // Picking a history entry fills the input and searches at once, without adding the
                // entry to history again.
                searchContent = item;
                viewHolder.input.setText(searchContent);
                load();
            }

            @Override
            public void onRemoveClick(int position) {

            }
        });

        viewHolder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideInputKeyboard();
                finish();
            }
        });

        viewHolder.input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The listener does not check actionId, so every editor action adds the current
                // text to history and starts a fresh search from page 1. Empty text is searched as
                // well.
                searchContent = textView.getText().toString();
                // 开始搜索
                viewHolder.search.add(searchContent);
                load();
                return true;
            }
        });

        viewHolder.input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus brings back the history list and hides results and the not-found
                // text; load reverses this.
                if (hasFocus) {
                    viewHolder.search.setVisibility(View.VISIBLE);
                    viewHolder.result.setVisibility(View.INVISIBLE);
                    viewHolder.notFound.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Focusing the input at start makes the history list the first thing shown.
        viewHolder.input.requestFocus();
    }

    @Override
    protected boolean initIntent() {
        // Succeeds only when the class_id extra is present; the class name may still be null.
        boolean isSucc = false;
        Intent intent = getIntent();
        if (intent != null) {
            weikeClassId = intent.getStringExtra(INTENT_CLASS_ID);
            if (weikeClassId != null) {
                weikeClassName = intent.getStringExtra(INTENT_CLASS_NAME);
                isSucc = true;
            }
        }
        return isSucc;
    }

    private void hideInputKeyboard() {
        // The keyboard is hidden through the focused view's window token, so nothing happens when
        // no view has focus.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void load() {
        // Starts a new query. The page counter resets, pull-to-load is turned back on in case a
        // short last page turned it off, and old rows are cleared before page 1 is requested.
        // Moving focus to the result list takes it off the input, so the focus listener does not
        // switch back to history.
        currentPage = 0;
        viewHolder.result.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        viewHolder.adapter.clear();
        sendRequest();
        viewHolder.search.setVisibility(View.INVISIBLE);
        viewHolder.result.setVisibility(View.VISIBLE);
        viewHolder.result.requestFocus();
    }

    private void sendRequest() {
        // Incremented before the request is built, so the page asked for is always one past the
        // last one requested. onFail undoes this if the request fails.
        currentPage++;
        WeikeListPacket packet = new WeikeListPacket();
        WeikeListPacket.Request req = (WeikeListPacket.Request) packet.makeRequest();
        req.setToken(app.getGlobal().getLoginToken());
        req.setPageSize(MAX_PAGE_SIZE);
        req.setWeikeClassId(weikeClassId);
        req.setPageNo(currentPage);
        req.setSearchContent(searchContent);
        req.setSortBy(sortBy);
        req.setType(type);
        req.setIsClickClass(isClickClass);
        // Overwriting the token means a request still in flight is ignored when its reply arrives.
        tokenPacket = sendJSONPacket(packet);
    }

    private void onResponse(WeikeListPacket packet) {
        Log.d(Tag, "==========onResponse");

        // The refresh indicator is stopped in every case, including an empty page.
        viewHolder.result.onRefreshComplete();

        WeikeListPacket.Response resp = (WeikeListPacket.Response) packet.getResponse();

        // Rows are appended, so later pages add to earlier ones instead of replacing them.
        if (resp.getWeikeList().size() != 0) {
            for (WeikeInfo info : resp.getWeikeList()) {
                viewHolder.adapter.add(info);
            }

            viewHolder.adapter.update();
            viewHolder.notFound.setVisibility(View.INVISIBLE);
        }

        // The not-found text appears only when no rows exist at all. An empty later page keeps the
        // rows already shown and leaves the text hidden.
        if (viewHolder.adapter.getCount() == 0) {
            viewHolder.notFound.setVisibility(View.VISIBLE);
        }

        // With page size 12, a reply of 12 rows keeps pull-to-load on, while a reply of 5 rows
        // turns it off.
        if (resp.getWeikeList().size() < MAX_PAGE_SIZE) {
            viewHolder.result.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    //上拉加载
    private void onPullFromEnd() {
        sendRequest();
    }

    private void onWeikeItemClick(WeikeInfo item) {
        Log.d(Tag, "weike = " + (item != null ? item.getId() : null));
        if (item != null) {
            Intent intent = new Intent(this, WeikeInfoActivity.class);
            intent.putExtra(WeikeInfoActivity.INTENT_WEIKE_ID, item.getId());
            startActivity(intent);
        }
    }

    /**
     * Holds the screen's views, looked up once in initContentView.
     */
    private class ViewHolder {
        public TextView cancel;
        public EditText input;
        public SearchListView search;
        public PullToRefreshListView result;
        public TextView notFound;

        private Adapter adapter;
    }

    private class OnPacketListener extends DefaultJSONPacketListener {

        public OnPacketListener(Context context) {
            super(context);
        }

        @Override
        protected void onResultSucc(int token, JSONPacket packet) {
            if (token == tokenPacket) {
                onResponse((WeikeListPacket) packet);
            }
        }

        @Override
        public void onFail(int token, int status, JSONPacket packet) {
            super.onFail(token, status, packet);
            // A page that failed to arrive is asked for again by the next pull.
            if (token == tokenPacket) {
                // Only a failure of the latest request stops the indicator and rolls the counter
                // back, for example from page 3 back to 2.
                viewHolder.result.onRefreshComplete();
                currentPage--;
            }
        }
    }

    /**
     * Builds the result rows. Cover images are loaded through the image loader shared by
     * VolleyUtils.
     */
    private class Adapter extends BaseListViewAdapter<WeikeInfo> {
        private final Context context;
        private final ImageLoader imageLoader;

        public Adapter(Context context) {
            super(context);
            this.context = context;
            imageLoader = VolleyUtils.instance(this.context).getImageLoader();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Views are looked up only when a row is first inflated; a recycled row gets its
            // holder back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_weike_list, null);
                holder = new ViewHolder();
                holder.image = (NetworkImageView) convertView.findViewById(R.id.view3);
                holder.title = (TextView) convertView.findViewById(R.id.textView54);
                holder.score = (TextView) convertView.findViewById(R.id.textView55);
                holder.desc = (TextView) convertView.findViewById(R.id.textView56);
                holder.teacher = (TextView) convertView.findViewById(R.id.textView58);
                holder.hits = (TextView) convertView.findViewById(R.id.textView59);
                holder.comments = (TextView) convertView.findViewById(R.id.textView60);
                holder.isShowNew = (ImageView) convertView.findViewById(R.id.iv_isShowNew);
                holder.rating = new View[5];
                holder.rating[0] = convertView.findViewById(R.id.imageView41);
                holder.rating[1] = convertView.findViewById(R.id.imageView42);
                holder.rating[2] = convertView.findViewById(R.id.imageView43);
                holder.rating[3] = convertView.findViewById(R.id.imageView44);
                holder.rating[4] = convertView.findViewById(R.id.imageView45);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            WeikeInfo info = getItem(position);

            holder.image.setImageUrl(info.getWeikeCover(), imageLoader);
            holder.image.setDefaultImageResId(R.drawable.icon_weike_cover_default);
            holder.image.setErrorImageResId(R.drawable.icon_weike_cover_default);
            holder.title.setText(info.getWeikeName());
            holder.score.setText(info.getCommentScore());
            holder.desc.setText(info.getDesc());
            holder.teacher.setText(info.getTeacherName());
            holder.hits.setText(info.getHits());
            holder.comments.setText(info.getCommentCount());

            // Uses at most five star entries; a star is selected when its value truncates to 1.
            // For example, [1.0, 1.0, 0.5, 0.0, 0.0] selects the first two stars, because 0.5
            // truncates to 0.
            List<Float> rating = info.getStarList();

            for (int p = 0; p < rating.size() && p < 5; p++) {
                holder.rating[p].setSelected(rating.get(p).intValue() == 1);
            }

            // Only the exact string "1" shows the new badge; any other value, or null, hides it.
            // Both branches set visibility, so a recycled row loses a badge it showed before.
            if ("1".equals(info.getIsShowNew())) {
                holder.isShowNew.setVisibility(View.VISIBLE);
            } else {
                holder.isShowNew.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        private class ViewHolder {
            public NetworkImageView image;
            public TextView title;
            public TextView score;
            public TextView desc;
            public TextView teacher;
            public TextView hits;
            public TextView comments;
            public ImageView isShowNew;
            public View[] rating;
        }
    }
}
