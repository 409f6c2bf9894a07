/*
 * Feeds a list of app-market entries into a list view, one row per entry with its icon and name.
 * Clicking a row sends the user to this app's own details page. An entry whose package is the
 * stock browser opens a fixed web page in that browser. Every other entry is handed to
 * UrlHelper.launchAppDetail with the entry's package name.
 */
package jane.android.zjsx.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jie.android.zjsx.R;
import jie.android.zjsx.data.APPMarketIcon;
import jie.android.zjsx.utils.UrlHelper;

public class APPMarketAdapter extends BaseAdapter {
	private Context context;
	private List<APPMarketIcon> marketIconList;
	private LayoutInflater inflater;

	/**
	 * This is the package whose details page every click opens, not the package of the clicked
	 * entry.
	 */
	private final String APP_PACKAGE = "jie.android.weblearning";// 包名
	private final String TENCENT_PACKGET = "com.tencent.android.qqdownloader";

	public APPMarketAdapter(Context context, List<APPMarketIcon> marketIconList) {
		this.context = context;
		this.marketIconList = marketIconList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.marketIconList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.marketIconList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Kept final so the click listener below, built fresh for this bind, opens this row's
		// entry even when the row view is later reused for another position.
		final APPMarketIcon appMarketIcon = this.marketIconList.get(position);
		MarketHolder marketHolder;
		// Views are inflated once and their children cached in a MarketHolder tag; recycled views
		// only get their icon, name and listener replaced.
		if (convertView == null) {
			marketHolder = new MarketHolder();
			convertView = inflater.inflate(R.layout.list_item_app_market, null);
			marketHolder.imageIcon = (ImageView) convertView
					.findViewById(R.id.app_market_icon);
			marketHolder.tv_appname = (TextView) convertView
					.findViewById(R.id.tv_market_appname);
			convertView.setTag(marketHolder);
		} else {
			marketHolder = (MarketHolder) convertView.getTag();
		}
		
		marketHolder.imageIcon
				.setImageDrawable(appMarketIcon.getAppicon());
		marketHolder.tv_appname.setText(appMarketIcon.getAppname());
		// Set again on every bind, so a recycled row never keeps the listener of the entry it
		// showed before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 调用应用市场
				if (appMarketIcon.getPackagename().equals(
						"com.android.browser")) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri
							.parse("http://a.sm.cn/details/info?ua=android&vid=21&pkg="
									+ APP_PACKAGE + "&ch=SM_6&uc_param_str=dn&from=wh10344");
					intent.setData(content_url);
					intent.setClassName("com.android.browser",
							"com.android.browser.BrowserActivity");
					context.startActivity(intent);
					// Returning here keeps the browser entry from also going through UrlHelper
					// below.
					return;
				}
				// Every other entry opens the details page in its market.
				UrlHelper.launchAppDetail(context, APP_PACKAGE, appMarketIcon.getPackagename());
			}

		});
		return convertView;
	}

	private class MarketHolder {
		private ImageView imageIcon;
		private TextView tv_appname;
	}

}
