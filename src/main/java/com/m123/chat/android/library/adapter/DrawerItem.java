package com.m123.chat.android.library.adapter;

/**
 * Entry of the left drawer: a title, an icon and a count badge (0 hides the badge).
 */
public class DrawerItem {

    private final String title;
    private final int drawableResId;
    private int countBadge = 0;

    public DrawerItem(String title, int drawableResId) {
        this.title = title;
        this.drawableResId = drawableResId;
    }

    public String getTitle() {
        return title;
    }

    public int getDrawableResId() {
        return drawableResId;
    }

    public int getCountBadge() {
        return countBadge;
    }

    public void setCountBadge(int countBadge) {
        this.countBadge = countBadge;
    }
}
