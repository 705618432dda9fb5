/*
 * Schedules one-off local reminders through AlarmManager and posts notifications directly.
 * Appointment reminders and medication reminders each work out a Calendar time, cancel any earlier
 * alarm with the same receiver class and numeric request code through cancelReminder, enable the
 * receiver component, and set a wake-up alarm. That alarm's broadcast carries a Parcelable Data
 * inside a Bundle. An appointment reminder whose time has already passed is shown at once through
 * showNotification instead, which posts on one shared channel and uses the request code as the
 * notification id. The scheduling, cancelling and posting methods catch their own exceptions and
 * report them to Crashlytics, so callers get no error signal.
 */
package org.pelnolia.app.widget.localnotification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Calendar;

import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.registration.RemindType;
import org.pelnolia.app.util.AlarmPermissionHelper;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.FirebaseAnalyitcsUtils;

/**
 * 一次性通知調度工具類 - 使用精確鬧鐘系統
 */
public class NotificationScheduler {

    public static final String TAG = "OneTimeNotificationScheduler";

    public static final int DAILY_REMINDER_REQUEST_CODE = 100;
    /**
     * Single channel id shared by every notification that showNotification posts, so all reminders
     * share one set of user channel settings.
     */
    private static final String NOTIFY_CHANNEL_ID = "test_notify_id";

    /**
     * 設定掛號提醒（一次性）
     */
    public static void setRegReminder(Context context, Class<?> receiverClass, String registerdate, String timedivisionNo, RemindType remindType, String title, String content, String requestCode) {
        // The Crashlytics keys are set first so that any exception caught below is reported with
        // the date, time division, remind type and request code that caused it; a null remindType
        // already throws here and is only logged.
        try {
            // 設置 Crashlytics 自定義鍵值
            FirebaseCrashlytics.getInstance().setCustomKey("action", "setRegReminder");
            FirebaseCrashlytics.getInstance().setCustomKey("registerdate", registerdate);
            FirebaseCrashlytics.getInstance().setCustomKey("timedivisionno", timedivisionNo);
            FirebaseCrashlytics.getInstance().setCustomKey("remind_type", remindType.getRegWord());
            FirebaseCrashlytics.getInstance().setCustomKey("request_code", requestCode);
            
            // 檢查精確鬧鐘權限
            if (!AlarmPermissionHelper.hasExactAlarmPermission(context)) {
                // Without exact-alarm permission nothing is scheduled and cancelReminder is not
                // called, so an alarm already set for this request code stays in place while the
                // new settings are handed to AlarmPermissionHelper.
                DebugLog.d(TAG, "\u7f3a\u5c11\u7cbe\u78ba\u9b27\u9418\u6b0a\u9650\uff0c\u66ab\u5b58\u63d0\u9192\u8a2d\u5b9a");
                FirebaseCrashlytics.getInstance().log("\u7f3a\u5c11\u7cbe\u78ba\u9b27\u9418\u6b0a\u9650\uff0c\u66ab\u5b58\u63d0\u9192\u8a2d\u5b9a");
                
                // 暫存提醒設定
                AlarmPermissionHelper.saveTempReminderSettings(context, registerdate, timedivisionNo, remindType, title, content, requestCode, receiverClass);
                return;
            }
            
            // Exceptions thrown inside the internal method, such as a NumberFormatException from a
            // malformed date, time division or request code, end in the catch below.
            setRegReminderInternal(context, receiverClass, registerdate, timedivisionNo, remindType, title, content, requestCode);
            FirebaseCrashlytics.getInstance().log("\u639b\u865f\u63d0\u9192\u8a2d\u5b9a\u6210\u529f");
        } catch (Exception e) {
            DebugLog.e(TAG, "\u639b\u865f\u63d0\u9192\u8a2d\u5b9a\u5931\u6557: " + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
            FirebaseCrashlytics.getInstance().log("\u639b\u865f\u63d0\u9192\u8a2d\u5b9a\u7570\u5e38: " + e.getMessage());
        }
    }
    
    /**
     * 內部方法：執行掛號提醒設定
     */
    private static void setRegReminderInternal(Context context, Class<?> receiverClass, String registerdate, String timedivisionNo, RemindType remindType, String title, String content, String requestCode) {
        // The request code becomes both the PendingIntent request code and the notification id, so
        // it must parse as an int; null or empty stops here before any alarm is touched.
        if ((requestCode == null) || requestCode.isEmpty()){
            DebugLog.e(TAG, "\u639b\u865f\u63d0\u9192 requestCode \u4e0d\u80fd\u70ba\u7a7a");
            FirebaseCrashlytics.getInstance().log("\u639b\u865f\u63d0\u9192 requestCode \u4e0d\u80fd\u70ba\u7a7a");
            return;
        }
        
        // 獲取現在時間
        Calendar nowDate = Calendar.getInstance();
        
        // 處理掛號日期
        int year = Integer.parseInt(registerdate.substring(0,4));
        // registerdate is read as a compact year-month-day string, with characters 0–3 the year,
        // 4–5 the month and 6–7 the day; a string shorter than eight characters throws from
        // substring.
        int month = Integer.parseInt(registerdate.substring(4,6));
        int day = Integer.parseInt(registerdate.substring(6,8));
        
        // The calendar starts from the current moment, so fields not set below, such as
        // MILLISECOND, keep the values they had when it was created.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);  // month - 1 因為若輸入為 1 月，則系統會認為 2 月，所以系統 Month 應 0 起始
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);// 秒數設為 0
        
        // The raw time division goes to analytics before it is interpreted, so a value that later
        // fails to parse is still recorded.
        FirebaseAnalyitcsUtils.addEventLog(context, FirebaseAnalyitcsUtils.TAG_NOTIFICATION_CRASH_LOG, String.valueOf(timedivisionNo));
        
        // 根據時段設定時間
        if (!timedivisionNo.equals("") && timedivisionNo.length() != 3) {
            // Only a non-empty value whose length is not 3 is scheduled; an empty or
            // three-character value skips everything below, including the cancel. Codes 1, 2 and 3
            // select 09:00, 14:00 and 18:00, with minute 0 from above.
            if (timedivisionNo.equals("1")) {
                calendar.set(Calendar.HOUR_OF_DAY, 9);
            } else if (timedivisionNo.equals("2")) {
                calendar.set(Calendar.HOUR_OF_DAY, 14);
            } else if (timedivisionNo.equals("3")) {
                calendar.set(Calendar.HOUR_OF_DAY, 18);
            } else {
                // Any other value is read as HHmm, so "0830" gives 08:30. It needs at least four
                // characters: a two-character value such as "12" throws at the minute substring,
                // and a one-character value other than 1–3 throws at the hour.
                int hour = Integer.parseInt(timedivisionNo.substring(0,2));
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                int minute = Integer.parseInt(timedivisionNo.substring(2,4));
                calendar.set(Calendar.MINUTE, minute);
            }
            
            // 根據提醒類型調整時間
            if (remindType.getTimeUnit().equals("min"))
                calendar.add(Calendar.MINUTE, -remindType.getVal());
            else if (remindType.getTimeUnit().equals("hour"))
                calendar.add(Calendar.HOUR_OF_DAY, -remindType.getVal());
            else if (remindType.getTimeUnit().equals("day")){
                // The earlier branches subtract the value in minutes or hours, so 08:30 with an
                // hour value of 2 gives 06:30. This branch instead sets hour 9 and goes back whole
                // days, so a value of 1 lands on 09:00 the day before. Any other unit leaves the
                // time as computed.
                calendar.set(Calendar.HOUR_OF_DAY, 9);
                calendar.add(Calendar.DAY_OF_MONTH, -remindType.getVal());
            }
            
            // 無論是否設為不提醒，都先取消之前的提醒
            cancelReminder(context, receiverClass, requestCode);
            
            // 如果是不提醒，直接返回
            if (remindType.getTimeUnit().equals("DontRemind"))
                return;
                
            // 精確鬧鐘模式：檢查時間是否已過期
            if (calendar.before(nowDate)) {
                // Reached only after the cancel above, and never for DontRemind, which has already
                // returned. A time strictly before now is not scheduled at all; the notification
                // is posted at once, with MainActivity as the tap target and the request code as
                // the notification id.
                DebugLog.d(TAG, "\u639b\u865f\u63d0\u9192\u6642\u9593\u5df2\u904e\u671f\uff0c\u6539\u70ba\u7acb\u5373\u901a\u77e5\u3002\u9810\u5b9a\u6642\u9593\uff1a" + calendar.getTime() + "\uff0c\u7576\u524d\u6642\u9593\uff1a" + nowDate.getTime());
                // 精確鬧鐘模式：改為立即顯示通知
                showNotification(context, MainActivity.class, title, content, requestCode);
                return;
            }
            
            DebugLog.d(TAG, "\u8a2d\u5b9a\u639b\u865f\u63d0\u9192 - \u6642\u9593: " + calendar.getTime() + ", \u63d0\u9192\u985e\u578b: " + remindType.getRegWord() + ", RequestCode: " + requestCode);
            
            // 啟用接收器
            ComponentName receiver = new ComponentName(context, receiverClass);
            PackageManager pm = context.getPackageManager();
            // The receiver is enabled here so that the alarm set below can be delivered.
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            
            // 建立 Intent 資料
            Intent alarmIntent = new Intent(context, receiverClass);
            // The alarm delivers this Data under key "data" inside the Bundle extra "bundle";
            // built with the three-argument constructor, it carries title, content and request
            // code, with remindTime 0 and the patient fields null.
            Data data = new Data(title, content, requestCode);
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", data);
            alarmIntent.putExtra("bundle", bundle);

            // 建立 PendingIntent
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(requestCode), alarmIntent, PendingIntent.FLAG_IMMUTABLE);
            
            // 精確鬧鐘模式：設定一次性精確鬧鐘
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The PendingIntent above carries the new extras only because cancelReminder has just
            // cancelled the matching one; without FLAG_UPDATE_CURRENT, getBroadcast would
            // otherwise return an existing match still holding its old extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Android 6.0 以上：使用 setAndAllowWhileIdle 確保在睡眠模式下也能觸發
                manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            } else {
                // Android 6.0 以下：使用 setExact
                manager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
        }
    }

    /**
     * 設定用藥提醒（一次性）
     */
    public static void setMedReminder(Context context, Class<?> receiverClass, int remindTimeHour, String title, String content, String requestCode, String patientName, String patientId) {
        try {
            // 設置 Crashlytics 自定義鍵值
            FirebaseCrashlytics.getInstance().setCustomKey("action", "setMedReminder");
            FirebaseCrashlytics.getInstance().setCustomKey("remind_time", remindTimeHour);
            FirebaseCrashlytics.getInstance().setCustomKey("patient_name", patientName != null ? patientName : "unknown");
            FirebaseCrashlytics.getInstance().setCustomKey("request_code", requestCode != null ? requestCode : "null");
            
            // 檢查精確鬧鐘權限
            if (!AlarmPermissionHelper.hasExactAlarmPermission(context)) {
                // Unlike the appointment path, a missing exact-alarm permission drops the request
                // outright, and nothing is saved to retry later.
                DebugLog.d(TAG, "\u7f3a\u5c11\u7cbe\u78ba\u9b27\u9418\u6b0a\u9650\uff0c\u7121\u6cd5\u8a2d\u5b9a\u7528\u85e5\u63d0\u9192");
                FirebaseCrashlytics.getInstance().log("\u7f3a\u5c11\u7cbe\u78ba\u9b27\u9418\u6b0a\u9650\uff0c\u7121\u6cd5\u8a2d\u5b9a\u7528\u85e5\u63d0\u9192");
                return;
            }
            
            // 驗證時間範圍
            if (remindTimeHour < 0 || remindTimeHour > 23) {
                DebugLog.e(TAG, "\u7528\u85e5\u63d0\u9192\u6642\u9593\u7121\u6548: " + remindTimeHour + "\uff0c\u61c9\u8a72\u5728 0-23 \u4e4b\u9593");
                FirebaseCrashlytics.getInstance().log("\u7528\u85e5\u63d0\u9192\u6642\u9593\u7121\u6548: " + remindTimeHour);
                return;
            }
            
            // Checked before parseInt below so that an empty code stops quietly; a non-numeric
            // code still throws NumberFormatException, which the catch at the end logs.
            if ((requestCode == null) || requestCode.isEmpty()){
                DebugLog.e(TAG, "\u7528\u85e5\u63d0\u9192 requestCode \u4e0d\u80fd\u70ba\u7a7a");
                FirebaseCrashlytics.getInstance().log("\u7528\u85e5\u63d0\u9192 requestCode \u4e0d\u80fd\u70ba\u7a7a");
                return;
            }
            
            // 獲取現在時間
            Calendar nowDate = Calendar.getInstance();
            
            // 設定提醒時間
            Calendar calendar = Calendar.getInstance();
            // The next occurrence of the hour: today, or tomorrow once today's has come (the
            // callers list the medicines due on that next occurrence).
            calendar.set(Calendar.HOUR_OF_DAY, remindTimeHour);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            
            DebugLog.d(TAG, "\u8a2d\u5b9a\u7528\u85e5\u63d0\u9192 - \u6642\u9593: " + remindTimeHour + "\u9ede, \u75c5\u60a3: " + patientName + ", RequestCode: " + requestCode);
            
            // 無論是否過期，都先取消之前的提醒
            cancelReminder(context, receiverClass, requestCode);
            
            // A time equal to now counts as passed too. With the clock at 14:20 and hour 9,
            // today's 09:00 is not after now, so the alarm moves to 09:00 tomorrow; with hour 18
            // it stays today at 18:00.
            if (!calendar.after(nowDate)) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            
            // 啟用接收器
            ComponentName receiver = new ComponentName(context, receiverClass);
            PackageManager pm = context.getPackageManager();
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            
            // 建立 Intent 資料
            Intent alarmIntent = new Intent(context, receiverClass);
            // The six-argument Data adds the hour and the patient name and id to title, content
            // and request code.
            Data data = new Data(title, content, remindTimeHour, requestCode, patientName, patientId);
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", data);
            alarmIntent.putExtra("bundle", bundle);
            
            // Matches the PendingIntent that cancelReminder builds, since both use the same
            // receiver class and request code and matching ignores extras; the cancel above
            // therefore makes this a new PendingIntent carrying the current Data.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(requestCode), alarmIntent, PendingIntent.FLAG_IMMUTABLE);
            
            // 精確鬧鐘模式：設定精確鬧鐘
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Android 6.0 以上：使用 setAndAllowWhileIdle 確保在睡眠模式下也能觸發
                manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            } else {
                // Android 6.0 以下：使用 setExact
                manager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
            FirebaseCrashlytics.getInstance().log("\u7528\u85e5\u63d0\u9192\u8a2d\u5b9a\u6210\u529f");
            
        } catch (Exception e) {
            DebugLog.e(TAG, "\u7528\u85e5\u63d0\u9192\u8a2d\u5b9a\u5931\u6557: " + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
            FirebaseCrashlytics.getInstance().log("\u7528\u85e5\u63d0\u9192\u8a2d\u5b9a\u7570\u5e38: " + e.getMessage());
        }
    }

    /**
     * 取消提醒通知
     */
    public static void cancelReminder(Context context, Class<?> receiverClass, String requestCode) {
        // Called directly and by both schedulers before they set a new alarm. Errors, including a
        // non-numeric request code, are logged and swallowed here, so a calling scheduler carries
        // on after a failed cancel.
        try {
            // 設置 Crashlytics 自定義鍵值
            FirebaseCrashlytics.getInstance().setCustomKey("action", "cancelReminder");
            FirebaseCrashlytics.getInstance().setCustomKey("request_code", requestCode != null ? requestCode : "null");
            // receiverClass must not be null: getSimpleName throws, and the catch only logs it.
            FirebaseCrashlytics.getInstance().setCustomKey("receiver_class", receiverClass.getSimpleName());
            
            if (requestCode == null || requestCode.isEmpty()) {
                DebugLog.e(TAG, "\u53d6\u6d88\u63d0\u9192\u5931\u6557\uff1arequestCode \u4e0d\u80fd\u70ba\u7a7a");
                FirebaseCrashlytics.getInstance().log("\u53d6\u6d88\u63d0\u9192\u5931\u6557\uff1arequestCode \u4e0d\u80fd\u70ba\u7a7a");
                return;
            }
            
            DebugLog.d(TAG, "\u53d6\u6d88\u63d0\u9192 - RequestCode: " + requestCode + ", Class: " + receiverClass.getSimpleName());
            
            // 保持接收器啟用
            ComponentName receiver = new ComponentName(context, receiverClass);
            PackageManager pm = context.getPackageManager();
            // The receiver component stays enabled, because other alarms for the same receiver
            // may still be pending; only this alarm is cancelled below.
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);

            // 建立 Intent
            Intent alarmIntent = new Intent(context, receiverClass);
            // This Intent has no extras yet still matches the scheduled one, because PendingIntent
            // matching compares the Intent's component, action, data and categories but not its
            // extras; receiver class plus request code is therefore the identity of an alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(requestCode), alarmIntent, PendingIntent.FLAG_IMMUTABLE);

            // 取消鬧鐘
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // manager.cancel removes the scheduled alarm, and pendingIntent.cancel drops the
            // PendingIntent itself, so the next getBroadcast with this code builds a new one
            // instead of reusing old extras.
            manager.cancel(pendingIntent);
            pendingIntent.cancel();
            
            FirebaseCrashlytics.getInstance().log("\u63d0\u9192\u53d6\u6d88\u6210\u529f");
            
        } catch (Exception e) {
            DebugLog.e(TAG, "\u53d6\u6d88\u63d0\u9192\u5931\u6557: " + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
            FirebaseCrashlytics.getInstance().log("\u53d6\u6d88\u63d0\u9192\u7570\u5e38: " + e.getMessage());
        }
    }

    /**
     * 顯示通知（用於過期的提醒功能）
     */
    public static void showNotification(Context context, Class<?> cls, String title, String content, String requestCode) {
        // Wraps the class in an explicit Intent and delegates; the overload below does all the
        // work and catches all errors.
        showNotification(context, new Intent(context, cls), title, content, requestCode);
    }

    /**
     * 顯示通知，點擊時以 intent 開啟頁面（推播訊息的 scheme）
     */
    public static void showNotification(Context context, Intent intent, String title, String content, String requestCode) {
        try {
            // 設置 Crashlytics 自定義鍵值
            FirebaseCrashlytics.getInstance().setCustomKey("action", "showNotification");
            FirebaseCrashlytics.getInstance().setCustomKey("title", title != null ? title : "null");
            FirebaseCrashlytics.getInstance().setCustomKey("request_code", requestCode != null ? requestCode : "null");
            
            DebugLog.d(TAG, "\u958b\u59cb\u986f\u793a\u7acb\u5373\u901a\u77e5 - \u6a19\u984c: " + title + ", \u5167\u5bb9: " + content);
            FirebaseCrashlytics.getInstance().log("\u958b\u59cb\u986f\u793a\u7acb\u5373\u901a\u77e5");
            
            // 用戶點擊通知時轉跳的頁面
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            
            // 通知管理器
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            
            // 檢查通知權限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On Android 13 and later, a missing POST_NOTIFICATIONS grant returns here
                // silently, before a notification is built or anything is logged to Crashlytics.
                if (context.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    DebugLog.d(TAG, "\u7f3a\u5c11 POST_NOTIFICATIONS \u6b0a\u9650\uff0c\u7121\u6cd5\u986f\u793a\u901a\u77e5");
                    return;
                }
            }
            
            // 大文字樣式的通知
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
            // Big-text style shows the whole content when the notification is expanded, while
            // setContentText supplies the single collapsed line.
            bigTextStyle.bigText(content);
            
            // 建立通知
            Notification.Builder builder = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setAutoCancel(true)
                    .setStyle(bigTextStyle)
                    .setContentIntent(contentIntent);
            
            // 設置通知頻道
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is created on every call. For an id that already exists, the system
                // keeps most stored settings, so later edits to importance, lights or vibration
                // may not reach channels already created on a device.
                NotificationChannel channel = new NotificationChannel(NOTIFY_CHANNEL_ID, 
                        "\u5c31\u8a3a\u63d0\u9192", NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("\u570b\u6cf0\u91ab\u9662\u5c31\u8a3a\u63d0\u9192\u901a\u77e5");
                channel.enableLights(true);
                channel.enableVibration(true);
                builder.setChannelId(NOTIFY_CHANNEL_ID);
                notificationManager.createNotificationChannel(channel);
                DebugLog.d(TAG, "\u5df2\u5275\u5efa\u901a\u77e5\u983b\u9053: " + NOTIFY_CHANNEL_ID);
            } else {
                // Android 7.1 以下版本
                builder.setDefaults(Notification.DEFAULT_ALL);
                // Before notification channels, sound, vibration and lights come from setDefaults,
                // and public visibility shows the full content on the lock screen.
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            }
            
            // 發送通知
            int notificationId = Integer.parseInt(requestCode);
            // Because the request code is the notification id, posting again with the same code
            // replaces the earlier notification instead of adding a second one; a non-numeric code
            // has already thrown at the parse, so nothing is shown.
            DebugLog.d(TAG, "\u6e96\u5099\u767c\u9001\u901a\u77e5\uff0cID: " + notificationId);
            notificationManager.notify(notificationId, builder.build());
            DebugLog.d(TAG, "\u901a\u77e5\u5df2\u767c\u9001\u5b8c\u6210");
            FirebaseCrashlytics.getInstance().log("\u901a\u77e5\u986f\u793a\u6210\u529f");
            
        } catch (Exception e) {
            DebugLog.e(TAG, "\u901a\u77e5\u986f\u793a\u5931\u6557: " + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
            FirebaseCrashlytics.getInstance().log("\u901a\u77e5\u986f\u793a\u7570\u5e38: " + e.getMessage());
        }
    }

    /**
     * 通知資料 Model
     */
    public static class Data implements Parcelable {
        /**
         * title, content and requestCode are set by both constructors; remindTime, patientName and
         * patientId are set only by the medication constructor or the setters.
         */
        private String title;
        private String content;
        private int remindTime;
        private String requestCode;
        private String finishDate;
        private String patientName;
        private String patientId;

        // 掛號提醒用（3參數）
        public Data(String title, String content, String requestCode) {
            // Appointment variant: remindTime stays 0 and the patient fields stay null, and that
            // is how they arrive after unparcelling.
            this.title = title;
            this.content = content;
            this.requestCode = requestCode;
        }

        // 用藥提醒用（6參數）- 一次性
        public Data(String title, String content, int remindTime, String requestCode, String patientName, String patientId) {
            this.title = title;
            this.content = content;
            this.remindTime = remindTime;
            this.requestCode = requestCode;
            this.patientName = patientName;
            this.patientId = patientId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getRemindTime() {
            return remindTime;
        }

        public void setRemindTime(int remindTime) {
            this.remindTime = remindTime;
        }

        public String getRequestCode() {
            return requestCode;
        }

        public void setRequestCode(String requestCode) {
            this.requestCode = requestCode;
        }

        public String getFinishDate() {
            return finishDate;
        }

        public void setFinishDate(String finishDate) {
            this.finishDate = finishDate;
        }

        public String getPatientName() {
            return patientName;
        }

        public void setPatientName(String patientName) {
            this.patientName = patientName;
        }

        public String getPatientId() {
            return patientId;
        }

        public void setPatientId(String patientId) {
            this.patientId = patientId;
        }

        // Parcelable implementation
        protected Data(Parcel in) {
            // Reads the fields in exactly the order that writeToParcel writes them; a field added
            // to one side must be added to the other at the same position, or every later field
            // reads the wrong value.
            title = in.readString();
            content = in.readString();
            remindTime = in.readInt();
            requestCode = in.readString();
            patientName = in.readString();
            patientId = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(content);
            dest.writeInt(remindTime);
            dest.writeString(requestCode);
            dest.writeString(patientName);
            dest.writeString(patientId);
        }

        /**
         * CREATOR is the static field Android looks up to rebuild Data when the receiver reads the
         * parcelled extra out of the Bundle.
         */
        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };
    }
}
