/*
 * Holds a list of items indexed by position and offers overridable hooks for a week view: the
 * defaults hide the text button, return empty subtext and zero colors, pass the circle and day
 * views back unchanged, and ignore page events.
 */
package org.pelnolia.app.registration.swipeableweekview;

import android.view.View;
import android.widget.TextView;

import java.util.List;

public class WeekViewAdapter<T> {

    private List<T> mData;

    public WeekViewAdapter(List<T> data) {
        this.mData = data;
    }

    protected TextView getTextView(TextView textButton, int position) {
        // The default hides the button, so a subclass must override this to show any text.
        textButton.setVisibility(View.INVISIBLE);
        return textButton;
    }

    protected String getSubText(int position) {
        return "";
    }

    public void onFirstLoad() {
    }

    public void onPageSelected(int position) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageScrollStateChanged(int state) {
    }

    public T get(int position) {
        return mData.get(position);
    }

    public List<T> getData() {
        return mData;
    }

    protected void refreshData(List<T> data) {
        // The list is updated in place, so the constructor's list and the one from getData see the
        // new items.
        mData.clear();
        mData.addAll(data);
    }

    protected CircleView getCircleView(CircleView dayCircleView, int position, int size) {
        return dayCircleView;
    }

    protected View getDayLayout(View convertView, int position) {
        return convertView;
    }

    /**
     * Both color hooks return 0 unless a subclass overrides them.
     */
    protected int getFillColor(int position) {
        return 0;
    };

    protected int getStrokeColor(int position) {
        return 0;
    };
}
