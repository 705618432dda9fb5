package org.pelnolia.app.payment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.journeyapps.barcodescanner.ViewfinderView;

/**
 * zxing viewfinder that also draws a one-line tip centred under the scanning frame. Used through
 * the custom scanner layout (layout/cgh_zxing_barcode_scanner) under id zxing_viewfinder_view.
 */
public class CghZxingViewFinderView extends ViewfinderView {

    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String scannerTipText;
    /**
     * Gap between the bottom of the frame and the top of the tip text.
     */
    private final float tipMarginTop;

    public CghZxingViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tipPaint.setColor(Color.WHITE);
        tipPaint.setTextAlign(Paint.Align.CENTER);
        tipPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
        tipMarginTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
    }

    /**
     * Sets the tip shown under the frame; null or empty shows none.
     */
    public void setScannerTipText(String scannerTipText) {
        this.scannerTipText = scannerTipText;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The parent draws the mask, laser and result points, and sets framingRect once the
        // camera preview has a size.
        super.onDraw(canvas);

        Rect frame = framingRect;
        if (frame == null || TextUtils.isEmpty(scannerTipText)) {
            return;
        }
        // Baseline = frame bottom + margin + the text's ascent, so the top of the text sits at
        // the margin.
        float baseline = frame.bottom + tipMarginTop - tipPaint.ascent();
        canvas.drawText(scannerTipText, frame.centerX(), baseline, tipPaint);
    }
}
