/*
 * Gives the app one logging facade with Android-style level names (d, v, i, w, wtf, e), each with
 * an overload that takes a Throwable. Every body is empty, so a call has no effect beyond the
 * caller evaluating its arguments, such as the string concatenation at call sites.
 */
package org.pelnolia.app.util;

/**
 * App 內部用的 Log 包裝，目前所有方法皆不輸出任何記錄。
 */
public final class DebugLog {
    /**
     * The private constructor prevents instantiation; every member is static.
     */
    private DebugLog() {
        /* This calss is for logs only!! */
    }

    // ------------------------------------------------------------------------------------------
    // Debug
    public static void d(String tag, String text) {
    }
    /**
     * Overloads that take a Throwable ignore it too, so an exception passed here is neither
     * printed nor rethrown.
     */
    public static void d(String tag, String text, Throwable ex) {
    }
    // ------------------------------------------------------------------------------------------
    // Verbose
    public static void v(String tag, String text) {
    }

    public static void v(String tag, String text, Throwable ex) {
    }
    // ------------------------------------------------------------------------------------------
    // Information
    public static void i(String tag, String text) {
    }

    public static void i(String tag, String text, Throwable ex) {
    }
    // ------------------------------------------------------------------------------------------
    // Warning
    public static void w(String tag, String text) {
    }

    public static void w(String tag, String text, Throwable ex) {
    }
    // ------------------------------------------------------------------------------------------
    // Exception
    public static void wtf(String tag, String text) {
    }

    public static void wtf(String tag, Throwable ex) {
    }

    public static void wtf(String tag, String text, Throwable ex) {
    }
    // ------------------------------------------------------------------------------------------
    // Error
    public static void e(String tag, String text) {
    }

    public static void e(String tag, String text, Throwable ex) {
    }
}
