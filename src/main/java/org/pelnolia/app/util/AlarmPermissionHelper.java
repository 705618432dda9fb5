/*
 * Schedules registration reminders only when exact alarms are allowed, and otherwise keeps a
 * single pending reminder in private SharedPreferences so it can be scheduled later.
 * setRegReminderWithPermissionCheck either passes the reminder straight to
 * NotificationScheduler.setRegReminder or saves it as Gson JSON and shows a long toast.
 * autoSetStoredReminder later reads that JSON back, checks the permission again, schedules the
 * reminder and clears the stored copy. hasExactAlarmPermission is the gate that the check,
 * auto-set and set methods all consult, and handlePermissionCheck lets a caller supply its own
 * granted and denied actions around it.
 */
package org.pelnolia.app.util;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import org.pelnolia.app.registration.RemindType;
import org.pelnolia.app.widget.localnotification.AlarmReceiver;
import org.pelnolia.app.widget.localnotification.NotificationScheduler;

/**
 * 通用的 Alarm Permission 處理工具類
 * 可以被任何使用 Alarm 功能的 Fragment/Activity 使用
 */
public class AlarmPermissionHelper {

    // SharedPreferences 鍵值常數
    private static final String PREF_NAME = "alarm_permission_temp";
    /**
     * Only one key is used, so at most one pending reminder is kept and each save replaces the
     * previous one.
     */
    private static final String KEY_TEMP_REMINDER = "temp_reminder_settings";

    /**
     * 暫存的提醒設定資料類別
     */
    public static class TempReminderSettings {
        public String registerdate;
        public String timedivisionno;
        public RemindType type;
        public String title;
        public String content;
        public String requestCode;
        /**
         * Holds the target class as the string from getName(), which Gson writes as plain text;
         * getClsFromName resolves it back to a Class.
         */
        public String className; // 避免序列化 Class 物件

        public TempReminderSettings(String registerdate, String timedivisionno, RemindType type,
                                    String title, String content, String requestCode, Class<?> cls) {
            this.registerdate = registerdate;
            this.timedivisionno = timedivisionno;
            this.type = type;
            this.title = title;
            this.content = content;
            this.requestCode = requestCode;
            // cls must be non-null; a null here throws before anything is saved.
            this.className = cls.getName();
        }

        // 獲取 Class 物件
        public Class<?> getClsFromName() {
            try {
                // Resolves the stored name with the default class loader; if the class cannot be
                // found, the reminder falls back to AlarmReceiver instead of failing.
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                DebugLog.e("AlarmPermissionHelper", "找不到類別: " + className);
                return AlarmReceiver.class; // 預設值
            }
        }
    }

    /**
     * 檢查精確鬧鈴權限狀態
     */
    public static boolean hasExactAlarmPermission(Context context) {
        DebugLog.d("AlarmPermissionHelper", "檢查精確鬧鐘權限，Android 版本: " + Build.VERSION.SDK_INT);

        // The permission is only queried on API 31 (S) and later, through
        // AlarmManager.canScheduleExactAlarms; earlier releases fall through to true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            boolean canSchedule = alarmManager.canScheduleExactAlarms();
            DebugLog.d("AlarmPermissionHelper", "Android 12+，精確鬧鐘權限狀態: " + canSchedule);
            return canSchedule;
        }

        // Android 12 以下版本自動授予權限
        DebugLog.d("AlarmPermissionHelper", "Android 12 以下，自動授予精確鬧鐘權限");
        return true;
    }

    /**
     * 暫存提醒設定（當權限不足時）
     */
    public static void saveTempReminderSettings(Context context, String registerdate, String timedivisionno,
                                                RemindType type, String title, String content,
                                                String requestCode, Class<?> cls) {
        TempReminderSettings settings = new TempReminderSettings(
                registerdate, timedivisionno, type, title, content, requestCode, cls);

        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = gson.toJson(settings);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a later getTempReminderSettings in the same process sees the new value.
        prefs.edit().putString(KEY_TEMP_REMINDER, json).apply();
    }

    /**
     * 取得暫存的提醒設定
     */
    public static TempReminderSettings getTempReminderSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // A null value means nothing is pending; otherwise the JSON is parsed into a new
        // TempReminderSettings, with the class restored only as its name.
        String json = prefs.getString(KEY_TEMP_REMINDER, null);
        if (json != null) {
            Gson gson = new Gson();
            return gson.fromJson(json, TempReminderSettings.class);
        }
        return null;
    }

    /**
     * 清除暫存的提醒設定
     */
    public static void clearTempReminderSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit().remove(KEY_TEMP_REMINDER).apply();
    }

    /**
     * 取得權限請求 Intent
     */
    public static Intent getPermissionRequestIntent() {
        // Returns the exact-alarm settings action on API 31+ and null on older releases, where
        // hasExactAlarmPermission already reports true, so callers must check for null before
        // launching it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
        }
        return null;
    }

    /**
     * 處理權限檢查並自動執行後續動作
     * 在需要設定鬧鈴的操作前呼叫
     */
    public static void handlePermissionCheck(Context context,
                                             Runnable onPermissionGranted,
                                             Runnable onPermissionDenied,
                                             ActivityResultLauncher<Intent> permissionLauncher) {
        DebugLog.d("AlarmPermissionHelper", "開始處理權限檢查");

        // Runs one of the two callbacks depending on the current permission; if the callback for
        // the chosen branch is null, nothing happens.
        if (hasExactAlarmPermission(context)) {
            // 有權限，執行設定動作
            DebugLog.d("AlarmPermissionHelper", "已有權限，執行 onPermissionGranted");
            if (onPermissionGranted != null) {
                onPermissionGranted.run();
            }
        } else {
            // 沒權限，準備顯示對話框
            DebugLog.d("AlarmPermissionHelper", "缺少精確鬧鐘權限，準備顯示對話框");
            if (onPermissionDenied != null) {
                DebugLog.d("AlarmPermissionHelper", "執行 onPermissionDenied 回調");
                onPermissionDenied.run();
            } else {
                DebugLog.d("AlarmPermissionHelper", "沒有 onPermissionDenied 回調");
            }
        }
    }

    /**
     * 自動設定暫存的提醒（不顯示任何對話框）
     *
     * @param context Context
     */
    public static void autoSetStoredReminder(Context context) {
        try {
            // The order matters: read, recheck permission, schedule, and only then clear, so a
            // missing permission or a scheduling failure leaves the reminder stored for a later
            // attempt.
            TempReminderSettings tempSettings = getTempReminderSettings(context);
            if (tempSettings == null) {
                DebugLog.d("AlarmPermissionHelper", "沒有暫存的提醒設定");
                return;
            }

            if (!hasExactAlarmPermission(context)) {
                DebugLog.d("AlarmPermissionHelper", "缺少精確鬧鐘權限，無法自動設定提醒");
                return;
            }

            DebugLog.d("AlarmPermissionHelper", "開始自動設定暫存的提醒 - requestCode: " + tempSettings.requestCode);

            // 直接使用 NotificationScheduler 設定提醒
            NotificationScheduler.setRegReminder(context, tempSettings.getClsFromName(),
                    tempSettings.registerdate, tempSettings.timedivisionno,
                    tempSettings.type, tempSettings.title, tempSettings.content,
                    tempSettings.requestCode);

            // 清除暫存資料
            clearTempReminderSettings(context);
            DebugLog.d("AlarmPermissionHelper", "已自動設定暫存的提醒");

        } catch (Exception e) {
            // Every exception is caught here, logged and sent to Crashlytics, so callers never see
            // a failure from this method.
            DebugLog.e("AlarmPermissionHelper", "自動設定提醒失敗: " + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
            FirebaseCrashlytics.getInstance().log("autoSetStoredReminder 異常: " + e.getMessage());
        }
    }

    /**
     * 設定提醒的完整流程處理
     * 有權限時直接設定提醒，否則暫存設定並提示使用者開啟權限
     *
     * @param context           Context
     * @param cls               目標 Class
     * @param registerdate      登記日期
     * @param timedivisionno    時間分類
     * @param type             提醒類型
     * @param title            標題
     * @param content          內容
     * @param requestCode      請求碼
     */
    public static void setRegReminderWithPermissionCheck(Context context, Class<?> cls,
                                                         String registerdate, String timedivisionno,
                                                         RemindType type, String title, String content,
                                                         String requestCode) {
        DebugLog.d("AlarmPermissionHelper", "setRegReminderWithPermissionCheck 被調用");

        // With permission the reminder is scheduled at once and nothing is stored. Without it the
        // reminder is saved, replacing any earlier pending one, and the user is told to enable the
        // alarms-and-reminders setting, but nothing is scheduled yet.
        if (hasExactAlarmPermission(context)) {
            // 有權限，直接設定提醒
            DebugLog.d("AlarmPermissionHelper", "有權限，直接設定提醒");
            NotificationScheduler.setRegReminder(context, cls, registerdate, timedivisionno, type, title, content, requestCode);
        } else {
            // 沒權限，暫存設定並顯示提示
            DebugLog.d("AlarmPermissionHelper", "缺少精確鬧鐘權限，暫存設定並顯示提示");
            // 暫存當前要設定的提醒
            saveTempReminderSettings(context, registerdate, timedivisionno, type, title, content, requestCode, cls);
            ToastUtils.showToast(context, "提醒設定完成，但需要開啟鬧鐘權限才能正常運作。請到系統設定中開啟「設定鬧鐘和提醒」權限。", Toast.LENGTH_LONG);
        }
    }
}
