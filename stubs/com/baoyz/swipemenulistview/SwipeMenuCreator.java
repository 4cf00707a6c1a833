/* Replacement for the swipe-menu list library, which no registry serves: fills the menu of each new row. */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
