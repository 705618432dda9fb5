/*
 * Custom view that draws a filled circle, an optional outline and a centered text label, sized to
 * 36dp unless the parent imposes a size. Each setter changes one of three Paint objects and calls
 * invalidate, so onDraw repaints with the new value. The circle shows nothing until setFillColor
 * gives it a non-transparent color.
 */
package org.pelnolia.app.registration.swipeableweekview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 週曆中的一天: 畫一個實心圓 (可加外框)，中間顯示文字 (日期)。
 */
public class CircleView extends View {

    private static final int DEFAULT_SIZE_DP = 36;

    private Paint fillPaint;
    private Paint strokePaint;
    private Paint textPaint;
    /**
     * Never null, because setText maps null to an empty string, so drawText always gets a value.
     */
    private String text = "";

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.TRANSPARENT);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        // One dp in pixels, for example 2px at density 2; onDraw shrinks the radius by this width.
        strokePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        strokePaint.setColor(Color.TRANSPARENT);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        textPaint.setColor(Color.BLACK);
        textPaint.setTypeface(Typeface.DEFAULT);
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    /**
     * 0 (透明) 表示不畫外框。
     */
    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /**
     * 選中的日期以粗體顯示。
     */
    public void setTextTypefaceByBold() {
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        invalidate();
    }

    public void setTextTypefaceByDefault() {
        textPaint.setTypeface(Typeface.DEFAULT);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_SIZE_DP, getResources().getDisplayMetrics());
        // resolveSize keeps the 36dp default under UNSPECIFIED, caps it at the limit under
        // AT_MOST, and takes the parent's size under EXACTLY.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Subtracting the full stroke width keeps the outline, which straddles the path, inside
        // the view; for example, 72x72px with a 2px stroke gives radius 34.
        float radius = Math.min(getWidth(), getHeight()) / 2f - strokePaint.getStrokeWidth();

        canvas.drawCircle(cx, cy, radius, fillPaint);
        // The outline is skipped for a transparent stroke color, which is also the default.
        if (strokePaint.getColor() != Color.TRANSPARENT) {
            canvas.drawCircle(cx, cy, radius, strokePaint);
        }
        // 文字垂直置中
        float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
        // ascent is negative, so the baseline sits below cy; for example, ascent -30 and descent 8
        // put it at cy + 11, centering the glyph box on cy.
        canvas.drawText(text, cx, baseline, textPaint);
    }
}
