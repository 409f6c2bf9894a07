// Stand-in for com.baoyz.swipemenulistview (a swipe-menu list library no registry serves in the
// called form). A small working replacement written from the app's callers, not from the
// library's source.
package com.baoyz.swipemenulistview;

/**
 * Fills the menu of each row of a {@link SwipeMenuListView} when the row is built.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
