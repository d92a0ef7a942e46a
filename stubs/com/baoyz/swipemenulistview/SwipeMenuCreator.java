/*
 * Stand-in for the swipe-menu library's SwipeMenuCreator (no registry serves it): fills the menu of each row.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
