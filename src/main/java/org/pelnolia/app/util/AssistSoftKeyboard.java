/*
 * Resizes the first child of a window's content frame so that it fits above the on-screen
 * keyboard. Each constructor, reached through assistActivity or assistFragment, takes that child
 * and its FrameLayout params and registers a global-layout listener. On each layout pass,
 * possiblyResizeChildOfContent compares the visible display-frame height with the last value it
 * saw. It then sets the child's height either to the visible height or back to the full root
 * height. The created object is referenced only by that listener.
 */
package org.pelnolia.app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class AssistSoftKeyboard {
    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    public static void assistActivity(Activity activity) {
        new AssistSoftKeyboard(activity);
    }

    public static void assistFragment(Fragment mFragment) {
        new AssistSoftKeyboard(mFragment);
    }

    private AssistSoftKeyboard(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private AssistSoftKeyboard(Fragment fragment) {
        // Requires the fragment's view to already exist and to contain a FrameLayout with id
        // android.R.id.content; if either is missing, a null is dereferenced and this throws.
        FrameLayout content = fragment.getView().findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // usableHeightPrevious starts at 0, so the first layout pass always sets a height.
        if (usableHeightNow != usableHeightPrevious) {
            int rootViewHeight = mChildOfContent.getRootView().getHeight();
            int heightDifference = rootViewHeight - usableHeightNow;
            // A gap larger than a quarter of the root height counts as an open keyboard. With root
            // 2000 and visible 1200, the gap 800 exceeds 500, so the child becomes 1200 tall; with
            // visible 1950, the gap of 50 restores the height to 2000.
            if (heightDifference > (rootViewHeight / 4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = rootViewHeight - heightDifference;
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = rootViewHeight;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }
}
