/*
 * Shows a book's details and a paged, nested comment list, and starts reading or commenting from
 * there. Setup fills the view holders and sends the detail request. Its reply fills the detail
 * views, stores the last reading position and then asks for the first comment page, so comments
 * always load after the details. Both requests go out through sendJSONPacket, and OnPacketListener
 * routes each reply by the returned token. Further pages load on a pull from the list end until a
 * short page arrives, and coming back from reading or commenting resets paging and reloads.
 */
package jie.android.zjsx.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import jie.android.zjsx.Constants;
import jie.android.zjsx.R;
import jie.android.zjsx.base.BaseActivity;
import jie.android.zjsx.base.BaseListViewAdapter;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.FrmInfo;
import jie.android.zjsx.data.MBookBaseInfo;
import jie.android.zjsx.json.BookIntroducePacket;
import jie.android.zjsx.json.CommentListPacket;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.utils.ListViewUtils;
import jie.android.zjsx.utils.VolleyUtils;

/**
 * 书籍详情
 * <p/>
 * 传入的value：书籍的ID
 */
public class BookIntroduceActivity extends BaseActivity {

    public static final String INTENT_BOOK_ID = "book_id";

    private static final String Tag = BookIntroduceActivity.class.getSimpleName();
    /**
     * Page size for comment requests; a reply with fewer items than this is taken as the last
     * page.
     */
    private static int MAX_PAGE_SIZE = 8;

    private String bookId;
    private InfoViewHolder infoViewHolder;
    private CommentViewHolder commentViewHolder;
    private ImageLoader imageLoader;

    private String bookTitle;       //书名
    private String lastChapterId;   //最近阅读章节的ID
    private String lastStartWord;   //最近阅读的段落的起始字节
    private String lastEndWord;     //最近阅读的段落的结束字节
    private String readRate;        //阅读进度百分比

    /**
     * Tokens of the latest detail and comment requests, -1 until one is sent; a reply whose token
     * matches neither is ignored by the listener.
     */
    private int tokenInfoPacket = -1;
    private int tokenCommentPacket = -1;
    /**
     * Set from the detail reply when the last chapter id is non-empty; it enables the submit
     * button and reply clicks.
     */
    private boolean canSubmit = false;

    /**
     * Last comment page requested; sendCommentRequest increments it before sending, so the first
     * request asks for page 1.
     */
    private int currentPage = 0;

    @Override
    protected boolean initIntent() {
        boolean result = false;
        Intent intent = getIntent();
        if (intent != null) {
            bookId = intent.getStringExtra(INTENT_BOOK_ID);
            if (bookId != null && !bookId.isEmpty()) {
                result = true;
            }
        }
        return result;
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_book_introduce);
        initTitle();
        initViewHolder();

        imageLoader = VolleyUtils.instance(this).getImageLoader();

        // Sent last, after the holders and image loader exist, because the reply writes into them.
        sendInfoRequest();
    }

    private void initViewHolder() {
        infoViewHolder = new InfoViewHolder();
        infoViewHolder.cover = (NetworkImageView) findViewById(R.id.view6);
        infoViewHolder.title = (TextView) findViewById(R.id.textView99);
        infoViewHolder.points = (TextView) findViewById(R.id.textView100);
        infoViewHolder.author = (TextView) findViewById(R.id.textView102);
        infoViewHolder.charNum = (TextView) findViewById(R.id.textView104);
        infoViewHolder.bookClass = (TextView) findViewById(R.id.textView106);
        infoViewHolder.hits = (TextView) findViewById(R.id.textView107);
        infoViewHolder.comments = (TextView) findViewById(R.id.textView108);
        infoViewHolder.desc = (TextView) findViewById(R.id.textView96);
        infoViewHolder.comments = (TextView) findViewById(R.id.textView108);
        // Five star views, filled from the star list in onInfoResponse.
        infoViewHolder.rating = new View[]{
                findViewById(R.id.imageView65),
                findViewById(R.id.imageView66),
                findViewById(R.id.imageView67),
                findViewById(R.id.imageView68),
                findViewById(R.id.imageView69)
        };

        infoViewHolder.start = (Button) findViewById(R.id.button8);
        infoViewHolder.start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartButtonClick();
            }
        });

        commentViewHolder = new CommentViewHolder();
        commentViewHolder.submit = (Button) findViewById(R.id.button9);

        commentViewHolder.list = (PullToRefreshListView) findViewById(R.id.view7);
        commentViewHolder.adapter = new Adapter(this);
        // Pulling from the list end asks for the next comment page.
        commentViewHolder.list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        commentViewHolder.list.setAdapter(commentViewHolder.adapter);
        commentViewHolder.list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                onPullFromEnd();
            }
        });
        commentViewHolder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped top-level comment opens a level-1 reply to it, but only while canSubmit
                // holds.
                FrmInfo item = (FrmInfo) parent.getAdapter().getItem(position);
                onCommentItemClick(1, item.getFmId());
            }
        });

        // Starts disabled until a detail reply sets canSubmit; the button comments on the book
        // itself at level 0, with the book id as parent.
        commentViewHolder.submit.setEnabled(canSubmit);
        commentViewHolder.submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCommentActivity(0, bookId);
            }
        });


    }

    private class InfoViewHolder {
        public NetworkImageView cover;
        public TextView title;
        public TextView points;
        public TextView author;
        public TextView charNum;
        public TextView bookClass;
        public TextView hits;
        public TextView comments;
        public View[] rating;
        public TextView desc;
        public Button start;
    }

    public class CommentViewHolder {
        public PullToRefreshListView list;
        public Adapter adapter;
        public Button submit;
    }

    private void initTitle() {
        TextView titleTitle = (TextView) findViewById(R.id.tv_title_title);
        titleTitle.setText(R.string.activity_book_introduce_title);

        ImageView titleBack = (ImageView) findViewById(R.id.iv_title_back);
        titleBack.setVisibility(View.VISIBLE);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initPacketListener() {
        setJSONPacketListener(new OnPacketListener(this));
    }

    private void sendInfoRequest() {
        BookIntroducePacket packet = new BookIntroducePacket();
        BookIntroducePacket.Request request = (BookIntroducePacket.Request) packet.makeRequest();
        request.setToken(app.getGlobal().getLoginToken());
        request.setBookId(bookId);

        // The token is kept so the listener can tell this reply apart from a comment page.
        tokenInfoPacket = sendJSONPacket(packet);
    }

    private void onInfoResponse(BookIntroducePacket packet) {
        // Asked for first, so the comment list loads only after the details arrive, both on entry
        // and after returning from the reader.
        sendCommentRequest();

        Log.d(Tag, "==========onResponse");
        BookIntroducePacket.Response response = (BookIntroducePacket.Response) packet.getResponse();
        MBookBaseInfo bookInfo = response.getMBookInfo();

        infoViewHolder.cover.setImageUrl(bookInfo.getCoverPath(), imageLoader);
        infoViewHolder.cover.setDefaultImageResId(R.drawable.icon_book_cover_default);
        infoViewHolder.cover.setErrorImageResId(R.drawable.icon_book_cover_default);

        infoViewHolder.title.setText(bookInfo.getName());
        infoViewHolder.points.setText(bookInfo.getCommentScore());
        infoViewHolder.author.setText(bookInfo.getAuthor());
        infoViewHolder.charNum.setText(bookInfo.getNumbers());
        infoViewHolder.bookClass.setText(bookInfo.getClassName());
        infoViewHolder.hits.setText(bookInfo.getHits());
        infoViewHolder.comments.setText(bookInfo.getCommentNum());
        List<Float> rating = bookInfo.getStarList();
        // Each of at most five stars is selected when its truncated value equals 1. For example,
        // [1.0, 1.0, 0.5, 0.0] selects the first two, since 0.5 truncates to 0. Extra entries are
        // skipped, and stars with no entry keep their state.
        for (int i = 0; i < rating.size() && i < 5; i++) {
            infoViewHolder.rating[i].setSelected(rating.get(i).intValue() == 1);
        }
        infoViewHolder.desc.setText(bookInfo.getDescription());

        // An empty last chapter id turns commenting off; for example, "" gives canSubmit false and
        // a disabled button.
        canSubmit = !bookInfo.getLastCharpterId().equals("");
        commentViewHolder.submit.setEnabled(canSubmit);

        // Kept for onStartButtonClick, which passes them on to the reader.
        this.bookTitle = bookInfo.getName();
        this.lastChapterId = bookInfo.getLastCharpterId();
        this.lastStartWord = bookInfo.getLastSubmitStartWord();
        this.lastEndWord = bookInfo.getLastSubmitEndWord();
        this.readRate = bookInfo.getReadBookRate();
    }

    private void sendCommentRequest() {
        // For example, after pages 1 and 2 have loaded, currentPage is 2 and this call asks for
        // page 3.
        currentPage++;

        CommentListPacket packet = new CommentListPacket();
        CommentListPacket.Request request = (CommentListPacket.Request) packet.makeRequest();
        request.setToken(app.getGlobal().getLoginToken());
        request.setType("2");
        request.setSourceId(bookId);
        request.setCareCommentId("");
        request.setPageSize(MAX_PAGE_SIZE);
        request.setPageNo(currentPage);
        tokenCommentPacket = sendJSONPacket(packet);
    }

    private void onCommentResponse(CommentListPacket packet) {
        Log.d(Tag, "==========onResponse");
        // Ends the pull animation whatever the page holds.
        commentViewHolder.list.onRefreshComplete();
        CommentListPacket.Response response = (CommentListPacket.Response) packet.getResponse();

        if(response.getFrmInfoList().size() != 0) {
            for (FrmInfo item : response.getFrmInfoList()) {
                commentViewHolder.adapter.add(item);
            }
            // Items are appended to those already shown, and the list is refreshed once per page.
            commentViewHolder.adapter.update();
        }

        // A short page, such as 5 of 8, ends paging. A full page of 8 keeps paging on, and an
        // empty next page then turns it off.
        if(response.getFrmInfoList().size() < MAX_PAGE_SIZE) {
            commentViewHolder.list.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    private void onPullFromEnd() {
        sendCommentRequest();
    }

    /**
     * Replies are allowed only while canSubmit holds; top-level comments pass level 1 and
     * second-level replies pass level 2.
     */
    private void onCommentItemClick(int level, String commentId) {
        if (canSubmit) {
            startCommentActivity(level, commentId);
        }
    }

    private void startCommentActivity(int level, String commentId) {
        Log.d(Tag, "item click = " + level + " id = " + commentId);

        // Maps the level to the type extra: 1 gives "17", 2 gives "29", and 0 or any other level
        // keeps "2".
        String type = "2";
        if (level == 1) type = "17";
        else if (level == 2) type = "29";

        Intent intent = new Intent(this, CommentSubmitActivity.class);
        intent.putExtra(CommentSubmitActivity.INTENT_TYPE, type);
        intent.putExtra(CommentSubmitActivity.INTENT_PARENTID, commentId);
        intent.putExtra(CommentSubmitActivity.INTENT_QUERY_TYPE, "2");
        intent.putExtra(CommentSubmitActivity.INTENT_SOURCEID, bookId);
        // The return lands in onActivityResult, which reloads the comments.
        startActivityForResult(intent, Constants.ACTIVITY_REQUEST_COMMENT_SUBMIT);
    }

    private void onStartButtonClick() {
        // Opens the reader at the last saved position; any value a detail reply has not yet set is
        // passed as null.
        Intent intent = new Intent(this, BookReadActivity.class);
        intent.putExtra(BookReadActivity.INTENT_BOOK_ID, bookId);
        intent.putExtra(BookReadActivity.INTENT_BOOK_TITLE, bookTitle);
        intent.putExtra(BookReadActivity.INTENT_CHAPTER_ID, lastChapterId);
        intent.putExtra(BookReadActivity.INTENT_START_WORD, lastStartWord);
        intent.putExtra(BookReadActivity.INTENT_END_WORD, lastEndWord);
        intent.putExtra(BookReadActivity.INTENT_READ_RATE, readRate);
        startActivityForResult(intent, Constants.ACTIVITY_REQUEST_BOOK_READ);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 16: returned from reading, 14: returned from comment submit
        if (requestCode == Constants.ACTIVITY_REQUEST_BOOK_READ) {
            // Any return from the reader, whatever its result code, resets paging and reloads the
            // details, whose reply then reloads the comments from page 1.
            currentPage = 0;
            commentViewHolder.adapter.clear();
            commentViewHolder.list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            sendInfoRequest();
        } else if (requestCode == Constants.ACTIVITY_REQUEST_COMMENT_SUBMIT) {
            // A return from comment submission reloads only the comments, starting again from page
            // 1.
            currentPage = 0;
            commentViewHolder.adapter.clear();
            commentViewHolder.list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            sendCommentRequest();
        }
    }

    private class OnPacketListener extends DefaultJSONPacketListener {

        public OnPacketListener(Context context) {
            super(context);
        }

        @Override
        protected void onResultSucc(int token, JSONPacket packet) {
            // Compares against the latest tokens only, so a reply to a request that was since
            // replaced is dropped.
            if (token == tokenInfoPacket) {
                onInfoResponse((BookIntroducePacket) packet);
            } else if (token == tokenCommentPacket) {
                onCommentResponse((CommentListPacket) packet);
            }
        }

        @Override
        public void onFail(int token, int status, JSONPacket packet) {
            super.onFail(token, status, packet);
            // A comment page that failed to arrive is asked for again by the next pull.
            if (token == tokenCommentPacket) {
                commentViewHolder.list.onRefreshComplete();
                // For example, a failed page 3 sets currentPage back to 2, so the next pull
                // increments it to 3 again.
                currentPage--;
            }
        }
    }

    private class Adapter extends BaseListViewAdapter<FrmInfo> {

        private final Context context;

        public Adapter(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final FrmInfo item = getItem(position);
            ViewHolder vh;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_info_comment_2, null);
                vh = new ViewHolder();
                vh.header = (NetworkImageView) convertView.findViewById(R.id.view5);
                vh.author = (TextView) convertView.findViewById(R.id.textView74);
                vh.content = (TextView) convertView.findViewById(R.id.textView75);
                vh.date = (TextView) convertView.findViewById(R.id.textView76);
                vh.comments = (TextView) convertView.findViewById(R.id.textView77);
                vh.sub = (LinearLayout) convertView.findViewById(R.id.ll_comment_sub);
                convertView.setTag(vh);
            } else vh = (ViewHolder) convertView.getTag();

            vh.header.setImageUrl(item.getHeadPic(), imageLoader);
            // The default and error avatar is the man drawable when the sex field is "1", and the
            // woman drawable otherwise.
            vh.header.setDefaultImageResId(item.getFmAuthorSex().equals("1") ?
                    R.drawable.icon_user_default_man :
                    R.drawable.icon_user_default_woman);
            vh.header.setErrorImageResId(item.getFmAuthorSex().equals("1") ?
                    R.drawable.icon_user_default_man :
                    R.drawable.icon_user_default_woman);
            vh.author.setText(item.getFmAuthor());
            vh.content.setText(item.getFmContent());
            vh.date.setText(item.getPublishTime());
            vh.comments.setText(item.getSubCommentNum());

            // Cleared first because a recycled row still holds the previous item's replies.
            vh.sub.removeAllViews();
            // Second-level replies go inside the row, and each one carries its own third-level
            // replies in its nested container.
            for (final FrmInfo sub2 : item.getSubFrmInfo()) {
                View sub2View = inflater.inflate(R.layout.list_item_comment_sub_comment_2, null);
                SubViewHolder svh2 = new SubViewHolder();
                svh2.author = (TextView) sub2View.findViewById(R.id.textView78);
                svh2.content = (TextView) sub2View.findViewById(R.id.textView79);
                svh2.sub = (LinearLayout) sub2View.findViewById(R.id.ll_comment_sub);

                svh2.author.setText(sub2.getFmAuthor());
                svh2.content.setText(sub2.getFmContent());

                sub2View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(Tag, "l2 click - " + sub2.getFmId());
                        // A tapped second-level reply opens a level-2 reply to it.
                        if (canSubmit) {
                            onCommentItemClick(2, sub2.getFmId());
                        }
                    }
                });

                for (final FrmInfo sub3 : sub2.getSubFrmInfo()) {
                    View sub3View = inflater.inflate(R.layout.list_item_comment_sub_comment_sub, null);
                    SubViewHolder svh3 = new SubViewHolder();
                    svh3.author = (TextView) sub3View.findViewById(R.id.textView80);
                    svh3.parent = (TextView) sub3View.findViewById(R.id.textView83);
                    svh3.content = (TextView) sub3View.findViewById(R.id.textView82);

                    svh3.author.setText(sub3.getFmAuthor());
                    // Third-level rows name the second-level author they answer.
                    svh3.parent.setText(sub2.getFmAuthor());
                    svh3.content.setText(sub3.getFmContent());

                    sub3View.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Third-level rows only log a tap and open nothing.
                            Log.d(Tag, "l3 click - " + sub3.getFmId());
                        }
                    });

                    svh2.sub.addView(sub3View);
                }

                vh.sub.addView(sub2View);
            }

            return convertView;
        }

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
            public TextView content;
            public TextView parent;
            public LinearLayout sub;
        }

        /**
         * Shows replies in a nested ListView. Level 1 rows hold a level 2 SubAdapter for their own
         * replies. Level 2 rows show the author, the parent author and the text, and any other
         * level yields a null view.
         */
        private class SubAdapter extends BaseListViewAdapter<FrmInfo> {

            private final Context context;
            private final int level;
            private final FrmInfo parentInfo;

            public SubAdapter(Context context, int level, FrmInfo parentInfo) {
                super(context);
                this.context = context;
                this.level = level;
                this.parentInfo = parentInfo;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final FrmInfo item = getItem(position);
                ViewHolder vh;
                if (convertView == null) {
                    vh = new ViewHolder();

                    if (level == 1) {
                        convertView = inflater.inflate(R.layout.list_item_comment_sub_comment, null);
                        vh.author = (TextView) convertView.findViewById(R.id.textView78);
                        vh.content = (TextView) convertView.findViewById(R.id.textView79);
                        vh.listSub = (ListView) convertView.findViewById(R.id.listView3);
                        ListViewUtils.setListViewHeightBasedOnChildren(vh.listSub);
                        vh.subAdapter = new SubAdapter(context, 2, item);
                        vh.listSub.setAdapter(vh.subAdapter);
                    } else if (level == 2) {
                        convertView = inflater.inflate(R.layout.list_item_comment_sub_comment_sub, null);
                        vh.author = (TextView) convertView.findViewById(R.id.textView80);
                        vh.parent = (TextView) convertView.findViewById(R.id.textView83);
                        vh.content = (TextView) convertView.findViewById(R.id.textView82);
                    } else {
                        return null;
                    }

                    convertView.setTag(vh);
                } else vh = (ViewHolder) convertView.getTag();

                if (level == 1) {
                    vh.author.setText(item.getFmAuthor());
                    vh.content.setText(item.getFmContent());
                    // The row's nested adapter is emptied and refilled with this item's replies
                    // each time the row is bound.
                    vh.subAdapter.clear();
                    for (FrmInfo item2 : item.getSubFrmInfo()) {
                        vh.subAdapter.add(item2);
                    }
                } else if (level == 2) {
                    vh.author.setText(item.getFmAuthor());
                    vh.parent.setText(parentInfo.getFmAuthor());
                    vh.content.setText(item.getFmContent());
                } else {
                    return null;
                }

                return convertView;
            }

            private class ViewHolder {
                public TextView author;
                public TextView parent;
                public TextView content;
                public ListView listSub;
                public SubAdapter subAdapter;
            }
        }
    }
}
