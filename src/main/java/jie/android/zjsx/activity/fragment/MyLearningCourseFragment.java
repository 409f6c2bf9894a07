/*
 * Shows the signed-in user's in-progress courses as a paged list that loads more when the user
 * pulls up at the bottom. Each activation clears the adapter, resets the page counter and requests
 * the first page. sendRequest advances currentPage and stores the returned token, so the packet
 * listener only acts on the newest request. onResponse appends the rows, turns pull-to-load off
 * once a page comes back short, and shows or hides an empty-list hint. Tapping a row opens that
 * course's detail screen using its weike id.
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
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jie.android.zjsx.R;
import jie.android.zjsx.activity.WeikeInfoActivity;
import jie.android.zjsx.base.BaseListViewAdapter;
import jie.android.zjsx.base.BasePageFragment;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.LearnCourseInfo;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.LearnCoursePacket;
import jie.android.zjsx.utils.VolleyUtils;

public class MyLearningCourseFragment extends BasePageFragment {
	private static final String Tag = MyLearningCourseFragment.class.getSimpleName();
	/**
	 * Page size sent with each request, and also the threshold that decides whether more pages
	 * remain.
	 */
	private static int MAX_PAGE_SIZE = 12;
	/**
	 * Number of the page last requested, counted from 1; 0 means nothing has been requested yet,
	 * because sendRequest increments before it uses the value.
	 */
	private int currentPage = 0;
	/**
	 * Token of the newest request; -1 until the first send. Callbacks carrying any other token are
	 * dropped.
	 */
	private int tokenPacket = -1;
	private PullToRefreshListView listView;
	private Adapter adapter;
	private TextView hint;
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_my_learning_course, container, false);
		hint = (TextView) view.findViewById(R.id.textView257);
		hint.setVisibility(View.GONE);
		
		adapter = new Adapter(getActivity());
		listView = (PullToRefreshListView) view.findViewById(R.id.view);
		// Only pulling up at the end of the list loads more; there is no pull-down refresh.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				onPullFromEnd();
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LearnCourseInfo data = (LearnCourseInfo) parent.getAdapter().getItem(position);
				onCourseClick(data);
			}
		});
	    return view;
	}
	
	@Override
	public void onActivated() {
		super.onActivated();
		// Clearing and resetting to 0 makes sendRequest ask for page 1, so each activation reloads
		// from scratch instead of appending to old rows.
		adapter.clear();
		currentPage = 0;
		// Turns pulling back on, since a short page from an earlier load may have disabled it.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		sendRequest();
	}
	
	@Override
	protected void initListener() {
		// Builds the packet listener whose callbacks check tokens against tokenPacket.
		listener = new OnPacketListener(activity);
	}
	
	private class OnPacketListener extends DefaultJSONPacketListener {
		public OnPacketListener(Context context) {
			super(context);
		}
		@Override
		protected void onResultSucc(int token, JSONPacket data) {
			// A response to an older request is ignored, for example a page arriving late after
			// the fragment was reactivated and a new request was sent.
			if (token == tokenPacket) {
				onResponse((LearnCoursePacket) data);
			}
		}

		@Override
		public void onFail(int token, int error, JSONPacket packet) {
			super.onFail(token, error, packet);
			// A failed page ends the pull, and the next pull asks for it again.
			if (token == tokenPacket) {
				listView.onRefreshComplete();
				currentPage--;
			}
		}
	}
	
	private void sendRequest() {
		// Increments first: right after a reset this sends page 1, after one successful pull page
		// 2, and so on.
		currentPage++;
		LearnCoursePacket packet = new LearnCoursePacket();
		LearnCoursePacket.Request request = (LearnCoursePacket.Request) packet.makeRequest();
		// The login token from global state identifies the user whose courses are returned.
		request.setToken(app.getGlobal().getLoginToken());
		request.setPageSize(MAX_PAGE_SIZE);
		request.setPageNo(currentPage);
		// Overwriting the token means the response to any earlier request still in flight will no
		// longer be handled.
		tokenPacket = sendJSONPacket(packet);
	}
	
	private void onResponse(LearnCoursePacket packet) {
		Log.d(Tag, "==========onResponse");
		// Ends the pull spinner before anything else, so it stops even when the page is empty.
		listView.onRefreshComplete();
		LearnCoursePacket.Response response = (LearnCoursePacket.Response) packet.getResponse();
		if (response.getMCourseInfoList().size() != 0) {
			for (LearnCourseInfo data : response.getMCourseInfoList()) {
				adapter.add(data);
			}
			adapter.update();
		} 
		// A full page of 12 rows leaves pulling on. 7 rows, or 0, marks the last page and disables
		// it. If the last page holds exactly 12 rows, one more pull gets 0 rows and then disables.
		if (response.getMCourseInfoList().size() < MAX_PAGE_SIZE) {
			listView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		// The count covers every loaded page, so the hint appears only when nothing has loaded at
		// all.
		if (adapter.getCount() == 0) {
			hint.setText(R.string.activity_my_learning_course_hint_empty);
			hint.setVisibility(View.VISIBLE);
		} else {
			hint.setVisibility(View.GONE);
		}
	}
	
	private void onPullFromEnd() {
		sendRequest();
	}
	
	private void onCourseClick(LearnCourseInfo info) {
		Intent intent = new Intent(getActivity(), WeikeInfoActivity.class);
		intent.putExtra(WeikeInfoActivity.INTENT_WEIKE_ID, info.getWeikeId());
		getActivity().startActivity(intent);
	}
	
	private class Adapter extends BaseListViewAdapter<LearnCourseInfo> {
		private final Context context; 
	    private final ImageLoader imageLoader;
		public Adapter(Context context) {
			super(context);
			this.context = context;
			imageLoader = VolleyUtils.instance(this.context).getImageLoader();
		}
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
	        // A recycled row already carries its ViewHolder in its tag, so the findViewById
	        // lookups run only once per inflated row.
	        if (view == null) {
	            view = inflater.inflate(R.layout.list_item_my_learning_course, null);
	            holder = new ViewHolder();
	            holder.image = (NetworkImageView) view.findViewById(R.id.view2);
	            holder.title = (TextView) view.findViewById(R.id.textView18);
	            holder.rate = (TextView) view.findViewById(R.id.textView20);
	            view.setTag(holder);
	        } else {
	            holder = (ViewHolder) view.getTag();
	        }
	        LearnCourseInfo data = getItem(position);
	        
	        // The cover loads through the shared Volley image loader, with the default cover
	        // drawable as placeholder and error image.
	        holder.image.setImageUrl(data.getCover(), imageLoader);
	        holder.image.setDefaultImageResId(R.drawable.icon_weike_cover_default);
	        holder.image.setErrorImageResId(R.drawable.icon_weike_cover_default);
	        holder.title.setText(data.getName());
	        // The progress rate is shown as the text the server supplied.
	        holder.rate.setText(data.getProcessRate());
	        return view;
		}
		private class ViewHolder {
	    	public NetworkImageView image;
	        public TextView rate;
	        public TextView title;
	    }
	}
}
