/*
 * Shows a list of maps as text rows, using each map's "name" value. A row is tinted when its name
 * equals the "CurrentList" value read from LocalPreference, or when its position is the one passed
 * to setSelectItem. The stored value is read only once, in the constructor.
 */
package jane.android.zjsx.loginmore;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jie.android.zjsx.R;
import jie.android.zjsx.utils.LocalPreference;

public class PopuwindowAdapter extends BaseAdapter {
	Context mcontext;
	List<Map<String, String>> list;
	LayoutInflater inflater;
	LocalPreference local;
	/**
	 * Starts as "" so the equals check in getView needs no null guard, even when no stored value
	 * replaces it.
	 */
	String currentValue="";
	
	public PopuwindowAdapter(Context context, List<Map<String, String>> list) {
		this.mcontext = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		local = new LocalPreference(mcontext);
		if(local.getString("CurrentList") != null||local.getString("CurrentList") != null){
			currentValue = local.getString("CurrentList");
			System.out.println("ww------1111currentValue=="+currentValue);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		Map<String, String> map = list.get(position);
		MyHolder myHolder;
		if (convertView == null) {
			myHolder = new MyHolder();
			convertView = inflater.inflate(R.layout.list_item_phoneresult, null);
			myHolder.textView = (TextView) convertView
					.findViewById(R.id.list_item_phone);
			convertView.setTag(myHolder);
		} else {
			myHolder = (MyHolder) convertView.getTag();
		}
		
		String namevalue = map.get("name");
		// currentValue is the receiver, so a missing "name" value simply fails the check and the
		// plain branch shows it.
		if(currentValue.equals(namevalue)){
			System.out.println("ww----namevalue=="+namevalue);
			SpannableStringBuilder style=new SpannableStringBuilder(namevalue); 
			// The span covers the whole name and overrides the text color set below. So the stored
			// entry stays in c1 even when it is not the selected row.
			style.setSpan(new ForegroundColorSpan(mcontext.getResources().getColor(R.color.c1)),0,namevalue.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
			myHolder.textView.setText(style);    
		}else{
			myHolder.textView.setText(namevalue);
		}
		
		// Both branches set a color, so a recycled view never keeps the previous row's tint. For
		// example, after setSelectItem(2), row 2 is c1 and all other rows are black.
		if(selectItem == position){
			myHolder.textView.setTextColor(mcontext.getResources().getColor(R.color.c1));
		}
		else{
			myHolder.textView.setTextColor(mcontext.getResources().getColor(R.color.black));
		}
		return convertView;
	}
	
	/**
	 * At -1, no position matches, so no row is tinted until setSelectItem is called.
	 */
	private int selectItem = - 1;
	public void setSelectItem(int selectItem){
		this.selectItem = selectItem;
	}
	 
	class MyHolder {
		TextView textView;
	}
}
