/*
 * Computes per-item offsets for a grid RecyclerView from each item's adapter position, assuming
 * every item fills exactly one span.
 */
package org.pelnolia.app.inquire.order;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 格狀列表 (GridLayoutManager) 的等距間隔: 每個格子之間與外框都留 spacing px。
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;

    public SpacesItemDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // With spanCount 3 and spacing 30, columns 0, 1 and 2 get left/right 30/10, 20/20 and
        // 10/30, so each inner gap is 30 and each cell gives up 40.
        int column = position % spanCount;

        // 每列的左右間隔平均分給各欄，使所有格子寬度相同
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;

        // 第一列上方留間隔，之後每列只留下方間隔
        if (position < spanCount) {
            outRect.top = spacing;
        }
        outRect.bottom = spacing;
    }
}
