/*
 * Shows the user's yearly credit history as a flat list, with seven rows for each year record.
 * Each activation clears the list and sends a MyHisLearnInfoPacket request with the login token. A
 * matching successful reply appends, for each record, a year row, a total row and five category
 * credit rows. The adapter maps row types to three layouts: year, total, and a shared label/value
 * layout for the categories. The pull view's mode is DISABLED, so user pulls do not trigger the
 * refresh hook that would resend the request.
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
import jie.android.zjsx.data.MHisInfo;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.MyHisLearnInfoPacket;

public class MyHistoryLearnInfoFragment extends BasePageFragment {
	private static final String Tag = MyHistoryLearnInfoFragment.class.getSimpleName();
	private static int MAX_PAGE_SIZE = 12;
	
	private Adapter adapter;
	private PullToRefreshListView listView;
	
	/**
	 * Token of the latest request, used to pick its reply out of everything the shared listener
	 * receives. It is -1 before any send.
	 */
	private int tokenPacket = -1;
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_history_info, container, false);
		
		adapter = new Adapter(getActivity());
		listView = (PullToRefreshListView) view.findViewById(R.id.view);
		// The refresh listener is still installed, but with the mode DISABLED a pull gesture is
		// not offered.
		listView.setMode(Mode.DISABLED);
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
		
		// Clears before sending, because onResponse only appends rows.
		adapter.clear();
		sendRequest();
	}
	
	@Override
	protected void initListener() {
		listener = new OnPacketListener(activity);
	}
	
	private void sendRequest() {
		MyHisLearnInfoPacket packet = new MyHisLearnInfoPacket();
		MyHisLearnInfoPacket.Request req = (MyHisLearnInfoPacket.Request) packet.makeRequest();
		req.setToken(app.getGlobal().getLoginToken());

		tokenPacket = sendJSONPacket(packet);
	}
	
	private void onResponse(MyHisLearnInfoPacket packet) {
		Log.d(Tag, "==========onResponse");
		
		// Ends any refresh state before rows are added.
		listView.onRefreshComplete();
		
		MyHisLearnInfoPacket.Response resp = (MyHisLearnInfoPacket.Response) packet.getResponse();
		// An empty record list leaves the adapter as it was cleared at activation, and update is
		// not called.
		if(resp.getMMyScoreList().size() != 0)
		{
			// Each record becomes seven rows with types 0 to 6. With two records the year rows
			// land at positions 0 and 7. Numeric credits become text through String.valueOf.
			for(MHisInfo info : resp.getMMyScoreList()) {
			    adapter.add(new Data(0, info.getYear()));				
				adapter.add(new Data(1, String.valueOf(info.getCredit())));
				adapter.add(new Data(2, String.valueOf(info.getCourseCredit())));
				adapter.add(new Data(3, String.valueOf(info.getBookCredit())));
				adapter.add(new Data(4, String.valueOf(info.getOriginalCredit())));
				adapter.add(new Data(5, String.valueOf(info.getCommentCredit())));
				adapter.add(new Data(6, String.valueOf(info.getExamCredit())));
			}
			
			adapter.update();
		}
	}

	private void onPullFromEnd() {
	    sendRequest();
	}
	
	private class Adapter extends BaseListViewAdapter<Data> {
		private final Context context;
		
		public Adapter(Context context) {
			super(context);
			
			this.context = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			Data info = getItem(position);
			
			// a recycled view is only reused when its layout matches this row's type
			if(convertView != null) {
				vh = (ViewHolder) convertView.getTag();
				
				// The category types 2 to 6 share one layout but store different type codes in
				// their holders. A recycled view tagged 3, offered for a type-5 row, is therefore
				// dropped and inflated again.
				if(vh.type != info.type) {
					convertView = null;
				    vh = null;
				}
			}
				
			if(convertView == null) {
				if(info.type == 0) {
					convertView = inflater.inflate(R.layout.list_item_my_history_info_year, null);
					
					vh = new ViewHolder();
					vh.type = info.type;
					vh.tv1 = (TextView) convertView.findViewById(R.id.textView34);
					
					convertView.setTag(vh);
				} 
				else if(info.type == 1) {
					convertView = inflater.inflate(R.layout.list_item_my_history_info_total, null);
					
					vh = new ViewHolder();
					vh.type = info.type;
					vh.tv1 = (TextView) convertView.findViewById(R.id.textView35);
					
					convertView.setTag(vh);
				}		
				else {
					convertView = inflater.inflate(R.layout.list_item_my_history_info_score, null);
					
					vh = new ViewHolder();
					vh.type = info.type;
					vh.tv1 = (TextView) convertView.findViewById(R.id.textView37);
					vh.tv2 = (TextView) convertView.findViewById(R.id.textView38);
					
					convertView.setTag(vh);
				}					
			}
			
			// Types 0 and 1 show only content. Types 2 to 6 set a fixed label resource in tv1 and
			// the credit text in tv2.
			switch(info.type) {
			case 0 :
				vh.tv1.setText(info.content);
			    break;
			case 1 :
				vh.tv1.setText(info.content);
				break;
			case 2 :
				vh.tv1.setText(R.string.activity_my_history_info_wc);
				vh.tv2.setText(info.content);
				break;
			case 3 :
				vh.tv1.setText(R.string.activity_my_history_info_bc);
				vh.tv2.setText(info.content);
				break;
			case 4 :
				vh.tv1.setText(R.string.activity_my_history_info_oc);
				vh.tv2.setText(info.content);
				break;
			case 5 :
				vh.tv1.setText(R.string.activity_my_history_info_cc);
				vh.tv2.setText(info.content);
				break;
			case 6 :
				vh.tv1.setText(R.string.activity_my_history_info_ec);
				vh.tv2.setText(info.content);
				break;
			}	
			
			return convertView;
		}
		
		private class ViewHolder {
			public int type;
			public TextView tv1;
			public TextView tv2;
		}
	}
	
	/**
	 * One list row: type 0 is the year, 1 the total credit, and 2 to 6 a category credit. content
	 * is the text shown in the value view.
	 */
	private class Data {
		public int type;
		public String content;
		
		public Data(int type, String content) {
			this.type = type;
			this.content = content;
		}
	}
	
	private class OnPacketListener extends DefaultJSONPacketListener {
		public OnPacketListener(Context context) {
			super(context);
		}

		@Override
		protected void onResultSucc(int token, JSONPacket packet) {
			// Replies for other tokens are ignored.
			if(token == tokenPacket) {
				onResponse((MyHisLearnInfoPacket)packet);
			}
		}
	}

}
