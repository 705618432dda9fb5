/*
 * A list row that slides horizontally to reveal an action panel behind its content and snaps open
 * or shut when the finger lifts. onMeasure sizes the first child of its single layout child to the
 * screen width and the second child to half of it, so the scroll range is half a screen. On
 * release, onTouchEvent picks the snap target from isLeft and a quarter-screen threshold. It also
 * starts scrollRunnable, which polls the offset every 50 ms and reports FLING until the offset
 * stops changing, then IDLE, to the registered ScrollViewListener. setIsCanSlide switches touch
 * handling off.
 */
package org.pelnolia.app.messageFolder;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

public class MessageSlideMenu extends HorizontalScrollView {
    private int buttonWidth;
    private ConstraintLayout clGroup;
    private ConstraintLayout clLeft, clRight;
    private DisplayMetrics scale;
    private Handler mHandler;
    /**
     * True while the row is shut at offset 0; the release logic uses it to decide which threshold
     * applies.
     */
    private boolean isLeft = true;
    private ScrollViewListener scrollViewListener = null;
    private boolean isCanSlide = true;
    private ScrollType scrollType = ScrollType.IDLE;

    /*--------------------------Data-----------------------------*/

    //記錄每個 Item 當前的 x 軸
    private int currentX = -9999999;

    public MessageSlideMenu(Context context) {
        super(context);
        init();
    }

    public MessageSlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessageSlideMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mHandler = new Handler();
        scale = getContext().getResources().getDisplayMetrics();
        //劃開的寬度
        buttonWidth = dp2px(150);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //初始化
        clGroup = (ConstraintLayout) getChildAt(0);
        // Expects exactly one ConstraintLayout child holding two ConstraintLayouts; any other
        // child type fails these casts.
        clLeft = (ConstraintLayout) clGroup.getChildAt(0);
        clRight = (ConstraintLayout) clGroup.getChildAt(1);
        // The widths are set before super.onMeasure so that this measure pass already uses them.
        clLeft.getLayoutParams().width = scale.widthPixels;
        clRight.getLayoutParams().width = scale.widthPixels / 2;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    //重置位置
    public void reset() {
        isLeft = true;
        smoothScrollTo(0, 0);
    }

    public void setToRight() {
        isLeft = false;
        // Scrolls to half the screen width, the same open position used on release.
        smoothScrollTo(scale.widthPixels / 2, 0);
    }


    @Override
    public boolean onTouchEvent(@NonNull MotionEvent ev) {
        // With sliding off, every touch is declined, so the row neither scrolls nor snaps.
        if (!isCanSlide) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            scrollType = ScrollType.TOUCH_SCROLL;
            // The listener is called here without a null check, so one must be set before the user
            // drags.
            scrollViewListener.onScrollChanged(scrollType);
        }

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
            mHandler.post(scrollRunnable);
            // On a 1080 px screen the threshold is 270. A shut row opens to 540 once it is dragged
            // past 270. An open row shuts once it is dragged below 540 - 270 = 270; otherwise it
            // snaps back to open.
            int lengthToTry = scale.widthPixels / 4;
            if (isLeft) {
                if (getScrollX() > lengthToTry) {
                    isLeft = false;
                    smoothScrollTo(scale.widthPixels / 2, 0);
                } else {
                    smoothScrollTo(0, 0);
                }
            } else {
                if (getScrollX() < scale.widthPixels / 2 - lengthToTry) {
                    isLeft = true;
                    smoothScrollTo(0, 0);
                } else {
                    // clRight was sized to half the screen in onMeasure, so this matches the open
                    // offset used above.
                    smoothScrollTo(clRight.getWidth(), 0);
                }
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }


    /*--------------------------同步點擊時 或 滾動初始化相關 判斷----------------------------*/
    //for sync for click or scrollInit
    public void closeMenuNow() {
        smoothScrollTo(0, 0);
    }

    public void setIsCanSlide(boolean isCanSlide) {
        this.isCanSlide = isCanSlide;
    }

    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // The same offset on two polls 50 ms apart means scrolling has stopped, so the loop
            // reports IDLE and ends.
            if (getScrollX() == currentX) {
                //滾动停止了
                scrollType = ScrollType.IDLE;
                if (scrollViewListener != null) scrollViewListener.onScrollChanged(scrollType);
                mHandler.removeCallbacks(this);
                return;
            } else {
                scrollType = ScrollType.FLING;
                if (scrollViewListener != null) scrollViewListener.onScrollChanged(scrollType);
                currentX = getScrollX();
                mHandler.postDelayed(this, 50);
            }
        }
    };

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }


    private int dp2px(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, scale);
    }

    public interface ScrollViewListener {
        void onScrollChanged(ScrollType scrollType);
    }

    enum ScrollType {
        IDLE,
        TOUCH_SCROLL,
        FLING
    }
}
