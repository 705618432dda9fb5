/*
 * Holds one home button's id, title, icon resource, visibility and click listener for
 * HomeButtonAdapter, which treats icon 0 as no icon and keeps only visible items when its list is
 * set.
 */
package org.pelnolia.app.home;

import android.view.View;

public class HomeButtonItem {
    private String id;
    private String title;
    private int iconResId;
    private boolean isVisible;
    private View.OnClickListener clickListener;

    public HomeButtonItem(String id, String title, int iconResId, boolean isVisible, View.OnClickListener clickListener) {
        this.id = id;
        this.title = title;
        this.iconResId = iconResId;
        this.isVisible = isVisible;
        this.clickListener = clickListener;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    /**
     * Takes effect in the adapter only when the list is passed to setButtonList again.
     */
    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
