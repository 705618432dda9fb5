/*
 * Handles a medication reminder firing for one patient. It shows the notification text that came
 * with the alarm, then re-arms the next reminder with text built from the local database. A
 * medicine with period "1" is always listed. Other medicines are listed only when the day count
 * between their start date and tomorrow's reminder hour is an exact multiple of their period.
 * NotificationScheduler gets the result with this receiver as the target, but only when the query
 * returned medicines.
 */
package org.pelnolia.app.widget.localnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.pelnolia.app.MainActivity;
import org.pelnolia.app.db.LocalDBHelper;
import org.pelnolia.app.inquire.medicine.PatientMedModel;
import org.pelnolia.app.util.DebugLog;

public class MedAlarmReceiver extends BroadcastReceiver {

    private final String TAG = MedAlarmReceiver.class.getName();
    private String title = "";
    private String content = "";
    /**
     * Hour of day later fed to Calendar.HOUR_OF_DAY; -1 means none was given, and an incoming -1
     * never overwrites the field.
     */
    private int remindTime = -1;
    private String requestCode = "0";
    private String finishDate = "";
    private String patientName = "";
    private String patientId = "";
    private NotificationScheduler.Data data;

    //接收
    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle != null) {
            data = bundle.getParcelable("data");
            if (data.getTitle() != null) {
                this.title = data.getTitle();
            }
            if (data.getContent() != null) {
                this.content = data.getContent();
            }
            if (data.getRemindTime() != -1) {
                this.remindTime = data.getRemindTime();
            }
            if (data.getRequestCode() != null) {
                this.requestCode = data.getRequestCode();
            }
            if (data.getPatientName() != null) {
                this.patientName = data.getPatientName();
            }
            if (data.getPatientId() != null) {
                this.patientId = data.getPatientId();
            }
        }

        /**
         * 取得今日用藥資料
         */
        LocalDBHelper dbHelper = new LocalDBHelper(context);
        // The hour is matched as text, so remindTime 8 looks up "8".
        List<PatientMedModel> list = dbHelper.queryMedReminderByIdAndTime(patientId,String.valueOf(remindTime));

        StringBuffer nameBuffer = new StringBuffer();
        String medNameAry;

        if (list != null && list.size() > 0) {

            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getPeriodDay().equals("1")) {
                    nameBuffer.append(list.get(i).getMedName())
                            .append(",");

                } else {

                    SimpleDateFormat date = new SimpleDateFormat("yyyyMMdd");
                    Calendar.getInstance();
                    Calendar newDate = Calendar.getInstance();
                    try {
                        newDate.setTime(Objects.requireNonNull(date.parse(list.get(i).getStartDate())));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Calendar today = Calendar.getInstance();
                    // The target moment is tomorrow at the reminder hour with zero minutes and
                    // seconds, so medicines are picked for the day after this firing.
                    today.set(Calendar.HOUR_OF_DAY,remindTime);
                    today.set(Calendar.MINUTE, 0);
                    today.set(Calendar.SECOND, 0);

                    today.add(Calendar.DAY_OF_MONTH, 1);

                    int daysOfTwo = daysOfTwo(today, newDate);


                    // For a past start date the day count is zero or negative, and Java keeps the
                    // sign on %, so only exact multiples pass. For example, take period "3" and
                    // remindTime 8 with a start three days before tomorrow. The difference is -3
                    // days 8 hours, ceil gives -3, and -3 % 3 is 0, so the medicine is listed; a
                    // start two days before gives -2 and is skipped. The period must parse to a
                    // non-zero integer.
                    if (daysOfTwo % Integer.parseInt(list.get(i).getPeriodDay()) == 0) {
                        nameBuffer.append(list.get(i).getMedName())
                                .append(",");
                    }

                }
            }

                medNameAry = nameBuffer.toString();
                DebugLog.d(TAG, "onReceive: BOOT_COMPLETED");
                int reminderTime = this.remindTime;
                String reminderTitle = this.title;
                String reminderContent = "";
                if (medNameAry.length() > 0) {
                    // The trailing comma is cut: hour 8 with names "A,B," gives "8點 <name>要用A,B".
                    // If nothing matched, the content stays empty and the reminder is still
                    // re-armed.
                    reminderContent = this.remindTime + "點 " + patientName + "要用"
                            + medNameAry.substring(0, medNameAry.length() - 1);
                }
                NotificationScheduler.setMedReminder(context, MedAlarmReceiver.class,
                        reminderTime, reminderTitle, reminderContent,
                        requestCode, patientName, patientId);
        }

        DebugLog.d(TAG, "onReceive: ");

        // This uses the content delivered with this alarm, not the text just built, so an alarm
        // that was armed with empty content re-arms without showing anything.
        if (content.length() > 0) {
            NotificationScheduler.showNotification(context, MainActivity.class,
                    title, content, requestCode);
        }
    }

    /**
     * 兩日期相差日數
     *
     * @return 0: 今日 1: 明日 負數: 過去
     */
    private int daysOfTwo(Calendar oDate, Calendar nDate) {
        // Whole days are rounded up. With remindTime 8, a start at midnight tomorrow is
        // -8h, which gives 0. A start the day after is +16h, which gives 1, and a start
        // two days after is +40h, which gives 2.
        long days = (long) Math.ceil((nDate.getTimeInMillis() - oDate.getTimeInMillis()) / (1000.0 * 60 * 60 * 24));
        // A zero from ceil is raised to 1 when the two moments fall on different days of the year.
        if (days == 0) {
            if (nDate.get(Calendar.DAY_OF_YEAR) != oDate.get(Calendar.DAY_OF_YEAR)) {
                days = days + 1;
            }
        }

        return (int) days;
    }

}
