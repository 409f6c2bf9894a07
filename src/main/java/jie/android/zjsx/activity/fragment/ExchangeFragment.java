/*
 * Builds a two-page screen whose pages each hold a pull-to-refresh list fed by paged JSON
 * requests: page 0 lists articles filtered by a category tab, and page 1 lists study comments
 * filtered by a type tab. Tab taps, indicator taps, page swipes and reactivation all go through
 * loadInfos, which clears the list, resets the shared currentPage counter and sends a first-page
 * request; pulling up sends the next page. Responses arrive in OnPacketListener and are routed by
 * comparing the packet token with the last token stored for each request kind. Each loadInfos call
 * also sends a message request whose entries are posted as system notifications, and
 * NotificationBroadcastReceiver cancels a notification and, on a tap, opens the message screen.
 */
package jie.android.zjsx.activity.fragment;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jane.android.zjsx.msg.MessageUtils;
import jane.android.zjsx.msg.MsgPacket;
import jane.android.zjsx.msg.PushMsgListInfo;

import java.util.List;

import jie.android.zjsx.R;
import jie.android.zjsx.activity.BookIntroduceActivity;
import jie.android.zjsx.activity.ExchangeArticleDetailActivity;
import jie.android.zjsx.activity.ExchangeSearchListActivity;
import jie.android.zjsx.activity.MyMessageActivity;
import jie.android.zjsx.activity.ReferArticleActivity;
import jie.android.zjsx.activity.WeikeInfoActivity;
import jie.android.zjsx.base.BaseListViewAdapter;
import jie.android.zjsx.base.BasePageFragment;
import jie.android.zjsx.base.BasePageIndicator;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.ExchangeArticleInfo;
import jie.android.zjsx.data.StudyComments;
import jie.android.zjsx.json.ExchangeGetArticleInfoPacket;
import jie.android.zjsx.json.ExchangeGetStudyCommentsPacket;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.utils.LocalPreference;
import jie.android.zjsx.utils.ToastHelper;
import jie.android.zjsx.utils.VolleyUtils;

/**
 * The fragment is the pager's page-change listener and the click listener for both indicators and
 * all twelve filter tabs (seven article, five comment), so onClick tells them apart by view id.
 */
public class ExchangeFragment extends BasePageFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final String Tag = ExchangeFragment.class.getSimpleName();

    private static final int MAX_CONTENT_LENGTH = 35;
    /**
     * Page size sent with both list requests. A response holding fewer items than this is taken as
     * the last page, and pull-up is switched off.
     */
    private static int MAX_PAGE_SIZE = 12;

    private ViewPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private Indicator[] indicators;
    private PageViewHolder pageHolders[];
    private ViewHolder viewHolder;
    private LinearLayout linearLayout_title;
    private LocalPreference localPreference;
    /**
     * Static reference set in createView so the static NotificationBroadcastReceiver can reach the
     * live fragment. It stays null until a view has been created.
     */
    private static ExchangeFragment exchangeFragment;

    /**
     * One page counter shared by both lists. loadInfos resets it to 0, and each send increments it
     * before use, so the first request asks for page 1.
     */
    private int currentPage = 0;
    /**
     * Token of the newest article request. When a newer request overwrites it, a reply to an older
     * article request no longer matches and is ignored in onResultSucc.
     */
    private int tokenArticlePacket = -1;
    /**
     * Token of the newest comment request, matched the same way as tokenArticlePacket.
     */
    private int tokenCommentPacket = -1;
    /**
     * Index of the page on screen: 0 is articles and 1 is comments. showSearch, onPageSelected and
     * onActivated read it.
     */
    private int current = 0;
    /**
     * Category sent with article requests. The seven article tabs set it to "0" through "6".
     */
    private String articleCategory = "0";
    /**
     * Type sent with comment requests. The first comment tab sets it to empty; the other tabs set
     * it to the codes "3", "2", "35" and "15", the same codes onCommentItemClick and getTitle
     * branch on.
     */
    private String commentType = "";
    private String searchKey = "";
    private int expandedItem = -1; // expose the `content` of the specified item
    /**
     * Token of the newest message request, compared in onResultSucc after the two list tokens.
     */
    int pushToken = -1;
    /**
     * Holds the notification id last passed to showNotifictionIcon.
     */
    int typeId = -1;

    /**
     * Last message response received. onDestroyView uses its list size to cancel the notifications
     * posted from it.
     */
    protected MsgPacket.Response msgResponse;
    NotificationManager notificationManager;


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exchange, container, false);
        exchangeFragment = this;
        localPreference = new LocalPreference(getActivity());

        // localPreference must exist before initTitle reads the skin colour, and initPageHolder
        // must run before initPagerAdapter, which hands pageHolders to the adapter.
        initTitle(view);
        initPageHolder(view);
        initIndicators(view);
        initPagerAdapter(view);

        return view;
    }

    @Override
    protected void initListener() {
        // Installs OnPacketListener, so results of sendJSONPacket reach the token-based routing
        // below.
        listener = new OnPacketListener(activity);
    }

    private void initTitle(View view) {
        viewHolder = new ViewHolder();
        viewHolder.incTitle = view.findViewById(R.id.include_title);
        viewHolder.incSearch = view.findViewById(R.id.include_search);
        // The inline search bar starts hidden, and showTitle hides it again whenever the page
        // changes.
        viewHolder.incSearch.setVisibility(View.INVISIBLE);

        TextView title = (TextView) view.findViewById(R.id.tv_title_title);
        title.setText(getString(R.string.frame_fragment_exchange));
        linearLayout_title = (LinearLayout) view.findViewById(R.id.include_title);
        // The skin is stored as a colour string for Color.parseColor, which throws on text it
        // cannot parse. A null or empty value falls back to colour c1.
        if (localPreference.getSkin() != null && !localPreference.getSkin().equals("")) {
            linearLayout_title.setBackgroundColor(Color.parseColor(localPreference.getSkin()));
        } else {
            linearLayout_title.setBackgroundColor(getResources().getColor(R.color.c1));
        }

        ImageView search = (ImageView) view.findViewById(R.id.iv_title_right_1);
        search.setImageResource(R.drawable.icon_title_search);
        search.setVisibility(View.VISIBLE);
        // The search icon opens a separate search screen and does not show the inline field.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearch();
            }
        });

        EditText input = (EditText) view.findViewById(R.id.ed_include_search_input);
        // The editor action stores the typed text in searchKey, which later article and comment
        // requests send. Returning true consumes the action.
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                String content = textView.getText().toString();
                return searchInput(content);
            }
        });
    }

    private void initPageHolder(View view) {
        LayoutInflater inflater = LayoutInflater.from(activity);

        // Both pages are inflated without a parent; ViewPagerAdapter attaches them to the pager
        // container when asked.
        View comment = inflater.inflate(R.layout.include_exchange_comment, null);
        View article = inflater.inflate(R.layout.include_exchange_article, null);
        ArticleViewHolder avh = makeArticleViewHolder(article);
        CommentViewHolder cvh = makeCommentViewHolder(comment);

        // This order fixes the page indices: 0 is articles and 1 is comments. The casts on
        // pageHolders[0] and pageHolders[1] elsewhere depend on it.
        pageHolders = new PageViewHolder[] {
                new PageViewHolder(article, avh),
                new PageViewHolder(comment, cvh)
        };
    }

    private ArticleViewHolder makeArticleViewHolder(View view) {
        ArticleViewHolder viewHolder = new ArticleViewHolder();

        viewHolder.list = (PullToRefreshListView) view.findViewById(R.id.view19);
        viewHolder.adapter = new ArticleAdapter(getActivity());
        viewHolder.list.setAdapter(viewHolder.adapter);
        // BOTH allows pull-down to reload and pull-up to fetch the next page. onArticleResponse
        // narrows the list to PULL_FROM_START once the last page has arrived.
        viewHolder.list.setMode(PullToRefreshBase.Mode.BOTH);
        viewHolder.list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                onArticlePullFromStart();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                onArticlePullFromEnd();
            }
        });

        viewHolder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter taken from adapterView includes the pull-to-refresh header, so
                // position maps to the right item here without subtracting one.
                ExchangeArticleInfo info = (ExchangeArticleInfo) adapterView.getAdapter().getItem(position);
                onArticleItemClick(info);
            }
        });

        viewHolder.titleHolder = new MenuTitleHolder();
        // The seven tabs are in the same order as the type argument onClick passes to loadInfos (0
        // to 6), which MenuTitleHolder.setSelected uses to highlight one of them.
        viewHolder.titleHolder.title = new TextView[] {
                (TextView) view.findViewById(R.id.textView175),
                (TextView) view.findViewById(R.id.textView176),
                (TextView) view.findViewById(R.id.textView177),
                (TextView) view.findViewById(R.id.textView178),
                (TextView) view.findViewById(R.id.textView179),
                (TextView) view.findViewById(R.id.textView180),
                (TextView) view.findViewById(R.id.textView181)
        };

        // Tab taps go to the fragment's onClick, which picks the category from the view id.
        for (int i = 0; i < viewHolder.titleHolder.title.length; i++) {
            viewHolder.titleHolder.title[i].setOnClickListener(this);
        }

        return viewHolder;
    }

    private CommentViewHolder makeCommentViewHolder(View view) {
        CommentViewHolder viewHolder = new CommentViewHolder();

        viewHolder.list = (PullToRefreshListView) view.findViewById(R.id.view20);
        viewHolder.adapter = new CommentAdapter(getActivity());
        viewHolder.list.setAdapter(viewHolder.adapter);
        // Same pull modes as the article list, narrowed by onCommentResponse at the last page.
        viewHolder.list.setMode(PullToRefreshBase.Mode.BOTH);
        viewHolder.list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                onCommentPullFromStart();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                onCommentPullFromEnd();
            }
        });

        viewHolder.titleHolder = new MenuTitleHolder();
        // Five comment tabs, indexed 0 to 4 in the same order onClick uses when it calls
        // loadInfos(1, n).
        viewHolder.titleHolder.title = new TextView[] {
                (TextView) view.findViewById(R.id.textView165),
                (TextView) view.findViewById(R.id.textView166),
                (TextView) view.findViewById(R.id.textView167),
                (TextView) view.findViewById(R.id.textView168),
                (TextView) view.findViewById(R.id.textView169)
        };

        for (int i = 0; i < viewHolder.titleHolder.title.length; i++) {
            viewHolder.titleHolder.title[i].setOnClickListener(this);
        }

        viewHolder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // getView compares expandedItem against adapter positions, so only that row shows its
                // full content. Tapping another row collapses the previous one. Tapping the same
                // row again leaves it expanded.
                expandedItem = position - 1; // Ptr added a dummy view
                // Rows are redrawn through the adapter so getView reads the new expandedItem.
                viewHolder.adapter.update();

            }
        });

        return viewHolder;
    }

    protected void initIndicators(View view) {
        // Indicator positions 0 and 1 match the pager pages. The default branch of onClick finds
        // the tapped indicator by view id and moves to its position.
        indicators = new Indicator[] {
                new Indicator(0,
                              view.findViewById(R.id.ll_my_exchange_indicator_1),
                              view.findViewById(R.id.imageView1),
                              (TextView)view.findViewById(R.id.textView14)),
                new Indicator(1,
                              view.findViewById(R.id.ll_my_exchange_indicator_2),
                              view.findViewById(R.id.imageView2),
                              (TextView)view.findViewById(R.id.textView15)),
        };

        if (indicators != null) {
            for (int i = 0; i < indicators.length; i++) {
                indicators[i].getIndicator().setOnClickListener(this);
            }
        }
    }

    private void initPagerAdapter(View view) {
        pagerAdapter = new ViewPagerAdapter(activity, pageHolders);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // The shown page's data is requested by activateView, which is reached from onPageSelected
        // and onActivated.
        viewPager.setCurrentItem(current);
    }

    private void showTitle() {
        viewHolder.incTitle.setVisibility(View.VISIBLE);
        viewHolder.incSearch.setVisibility(View.INVISIBLE);
    }

    /**
     * The current page's filter goes to the search screen together with a kind, 1 for articles or
     * 2 for comments. For example, on the comments page with the "35" tab selected, it sends class
     * id "35" and type 2.
     */
    private void showSearch() {
        Intent intent = new Intent(getActivity(), ExchangeSearchListActivity.class);
        if (current == 0) {
            intent.putExtra(ExchangeSearchListActivity.INTENT_CLASS_ID, articleCategory);
            intent.putExtra(ExchangeSearchListActivity.INTENT_TYPE, 1);
        } else {
            intent.putExtra(ExchangeSearchListActivity.INTENT_CLASS_ID, commentType);
            intent.putExtra(ExchangeSearchListActivity.INTENT_TYPE, 2);
        }
        getActivity().startActivity(intent);
    }

    private boolean searchInput(String s) {
        searchKey = s;

        return true;
    }

    /**
     * The keyboard is hidden only when some view in the activity has focus, because that view's
     * window token is needed for the call.
     */
    private void hideInputKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View view) {
        // An article tab stores its index as the category string and reloads page 0 with that tab
        // highlighted. A comment tab maps its index to a type code (0 to "", 1 to "3", 2 to "2", 3
        // to "35", 4 to "15") and reloads page 1. Indicator taps fall through to default.
        switch (view.getId()) {
            case R.id.textView175:
                articleCategory = "0";
                loadInfos(0, 0);
                break;

            case R.id.textView176:
                articleCategory = "1";
                loadInfos(0, 1);
                break;

            case R.id.textView177:
                articleCategory = "2";
                loadInfos(0, 2);
                break;

            case R.id.textView178:
                articleCategory = "3";
                loadInfos(0, 3);
                break;

            case R.id.textView179:
                articleCategory = "4";
                loadInfos(0, 4);
                break;

            case R.id.textView180:
                articleCategory = "5";
                loadInfos(0, 5);
                break;

            case R.id.textView181:
                articleCategory = "6";
                loadInfos(0, 6);
                break;

            case R.id.textView165:
                commentType = "";
                loadInfos(1, 0);
                break;

            case R.id.textView166:
                commentType = "3";
                loadInfos(1, 1);
                break;

            case R.id.textView167:
                commentType = "2";
                loadInfos(1, 2);
                break;

            case R.id.textView168:
                commentType = "35";
                loadInfos(1, 3);
                break;

            case R.id.textView169:
                commentType = "15";
                loadInfos(1, 4);
                break;

            default:
                // Moves the pager to the tapped indicator's page. If that changes the page,
                // onPageSelected then does the reload.
                for (int i = 0; i < indicators.length; i++) {
                    if (view.getId() == indicators[i].getIndicator().getId()) {
                        viewPager.setCurrentItem(indicators[i].getPos());
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The old page is deselected before current is overwritten, because deactivateView needs
        // the old index.
        deactivateView(current);
        // Returns the header to title mode in case the search bar was showing.
        showTitle();
        current = position;
        Log.d(Tag, "current = " + position);
        activateView(position);
    }

    private void activateView(int pos) {
        // Switching pages or reactivating the fragment collapses any expanded comment, drops the
        // search key and the tab filters, highlights the first tab and loads page 1.
        expandedItem = -1;
        searchKey = "";
        articleCategory = "0";
        commentType = "";
        indicators[pos].setSelected(true);
        loadInfos(pos, 0);
    }

    private void deactivateView(int pos) {
        indicators[pos].setSelected(false);
        unloadInfos(pos);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onActivated() {
        super.onActivated();
        activateView(current);
    }

    private void unloadInfos(int pos) {

    }

    /**
     * pos picks the list and type picks the tab to highlight; -1 (from pull-down) keeps the
     * current highlight and filters. The mode is restored to BOTH in case an earlier short page
     * narrowed it. For example, tapping the fourth comment tab sets commentType to "35", then
     * loadInfos(1, 3) resets currentPage to 0, highlights tab 3, empties the list and sends page
     * 1.
     */
    private void loadInfos(int pos, int type) {
        currentPage = 0;
        if (pos == 0) {
            ArticleViewHolder vh = (ArticleViewHolder) pageHolders[pos].viewHolder;
            if (type != -1) vh.titleHolder.setSelected(type);
            vh.list.setMode(PullToRefreshBase.Mode.BOTH);
            vh.adapter.clear();
            vh.adapter.update();

            sendArticleRequest();
        } else {
            CommentViewHolder vh = (CommentViewHolder) pageHolders[pos].viewHolder;
            if (type != -1) vh.titleHolder.setSelected(type);
            vh.list.setMode(PullToRefreshBase.Mode.BOTH);
            vh.adapter.clear();
            vh.adapter.update();

            sendCommentRequest();
        }
        // The message request goes out on every load, including a pull-down reload.
        sendPushPackget();
    }

    /**
     * Pull-up appends the next page without clearing the list or resetting currentPage.
     */
    private void onArticlePullFromEnd() {
        sendArticleRequest();
    }

    /**
     * Pull-down reloads from page 1 and keeps the current category and search key.
     */
    private void onArticlePullFromStart() {
        loadInfos(0, -1);
    }

    private void onCommentPullFromEnd() {
        sendCommentRequest();
    }

    private void onCommentPullFromStart() {
        loadInfos(1, -1);
    }

    private void sendArticleRequest() {
        // Incremented before the request is built, so after a reset the first pageNo is 1. onFail
        // decrements it so the same page is asked for again.
        currentPage++;
        ExchangeGetArticleInfoPacket packet = new ExchangeGetArticleInfoPacket();
        ExchangeGetArticleInfoPacket.Request req =
                (ExchangeGetArticleInfoPacket.Request) packet.makeRequest();

        req.setToken(app.getGlobal().getLoginToken());
        req.setPageSize(MAX_PAGE_SIZE);
        req.setPageNo(currentPage);
        req.setCategory(articleCategory);
        // searchKey is sent as a content filter. activateView leaves it empty.
        req.setContent(searchKey);

        // Only the newest token is kept; see tokenArticlePacket.
        tokenArticlePacket = sendJSONPacket(packet);
    }

    private void onArticleResponse(ExchangeGetArticleInfoPacket packet) {
        Log.d(Tag, "==========onArticleResponse");
        ArticleViewHolder vh = (ArticleViewHolder) pageHolders[0].viewHolder;
        // The refresh spinner stops before the data is checked, so it also stops on an empty page.
        vh.list.onRefreshComplete();

        ExchangeGetArticleInfoPacket.Response resp =
                (ExchangeGetArticleInfoPacket.Response) packet.getResponse();
        List<ExchangeArticleInfo> infos = resp.getExchangArticleInfoList();
        // Items are appended in order. A full page of 12 keeps pull-up enabled, a page of 5
        // switches to PULL_FROM_START, and a null or empty list does the same.
        if (null != infos && infos.size() > 0) {
            for (ExchangeArticleInfo info : infos) {
                vh.adapter.add(info);
            }
            vh.adapter.update();

            if (infos.size() < MAX_PAGE_SIZE) {
                vh.list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
        else {
            vh.list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    private void sendCommentRequest() {
        currentPage++;
        ExchangeGetStudyCommentsPacket packet = new ExchangeGetStudyCommentsPacket();
        ExchangeGetStudyCommentsPacket.Request req =
                (ExchangeGetStudyCommentsPacket.Request) packet.makeRequest();

        req.setToken(app.getGlobal().getLoginToken());
        req.setPageSize(MAX_PAGE_SIZE);
        req.setPageNo(currentPage);
        req.setType(commentType);
        req.setKey(searchKey);
        // The token is kept for matching in onResultSucc, as with articles.
        tokenCommentPacket = sendJSONPacket(packet);

    }

    /**
     * Same flow as onArticleResponse, applied to the comment page at index 1.
     */
    private void onCommentResponse(ExchangeGetStudyCommentsPacket packet) {
        Log.d(Tag, "==========onCommentResponse");
        CommentViewHolder vh = (CommentViewHolder) pageHolders[1].viewHolder;
        vh.list.onRefreshComplete();

        ExchangeGetStudyCommentsPacket.Response resp =
                (ExchangeGetStudyCommentsPacket.Response) packet.getResponse();
        List<StudyComments> infos = resp.getCommentList();
        if (null != infos && infos.size() > 0) {
            for (StudyComments info : infos) {
                vh.adapter.add(info);
            }
            vh.adapter.update();

            if (infos.size() < MAX_PAGE_SIZE) {
                vh.list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
        else {
            vh.list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    private void onArticleItemClick(ExchangeArticleInfo info) {
        // The article's id is the only value the detail screen receives.
        Log.d(Tag, "info=" + info.getId());

        Intent intent = new Intent(getActivity(), ExchangeArticleDetailActivity.class);
        intent.putExtra(ExchangeArticleDetailActivity.INTENT_ARTICLE_ID, info.getId());
        startActivity(intent);
    }

    /**
     * Static and taking a Context so any caller can open a comment's source. Type "2" opens a
     * book, "35" a reference article, "15" an exchange article and "38" a weike, each with the
     * source id. "3" shows a not-supported toast, and any other code shows an unknown toast. type
     * must not be null, since equals is called on it.
     */
    public static void onCommentItemClick(Context context, StudyComments info) {

        String type = info.getType();
        String id = info.getSourceId();

        if (type.equals("2")) {
            Intent intent = new Intent(context, BookIntroduceActivity.class);
            intent.putExtra(BookIntroduceActivity.INTENT_BOOK_ID, id);
            context.startActivity(intent);
        } else if (type.equals("3")) {
            ToastHelper.show(context, R.string.activity_my_comment_course_not_supported);
        } else if (type.equals("35")) {
            Intent intent = new Intent(context, ReferArticleActivity.class);
            intent.putExtra(ReferArticleActivity.INTENT_ARTICLE_ID, id);
            context.startActivity(intent);
        } else if (type.equals("15")) {
            Intent intent = new Intent(context, ExchangeArticleDetailActivity.class);
            intent.putExtra(ExchangeArticleDetailActivity.INTENT_ARTICLE_ID, id);
            context.startActivity(intent);
        } else if(type.equals("38")){
            Intent intent = new Intent(context, WeikeInfoActivity.class);
            intent.putExtra(WeikeInfoActivity.INTENT_WEIKE_ID, id);
            context.startActivity(intent);
        } else {
            ToastHelper.show(context, R.string.unknown);
        }

    }

    /**
     * Routes each result by token in the order article, comment, message. A token matching none of
     * them, such as a reply to a superseded request, is dropped.
     */
    private class OnPacketListener extends DefaultJSONPacketListener {
        public OnPacketListener(Context context) {
            super(context);
        }

        @Override
        protected void onResultSucc(int token, JSONPacket packet) {
            if (token == tokenArticlePacket) {
                onArticleResponse((ExchangeGetArticleInfoPacket)packet);
            } else if (token == tokenCommentPacket) {
                onCommentResponse((ExchangeGetStudyCommentsPacket)packet);
            } else if (token == pushToken) {
                pushResponse(token, (MsgPacket)packet);
            }
        }

        @Override
        public void onFail(int token, int error, JSONPacket packet) {
            super.onFail(token, error, packet);
            // A failed page ends the pull, and the next pull asks for the same page again.
            if (token == tokenArticlePacket) {
                ((ArticleViewHolder) pageHolders[0].viewHolder).list.onRefreshComplete();
                currentPage--;
            } else if (token == tokenCommentPacket) {
                ((CommentViewHolder) pageHolders[1].viewHolder).list.onRefreshComplete();
                currentPage--;
            }
        }
    }

    /**
     * Asks for the first 10 messages. The reply is handled by pushResponse, which posts them as
     * notifications.
     */
    private void sendPushPackget() {
        MsgPacket msgPacket = new MsgPacket();
        MsgPacket.Request msgRequest = (MsgPacket.Request) msgPacket.makeRequest();

        msgRequest.setToken(app.getGlobal().getLoginToken());
        msgRequest.setPageSize(10);
        msgRequest.setPageNo(1);
        pushToken = sendJSONPacket(msgPacket);
    }

    /**
     * Each message is posted with its list index as notification id, so three messages use ids 0,
     * 1 and 2. A later load reuses those ids, and notify with an existing id replaces that
     * notification.
     */
    private void pushResponse(int token, MsgPacket packet) {
        msgResponse = (MsgPacket.Response) packet.getResponse();
        if (msgResponse.getMyMessageList().size() == 0) {
        } else {
            for (int i = 0; i < msgResponse.getMyMessageList().size(); i++) {
                showNotifictionIcon(getActivity(), msgResponse.getMyMessageList().get(i), i);
            }
        }
    }

    /**
     * type is both the notification id and the PendingIntent request code. The click and delete
     * intents share that code but differ in action, so they stay separate PendingIntents.
     * FLAG_UPDATE_CURRENT puts the latest message's extras into an existing one.
     */
    public void showNotifictionIcon(Context context, PushMsgListInfo listInfo, int type) {
        typeId = type;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Intent intentClick = new Intent(getActivity(), NotificationBroadcastReceiver.class);
        intentClick.setAction("notification_clicked");
        intentClick.putExtra("value", listInfo);
        intentClick.putExtra(NotificationBroadcastReceiver.TYPE, type);
        PendingIntent pendingIntentClick = PendingIntent.getBroadcast(getActivity(), type, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setAutoCancel(true);//点击后让通知将消失
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setTicker(getString(R.string.app_name));
        builder.setContentText(listInfo.getContent());
        builder.setContentTitle(getString(R.string.app_name));

        // This broadcast fires when the notification is swiped away or cleared.
        Intent intentCancel = new Intent(getActivity(), NotificationBroadcastReceiver.class);
        intentCancel.setAction("notification_cancelled");
        intentCancel.putExtra("value", listInfo);
        intentCancel.putExtra(NotificationBroadcastReceiver.TYPE, type);
        PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(getActivity(), type, intentCancel, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntentClick);
        builder.setDeleteIntent(pendingIntentCancel);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting with the same id replaces any notification already shown under it.
        manager.notify(type, builder.build());
    }

    /**
     * Declared static so the system can create the receiver without a fragment instance.
     */
    public static class NotificationBroadcastReceiver extends BroadcastReceiver {
        public static final String TYPE = "type";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A missing type extra reads as -1, and in that case no notification is cancelled.
            int type = intent.getIntExtra(TYPE, -1);
            if (type != -1) {
                // exchangeFragment is only set once createView has run, so the notification is
                // cancelled through the context, and a tap still opens the messages without it.
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (exchangeFragment != null) {
                    exchangeFragment.notificationManager = manager;
                }
                manager.cancel(type);
            }

            // The message screen is started from a receiver context, which is not an activity, so
            // FLAG_ACTIVITY_NEW_TASK is needed to start it.
            if (action.equals("notification_clicked")) {
                //处理点击事件
                Bundle bundle = intent.getExtras();
                // The message screen opens only when the intent carries extras.
                if (bundle != null) {
                    PushMsgListInfo info = (PushMsgListInfo) bundle.get("value");
                    Intent mintent = new Intent(context, MyMessageActivity.class);
                    mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mintent);
                }
            }
            if (action.equals("notification_cancelled")) {
                //处理滑动清除和点击删除事件
                Bundle bundle = intent.getExtras();
                PushMsgListInfo info = (PushMsgListInfo) bundle.get("value");
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (msgResponse != null) {
            if (MessageUtils.isAppRunning(getActivity())) {
                notificationManager = (NotificationManager) getActivity()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                if (msgResponse.getMyMessageList() != null && msgResponse.getMyMessageList().size() > 0) {
                    for (int i = 0; i < msgResponse.getMyMessageList().size(); i++) {
                        notificationManager.cancel(i);
                    }
                }
            }
        }
    }

    /**
     * Holds the header's two alternative bars, only one of which is visible at a time.
     */
    private class ViewHolder {
        public View incTitle;
        public View incSearch;
    }

    private class ArticleViewHolder {
        public PullToRefreshListView list;
        public ArticleAdapter adapter;
        public MenuTitleHolder titleHolder;
    }

    private class CommentViewHolder {
        public PullToRefreshListView list;
        public CommentAdapter adapter;
        public MenuTitleHolder titleHolder;
    }

    /**
     * Holds the filter tabs of one page.
     */
    private class MenuTitleHolder {
        public TextView[] title;

        /**
         * Selects exactly the tab at pos and deselects the rest. A pos outside 0..length-1 leaves
         * none selected, which is why loadInfos skips the call for -1.
         */
        public void setSelected(int pos) {
            for (int i = 0; i < title.length; i++) {
                title[i].setSelected(i == pos);
            }
        }
    }

    /**
     * Rows are reused through the view tag, so findViewById runs only when a row is first
     * inflated.
     */
    private class ArticleAdapter extends BaseListViewAdapter<ExchangeArticleInfo> {
        public ArticleAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder vh;
            if (view == null) {
                view = inflater.inflate(R.layout.list_item_exchange_article, null);
                vh = new ViewHolder();
                vh.title = (TextView) view.findViewById(R.id.textView163);
                vh.author = (TextView) view.findViewById(R.id.textView164);
                vh.date = (TextView) view.findViewById(R.id.textView170);
                vh.content = (TextView) view.findViewById(R.id.textView171);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }

            ExchangeArticleInfo info = getItem(position);

            vh.title.setText(info.getTitle());
            vh.author.setText(info.getAuthor());
            vh.date.setText(info.getTime());

            // The article summary is shown without shortening.
            String content = info.getSummary();
            vh.content.setText(content);

            return view;
        }

        private class ViewHolder {
            TextView title;
            TextView author;
            TextView date;
            TextView content;
        }
    }

    private class CommentAdapter extends BaseListViewAdapter<StudyComments> {
        /**
         * The field initializer runs after super(context) returns, so the context set up by the
         * base adapter is available here. The image loader comes from the shared Volley instance.
         */
        private ImageLoader imageLoader =
                VolleyUtils.instance(context).getImageLoader();

        public CommentAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder vh;
            if (view == null) {
                view = inflater.inflate(R.layout.list_item_exchange_comment, null);
                vh = new ViewHolder();
                vh.avatar = (NetworkImageView) view.findViewById(R.id.view23);
                vh.author = (TextView) view.findViewById(R.id.textView206);
                vh.title = (TextView) view.findViewById(R.id.textView172);
                vh.date = (TextView) view.findViewById(R.id.textView173);
                vh.content = (TextView) view.findViewById(R.id.textView174);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }

            final StudyComments info = getItem(position);

            // The avatar is loaded from the comment's URL; the default-man icon shows while it
            // loads and when loading fails.
            vh.avatar.setImageUrl(info.getUrl(), imageLoader);
            vh.avatar.setDefaultImageResId(R.drawable.icon_user_default_man);
            vh.avatar.setErrorImageResId(R.drawable.icon_user_default_man);
            Log.e("aaaaaa", "auther==" + info.getAuthor());
            vh.author.setText(info.getAuthor());
            vh.title.setText(getTitle(info.getType(), info.getTitle()));
            // A new listener is bound each time a row is filled, so a recycled row opens the
            // comment it currently shows.
            vh.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCommentItemClick(getActivity(), info);
                }
            });

            // Keeps the time text up to its first space, so "abc def" shows as "abc". The text
            // must contain a space; with none, indexOf returns -1 and substring throws.
            vh.date.setText(info.getTime().substring(0, info.getTime().indexOf(' ')));
            vh.date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCommentItemClick(getActivity(), info);
                }
            });

            String content = info.getContent();
            // Only the row at expandedItem shows the full content (up to 99 lines); every other
            // row is limited to 2 lines.
            if (expandedItem != position) {
                vh.content.setMaxLines(2);
            } else {
                vh.content.setMaxLines(99);
            }
            vh.content.setText(content);

            return view;
        }

        /**
         * Maps the type code to a label with the same codes as onCommentItemClick and substitutes
         * label and title into a format string, which is then parsed as HTML so the resource can
         * style parts of it. Unknown codes use the literal label "unknown".
         */
        private final Spanned getTitle(String type, String title) {
            String ct;
            if (type.equals("2")) {
                ct = context.getString(R.string.fragment_exchange_comment_type_book);
            } else if (type.equals("3")) {
                ct = context.getString(R.string.fragment_exchange_comment_type_course);
            } else if (type.equals("35")) {
                ct = context.getString(R.string.fragment_exchange_comment_type_refer);
            } else if (type.equals("15")) {
                ct = context.getString(R.string.fragment_exchange_comment_type_article);
            } else if (type.equals("38")) {
                ct = context.getString(R.string.fragment_exchange_comment_type_weike);
            } else {
                ct = "unknown";
            }

            return Html.fromHtml(String.format(context.getString(R.string.fragment_exchange_comment_format_title),
                                    ct, title));
        }

        private class ViewHolder {
            NetworkImageView avatar;
            TextView author;
            TextView title;
            TextView date;
            TextView content;
        }
    }

    /**
     * The pages are built in advance. instantiateItem attaches a holder's view and returns the
     * holder itself as the page key, which isViewFromObject matches against the view.
     */
    protected class ViewPagerAdapter extends PagerAdapter {
        private final Context context;
        private final PageViewHolder[] holders;

        public ViewPagerAdapter(Context context, PageViewHolder[] holders) {
            this.context = context;
            this.holders = holders;
        }

        @Override
        public int getCount() {
            return holders.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return ((PageViewHolder)object).view == view;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same prebuilt view is added back each time the pager asks for its page, after
            // destroyItem has removed it.
            container.addView(holders[position].view, 0);
            return holders[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (holders[position] != null) {
                container.removeView(holders[position].view);
            }
        }

        protected View createView(ViewGroup container, int position) {
            View view = null;
            if (position == 0) {
                view = LayoutInflater.from(context)
                        .inflate(R.layout.include_exchange_comment, null);
            } else if (position == 1) {
                view = LayoutInflater.from(context)
                        .inflate(R.layout.include_exchange_article, null);
            }

            return view;
        }
    }

    /**
     * Pairs a page's root view with its typed holder. Callers cast viewHolder by page index: 0 to
     * ArticleViewHolder, 1 to CommentViewHolder.
     */
    private class PageViewHolder {
        public final View view;
        public final Object viewHolder;

        public PageViewHolder(View view, Object viewHolder) {
            this.view = view;
            this.viewHolder = viewHolder;
        }
    }

    /**
     * Selection is applied to both the icon and the label. The position and tappable view are
     * passed to BasePageIndicator and read back through getPos and getIndicator.
     */
    private class Indicator extends BasePageIndicator {
        private View view;
        private TextView title;

        public Indicator(int pos, View indicator, View view, TextView title) {
            super(pos, indicator);
            this.view = view;
            this.title = title;
        }

        @Override
        public void setSelected(boolean selected) {
            view.setSelected(selected);
            title.setSelected(selected);
        }
    }
}
