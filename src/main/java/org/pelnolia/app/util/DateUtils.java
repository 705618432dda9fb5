/*
 * Converts between compact yyyyMMdd or HHmm strings and display forms, and maps weekdays to single
 * Chinese characters. The string-to-string parser methods go through reformat, which returns the
 * input unchanged when it cannot be parsed, so they never throw. The format methods take a
 * Calendar instead. Every method that parses or formats builds a fresh SimpleDateFormat per call,
 * so only the public constants are shared instances.
 */
package org.pelnolia.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期/時間格式工具。API 與本地 DB 的日期都是 yyyyMMdd，時間是 HHmm。
 * 下列 SimpleDateFormat 常數為共用實例 (SimpleDateFormat 不是 thread-safe)。
 */
public class DateUtils {

    /** 原始日期格式，例如 20240501。API、DB 與整數比較日期都用這個格式。 */
    public static final SimpleDateFormat DATE_FORMAT_ORIGINAL = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);

    /** 畫面上的「更新時間」，例如 2024/05/01 14:05:09。 */
    public static final SimpleDateFormat DATE_TIME_FORMAT_SLASH = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);

    /**
     * 日到秒，例如 01140509。用作提醒的 requestCode，NotificationScheduler 以 Integer.parseInt 轉成
     * PendingIntent 的 request code，所以不含年月 (8 位數字在 int 範圍內)。
     */
    public static final SimpleDateFormat DATE_FORMAT_DAY_TO_SEC = new SimpleDateFormat("ddHHmmss", Locale.TAIWAN);

    /**
     * Patterns for the per-call formatters; Locale.TAIWAN is used throughout, so output does not
     * follow the device locale.
     */
    private static final String PATTERN_ORIGINAL = "yyyyMMdd";
    private static final String PATTERN_SLASH = "yyyy/MM/dd";
    private static final String PATTERN_MONTH_DAY_SLASH = "MM/dd";
    private static final String PATTERN_TIME_ORIGINAL = "HHmm";
    private static final String PATTERN_TIME = "HH:mm";
    private static final String PATTERN_NON = "yyyyMMddHHmmss";
    private static final String PATTERN_CHINESE_MONTH_DAY = "M月d日";

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus SUNDAY, so index 0 is Sunday.
     */
    private static final String[] DAY_OF_WEEK_TEXT = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * yyyyMMdd → yyyy/MM/dd，例如 20240501 → 2024/05/01。
     * RegistrationSuccessFragment.isOpen 會把結果接上 HH:mm 再以 "yyyy/MM/dd HH:mm" 解析。
     */
    public static String parserDateFormat(String date) {
        return reformat(date, PATTERN_ORIGINAL, PATTERN_SLASH);
    }

    /**
     * yyyyMMdd → yyyy/MM/dd，例如 20240501 → 2024/05/01。用於紀錄列表與「日期 (星期)」的完整日期。
     */
    public static String parserDateFormatSlash(String date) {
        return reformat(date, PATTERN_ORIGINAL, PATTERN_SLASH);
    }

    /**
     * yyyyMMdd → MM/dd，例如 20240501 → 05/01。用於日期選單、訊息日期與「MM/dd就醫」等短日期。
     */
    public static String parserSlashDateFormat(String date) {
        return reformat(date, PATTERN_ORIGINAL, PATTERN_MONTH_DAY_SLASH);
    }

    /**
     * HHmm → HH:mm，例如 0830 → 08:30。
     */
    public static String parserStartSeeTimeFormat(String time) {
        return reformat(time, PATTERN_TIME_ORIGINAL, PATTERN_TIME);
    }

    /**
     * yyyyMMdd 的星期，回傳 日/一/二/三/四/五/六 其中一字。無法解析時回傳空字串。
     */
    public static String parserDayOfWeekText(String date) {
        if (date == null) {
            return "";
        }
        try {
            // Example: 20240501 is a Wednesday, DAY_OF_WEEK 4, which gives index 3 and "三".
            Date d = new SimpleDateFormat(PATTERN_ORIGINAL, Locale.TAIWAN).parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d);
            return dayOfWeekText(calendar);
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * API 的星期數字轉中文: "1"~"6" → 一~六，"0" 或 "7" → 日，其他值回傳空字串。
     */
    public static String parserWeek(String week) {
        if (week == null) {
            return "";
        }
        // Trimmed first, so " 3 " still yields "三".
        switch (week.trim()) {
            case "0":
            case "7":
                return "日";
            case "1":
                return "一";
            case "2":
                return "二";
            case "3":
                return "三";
            case "4":
                return "四";
            case "5":
                return "五";
            case "6":
                return "六";
            default:
                return "";
        }
    }

    /**
     * Calendar → yyyyMMdd，例如 20240501。
     */
    public static String formatOriginal(Calendar calendar) {
        return new SimpleDateFormat(PATTERN_ORIGINAL, Locale.TAIWAN).format(calendar.getTime());
    }

    /**
     * Calendar → 無分隔符號的日期時間 yyyyMMddHHmmss，例如 20240501140509 (檔名、事件時間用)。
     */
    public static String formatNon(Calendar calendar) {
        return new SimpleDateFormat(PATTERN_NON, Locale.TAIWAN).format(calendar.getTime());
    }

    /**
     * Calendar → yyyy/MM/dd (星期)，例如 2024/05/01 (三)。
     */
    public static String formatDefaultWithDayOfWeek(Calendar calendar) {
        return String.format("%s (%s)",
                new SimpleDateFormat(PATTERN_SLASH, Locale.TAIWAN).format(calendar.getTime()),
                dayOfWeekText(calendar));
    }

    /**
     * Calendar → M月d日 (星期)，例如 5月1日 (三)。
     */
    public static String formatChineseMDWithDayOfWeek(Calendar calendar) {
        return String.format("%s (%s)",
                new SimpleDateFormat(PATTERN_CHINESE_MONTH_DAY, Locale.TAIWAN).format(calendar.getTime()),
                dayOfWeekText(calendar));
    }

    private static String dayOfWeekText(Calendar calendar) {
        // Example: Saturday is DAY_OF_WEEK 7, which gives index 6 and "六".
        return DAY_OF_WEEK_TEXT[calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
    }

    /**
     * 以 from 解析、以 to 輸出。null 或無法解析時原樣回傳。
     */
    private static String reformat(String value, String from, String to) {
        // Null passes through as null, not as the text "null".
        if (value == null) {
            return null;
        }
        try {
            // Parsing is lenient by default, so out-of-range values roll over: 20241332 becomes
            // 2025/02/01. parse also reads only a leading match, so trailing text is ignored.
            Date d = new SimpleDateFormat(from, Locale.TAIWAN).parse(value);
            return new SimpleDateFormat(to, Locale.TAIWAN).format(d);
        } catch (ParseException e) {
            // Unparseable input comes back as it was, so callers may receive the raw compact form.
            return value;
        }
    }
}
