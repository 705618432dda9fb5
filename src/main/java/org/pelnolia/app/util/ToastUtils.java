package org.pelnolia.app.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 顯示工具。
 */
public class ToastUtils {

    /**
     * @param duration Toast.LENGTH_SHORT 或 Toast.LENGTH_LONG
     */
    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
