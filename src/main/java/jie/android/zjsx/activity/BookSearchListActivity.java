/*
 * Runs a book search screen that pairs a search box and history list with a paged result list,
 * limited to the book class id passed in the intent. Submitting text or picking a history entry
 * calls load(), which resets paging, empties the adapter and sends the first page request. Each
 * pull from the bottom asks sendRequest for the next page. OnPacketListener passes on only the
 * reply whose token matches the latest request, and onResponse appends its books, toggles the
 * not-found label and stops paging after a short page. Focusing the input brings the history list
 * back over the results.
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
import jie.android.zjsx.base.BaseActivity;
import jie.android.zjsx.base.BaseListViewAdapter;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.MBookInfo;
import jie.android.zjsx.json.BookListPacket;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.utils.VolleyUtils;
import jie.android.zjsx.view.SearchListView;

public class BookSearchListActivity extends BaseActivity {

	public static final String INTENT_CLASS_ID = "class_id";
	public static final String INTENT_CLASS_NAME = "class_name";
	
	private static final String Tag = BookSearchListActivity.class.getSimpleName();
	
	/**
	 * Page size sent with each request; a reply with fewer books than this tells onResponse there
	 * is no further page.
	 */
	private static int MAX_PAGE_SIZE = 12;

	/**
	 * Number of the last page requested. load() sets it to 0 and sendRequest increments it before
	 * sending, so the first request asks for page 1.
	 */
	private int currentPage = 0;
	/**
	 * Token of the most recent request. Only one is kept, so a reply to an older request that
	 * arrives after a newer one has been sent is ignored.
	 */
	private int tokenPacket = -1;
	
	private String bookClassName = "";
	private String bookClassId = "";
	private String searchContent = "";
	/**
	 * Sent as the order type on every request; nothing in this class changes it, so it stays an
	 * empty string.
	 */
	private String sortBy = "";
	
	private ViewHolder viewHolder;
	
	@Override
	protected void initContentView() {
		setContentView(R.layout.activity_book_search_list);
		
		viewHolder = new ViewHolder();
		
		viewHolder.cancel 	= (TextView) findViewById(R.id.tv_include_search_cancel);
		viewHolder.input 	= (EditText) findViewById(R.id.ed_include_search_input);
		
		viewHolder.input.setHint(getString(R.string.activity_book_search_hint_null));
		// init search history list
		viewHolder.search = (SearchListView) findViewById(R.id.view_search_list);
		viewHolder.search.setType("book");
		// init search result
		viewHolder.adapter = new Adapter(this);
		viewHolder.result = (PullToRefreshListView) findViewById(R.id.view_result_list);
		viewHolder.result.setAdapter(viewHolder.adapter);
		viewHolder.notFound = (TextView) findViewById(R.id.textView197);
		// init pull refresh list
		viewHolder.result.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		viewHolder.result.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				onPullFromEnd();
			}
		});
		viewHolder.result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(Tag, "onItemClick()");
				onBookItemClick((MBookInfo) parent.getAdapter().getItem(position));
			}
		});
		
		// add listener
		viewHolder.search.setItemEventListener(new SearchListView.ItemEventListener(){
			@Override
			public void onItemClick(String itemData) {
				// A history entry reruns the search without being added to the history a second
				// time.
				searchContent = itemData;
				viewHolder.input.setText(searchContent);
				load();
			}

			@Override
			public void onRemoveClick(int position) { }});
		
		viewHolder.cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				hideInputKeyboard();
				finish();
			}});
		viewHolder.input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView textView, int actionId,
					KeyEvent keyEvent) {
				// Every editor action, whatever its actionId, records the current text in the
				// history and starts a new search; returning true consumes the action.
				searchContent = textView.getText().toString();
				viewHolder.search.add(searchContent);
				load();
				return true;
			}
		});
		viewHolder.input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only gaining focus is handled. load() moves focus to the result list, so tapping
				// the input again brings the history back.
				if (hasFocus) {
					// show search history list
					viewHolder.search.setVisibility(View.VISIBLE);
					viewHolder.result.setVisibility(View.INVISIBLE);
					viewHolder.notFound.setVisibility(View.INVISIBLE);
				}
			}
		});
		// The focus listener is already attached, so this opens the screen with the history list
		// showing and the results hidden.
		viewHolder.input.requestFocus();
	}

	@Override
	protected void initPacketListener() {
		setJSONPacketListener(new OnPacketListener(this));
	}
	
	@Override
	protected boolean initIntent() {
		boolean result = false;
		Intent intent = getIntent();
		if (intent != null) {
			bookClassId = intent.getStringExtra(INTENT_CLASS_ID);
			if (bookClassId != null) {
				bookClassName = intent.getStringExtra(INTENT_CLASS_NAME);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Uses the window token of whichever view has focus; if no view has focus, the keyboard is
	 * left alone.
	 */
	private void hideInputKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) 
					getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(
					view.getWindowToken(), 
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * The adapter is cleared before the request so books from a new search are not appended to the
	 * previous search's list.
	 */
	private void load() {
		currentPage = 0;
		viewHolder.result.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		viewHolder.adapter.clear();
		sendRequest();
		viewHolder.search.setVisibility(View.INVISIBLE);
		viewHolder.result.setVisibility(View.VISIBLE);
		viewHolder.result.requestFocus();
	}
	
	/**
	 * The page counter moves forward before the send; onFail moves it back when this request
	 * fails.
	 */
	private void sendRequest() {
		++currentPage;
		BookListPacket packet = new BookListPacket();
		BookListPacket.Request req = (BookListPacket.Request) packet.makeRequest();
		req.setToken(app.getGlobal().getLoginToken());
		req.setClassId(bookClassId);
		req.setSearchName(searchContent);
		req.setOrderType(sortBy);
		req.setPageSize(MAX_PAGE_SIZE);
		req.setPageNo(currentPage);
		tokenPacket = sendJSONPacket(packet);
	}
	
	private void onResponse(BookListPacket packet) {
		Log.d(Tag, "==========onResponse");
		// Ends the pull spinner whether or not the page brought any books.
		viewHolder.result.onRefreshComplete();
		BookListPacket.Response resp = (BookListPacket.Response) packet.getResponse();
		if (resp.getMBookInfoList().size() != 0) {
			for (MBookInfo info : resp.getMBookInfoList()) {
				viewHolder.adapter.add(info);
			}
			viewHolder.adapter.update();
			viewHolder.notFound.setVisibility(View.INVISIBLE);
		}
		// Checked after adding, so the label shows only when no page so far has returned a book. A
		// later empty page keeps the books already listed.
		if (viewHolder.adapter.getCount()==0) {
			viewHolder.notFound.setVisibility(View.VISIBLE);
		}
		// With a size of 12, a reply of 12 books keeps pulling enabled, while a reply of 5 (or 0)
		// disables it until the next load().
		if (resp.getMBookInfoList().size() < MAX_PAGE_SIZE) {
			viewHolder.result.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}
	
	private void onPullFromEnd() {
		sendRequest();
	}
	
	private void onBookItemClick(MBookInfo info) {
		if (info != null) {
			Intent intent = new Intent(this, BookIntroduceActivity.class);
			intent.putExtra(BookIntroduceActivity.INTENT_BOOK_ID, info.getId());
			startActivity(intent);
		}
	}
	
	private class OnPacketListener extends DefaultJSONPacketListener {

		public OnPacketListener(Context context) {
			super(context);
		}

		@Override
		protected void onResultSucc(int token, JSONPacket packet) {
			if (token == tokenPacket) {
				onResponse((BookListPacket) packet);
			}
		}

		@Override
		public void onFail(int token, int status, JSONPacket packet) {
			super.onFail(token, status, packet);
			// A page that failed to arrive is asked for again by the next pull.
			if (token == tokenPacket) {
				viewHolder.result.onRefreshComplete();
				currentPage--;
			}
		}
	}
	
	/**
	 * Builds result rows from MBookInfo items and loads cover images through the shared Volley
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
			ViewHolder holder;
			// New rows are inflated once and their child views cached in a holder stored as the
			// tag; recycled rows reuse that holder.
			if (view==null) {
				view = inflater.inflate(R.layout.list_item_book_list, null);
				holder = new ViewHolder();
				holder.image = (NetworkImageView) view.findViewById(R.id.view3);
				holder.title = (TextView) view.findViewById(R.id.textView54);
				holder.score = (TextView) view.findViewById(R.id.textView55);
				holder.desc = (TextView) view.findViewById(R.id.textView56);
				holder.author = (TextView) view.findViewById(R.id.textView58);
				holder.hits = (TextView) view.findViewById(R.id.textView59);
				holder.comments = (TextView) view.findViewById(R.id.textView60);
				holder.rating = new View[5];
				holder.rating[0] = view.findViewById(R.id.imageView41);
				holder.rating[1] = view.findViewById(R.id.imageView42);
				holder.rating[2] = view.findViewById(R.id.imageView43);
				holder.rating[3] = view.findViewById(R.id.imageView44);
				holder.rating[4] = view.findViewById(R.id.imageView45);
				view.setTag(holder);
			}
			else {
				holder = (ViewHolder) view.getTag();
			}
			
			MBookInfo info = getItem(position);
			holder.image.setImageUrl(info.getCover(), imageLoader);
			// NetworkImageView shows the default cover while the image loads and the error cover
			// if it fails.
			holder.image.setDefaultImageResId(R.drawable.icon_book_cover_default);
			holder.image.setErrorImageResId(R.drawable.icon_book_cover_default);
			holder.title.setText(info.getName());
			holder.score.setText(info.getCommentScore());
			holder.desc.setText(info.getLongDesc());
			holder.author.setText(info.getAuthor());
			holder.hits.setText(info.getHits());
			holder.comments.setText(info.getCommentNum());
			// A star is selected when its entry truncates to 1. For example, [1, 1, 1, 0.5, 0]
			// selects the first three stars. Entries past the fifth are ignored.
			List<Float> rating = info.getStarList();
			for (int index=0; index<rating.size() && index<5; ++index) {
				holder.rating[index].setSelected(rating.get(index).intValue()==1);
			}
			
			return view;
		}
		
		/**
		 * Row holder for this adapter; inside Adapter it hides the activity's own ViewHolder of
		 * the same name.
		 */
		private class ViewHolder {
			public NetworkImageView image;
			public TextView title;
			public TextView score;
			public TextView desc;
			public TextView author;
			public TextView hits;
			public TextView comments;
			public View[] rating;
		}
	}
	
	/**
	 * Holds the screen's widgets and the result adapter, filled once in initContentView.
	 */
	private class ViewHolder {
		public EditText input;
		public TextView cancel;
		public SearchListView search;
		public PullToRefreshListView result;
		public TextView notFound;
		private Adapter adapter;
	}
}
