/*
 * Lists the user's training records, each with its content, time range and number of days, fetched
 * with MyTrainPacket. Activation clears the list, resets the page counter, re-enables pulling from
 * the end and sends a request carrying the login token. The matching successful reply appends its
 * records, turns pulling off and shows an empty-state hint only when the list has no rows. The
 * adapter uses one row layout and reuses recycled views through a tagged holder.
 */
package jie.android.zjsx.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jie.android.zjsx.R;
import jie.android.zjsx.base.BaseListViewAdapter;
import jie.android.zjsx.base.BasePageFragment;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.TrainInfo;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.MyTrainPacket;

public class MyHistoryTrainFragment extends BasePageFragment {
	private static final String Tag = MyHistoryTrainFragment.class.getSimpleName();
	private static int MAX_PAGE_SIZE = 12;
	
	private Adapter adapter;
	private PullToRefreshListView listView;
	  
    private TextView hint;
    
    private int currentPage = 0;
    
    /**
     * Token of the latest request, so replies to any other request are ignored.
     */
    private int tokenPacket = -1;
    
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_history_train, container, false);
		
		hint = (TextView) view.findViewById(R.id.textView259);
		// The hint stays hidden until a reply shows that the list is empty.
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
		
		return view;
	}
	
	@Override
	public void onActivated() {
		super.onActivated();
		
		// The adapter, the page counter and the pull mode are all reset together, because
		// onResponse appends rows and turns pulling off.
		adapter.clear();
		currentPage = 0;
		listView.setMode(Mode.PULL_FROM_END);
		sendRequest();
	}
	
	@Override
	protected void initListener() {
		listener = new OnPacketListener(activity);
	}
	
	private void sendRequest() {
		// Activation resets the counter to 0, so the first send after activation makes it 1.
		currentPage ++;
		
		MyTrainPacket packet = new MyTrainPacket();
		MyTrainPacket.Request req = (MyTrainPacket.Request) packet.makeRequest();
		req.setToken(app.getGlobal().getLoginToken());

		tokenPacket = sendJSONPacket(packet);
	}
	
	private void onResponse(MyTrainPacket packet) {
		Log.d(Tag, "==========onResponse");
		
		// Ends the pull animation whether or not the reply has any records.
		listView.onRefreshComplete();
		
		MyTrainPacket.Response resp = (MyTrainPacket.Response) packet.getResponse();
		if(resp.getTrainInfoList().size() != 0)
		{
			for(TrainInfo info : resp.getTrainInfoList()) {
				adapter.add(info);
			}
			
			adapter.update();
		}
		
		// The request asks for no page, so this response holds every record, and a pull would only
		// append them again.
		listView.setMode(Mode.DISABLED);
		
		// The count covers every row in the adapter, so the hint appears only when no reply in
		// this activation added anything.
		if(adapter.getCount() == 0) {
			hint.setText(R.string.activity_my_history_train_hint_empty);
			hint.setVisibility(View.VISIBLE);
		}
		else {
			hint.setVisibility(View.GONE);
		}
	}
	
	private void onPullFromEnd() {
	    sendRequest();
	}
	
	/**
	 * Every row uses the same layout, so a recycled view is reused and its tagged holder gives the
	 * text views without repeated lookups.
	 */
	private class Adapter extends BaseListViewAdapter<TrainInfo> {
		private final Context context;
		
		public Adapter(Context context) {
			super(context);
			
			this.context = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_my_history_train, null);
				
				vh = new ViewHolder();
				vh.title = (TextView) convertView.findViewById(R.id.textView28);
				vh.range = (TextView) convertView.findViewById(R.id.textView31);
				vh.days = (TextView) convertView.findViewById(R.id.textView32);
				
				convertView.setTag(vh);
			}
			else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			// Every field is set on each bind, so a recycled row never keeps text from its
			// previous item.
			TrainInfo info = getItem(position);
			vh.title.setText(info.getTrainContent());
			vh.range.setText(info.getTrainTime());
			vh.days.setText(info.getTrainDays());
			
			return convertView;
		}
		
		private class ViewHolder {
			public TextView title;
			public TextView range;
			public TextView days;
		}
	}
	
	private class OnPacketListener extends DefaultJSONPacketListener {
		public OnPacketListener(Context context) {
			super(context);
		}

		@Override
		protected void onResultSucc(int token, JSONPacket packet) {
			// Only the reply to the latest request reaches onResponse.
			if(token == tokenPacket) {
				onResponse((MyTrainPacket)packet);
			}
		}
	}
}
