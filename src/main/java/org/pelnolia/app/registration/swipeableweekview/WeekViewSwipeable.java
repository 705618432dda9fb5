/*
 * Lays out day cells in week-long pages inside a ViewPager, from the week holding today until the
 * adapter's data is covered. setAdapter records today as startDay and today's column as
 * startOffset. buildPages then creates every page up front, asking the WeekViewAdapter for colors,
 * sub-text and button views of in-range days. WeekPagerAdapter only attaches and detaches these
 * prebuilt pages, and page-change events are forwarded to the same adapter. startDay, startOffset
 * and pageCircleViews feed the position helpers, so setAdapter must run before convertPosToDow or
 * getCurrentCircleView.
 */
package org.pelnolia.app.registration.swipeableweekview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.pelnolia.app.R;

/**
 * 可左右滑動的週曆。每頁一週 (星期一到星期日，7 個 CircleView)，第 0 頁是今天所在的那一週。
 * 資料的 position 0 是今天，position n 是 n 天後；position 由 WeekViewAdapter 的資料筆數決定
 * (例如 31 筆 = 今天起 31 天)。今天之前與資料範圍之後的格子只顯示日期。
 */
public class WeekViewSwipeable extends FrameLayout {

    /**
     * 月/日，例如 "03/25"。
     */
    public static final SimpleDateFormat DF_WEEK_DISPLAY_2 = new SimpleDateFormat("MM/dd", Locale.getDefault());

    private static final int DAYS_PER_WEEK = 7;
    /**
     * 依 Calendar.DAY_OF_WEEK (SUNDAY = 1 ... SATURDAY = 7) 排列。
     */
    private static final String[] DAY_OF_WEEK_TEXT = {"日", "一", "二", "三", "四", "五", "六"};

    private ViewPager viewPager;
    private WeekViewAdapter adapter;
    /**
     * position 0 (今天) 的日期。
     */
    private Calendar startDay;
    /**
     * 今天在第 0 頁的欄位 (0 = 星期一 ... 6 = 星期日)。
     */
    private int startOffset;
    private List<View> pages = new ArrayList<>();
    /**
     * For each page, the seven circles by column (0 = Monday), as returned by
     * adapter.getCircleView; used for clicks and lookups.
     */
    private List<CircleView[]> pageCircleViews = new ArrayList<>();

    public WeekViewSwipeable(Context context) {
        this(context, null);
    }

    public WeekViewSwipeable(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekViewSwipeable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Registered before any adapter exists, hence the null checks in each callback.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (adapter != null) {
                    adapter.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (adapter != null) {
                    adapter.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (adapter != null) {
                    adapter.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * 星期的中文字，calendarDayOfWeek 為 Calendar.DAY_OF_WEEK (Calendar.SUNDAY = 1 → "日")。
     */
    public static String getDayOfWeekText(int calendarDayOfWeek) {
        // Values 1 to 7 map to indexes 0 to 6; a value below 1 gives a negative index and throws.
        return DAY_OF_WEEK_TEXT[(calendarDayOfWeek - 1) % DAYS_PER_WEEK];
    }

    /**
     * 以今天為起點建立各週的頁面，建好後呼叫 adapter.onFirstLoad()。
     */
    public void setAdapter(WeekViewAdapter adapter) {
        this.adapter = adapter;
        startDay = Calendar.getInstance();
        // Calendar.MONDAY (2) → 0 ... Calendar.SUNDAY (1) → 6
        startOffset = (startDay.get(Calendar.DAY_OF_WEEK) + 5) % DAYS_PER_WEEK;
        // Must follow the startDay and startOffset assignments, since every cell's date and the
        // page count derive from them.
        buildPages();
        viewPager.setAdapter(new WeekPagerAdapter());
        adapter.onFirstLoad();
    }

    /**
     * 換掉 adapter 的資料 (data 必須是另一個列表)，重建所有日期格，再呼叫 adapter.onFirstLoad()。
     */
    @SuppressWarnings("unchecked")
    public void refreshData(List data) {
        // Must precede buildPages, which reads the new data size to decide the page count.
        adapter.refreshData(data);
        buildPages();
        // Makes the ViewPager query getItemPosition, which reports the discarded page objects as
        // gone so they are replaced.
        viewPager.getAdapter().notifyDataSetChanged();
        adapter.onFirstLoad();
    }

    /**
     * 切換到 pos (0 = 今天) 所在的那一頁，並點擊該日。
     */
    public void circleViewPerformClickByPos(int pos) {
        // Example: with today a Wednesday (startOffset 2), pos 10 gives cell 12, which is page 1,
        // column 5: the next week's Saturday.
        int cell = pos + startOffset;
        int page = cell / DAYS_PER_WEEK;
        // A negative pos or a page past the last one is ignored; a pos past the data but within
        // the last page still clicks a greyed cell.
        if (pos < 0 || page >= pageCircleViews.size()) {
            return;
        }
        viewPager.setCurrentItem(page, false);
        pageCircleViews.get(page)[cell % DAYS_PER_WEEK].performClick();
    }

    /**
     * pos (0 = 今天) 是星期幾: 0 = 星期日, 1 = 星期一 ... 6 = 星期六。
     */
    public int convertPosToDow(int pos) {
        // Example: with today a Wednesday (DAY_OF_WEEK 4), pos 5 gives (3 + 5) % 7 = 1, a Monday.
        // startDay is null before setAdapter, so calling this earlier throws.
        return (startDay.get(Calendar.DAY_OF_WEEK) - 1 + pos) % DAYS_PER_WEEK;
    }

    /**
     * 目前顯示的那一週中的某一天，dow 為 1 = 星期一 ... 7 = 星期日。
     */
    public CircleView getCurrentCircleView(int dow) {
        // A dow outside 1..7 throws ArrayIndexOutOfBoundsException; the page used is whichever one
        // the ViewPager currently shows.
        return pageCircleViews.get(viewPager.getCurrentItem())[dow - 1];
    }

    private void buildPages() {
        pages.clear();
        pageCircleViews.clear();
        int size = adapter.getData().size();
        // This is the ceiling of (startOffset + size) / 7. For example, startOffset 2 and 31 days
        // make 33 cells and so 5 pages, whose last two cells (positions 31 and 32) are out of
        // range. With no data there are 0 pages on a Monday and 1 page otherwise.
        int pageCount = (startOffset + size + DAYS_PER_WEEK - 1) / DAYS_PER_WEEK;
        for (int page = 0; page < pageCount; page++) {
            LinearLayout weekLayout = new LinearLayout(getContext());
            weekLayout.setOrientation(LinearLayout.HORIZONTAL);
            weekLayout.setGravity(Gravity.CENTER_VERTICAL);
            CircleView[] circleViews = new CircleView[DAYS_PER_WEEK];
            for (int column = 0; column < DAYS_PER_WEEK; column++) {
                // Column 0 of page 0 is position -startOffset, so the first week's days before
                // today get negative positions.
                int position = page * DAYS_PER_WEEK + column - startOffset;
                circleViews[column] = addDayView(weekLayout, position, page, size);
            }
            pages.add(weekLayout);
            pageCircleViews.add(circleViews);
        }
    }

    /**
     * 一天的格子: 星期、圓圈 (日期)、副標文字及文字按鈕，由上而下排列。
     */
    private CircleView addDayView(LinearLayout weekLayout, int position, int page, int size) {
        Context context = getContext();
        Calendar day = (Calendar) startDay.clone();
        day.add(Calendar.DATE, position);
        boolean inRange = position >= 0 && position < size;

        LinearLayout dayLayout = new LinearLayout(context);
        dayLayout.setOrientation(LinearLayout.VERTICAL);
        dayLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView tvDayOfWeek = new TextView(context);
        tvDayOfWeek.setText(getDayOfWeekText(day.get(Calendar.DAY_OF_WEEK)));
        tvDayOfWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvDayOfWeek.setTextColor(ContextCompat.getColor(context, R.color.light_black));
        tvDayOfWeek.setGravity(Gravity.CENTER);
        dayLayout.addView(tvDayOfWeek);

        CircleView circleView = new CircleView(context);
        circleView.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        dayLayout.addView(circleView);

        TextView tvSubText = new TextView(context);
        tvSubText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvSubText.setTextColor(ContextCompat.getColor(context, R.color.light_black));
        tvSubText.setGravity(Gravity.CENTER);
        tvSubText.setVisibility(View.GONE);

        TextView textButton = new TextView(context);
        textButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textButton.setGravity(Gravity.CENTER);

        if (inRange) {
            circleView.setFillColor(adapter.getFillColor(position));
            circleView.setStrokeColor(adapter.getStrokeColor(position));
            String subText = adapter.getSubText(position);
            if (subText != null && !subText.isEmpty()) {
                tvSubText.setText(subText);
                tvSubText.setVisibility(View.VISIBLE);
            }
            // The adapter may return a different TextView; whatever it returns is the one added
            // below.
            textButton = adapter.getTextView(textButton, position);
        } else {
            // 今天之前或超出資料範圍: 只顯示灰色日期
            circleView.setFillColor(Color.TRANSPARENT);
            circleView.setTextColor(ContextCompat.getColor(context, R.color.warm_grey));
            // INVISIBLE, unlike GONE, keeps the button's space, so greyed cells line up with
            // in-range cells.
            textButton.setVisibility(View.INVISIBLE);
        }
        dayLayout.addView(tvSubText);
        dayLayout.addView(textButton);

        // Called for every cell, including negative and out-of-range positions, so adapter
        // implementations must handle those. The returned view is what pageCircleViews stores.
        circleView = adapter.getCircleView(circleView, position, page);
        View dayView = adapter.getDayLayout(dayLayout, position);
        // Zero width with weight 1 splits the week row into seven equal columns.
        weekLayout.addView(dayView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return circleView;
    }

    private class WeekPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Pages already exist from buildPages, so this only attaches the stored view and
            // returns it as the key object.
            View page = pages.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Only detaches the view; it stays in pages and is reattached by the next
            // instantiateItem.
            container.removeView((View) object);
        }

        /**
         * refreshData 重建頁面後，舊的頁面都要換掉。
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            int index = pages.indexOf(object);
            return index >= 0 ? index : POSITION_NONE;
        }
    }
}
