/*
 * Lists the comments returned for the login token, filtered by a row of five menu items, and grows
 * the list one page at a time as the user pulls at the bottom. Picking a menu item sets
 * commentType and calls loadComment, which empties the adapter, resets paging and sends page 1.
 * Later pulls call sendRequest alone to get the next page. The listener passes only the reply
 * matching the latest token to onResponse, which appends the rows and stops paging on a short
 * page. Tapping a row's title opens a screen chosen by the comment's type code, and tapping its
 * text shows that row in full.
 */
package jie.android.zjsx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import jie.android.zjsx.data.MMyComment;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.MyCommentPacket;
import jie.android.zjsx.utils.LocalPreference;
import jie.android.zjsx.utils.ToastHelper;

public class MyCommentActivity extends BaseActivity implements OnClickListener {

    private static String Tag = MyCommentActivity.class.getSimpleName();
    /**
     * Rows asked for per request; a shorter reply ends paging.
     */
    private static int MAX_PAGE_SIZE = 12;
    /**
     * Comment text longer than this many characters is cut on every row that is not expanded.
     */
    private static final int MAX_CONTENT_LENGTH = 45;

    private ViewHolder viewHolder;
    private LocalPreference localPreference;
    /**
     * Token of the most recent request, -1 before any request; the listener handles only replies
     * carrying it.
     */
    private int tokenPacket = -1;
    private int currentPage = 0;
    /**
     * Type code sent with each request. It is empty for the first menu item, and onClick sets it
     * for the others.
     */
    private String commentType = "";

    /**
     * Only the position is used. It becomes the single expanded row, so tapping a second row
     * collapses the first, and tapping the same row again leaves it expanded.
     */
    private void onItemContentClick(MMyComment info, int pos) {
        viewHolder.adapter.setExpandedItem(pos);
        viewHolder.adapter.update();
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_my_comment);
        localPreference = new LocalPreference(this);

        initView();
        initTitle();
        loadComment();
    }

    private void initView() {
        viewHolder = new ViewHolder();
        viewHolder.hint = (TextView) findViewById(R.id.textView255);
        viewHolder.hint.setVisibility(View.GONE);

        viewHolder.list = (PullToRefreshListView) findViewById(R.id.view19);
        viewHolder.adapter = new Adapter(this);
        viewHolder.list.setAdapter(viewHolder.adapter);
        viewHolder.list.setMode(Mode.PULL_FROM_END);
        viewHolder.list.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                onPullFromEnd();
            }
        });

        // Index i here must match the pos that onClick assigns to the same view, because that pos
        // decides which item is marked selected.
        viewHolder.menuItem = new View[] {
                findViewById(R.id.textView155),
                findViewById(R.id.textView156),
                findViewById(R.id.textView157),
                findViewById(R.id.textView158),
                findViewById(R.id.textView159)
        };
        for (int i = 0; i < viewHolder.menuItem.length; i++) {
            viewHolder.menuItem[i].setOnClickListener(this);
        }
        // The first item starts selected, which matches the initial empty commentType.
        viewHolder.menuItem[0].setSelected(true);
    }

    @Override
    protected void initPacketListener() {
        setJSONPacketListener(new OnPacketListener(this));
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.tv_title_title);
        title.setText(getString(R.string.activity_self_title_comment));
        LinearLayout linear_title= (LinearLayout) findViewById(R.id.include13);	
        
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
            	Intent intent=new Intent(MyCommentActivity.this, MainFrameActivity.class);
     		   	startActivity(intent);
     		   	finish();
            }
        });
    }

    private void loadComment() {
        // A new filter starts from an empty list with no row expanded. Pulling is re-enabled
        // because the previous filter may have switched it off on its last page.
        viewHolder.adapter.setExpandedItem(-1);
        viewHolder.adapter.clear();
        viewHolder.adapter.update();
        viewHolder.list.setMode(Mode.PULL_FROM_END);
        // Paging restarts at 0 so that sendRequest asks for page 1 of the new filter.
        currentPage = 0;
        sendRequest();
    }

    private void sendRequest() {
        currentPage++;
        MyCommentPacket packet = new MyCommentPacket();
        MyCommentPacket.Request req = (MyCommentPacket.Request) packet
                .makeRequest();
        req.setToken(app.getGlobal().getLoginToken());
        req.setPageSize(MAX_PAGE_SIZE);
        req.setPageNo(currentPage);
        req.setType(commentType);
        // Overwriting the token means a reply to a request sent under the previous filter no
        // longer matches, so it is not appended to the new list.
        tokenPacket = sendJSONPacket(packet);
    }

    private void onResponse(MyCommentPacket packet) {
        Log.d(Tag, "==========onResponse");

        // The pull animation ends before the rows are added, even when the page is empty.
        viewHolder.list.onRefreshComplete();

        MyCommentPacket.Response resp = (MyCommentPacket.Response) packet
                .getResponse();

        for (MMyComment info : resp.getMMyCommentList()) {
            viewHolder.adapter.add(info);
        }
        viewHolder.adapter.update();
        // Example: 12 per page and a reply of 5 rows switches pulling off until loadComment turns
        // it back on for another filter.
        if (resp.getMMyCommentList().size() < MAX_PAGE_SIZE) {
            viewHolder.list.setMode(Mode.DISABLED);
        }

        // The hint is also hidden again when rows exist, because a filter that had no rows can be
        // followed by one that has rows, and both use the same hint view.
        if (viewHolder.adapter.getCount() == 0) {
            viewHolder.hint.setText(R.string.activity_my_comment_hint_empty);
            viewHolder.hint.setVisibility(View.VISIBLE);
        } else {
            viewHolder.hint.setVisibility(View.GONE);
        }
    }

    private void onPullFromEnd() {
        sendRequest();
    }

    @Override
    public void onClick(View view) {
        int pos;

        // Menu views map to type codes in order: "" for the first, then "3", "2", "15" and "35".
        switch (view.getId()) {
        case R.id.textView155:
            commentType = "";
            pos = 0;
            break;
        case R.id.textView156:
            commentType = "3";
            pos = 1;
            break;
        case R.id.textView157:
            commentType = "2";
            pos = 2;
            break;
        case R.id.textView158:
            commentType = "15";
            pos = 3;
            break;
        case R.id.textView159:
            commentType = "35";
            pos = 4;
            break;
        // A click from any other view leaves both the filter and the list unchanged.
        default:
            return;
        }

        // Exactly one menu item ends up selected, the one at pos.
        for (int i = 0; i < viewHolder.menuItem.length; i++) {
            viewHolder.menuItem[i].setSelected(i == pos);
        }
        loadComment();
    }

    private void onItemTitleClick(MMyComment info) {
        String type = info.getType();
        String id = info.getSourceId();

        // The comment's type code picks the target screen, and its source id is passed along. Type
        // "3" only shows a toast saying it is not supported, and any code not listed here shows
        // the unknown toast.
        if (type.equals("2")) {
            Intent intent = new Intent(this, BookIntroduceActivity.class);
            intent.putExtra(BookIntroduceActivity.INTENT_BOOK_ID, id);
            startActivity(intent);
        } else if (type.equals("3")) {
            ToastHelper.show(this, R.string.activity_my_comment_course_not_supported);
        } else if (type.equals("35")) {
            Intent intent = new Intent(this, ReferArticleActivity.class);
            intent.putExtra(ReferArticleActivity.INTENT_ARTICLE_ID, id);
            startActivity(intent);
        } else if (type.equals("15")) {
            Intent intent = new Intent(this, ExchangeArticleDetailActivity.class);
            intent.putExtra(ExchangeArticleDetailActivity.INTENT_ARTICLE_ID, id);
            startActivity(intent);
        } else if (type.equals("38")) {
            Intent intent = new Intent(this, WeikeInfoActivity.class);
            intent.putExtra(WeikeInfoActivity.INTENT_WEIKE_ID, id);
            startActivity(intent);
        } else {
            ToastHelper.show(this, R.string.unknown);
        }
    }

    private class ViewHolder {
        public TextView hint;
        public PullToRefreshListView list;
        public Adapter adapter;
        public View[] menuItem;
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
                // The failed page number is given back, so the next pull asks for the same page
                // again.
                viewHolder.list.onRefreshComplete();
                currentPage--;
            }
        }
    }

    private class Adapter extends BaseListViewAdapter<MMyComment> {

        /**
         * Position of the one row shown in full. -1 means none, since no row position is negative.
         */
        private int expandedItem = -1;

        public Adapter(Context context) {
            super(context);
        }

        public void setExpandedItem(int position) {
            this.expandedItem = position;
            update();
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final MMyComment info = getItem(position);
            final ViewHolder vh;
            // Child views are looked up only when a row is first inflated; recycled rows read them
            // back from the tag.
            if (view == null) {
                view = inflater.inflate(R.layout.list_item_my_comment,
                        null);
                vh = new ViewHolder();
                view.setTag(vh);

                vh.title = (TextView) view.findViewById(R.id.textView160);
                vh.date = (TextView) view.findViewById(R.id.textView161);
                vh.content = (TextView) view.findViewById(R.id.textView162);
            } else {
                vh = (ViewHolder) view.getTag();
            }

            vh.title.setText(getTitle(info.getType(), info.getTitle()));
            vh.date.setText(info.getTime());

            // long comments are cut unless this item was expanded
            String content = info.getContent();
            // Example: with a limit of 45, a 60-character comment shows its first 45 characters
            // plus "...", 48 characters in all. A comment of exactly 45 characters, or the
            // expanded row, is shown whole.
            if (content.length() > MAX_CONTENT_LENGTH && position != expandedItem) {
                content = content.substring(0, MAX_CONTENT_LENGTH) + "...";
            }
            vh.content.setText(content);

            // Both listeners are set again on every bind. Otherwise a recycled row view would keep
            // reporting the item it showed before.
            vh.title.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onItemTitleClick(info);
                }
            });
            vh.content.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onItemContentClick(info, position);
                }
            });
            return view;
        }

        /**
         * Uses the same type codes as onItemTitleClick to pick a label, or the literal text
         * "unknown". The label and the title fill a format string whose result is parsed as HTML.
         */
        private final Spanned getTitle(String type, String title) {
            String ct;
            if (type.equals("2")) {
                ct = context.getString(R.string.activity_my_comment_type_book);
            } else if (type.equals("3")) {
                ct = context
                        .getString(R.string.activity_my_comment_type_course);
            } else if (type.equals("35")) {
                ct = context
                        .getString(R.string.activity_my_comment_type_refer);
            } else if (type.equals("15")) {
                ct = context
                        .getString(R.string.activity_my_comment_type_article);
            } else if (type.equals("38")) {
                ct = context
                        .getString(R.string.activity_my_comment_type_weike);
            } else {
                ct = "unknown";
            }

            return Html.fromHtml(String.format(
                    context.getString(R.string.activity_my_comment_format_title),
                    ct,
                    title));
        }

        private class ViewHolder {
            public TextView title;
            public TextView date;
            public TextView content;
        }
    }
}
