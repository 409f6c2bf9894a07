/*
 * Shows a paged, pull-to-refresh list of books for one category, with sort headers, a search
 * screen, a left drawer menu and system notifications for push messages. loadBookList resets the
 * adapter and page counter, then sendRequest sends a BookListPacket and keeps its token in
 * tokenPacket. OnPacketListener matches each returned token against tokenPacket or pushToken and
 * routes the packet to onResponse or pushResponse. onResponse appends books and stops pull-up once
 * a page comes back short. The fields categoryId, search, sortBy and currentPage are shared by
 * every load path, so each reload reuses whatever the last call left in them.
 */
package jie.android.zjsx.activity.fragment;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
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

import jie.android.zjsx.R;
import jie.android.zjsx.activity.BookIntroduceActivity;
import jie.android.zjsx.activity.BookSearchListActivity;
import jie.android.zjsx.activity.MainFrameActivity;
import jie.android.zjsx.activity.MyMessageActivity;
import jie.android.zjsx.base.BaseListViewAdapter;
import jie.android.zjsx.base.BasePageFragment;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.MBookInfo;
import jie.android.zjsx.data.MCateroryInfo;
import jie.android.zjsx.json.BookListPacket;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.utils.LocalPreference;
import jie.android.zjsx.utils.StarRateHelper;
import jie.android.zjsx.utils.VolleyUtils;
import jie.android.zjsx.view.drawer.SimpleDrawerLayout;

public class BookListFragment extends BasePageFragment {
    public static final String Tag = BookListFragment.class.getSimpleName();
    /**
     * Page size sent with every book request; onResponse treats a response with fewer books than
     * this as the last page.
     */
    private static int MAX_PAGE_SIZE = 12;

    /**
     * Set in createView to the most recently created fragment; the static receiver uses it to
     * reach a fragment instance.
     */
    private static BookListFragment bookListFragment;
    public LocalPreference localPreference;

    private PullToRefreshListView listView;
    private Adapter adapter;
    /**
     * Number of the last page requested; 0 means none yet, and sendRequest increments before
     * sending, so the first request asks for page 1.
     */
    private int currentPage = 0;
    /**
     * Token of the latest book-list request, -1 before any; only a response carrying this token is
     * appended to the list.
     */
    private int tokenPacket = -1;

    private String categoryName = "";
    /**
     * Category used until a left-menu item or another caller replaces it through loadBookList.
     */
    private String categoryId = "recommendBookId";
    private String search = "";
    /**
     * Order code sent with each request; it stays empty until a sort header is clicked.
     */
    private String sortBy = "";

    /* views */
    private SimpleDrawerLayout drawerLayout;
    private ViewHolder viewHolder;
    private MenuTitleHolder menuTitleHolder;

    private BookLeftMenuFragment leftMenuFragment;

    //messages notification
    protected MsgPacket.Response msgResponse;
    NotificationManager notificationManager;
    /**
     * Token of the last message request, -1 until sendPushPackget runs; OnPacketListener routes by
     * it.
     */
    int pushToken = -1;
    /**
     * Holds the index of the last notification posted by showNotifictionIcon.
     */
    int typeId = -1;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_list4, container, false);
        bookListFragment = this;
        localPreference = new LocalPreference(getActivity());
        // initViews must run before showTitle, showMenu and initTitle, because all three read
        // views that it stores in viewHolder.
        initViews(view);
        showTitle();
        showMenu(true);
        initTitle(view);

        adapter = new Adapter(getActivity());
        listView = (PullToRefreshListView) view.findViewById(R.id.view);
        // BOTH lets pull-down reload from page 1 and pull-up fetch the next page; onResponse
        // narrows this to PULL_FROM_START when a page comes back short.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                onPullFromStart();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                onPullFromEnd();
            }
        });
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The item is read from the adapter the view reports, which indexes positions the
                // same way as the click; a null result is ignored by onBookItemClick.
                MBookInfo info = (MBookInfo) adapterView.getAdapter().getItem(position);
                onBookItemClick(info);
            }
        });
        // The listener hides the sort menu while the list moves down and shows it again when the
        // list moves up.
        listView.setOnScrollListener(new DetectScrollListener());

        return view;
    }

    private void initViews(View view) {
        drawerLayout = (SimpleDrawerLayout) view.findViewById(R.id.drawer_layout);
        viewHolder = new ViewHolder();
        viewHolder.incTitle = view.findViewById(R.id.include_title);
        viewHolder.incSortMenu = view.findViewById(R.id.include_book_list_menu);

        viewHolder.back = (ImageView) view.findViewById(R.id.iv_title_back);
        // The title's back-icon slot is reused as the button that opens the book menu.
        viewHolder.back.setImageResource(R.drawable.icon_title_bookmenu);
        viewHolder.back.setVisibility(View.VISIBLE);

        viewHolder.tv_type = (TextView) view.findViewById(R.id.tv_title_type);
        viewHolder.tv_type.setVisibility(View.VISIBLE);

        viewHolder.search = (ImageView) view.findViewById(R.id.iv_title_right_1);
        viewHolder.search.setImageResource(R.drawable.icon_title_search);
        viewHolder.search.setVisibility(View.VISIBLE);

        // The icon and the type label each get a MenuClickListener, which checks the view id and
        // toggles the drawer.
        viewHolder.back.setOnClickListener(new MenuClickListener());
        viewHolder.tv_type.setOnClickListener(new MenuClickListener());

        viewHolder.search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showSearch();

            }
        });

        viewHolder.fog = view.findViewById(R.id.fl_book_fog);

        menuTitleHolder = new MenuTitleHolder();
        // The four header labels are in the same order as the pos values 0 to 3 passed to the
        // SortClickListeners below; setSelected highlights by that index.
        menuTitleHolder.title = new TextView[]{
                (TextView) view.findViewById(R.id.textView50),
                (TextView) view.findViewById(R.id.textView51),
                (TextView) view.findViewById(R.id.textView52),
                (TextView) view.findViewById(R.id.textView53),};

        // Each header has its own listener holding its arrow and its pair of order codes. isDown
        // starts true, so the first click flips it to false and sends the first code, for example
        // "1" for the hits header.
        view.findViewById(R.id.ll_book_sort_hits).setOnClickListener(new SortClickListener(0, (ImageView) view.findViewById(R.id.imageView10), "1", "2"));
        view.findViewById(R.id.ll_book_sort_comment).setOnClickListener(new SortClickListener(1, (ImageView) view.findViewById(R.id.imageView11), "3", "4"));

        view.findViewById(R.id.ll_book_sort_submit).setOnClickListener(new SortClickListener(2, (ImageView) view.findViewById(R.id.imageView12), "5", "6"));
        view.findViewById(R.id.ll_book_sort_score).setOnClickListener(new SortClickListener(3, (ImageView) view.findViewById(R.id.imageView13), "9", "10"));
    }

    /**
     * Passing null as the order keeps the current sortBy. showTitle runs after the request is
     * built and clears search, so the request already sent carries the text, but later pulls and
     * sort clicks send an empty search.
     */
    private boolean searchInput(String text) {
        Log.d(Tag, "search " + text);

        loadBookList(categoryId, text, null);
        hideInputKeyboard();
        showTitle();
        return true;
    }

    private void hideInputKeyboard() {
        // Check if no view has focus:
        View view = getActivity().getCurrentFocus();
        // When no view has focus, there is no window token to hide the keyboard from, so nothing
        // is done.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void toggleLeftMenu() {
        // The cast requires the host activity to be a MainFrameActivity; the drawer itself belongs
        // to that activity.
        MainFrameActivity act = (MainFrameActivity) activity;
        act.toggleLeftMenu();
    }

    private void initTitle(View view)
    {
        viewHolder.title = (TextView) view.findViewById(R.id.tv_title_title);
        viewHolder.title.setText(getString(R.string.frame_fragment_book_list_default));

        viewHolder.linearLayout_title  = (LinearLayout) view.findViewById(R.id.include_title);

        Log.e("aaaa", "book---" + localPreference.getSkin());
        // A non-empty skin string from preferences is parsed by Color.parseColor, which throws
        // IllegalArgumentException if the format is unknown; a null or empty string falls back to
        // the c1 color resource.
        if(localPreference.getSkin() != null && !localPreference.getSkin().equals("")) {
            viewHolder.linearLayout_title.setBackgroundColor(Color.parseColor(localPreference.getSkin()));
        }else{
            viewHolder.linearLayout_title.setBackgroundColor(getResources().getColor(R.color.c1));

        }
    }

    private void showTitle() {
        viewHolder.incTitle.setVisibility(View.VISIBLE);
        viewHolder.incSortMenu.setVisibility(View.VISIBLE);
        // Showing the title also resets the search text, so a later reload runs without a search
        // filter.
        search = "";
    }

    private void showSearch()
    {
        // Search runs in its own activity, which receives the current category id and name.
        Intent intent = new Intent(getActivity(),BookSearchListActivity.class);
        intent.putExtra(BookSearchListActivity.INTENT_CLASS_ID,categoryId);
        intent.putExtra(BookSearchListActivity.INTENT_CLASS_NAME,categoryName);
        getActivity().startActivity(intent);

    }

    private void showMenu(boolean show) {
        viewHolder.incSortMenu.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivated() {
        super.onActivated();

        // The left menu fragment is created once and reused on every later activation; its packets
        // are reported to this fragment's listener.
        if (leftMenuFragment == null) {
            leftMenuFragment = new BookLeftMenuFragment();
            leftMenuFragment.setActivityJSONPacketListener(listener);
        }

        final MainFrameActivity act = (MainFrameActivity) activity;
        act.setLeftMenu(leftMenuFragment);
        // Touches on this fragment's drawer layout are forwarded to the activity, which drives its
        // own left menu.
        drawerLayout.setTouchEventListener(new SimpleDrawerLayout.OnTouchEventListener() {
            @Override
            public void onTouch(MotionEvent event) {
                act.setLeftTouchEvent(event);
            }
        });

        // Each activation restarts from page 1 with the current category, search and sort, and
        // reopens both pull directions.
        adapter.clear();
        currentPage = 0;
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        sendRequest();
    }

    @Override
    public void onDeactivated() {
        if (leftMenuFragment != null) {
            ((MainFrameActivity) activity).setLeftMenu(null);
        }
        super.onDeactivated();
    }

    @Override
    protected void initListener() {
        // Both book-list and message responses arrive through this one listener, which tells them
        // apart by token.
        listener = new OnPacketListener(activity);
    }

    private void onListDownScrolling() {
        showMenu(false);
    }

    private void onListUpScrolling() {
        showMenu(true);
    }

    private void sendRequest() {
        // The counter is advanced before the request is built. For example, after a reset to 0 the
        // request asks for page 1; if it fails, onFail steps back to 0, so the next pull asks for
        // page 1 again.
        currentPage++;
        BookListPacket packet = new BookListPacket();
        BookListPacket.Request req = (BookListPacket.Request) packet.makeRequest();
        // Every request carries the login token held in the application's global state.
        req.setToken(app.getGlobal().getLoginToken());
        req.setClassId(categoryId);
        req.setSearchName(search);
        req.setOrderType(sortBy);
        req.setPageSize(MAX_PAGE_SIZE);
        req.setPageNo(currentPage);

        // The returned token is how OnPacketListener recognises this response; a newer request
        // replaces it, so responses to older requests are ignored.
        tokenPacket = sendJSONPacket(packet);
    }

    private void onResponse(BookListPacket packet) {
        Log.d(Tag, "==========onResponse");

        // The pull indicator is stopped first, so it also stops when the page is empty.
        listView.onRefreshComplete();
        BookListPacket.Response resp = (BookListPacket.Response) packet.getResponse();
        if (resp.getMBookInfoList().size() != 0) {
            for (MBookInfo info : resp.getMBookInfoList()) {
                adapter.add(info);
            }
            adapter.update();
        }
        // Example with 12 per page: 7 books are appended and pull-up is switched off. A page of
        // exactly 12 keeps BOTH, and pull-up switches off only when the next request returns fewer
        // than 12, including an empty page.
        if (resp.getMBookInfoList().size() < MAX_PAGE_SIZE) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    private void onPullFromEnd() {
        // The next page reuses the current category, search and sort unchanged.
        sendRequest();
    }

    private void onPullFromStart() {
        // Pull-down clears the list and reloads page 1 with the current values, since each value
        // is passed back unchanged.
        loadBookList(categoryId, search, sortBy);
    }

    public void loadBookList(MCateroryInfo item, String search, String order) {
        // A null category is ignored completely: the title is not changed and nothing is loaded.
        if (item != null) {
            this.categoryId = item.getId();
            this.categoryName = item.getName();
            viewHolder.title.setText(categoryName);
            loadBookList(categoryId, search, order);
        }
    }

    public void loadBookList(String id, String search, String order) {
        // Any null argument keeps the current field value, while an empty string replaces it. A
        // sort click, for example, passes the current categoryId and search, so only sortBy
        // changes before the list restarts at page 1.
        adapter.clear();
        currentPage = 0;
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        if (id != null) {
            this.categoryId = id;
        }
        if (search != null) {
            this.search = search;
        }
        if (order != null) {
            this.sortBy = order;
        }
        sendRequest();
    }

    private void onBookItemClick(MBookInfo info) {
        if (info != null) {
            Log.d(Tag, "weike = " + info.getId());
            // The book id is passed to the introduction screen as an extra; a null item does
            // nothing.
            Intent intent = new Intent(getActivity(), BookIntroduceActivity.class);
            intent.putExtra(BookIntroduceActivity.INTENT_BOOK_ID, info.getId());
            getActivity().startActivity(intent);
        }
    }

    public void showFog(boolean show) {
        // Public, so code outside this fragment can show or hide the overlay.
        viewHolder.fog.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void sendPushPackget() {
        // Asks for the first page of up to 10 messages and keeps the token, so the response
        // reaches pushResponse.
        MsgPacket msgPacket = new MsgPacket();
        MsgPacket.Request msgRequest = (MsgPacket.Request) msgPacket.makeRequest();
        msgRequest.setToken(app.getGlobal().getLoginToken());
        msgRequest.setPageSize(10);
        msgRequest.setPageNo(1);

        pushToken = sendJSONPacket(msgPacket);
    }

    private void pushResponse(int token, MsgPacket msgPacket) {

        // The response is kept in a field, because onDestroyView later uses its message count to
        // cancel the same notifications.
        msgResponse = (MsgPacket.Response) msgPacket.getResponse();

        if (msgResponse.getMyMessageList().size() != 0) {
            // Each message's list index becomes its notification id; for example, three messages
            // post ids 0, 1 and 2.
            for (int i = 0; i < msgResponse.getMyMessageList().size(); i++) {

                showNotifictionIcon(getActivity(), msgResponse.getMyMessageList().get(i), i);

            }

        }

    }

    /**
     * type is used as the notification id and as the PendingIntent request code, so a later batch
     * that reuses an index replaces that notification and updates the extras of its pending
     * intents.
     */
    public void showNotifictionIcon(Context context, PushMsgListInfo jsonObject, int type) {
        typeId = type;
        android.support.v7.app.NotificationCompat.Builder mBuilder = new android.support.v7.app.NotificationCompat.Builder(context);
        Intent intentClick = new Intent(getActivity(), NotificationBroadcastReceiver.class);
        /*
         * 相当于给intent指定一个标签，在广播中可以收到这个标签来识别是哪个intent
         */
        intentClick.setAction("notification_clicked");
        intentClick.putExtra("value", jsonObject);

        intentClick.putExtra(NotificationBroadcastReceiver.TYPE,type);

        // The click intent and the cancel intent share a request code but have different actions,
        // so the system keeps them as two separate PendingIntents.
        PendingIntent pendingIntentClick = PendingIntent.getBroadcast(getActivity(),type, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);

        // Auto-cancel removes the notification when it is tapped; the delete intent below covers a
        // swipe or clear.
        mBuilder.setAutoCancel(true);

        //设置通知的图标（在下拉框中）
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        //设置显示在手机最上边的状态栏的标题
        mBuilder.setTicker(getString(R.string.app_name));
        //设置内容
        mBuilder.setContentText(jsonObject.getContent());

        mBuilder.setContentTitle(getString(R.string.app_name));
        // 当点击消除按钮时就会发送此intent（和上面的绑定点击通知相类似，就不在这里详解了）
        Intent intentCancel = new Intent(getActivity(), NotificationBroadcastReceiver.class);
        intentCancel.setAction("notification_cancelled");
        intentCancel.putExtra("value",jsonObject);
        intentCancel.putExtra(NotificationBroadcastReceiver.TYPE,type);
        PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(getActivity(),type, intentCancel, PendingIntent.FLAG_UPDATE_CURRENT);

        /*
         * 总结：clicked点击时就会发出广播，然后再接受到广播的时候启动activity的方法，canceled清除时发出广播
         */
        mBuilder.setContentIntent(pendingIntentClick);
        mBuilder.setDeleteIntent(pendingIntentCancel);
        NotificationManager manager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        manager.notify(type, mBuilder.build());

    }

    /**
     * Static, so the system can create it without a fragment instance; it reads the notification
     * id from the TYPE extra.
     */
    public static class NotificationBroadcastReceiver extends BroadcastReceiver {
        public static final String TYPE = "type";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // -1 is the default when the extra is missing, and in that case no notification is
            // cancelled.
            int type = intent.getIntExtra(TYPE,-1);

            if(type!=-1){
                // The receiver reaches the fragment only through the static set in createView.
                // Before any fragment has been created this field is null, so the manager is
                // taken from the context.
                NotificationManager manager = (NotificationManager) context
                    .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                if (bookListFragment != null) {
                    bookListFragment.notificationManager = manager;
                }
                manager.cancel(type);
            }

            /*
             * 判断是哪个Action
             */
            if (action.equals("notification_clicked")) {
                // 处理点击事件
                Bundle bundle = intent.getExtras();
                if (bundle != null) {

                    PushMsgListInfo jsonObject = (PushMsgListInfo) bundle
                            .get("value");

                        Intent mintent = new Intent(context,MyMessageActivity.class);

                        // NEW_TASK is required because the activity is started from a receiver's
                        // context, which is not an activity.
                        mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mintent);

                }
            }
            if (action.equals("notification_cancelled")) {
                // 处理滑动清除和点击删除事件
                PushMsgListInfo jsonObject = (PushMsgListInfo) intent
                        .getExtras().get("value");

            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs only if messages were received and MessageUtils reports the app running. It cancels
        // ids 0 to n-1, the same indices pushResponse posted; with three messages it cancels 0, 1
        // and 2.
        if (msgResponse != null && MessageUtils.isAppRunning(getActivity())) {

            notificationManager = (NotificationManager) getActivity()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (msgResponse.getMyMessageList() != null && msgResponse.getMyMessageList().size() > 0)
                for (int i = 0; i < msgResponse.getMyMessageList().size(); i++) {

                    notificationManager.cancel(i);
                }
        }

    }

    /**
     * Holds the title-bar, sort-menu and overlay views that initViews looks up once.
     */
    private class ViewHolder {
        public View incTitle;
        public View incSortMenu;
        public TextView title;
        public TextView tv_type;
        public ImageView back;
        public ImageView search;
        public View fog;
        public LinearLayout linearLayout_title;

    }

    public class MenuTitleHolder {
        public TextView[] title;

        /**
         * Selects only the label at pos and clears all the others; a pos outside 0 to 3 clears
         * every label.
         */
        public void setSelected(int pos) {
            for (int i = 0; i < title.length; i++) {
                title[i].setSelected(i == pos ? true : false);
            }
        }
    }

    /**
     * Binds MBookInfo rows to the book item layout and loads covers through the shared Volley
     * ImageLoader.
     */
    private class Adapter extends BaseListViewAdapter<MBookInfo> {
        private final Context context;
        private final ImageLoader imageLoader;

        public Adapter(Context context) {
            super(context);
            this.context = context;
            imageLoader = VolleyUtils.instance(this.context).getImageLoader();
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder vh;
            // Row views are recycled: a row is inflated and looked up once, then its holder is
            // kept in the view's tag for reuse.
            if (view == null) {
                view = inflater.inflate(R.layout.list_item_book_list, null);
                vh = new ViewHolder();
                vh.image = (NetworkImageView) view.findViewById(R.id.view3);
                vh.title = (TextView) view.findViewById(R.id.textView54);
                vh.score = (TextView) view.findViewById(R.id.textView55);
                vh.desc = (TextView) view.findViewById(R.id.textView56);
                vh.author = (TextView) view.findViewById(R.id.textView58);
                vh.hits = (TextView) view.findViewById(R.id.textView59);
                vh.comments = (TextView) view.findViewById(R.id.textView60);
                vh.rating = new ImageView[]{
                        (ImageView) view.findViewById(R.id.imageView41),
                        (ImageView) view.findViewById(R.id.imageView42),
                        (ImageView) view.findViewById(R.id.imageView43),
                        (ImageView) view.findViewById(R.id.imageView44),
                        (ImageView) view.findViewById(R.id.imageView45),
                };
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }

            // The top padding is rebuilt from the bottom padding each time, so a recycled row does
            // not keep adding space. Row 0 gets its bottom padding plus book_item_top_padding on
            // top, and every other row gets its bottom padding alone.
            if (position == 0) {
                view.setPadding(view.getPaddingLeft(),
                        view.getPaddingBottom() + (int) activity.getResources().getDimension(R.dimen.book_item_top_padding),
                        view.getPaddingRight(),
                        view.getPaddingBottom());
            } else {
                view.setPadding(view.getPaddingLeft(),
                        view.getPaddingBottom(),
                        view.getPaddingRight(),
                        view.getPaddingBottom());
            }

            MBookInfo info = getItem(position);
            // The placeholder and error images are set to the default cover, so a failed cover
            // load shows that image.
            vh.image.setImageUrl(info.getCover(), imageLoader);
            vh.image.setDefaultImageResId(R.drawable.icon_book_cover_default);
            vh.image.setErrorImageResId(R.drawable.icon_book_cover_default);
            vh.title.setText(info.getName());
            vh.score.setText(info.getCommentScore());
            vh.desc.setText(info.getLongDesc());
            vh.author.setText(info.getAuthor());
            vh.hits.setText(info.getHits());
            vh.comments.setText(info.getCommentNum());

            // The book's star list is drawn into the five rating views.
            StarRateHelper.render(info.getStarList(), vh.rating);

            return view;
        }

        private class ViewHolder {
            public NetworkImageView image;
            public TextView title;
            public TextView score;
            public TextView desc;
            public TextView author;
            public TextView hits;
            public TextView comments;
            public ImageView[] rating;
        }
    }


    private class MenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A switch on the view id lets one listener class serve both title views.
            switch (v.getId()) {
                case R.id.iv_title_back:
                case R.id.tv_title_type:
                    toggleLeftMenu();
                    break;
            }
        }
    }

    private class SortClickListener implements View.OnClickListener {
        private boolean isDown = true;
        private final int pos;
        private final ImageView arrow;
        private final String up;
        private final String down;

        public SortClickListener(int pos, ImageView arrow, String up, String down) {
            this.pos = pos;
            this.arrow = arrow;
            this.up = up;
            this.down = down;
        }

        @Override
        public void onClick(View view) {
            // Each click flips the direction before it is used, so clicking the same header again
            // alternates between the up code and the down code.
            isDown = !isDown;
            if (isDown) {
                arrow.setImageResource(R.drawable.icon_classily_arrow_down);
                sortBy = down;
            } else {
                arrow.setImageResource(R.drawable.icon_classily_arrow_up);
                sortBy = up;
            }
            // The header is highlighted by position, and the list reloads from page 1 with the new
            // order.
            menuTitleHolder.setSelected(pos);
            loadBookList(categoryId, search, sortBy);
        }
    }

    private class DetectScrollListener implements AbsListView.OnScrollListener {

        /**
         * All three start at 0, so the first call after the list appears only records the list
         * height.
         */
        private int oldTop;
        private int oldItem;
        private int oldHeight;

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            View firstVisibleChild = absListView.getChildAt(0);
            // With no visible child, 0 is used as the top, so the comparison still has a value.
            int top = firstVisibleChild != null ? firstVisibleChild.getTop() : 0;
            // A relayout after the sort menu showed or hid (the list's height changed) is no scroll:
            // taken for one, it toggles the menu for ever at the end of the list.
            if (absListView.getHeight() != oldHeight) {
                oldHeight = absListView.getHeight();
            } else if (firstVisibleItem == oldItem) {
                if (top > oldTop) {
                    onListUpScrolling();
                } else if (top < oldTop) {
                    onListDownScrolling();
                }
            } else {
                // When the first item changed, comparing indices decides: a smaller index means
                // scrolling toward the start.
                if (firstVisibleItem < oldItem) {
                    onListUpScrolling();
                } else {
                    onListDownScrolling();
                }
            }

            // Saved for the next callback; oldHeight is saved only when the list's height changes.
            oldTop = top;
            oldItem = firstVisibleItem;
        }
    }

    private class OnPacketListener extends DefaultJSONPacketListener {
        public OnPacketListener(Context context) {
            super(context);
        }

        @Override
        protected void onResultSucc(int token, JSONPacket jsonPacket) {
            // A response whose token matches neither the latest book request nor the message
            // request is dropped.
            if (token == tokenPacket) {
                onResponse((BookListPacket) jsonPacket);
            }else if(token == pushToken)
            {
                pushResponse(token, (MsgPacket) jsonPacket);
            }
        }

        @Override
        public void onFail(int token, int status, JSONPacket jsonPacket) {
            // The base class handles the failure first; only the book-list request changes local
            // state here.
            super.onFail(token, status, jsonPacket);
            // A page that failed to arrive is asked for again by the next pull.
            if (token == tokenPacket) {
                listView.onRefreshComplete();
                currentPage--;
            }
        }
    }

}
