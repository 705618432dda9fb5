/*
 * Converts dp to pixels using the display density; for example, 16 dp at density 2.0 gives 32.0
 * px.
 */
package org.pelnolia.app.util;

import android.content.Context;
import android.util.TypedValue;

public class LayoutUnitUtils {
    public static float converDpToPx(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }
}
