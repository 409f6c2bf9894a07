package jie.android.zjsx.data;

import android.graphics.drawable.Drawable;

/**
 * An app market offered for the update: its name, icon and package.
 */
public class APPMarketIcon {
	private String appname;
	private Drawable appicon;
	private String packagename;

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public Drawable getAppicon() {
		return appicon;
	}

	public void setAppicon(Drawable appicon) {
		this.appicon = appicon;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}
}
