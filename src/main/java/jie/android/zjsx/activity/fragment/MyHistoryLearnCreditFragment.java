/*
 * Shows the logged-in user's learning-credit summary as one list built from a single server reply.
 * Each activation clears the list and sends a LearnInfoPacket request carrying the login token.
 * The packet listener passes on only the success whose token matches the last request. onResponse
 * then rebuilds the rows in a fixed order: a total row, then for each category a title, its
 * count/credit item rows and a divider. The adapter picks a row layout from each Data row's type
 * code, and each type reads a different subset of Data's fields.
 */
package jie.android.zjsx.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import jie.android.zjsx.R;
import jie.android.zjsx.base.BaseListViewAdapter;
import jie.android.zjsx.base.BasePageFragment;
import jie.android.zjsx.base.DefaultJSONPacketListener;
import jie.android.zjsx.data.MLearnInfo;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.LearnInfoPacket;

public class MyHistoryLearnCreditFragment extends BasePageFragment {
	private static final String Tag = MyHistoryLearnCreditFragment.class.getSimpleName();
	
	private Adapter adapter;
	private ListView listView;
	
	/**
	 * Token of the latest request. It stays -1 until the first send, so no reply can match before
	 * then, and replies carrying an older token are dropped.
	 */
	private int tokenPacket = -1;
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_history_learn_credit, container, false);
		
		adapter = new Adapter(getActivity());
		listView = (ListView) view.findViewById(R.id.listView6);
		listView.setAdapter(adapter);
		
		return view;
	}

	@Override
	protected void initListener() {
		// Sets the inherited listener to one that sends successful replies for this fragment's
		// request to onResponse.
		listener = new OnPacketListener(activity);
	}

	@Override
	public void onActivated() {
		super.onActivated();
		
		// Empties the list before the request goes out, so rows from an earlier activation are not
		// shown while the new reply is pending.
		adapter.clear();
		sendRequest();
	}

	private void sendRequest() {
		LearnInfoPacket packet = new LearnInfoPacket();
		LearnInfoPacket.Request req = (LearnInfoPacket.Request) packet.makeRequest();
		req.setToken(app.getGlobal().getLoginToken());

		// The returned token is kept for matching. A second activation overwrites it, so only the
		// newest request's reply is drawn.
		tokenPacket = sendJSONPacket(packet);	
	}
	
	private void onResponse(LearnInfoPacket packet) {
		Log.d(Tag, "==========onResponse");
		 
	    // Clearing here makes each reply replace the list instead of appending to it, so two
	    // matching replies never double the rows.
	    adapter.clear();
	    
	    LearnInfoPacket.Response resp = (LearnInfoPacket.Response) packet.getResponse();
	    MLearnInfo info = resp.getMLearnInfo();
	    
	    // Each formatted row is built the same way: String.format fills the resource's placeholder
	    // with the value, and Html.fromHtml turns the result into a Spanned. TOTAL and ITEM rows
	    // carry Spanned text, TITLE rows carry a plain string, and DIVIDER rows carry nothing.
	    adapter.add(new Data(Data.TOTAL, null, Html.fromHtml(String.format(getString(R.string.learn_credit_format_total),
	    		info.getTotal())), null));
	    adapter.add(new Data(Data.DIVIDER, null, null, null));
	    
	    adapter.add(new Data(Data.TITLE, getString(R.string.learn_credit_title_course), null, null));
	    adapter.add(new Data(Data.ITEM, null, Html.fromHtml(String.format(getString(R.string.learn_credit_format_course_count),
	    		info.getCourseFinishedCount())), Html.fromHtml(String.format(getString(R.string.learn_credit_format_course_credit), 
	    		info.getCourseCredit()))));
	    adapter.add(new Data(Data.DIVIDER, null, null, null));
	    
	    adapter.add(new Data(Data.TITLE, getString(R.string.learn_credit_title_book), null, null));
	    adapter.add(new Data(Data.ITEM, null, Html.fromHtml(String.format(getString(R.string.learn_credit_format_book_count),
	    		info.getBookFinishedCount())), Html.fromHtml(String.format(getString(R.string.learn_credit_format_book_credit), 
	    		info.getBookCredit()))));
	    adapter.add(new Data(Data.DIVIDER, null, null, null));
	    
	    adapter.add(new Data(Data.TITLE, getString(R.string.learn_credit_title_article), null, null));
	    adapter.add(new Data(Data.ITEM, null, Html.fromHtml(String.format(getString(R.string.learn_credit_format_article_count),
	    		info.getArticleFinishedCount())), Html.fromHtml(String.format(getString(R.string.learn_credit_format_article_credit), 
	    		info.getArticleCredit()))));
	    adapter.add(new Data(Data.DIVIDER, null, null, null));
	    
	    // The comment category gets four item rows (course, book, refer, article) under one title,
	    // while every other category gets one.
	    adapter.add(new Data(Data.TITLE, getString(R.string.learn_credit_title_comment), null, null));
	    adapter.add(new Data(Data.ITEM, null, Html.fromHtml(String.format(getString(R.string.learn_credit_format_course_comment_count),
	    		info.getCourseCommentCount())), Html.fromHtml(String.format(getString(R.string.learn_credit_format_course_comment_credit), 
	    		info.getCourseCommentCredit()))));
	    adapter.add(new Data(Data.ITEM, null, Html.fromHtml(String.format(getString(R.string.learn_credit_format_book_comment_count),
	    		info.getBookCommentCount())), Html.fromHtml(String.format(getString(R.string.learn_credit_format_book_comment_credit), 
	    		info.getBookCommentCredit()))));
	    adapter.add(new Data(Data.ITEM, null, Html.fromHtml(String.format(getString(R.string.learn_credit_format_refer_comment_count),
	    		info.getReferCommentCount())), Html.fromHtml(String.format(getString(R.string.learn_credit_format_refer_comment_credit), 
	    		info.getReferCommentCredit()))));
	    adapter.add(new Data(Data.ITEM, null, Html.fromHtml(String.format(getString(R.string.learn_credit_format_article_comment_count),
	    		info.getArticleCommentCount())), Html.fromHtml(String.format(getString(R.string.learn_credit_format_article_comment_credit), 
	    		info.getArticleCommentCredit()))));
	    adapter.add(new Data(Data.DIVIDER, null, null, null));
	    
	    // The exam section is the last one and has no trailing divider. In total the list holds 19
	    // rows: 1 total, 5 titles, 8 items and 5 dividers.
	    adapter.add(new Data(Data.TITLE, getString(R.string.learn_credit_title_exam), null, null));
	    adapter.add(new Data(Data.ITEM, null, Html.fromHtml(String.format(getString(R.string.learn_credit_format_exam_count),
	    		info.getExamCount())), Html.fromHtml(String.format(getString(R.string.learn_credit_format_exam_credit), 
	    		info.getExamCredit()))));

	    // Called once, after all rows have been added, not once per add.
	    adapter.update();
	}
	
	/**
	 * convertView is never reused: every call inflates a fresh layout that matches the row's type,
	 * because the four row types use different layouts.
	 */
	private class Adapter extends BaseListViewAdapter<Data> {
		public Adapter(Context context) {
			super(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = null;
			
			Data item = getItem(position);
			
			// The type is checked against the four codes in turn, and each branch fills only the
			// text views its layout has.
			if(item.type == Data.TOTAL) {
				itemView = inflater.inflate(R.layout.list_item_learn_credit_total, null);
				
				TextView tv = (TextView) itemView.findViewById(R.id.textView153);
				tv.setText(item.spstr1);
			}
			else if(item.type == Data.TITLE) {
				itemView = inflater.inflate(R.layout.list_item_learn_credit_title, null);
				
				TextView tv = (TextView) itemView.findViewById(R.id.textView154);
				tv.setText(item.str1);
			}
			else if(item.type == Data.ITEM) {
				itemView = inflater.inflate(R.layout.list_item_learn_credit_item, null);
				
				TextView tv1 = (TextView) itemView.findViewById(R.id.textView151);
				tv1.setText(item.spstr1);
				
				TextView tv2 = (TextView) itemView.findViewById(R.id.textView210);
				tv2.setText(item.spstr2);
			}
			else if(item.type == Data.DIVIDER) {
				itemView = inflater.inflate(R.layout.list_item_learn_credit_divider, null);
			}
			
			return itemView;
		}
	}
	
	/**
	 * One list row. TOTAL (1) uses spstr1, TITLE (2) uses str1, ITEM (3) uses spstr1 and spstr2,
	 * and DIVIDER (4) uses no field.
	 */
	private class Data {
		public static final int TOTAL = 1;
		public static final int TITLE = 2;
		public static final int ITEM = 3;
		public static final int DIVIDER = 4;
		
		public int type;
		public String str1;
		public Spanned spstr1;
		public Spanned spstr2;
		
		public Data(int type, String text, Spanned spanned1, Spanned spanned2) {
			this.type = type;
			this.str1 = text;
			this.spstr1 = spanned1;
			this.spstr2 = spanned2;
		}
	}
	
	private class OnPacketListener extends DefaultJSONPacketListener {
		public OnPacketListener(Context context) {
			super(context);
		}

		@Override
		protected void onResultSucc(int token, JSONPacket packet) {
			// Successes for any other token, such as a reply to a superseded request, are ignored.
			if(token == tokenPacket) {
				onResponse((LearnInfoPacket)packet);
			}
		}
	}
}
