/*
 * Both touch hooks return false without calling super, so the pager neither intercepts nor
 * consumes any touch. Child views still get every event, and ViewPager's own drag and fling code
 * never runs.
 */
package org.pelnolia.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * MainActivity 的分頁容器。頁面只由底部 tab 切換 (setCurrentItem)，MainActivity 沒有監聽頁面變化，
 * 若允許左右滑動，tab 的選取狀態會與頁面不一致，所以這裡關閉手勢滑動。
 */
public class CathayViewPager extends ViewPager {

    public CathayViewPager(Context context) {
        super(context);
    }

    public CathayViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 不攔截，觸控事件交給頁面內的 View
        return false;
    }

    /**
     * Since super is skipped, ViewPager's drag tracking never starts, even when a child leaves the
     * event unhandled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 不處理滑動
        return false;
    }
}
