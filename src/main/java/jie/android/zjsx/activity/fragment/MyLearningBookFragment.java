/*
 * Shows a paged list of the books the user is learning, with cover, name and progress rate;
 * tapping a row opens that book's introduction screen. Activation clears the list, resets the page
 * counter, enables pull-from-end and requests page 1 of up to 12 books. Each pull requests the
 * next page, and each matching reply appends its books. A reply shorter than a full page turns
 * pulling off, and a failed request rolls the page counter back. An empty-state hint appears when
 * no books have loaded.
 */
package jie.android.zjsx.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jie.android.zjsx.R;
import jie.android.zjsx.activity.BookIntroduceActivity;
import jie.android.zjsx.base.BaseListViewAdapter;
import jie.android.zjsx.base.BasePageFragment;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.LearnBookInfo;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.LearnBookPacket;
import jie.android.zjsx.utils.VolleyUtils;

public class MyLearningBookFragment extends BasePageFragment {
	private static final String Tag = MyLearningBookFragment.class.getSimpleName();
	/**
	 * Used both as the requested page size and as the full-page threshold in onResponse.
	 */
	private static int MAX_PAGE_SIZE = 12;
	
	private Adapter adapter;
	private PullToRefreshListView listView;
	  
    private TextView hint;
    
    private int currentPage = 0;
    
    /**
     * Token of the latest page request. Replies and failures are matched against it, so only the
     * newest request changes the list or the page counter.
     */
    private int tokenPacket = -1;
    
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_learning_book, container, false);
		
		hint = (TextView) view.findViewById(R.id.textView256);
		hint.setVisibility(View.GONE);
		
		adapter = new Adapter(getActivity());
		listView = (PullToRefreshListView) view.findViewById(R.id.view);
		listView.setMode(Mode.PULL_FROM_END);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				onPullFromEnd();
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the item through the parent's adapter. onBookClick ignores a null result.
				LearnBookInfo info = (LearnBookInfo) parent.getAdapter().getItem(position);
				onBookClick(info);
			}
		});
		
		return view;
	}
	
	@Override
	public void onActivated() {
		super.onActivated();
		
		adapter.clear();
		currentPage = 0;
		// Pulling is turned back on here because a short page turned it off at the end of the
		// previous activation.
		listView.setMode(Mode.PULL_FROM_END);
		sendRequest();
	}
	
	@Override
	protected void initListener() {
		listener = new OnPacketListener(activity);
	}
	
	private void sendRequest() {
		// After activation the counter is 0, so the first request asks for page 1, and each later
		// pull asks for 2, 3 and so on.
		currentPage ++;
		
		LearnBookPacket packet = new LearnBookPacket();
		LearnBookPacket.Request req = (LearnBookPacket.Request) packet.makeRequest();
		req.setToken(app.getGlobal().getLoginToken());
		req.setPageSize(MAX_PAGE_SIZE);
		req.setPageNo(currentPage);

		tokenPacket = sendJSONPacket(packet);
	}
	
	private void onResponse(LearnBookPacket packet) {
		Log.d(Tag, "==========onResponse");
		
		listView.onRefreshComplete();
		
		LearnBookPacket.Response resp = (LearnBookPacket.Response) packet.getResponse();
		if(resp.getMBookInfoList().size() != 0)
		{
			for(LearnBookInfo info : resp.getMBookInfoList()) {
				adapter.add(info);
			}
			
			adapter.update();
		}
		
		// With 30 books and pages of 12, the replies hold 12, 12 and 6 books, and the third turns
		// pulling off. With exactly 24 books, the third page comes back empty and turns pulling
		// off at that point.
		if(resp.getMBookInfoList().size() < MAX_PAGE_SIZE) {
			listView.setMode(Mode.DISABLED);
		}
		
		// The count covers all pages loaded since activation, so an empty later page does not
		// bring the hint back.
		if(adapter.getCount() == 0) {
			hint.setText(R.string.activity_my_learning_book_hint_empty);
			hint.setVisibility(View.VISIBLE);
		}
		else {
			hint.setVisibility(View.GONE);
		}
	}
	
	private void onPullFromEnd() {
	    sendRequest();
	}
	
	private void onBookClick(LearnBookInfo info) {
		if(info != null) {
			Intent intent = new Intent(getActivity(), BookIntroduceActivity.class);
			// The book's id is the only data passed to the introduction screen.
			intent.putExtra(BookIntroduceActivity.INTENT_BOOK_ID, info.getId());
			getActivity().startActivity(intent);
		}
	}
	
	private class Adapter extends BaseListViewAdapter<LearnBookInfo> {
		private final Context context;
		private final ImageLoader imageLoader;
		
		public Adapter(Context context) {
			super(context);
			
			this.context = context;
			// The image loader is taken from the shared VolleyUtils instance and kept for every
			// row.
			imageLoader = VolleyUtils.instance(context).getImageLoader();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_my_learning_book, null);
				
				vh = new ViewHolder();
				vh.image = (NetworkImageView) convertView.findViewById(R.id.view2);
				vh.title = (TextView) convertView.findViewById(R.id.textView18);
				vh.rate = (TextView) convertView.findViewById(R.id.textView20);
				
				convertView.setTag(vh);
			}
			else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			LearnBookInfo info = getItem(position);
			// The URL is set on every bind, so a recycled view loads this row's cover. The default
			// and error resources both show the same placeholder cover.
			vh.image.setImageUrl(info.getCover(), imageLoader);
			vh.image.setDefaultImageResId(R.drawable.icon_book_cover_default);
			vh.image.setErrorImageResId(R.drawable.icon_book_cover_default);
			vh.title.setText(info.getName());
			vh.rate.setText(info.getProcessRate());
			
			return convertView;
		}
		
		private class ViewHolder {
			public NetworkImageView image;
			public TextView title;
			public TextView rate;
		}
	}
	
	private class OnPacketListener extends DefaultJSONPacketListener {
		public OnPacketListener(Context context) {
			super(context);
		}

		@Override
		protected void onResultSucc(int token, JSONPacket packet) {
			if(token == tokenPacket) {
				onResponse((LearnBookPacket)packet);
			}
		}

		@Override
		public void onFail(int token, int error, JSONPacket packet) {
			// The base failure handling runs first, then the page state is fixed only if the
			// failure belongs to the latest request.
			super.onFail(token, error, packet);
			// A failed page ends the pull, and the next pull asks for it again.
			if(token == tokenPacket) {
				listView.onRefreshComplete();
				// For example, if the request for page 3 fails, the counter drops back to 2.
				currentPage--;
			}
		}
	}
}
