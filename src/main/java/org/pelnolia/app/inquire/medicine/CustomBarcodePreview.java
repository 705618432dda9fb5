package org.pelnolia.app.inquire.medicine;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.Size;

/**
 * BarcodeView whose framing rectangle is either a fixed size shifted upward, or a square inset
 * from the preview.
 */
public class CustomBarcodePreview extends BarcodeView {

    public CustomBarcodePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Rect calculateFramingRect(Rect container, Rect surface) {
        //intersection is the part of the container that is used for the preview:
        Rect intersection = new Rect(container);
        intersection.intersect(surface);
        Size framingRectSize = getFramingRectSize();
        double marginFraction = getMarginFraction();

        if (framingRectSize != null) {
            // Specific size is specified. Make sure it's not larger than the container or surface.
            int horizontalMargin = Math.max(0, (intersection.width() - framingRectSize.width) / 2);
            int verticalMargin = Math.max(0, (intersection.height() - framingRectSize.height) / 2);
            intersection.inset(horizontalMargin, verticalMargin);
            // Move the framing rect up from the center
            intersection.offset(0, -250);
            return intersection;
        }

        // Example: 1000x1600 preview, fraction 0.1: margin 100 gives 800x1400. Then 300 more off
        // top and bottom gives an 800x800 square.
        int margin = (int) Math.min(intersection.width() * marginFraction, intersection.height() * marginFraction);
        intersection.inset(margin, margin);
        if(intersection.height() > intersection.width()) {
            // Square margins based on width
            int sidesMargin = (intersection.height() - intersection.width()) / 2;
            intersection.inset(0, sidesMargin);
        }

        return intersection;
    }
}
