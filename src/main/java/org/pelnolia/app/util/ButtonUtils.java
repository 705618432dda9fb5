/*
 * Debounces taps app-wide: a call within 500 ms of the last accepted call returns true, and only
 * accepted calls update the shared timestamp.
 */
package org.pelnolia.app.util;

public class ButtonUtils {
    private static long lastClickTime;
    public ButtonUtils() {
        super();
    }
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if ( 0 <= timeD && timeD < 500L ) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
