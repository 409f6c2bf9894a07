/*
 * Caches text per chapter number in a map. Setting a chapter again replaces its text, and getData
 * returns null for a chapter not stored.
 */
package jie.android.zjsx.activity.paging;

import java.util.HashMap;

public class PageContentHolder {
	private HashMap<Integer, String> data = new HashMap<Integer, String>();

	public void setData(int chapter, String data) {
		this.data.put(chapter, data);
	}

	public final String getData(int chapter) {
		return data.get(chapter);
	}

	public void clearData(int chapter) {
		this.data.remove(chapter);
	}

	public boolean checkData(int chapter) {
		return data.containsKey(chapter);
	}
}
