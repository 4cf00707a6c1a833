/* Replacement for the swipe-menu list library, which no registry serves: one button of a row's swipe menu. */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
    Drawable background;
    int width;
    String title;
    int titleSize;
    int titleColor;

    public SwipeMenuItem(Context context) { }

    public void setBackground(Drawable background) { this.background = background; }

    /** Width in pixels; 0 means as wide as the title. */
    public void setWidth(int width) { this.width = width; }

    public void setTitle(String title) { this.title = title; }

    /** Title size in sp; 0 keeps the default size. */
    public void setTitleSize(int titleSize) { this.titleSize = titleSize; }

    public void setTitleColor(int titleColor) { this.titleColor = titleColor; }
}
