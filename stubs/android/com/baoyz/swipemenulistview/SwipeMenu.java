// Stand-in for com.baoyz.swipemenulistview (a swipe-menu list library no registry serves in the
// called form). A small working replacement written from the app's callers, not from the
// library's source.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items shown beside one row of a {@link SwipeMenuListView}, left to right.
 */
public class SwipeMenu {

	private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	SwipeMenu() {
	}

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}
}
