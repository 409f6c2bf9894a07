/*
 * Lets the user search articles within one category and page through the results. Pressing the
 * keyboard action or tapping a history entry stores the query and calls load, which resets paging
 * and sends page one. Each pull at the bottom of the result list sends the next page.
 * OnPacketListener passes only the response whose token matches the latest request to
 * onSearchResponse, which appends rows and decides whether more pages may be pulled. Focusing the
 * input brings the history list back over the results, and tapping a result opens that article by
 * its id.
 */
package jie.android.zjsx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jie.android.zjsx.R;
import jie.android.zjsx.base.BaseActivity;
import jie.android.zjsx.base.BaseListViewAdapter;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.ArticleResInfo;
import jie.android.zjsx.data.MArticleInfo;
import jie.android.zjsx.data.TopicResInfo;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.ReferSearchArticleListPacket;
import jie.android.zjsx.utils.LocalPreference;
import jie.android.zjsx.view.SearchListView;

/**
 * 搜索文章列表
 */
public class ReferSearchListActivity extends BaseActivity{
	public static final String Tag = ReferSearchListActivity.class.getSimpleName(); 

	///调用本Activity时传递的Category id
	public static final String INTENT_CATEGORY_ID = "intent_category_id";
	///调用本Activity时传递的Category Title
	public static final String INTENT_CATEGORY_TITLE = "intent_category_title";

    /**
     * Page size sent with every request. A response shorter than this ends paging: for example, 7
     * rows against 12 turn pulling off.
     */
    private static int MAX_PAGE_SIZE = 12;
	private LocalPreference localPreference;
	private ViewHolder viewHolder;
    /**
     * Token of the most recent search request. The listener compares incoming tokens with it, so
     * only the latest request's answer or failure is handled.
     */
    private int tokenSearchPacket = -1;
    
    /**
     * Number of the last page requested. load sets it to 0 and sendSearchRequest increments it
     * before sending, so a new search asks for page 1, the first pull asks for page 2, and so on.
     */
    private int currentPage = 0;
    
    /**
     * Query text sent with every page request. It is set either from the input box or from a
     * tapped history entry.
     */
    private String searchContent = "";
    private String categoryId;
    private String categoryTitle;

	@Override
	protected void initContentView() {
		setContentView(R.layout.activity_refer_search_list);
        localPreference = new LocalPreference(this);
		viewHolder = new ViewHolder();
		
		//初始化搜索栏
		viewHolder.cancel = findViewById(R.id.tv_include_search_cancel);
		viewHolder.input = findViewById(R.id.ed_include_search_input);
		viewHolder.input.setHint(getString(R.string.activity_refer_search_hint_null));

        LinearLayout linear_title= (LinearLayout)findViewById(R.id.include_search_bg);

        // A non-empty skin value from preferences is parsed as a color for the search bar;
        // otherwise the default color resource is used.
        if (localPreference.getSkin() != null && !localPreference.getSkin().equals("")) {
            linear_title.setBackgroundColor(Color.parseColor(localPreference.getSkin()));
        }else {
            linear_title.setBackgroundColor(getResources().getColor(R.color.c1));
        }
		viewHolder.search = findViewById(R.id.view_search_list);
		viewHolder.search.setType("refer");
        viewHolder.adapter = new Adapter(this);
		viewHolder.result = findViewById(R.id.view_result_list);
		viewHolder.result.setAdapter(viewHolder.adapter);
		viewHolder.notFound = findViewById(R.id.textView197);
		// Only pulling from the bottom is enabled, because pulling loads further pages rather than
		// refreshing from the top.
		viewHolder.result.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		//添加事件
		viewHolder.result.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				onPullFromEnd();
			}
		});

        viewHolder.result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.d(Tag, "onItemClick()");

                // Only article rows open something. Type 2 carries an ArticleResInfo and type 3 an
                // MArticleInfo, each read for its own id; topic headers (type 1) do nothing when
                // tapped.
                ItemData item = (ItemData)adapterView.getAdapter().getItem(position);
                if(item.type == 2){
                    ArticleResInfo info = (ArticleResInfo)item.data;
                    onArticleItemClick(info.getArticleId());
                }else if(item.type == 3){
                    MArticleInfo info = (MArticleInfo)item.data;
                    onArticleItemClick(info.getId());
                }
            }
        });

		// Tapping a history entry copies it into the input and searches. Unlike the keyboard path,
		// it does not add the entry to the history again.
		viewHolder.search.setItemEventListener(new SearchListView.ItemEventListener() {
			@Override
			public void onItemClick(String item) {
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
			public void onClick(View v) {
				hideInputKeyboard();
				finish();
			}
		});
		
		// Any editor action triggers a search, whatever the actionId. The query is added to the
		// search history before loading.
		viewHolder.input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				searchContent = v.getText().toString();
				viewHolder.search.add(searchContent);
				load();
				return true;
			}
		});

		viewHolder.input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus swaps the history list in and hides both the results and the
				// not-found text. load moves focus to the result list, so the next tap on the
				// input brings the history back.
				if(hasFocus){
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
		boolean result = false;
		Intent intent = getIntent();
		if(intent != null){
			categoryTitle = intent.getStringExtra(INTENT_CATEGORY_TITLE);
			if(categoryTitle != null){
				categoryId = intent.getStringExtra(INTENT_CATEGORY_ID);
				if(categoryId != null){
					result = true;
				}
			}
		}
		return result;
	}

	@Override
	protected void initPacketListener() {
		setJSONPacketListener(new OnPacketListener(this));
	}
    

	private void hideInputKeyboard(){
		View view = getCurrentFocus();
		if(view != null){
			InputMethodManager inputManager = (InputMethodManager)
					getSystemService(INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Starts a fresh search. Pulling is turned back on because an earlier short page may have
	 * disabled it, and old rows are cleared before page 1 is requested.
	 */
	private void load(){
		currentPage = 0;
		viewHolder.result.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        viewHolder.adapter.clear();
        sendSearchRequest();
		viewHolder.search.setVisibility(View.INVISIBLE);
		viewHolder.result.setVisibility(View.VISIBLE);
		viewHolder.result.requestFocus();
	}

    private void sendSearchRequest(){
    	// The page counter is incremented before the request is built. A failed request rolls it
    	// back in onFail.
    	currentPage++;
        ReferSearchArticleListPacket packet = new ReferSearchArticleListPacket();
        ReferSearchArticleListPacket.Request req = (ReferSearchArticleListPacket.Request)packet.makeRequest();

        req.setToken(app.getGlobal().getLoginToken());
        req.setSearchContent(searchContent);
        req.setCategoryId(categoryId);
        req.setPageNo(currentPage);
        req.setPageSize(MAX_PAGE_SIZE);

        tokenSearchPacket = sendJSONPacket(packet);
    }

	/**
	 * Appends the page as type 3 rows. The not-found text is shown only when the adapter is empty
	 * overall, so an empty later page keeps earlier results visible. If a page holds exactly 12
	 * rows, pulling stays on; a following empty page then disables it without showing not-found.
	 */
	private void onSearchResponse(ReferSearchArticleListPacket packet){
		Log.d(Tag, "====onSearchResponse()");
		// Stops the pull spinner whether or not the page brought rows.
		viewHolder.result.onRefreshComplete();
        ReferSearchArticleListPacket.Response resp = (ReferSearchArticleListPacket.Response)packet.getResponse();
        if(resp.getMArticleInfoList().size() != 0){
            for(MArticleInfo info : resp.getMArticleInfoList()){
                viewHolder.adapter.add(new ItemData(3, info));
            }
            viewHolder.adapter.update();
            viewHolder.notFound.setVisibility(View.INVISIBLE);
        }
		if(viewHolder.adapter.getCount() == 0){
			viewHolder.notFound.setVisibility(View.VISIBLE);
		}
		if(resp.getMArticleInfoList().size() < MAX_PAGE_SIZE){
			viewHolder.result.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	private void onPullFromEnd(){
        sendSearchRequest();
	}

    /**
     * Opens the article screen with the given id as its only extra.
     */
    private void onArticleItemClick(String info){
        Log.d(Tag, "info=" + info);
        Intent intent = new Intent(this, ReferArticleActivity.class);
        intent.putExtra(ReferArticleActivity.INTENT_ARTICLE_ID, info);
        startActivity(intent);
    }

	private class ViewHolder{
		public TextView cancel;
		public EditText input;
		public SearchListView search;
		public TextView notFound;
		public PullToRefreshListView result;
		private Adapter adapter;
	}

    /**
     * List adapter holding ItemData rows of three kinds. add(TopicResInfo) places a type 1 header
     * followed by one type 2 row for each of its articles.
     */
    private class Adapter extends BaseListViewAdapter<ItemData>{
        public Adapter(Context context) {
            super(context);
        }

        public void add(TopicResInfo info){
        	super.add(new ItemData(1, info));
            for(ArticleResInfo articleInfo : info.getArticleResInfoList()){
            	super.add(new ItemData(2, articleInfo));
            }
        }

        @Override
        public void update() {
            notifyDataSetChanged();
        }

        /**
         * Row-kind tag stored on each inflated view so getView can tell whether a recycled view
         * fits the item it must show.
         */
        private class VHolder{
            public final int type;
            public VHolder(int type){
                this.type = type;
            }
        }

        /**
         * Holds the title, hit and comment fields shared by type 2 and type 3 rows. Its stored
         * type is 2 in both cases.
         */
        private class TitleViewHolder extends VHolder{
            public TextView name;
            public TextView hits;
            public TextView comments;
            public TitleViewHolder(){
                super(2);
            }
        }

        private class TopicViewHolder extends VHolder{
            public TextView name;

            public TopicViewHolder(){
                super(1);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VHolder vp;
            View view = convertView;
            ItemData item = getItem(position);

            // A recycled view is reused only when the type in its tag equals the item's type;
            // otherwise a new row is inflated.
            if(convertView != null){
                vp = (VHolder)convertView.getTag();
                if(vp.type != item.type){
                    view = null;
                }
            }

            if(null == view){
            	// Types 2 and 3 inflate the same title layout; any type other than 1 to 3 yields
            	// no view.
            	if(item.type == 1){
                    view = inflater.inflate(R.layout.list_item_refer_article_topic, null);
                    TopicViewHolder t = new TopicViewHolder();
                    t.name = (TextView)view.findViewById(R.id.textView121);
                    view.setTag(t);
                }else if(item.type == 2){
                    view = inflater.inflate(R.layout.list_item_refer_article_title, null);
                    TitleViewHolder t = new TitleViewHolder();
                    t.name = (TextView)view.findViewById(R.id.textView122);
                    t.hits = (TextView)view.findViewById(R.id.textView125);
                    t.comments = (TextView)view.findViewById(R.id.textView123);
                    view.setTag(t);
                }else if(item.type == 3){
                    view = inflater.inflate(R.layout.list_item_refer_article_title, null);
                    TitleViewHolder t = new TitleViewHolder();
                    t.name = (TextView)view.findViewById(R.id.textView122);
                    t.hits = (TextView)view.findViewById(R.id.textView125);
                    t.comments = (TextView)view.findViewById(R.id.textView123);
                    view.setTag(t);
                }else{
                    return null;
                }
            }
            
            // Binds by item type. The data object is cast to the class that matches the type set
            // when the item was added.
            if(item.type == 1){
                TopicViewHolder t = (TopicViewHolder)view.getTag();
                TopicResInfo info = (TopicResInfo)item.data;
                t.name.setText(info.getTopicName());
            }else if(item.type == 2){
                TitleViewHolder t = (TitleViewHolder)view.getTag();
                ArticleResInfo info = (ArticleResInfo)item.data;
                t.name.setText(info.getTitle());
                t.hits.setText(String.valueOf(info.getHits()));
                t.comments.setText(String.valueOf(info.getCommentNum()));
            }else if(item.type == 3){
                TitleViewHolder t = (TitleViewHolder)view.getTag();
                MArticleInfo info = (MArticleInfo)item.data;
                t.name.setText(info.getTitle());
                t.hits.setText(String.valueOf(info.getHits()));
                t.comments.setText(String.valueOf(info.getCommentNum()));
            }else{
                return null;
            }

            return view;
        }
    }
	
	/**
	 * One list row. The type is 1 for a TopicResInfo, 2 for an ArticleResInfo and 3 for an
	 * MArticleInfo, and data must hold the matching class.
	 */
	private class ItemData{
		public int type;
		public Object data;
		
		public ItemData(int type, Object data){
			this.type = type;
			this.data = data;
		}
	}
	
	private class OnPacketListener extends DefaultJSONPacketListener{
		public OnPacketListener(Context context) {
			super(context);
		}

		@Override
		protected void onResultSucc(int token, JSONPacket packet) {
            // Responses for any token other than the latest search are dropped.
            if (token == tokenSearchPacket) {
                onSearchResponse((ReferSearchArticleListPacket) packet);
            }
		}

		@Override
		public void onFail(int token, int status, JSONPacket packet) {
			// The base class's failure handling runs first for every token; only then does the
			// activity's own rollback apply.
			super.onFail(token, status, packet);
			// A page that failed to arrive is asked for again by the next pull.
			if (token == tokenSearchPacket) {
				viewHolder.result.onRefreshComplete();
				currentPage--;
			}
		}
	}
}
