package org.pelnolia.app.widget.localnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.background.systemjob.SystemJobService;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelnolia.app.AppFlow;
import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.Screens;
import org.pelnolia.app.db.LocalDBHelper;
import org.pelnolia.app.inquire.medicine.PatientMedModel;
import org.pelnolia.app.registration.RemindType;
import org.pelnolia.app.util.AlarmPermissionHelper;
import org.pelnolia.app.util.DateUtils;
import org.pelnolia.app.util.MedReminderUtils;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

/**
 * Registration and medicine reminders: made through the code the registration and medicine screens call,
 * fired by sending the PendingIntent the app gave AlarmManager, as the platform does at the alarm's time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class RemindersTest {
    private static final String REG_TITLE = "王小明%s 要看診";
    private static final String REG_CONTENT = "當天請攜帶健保卡前往診間插卡報到喔！";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void registrationReminder() {
        AppFlow.startToMain();
        userAllowsAlarmsAndNotifications(true);

        // a visit in three days, morning session; "remind me one day before" (RegistrationSuccessPresenter.insertRegRemind)
        String seedate = ymd(3);
        String requestCode = DateUtils.DATE_FORMAT_DAY_TO_SEC.format(new Date());
        LocalDBHelper db = new LocalDBHelper(app);
        db.insertLocalNotifySettings("reg-uuid-11", requestCode, RemindType.OneDay, seedate);
        AlarmPermissionHelper.setRegReminderWithPermissionCheck(app, AlarmReceiver.class, seedate, "1", RemindType.OneDay,
                String.format(REG_TITLE, seedate), REG_CONTENT, db.getRemindRequestCodeByUuid("reg-uuid-11").getRequestCode());

        // the alarm: the day before the visit at 09:00
        List<ScheduledAlarm> alarms = alarms();
        assertEquals(1, alarms.size());
        assertEquals(at(2, 9), seconds(alarms.get(0)));

        // it goes off: AlarmReceiver posts the reminder, its tap opens MainActivity
        fire(alarms.get(0));
        Notification n = notifications().getNotification(Integer.parseInt(requestCode));
        assertNotNull("no notification", n);
        assertEquals(String.format(REG_TITLE, seedate), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(REG_CONTENT, n.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(n.getChannelId()));
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // a second visit is cancelled: its alarm is gone (RegistrationSuccessPresenter.cancelReminder)
        String code2 = String.valueOf(Integer.parseInt(requestCode) + 1);
        db.insertLocalNotifySettings("reg-uuid-12", code2, RemindType.OneHour, seedate);
        AlarmPermissionHelper.setRegReminderWithPermissionCheck(app, AlarmReceiver.class, seedate, "2", RemindType.OneHour,
                String.format(REG_TITLE, seedate), REG_CONTENT, code2);
        assertEquals(1, alarms().size());
        assertEquals(at(3, 13), seconds(alarms().get(0)));
        NotificationScheduler.cancelReminder(app, AlarmReceiver.class, db.getRemindRequestCodeByUuid("reg-uuid-12").getRequestCode());
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void registrationReminderRules() {
        ActivityController<Activity> main = AppFlow.startToMain();
        userAllowsAlarmsAndNotifications(false);

        // exact alarms not allowed: the reminder is kept, the user is told, nothing is scheduled
        String seedate = ymd(5);
        AlarmPermissionHelper.setRegReminderWithPermissionCheck(app, AlarmReceiver.class, seedate, "1430", RemindType.HalfHour,
                String.format(REG_TITLE, seedate), REG_CONTENT, "7101");
        assertTrue(alarms().isEmpty());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("鬧鐘權限"));

        // the user allows them in the system settings (from More) and comes back: the kept reminder is set then
        main.get().findViewById(R.id.tab_more).performClick();
        main.pause().stop();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        main.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alarms().size());
        assertEquals(at(5, 14), seconds(alarms().get(0)));
        assertNull(AlarmPermissionHelper.getTempReminderSettings(app));

        // a reminder whose time has already passed is shown at once; "don't remind" only cancels
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AlarmPermissionHelper.setRegReminderWithPermissionCheck(app, AlarmReceiver.class, ymd(0), "1", RemindType.OneDay,
                "past", REG_CONTENT, "7102");
        assertNotNull(notifications().getNotification(7102));
        AlarmPermissionHelper.setRegReminderWithPermissionCheck(app, AlarmReceiver.class, seedate, "1430", RemindType.DontRemind,
                "none", REG_CONTENT, "7101");
        assertTrue(alarms().isEmpty());

        // the boot broadcast reaches AlarmReceiver too, and posts nothing
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
        assertTrue(shadowOf(app).getReceiversForIntent(boot).stream().anyMatch(r -> r instanceof AlarmReceiver));
        int posted = notifications().size();
        app.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(posted, notifications().size());
    }

    @Test
    public void medicineReminder() {
        AppFlow.startToMain();
        userAllowsAlarmsAndNotifications(true);

        // a medicine bag stored for the patient (LocalDBHelper's rows), daily at the current hour,
        // and the reminders set as the medicine screens set them
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        LocalDBHelper db = new LocalDBHelper(app);
        db.insertMedicineDetail(medicine("普拿疼", hour, "1", ymd(0)));
        MedReminderUtils.setMedReminder(app, "A123456789", "王小明");
        String requestCode = String.format(Locale.US, "3456789%02d", hour);

        // today's hour has come, so the alarm is for tomorrow at that hour
        List<ScheduledAlarm> alarms = alarms();
        assertEquals(1, alarms.size());
        assertEquals(at(1, hour), alarms.get(0).triggerAtTime);
        assertEquals(hour + "點 王小明要用普拿疼", data(alarms.get(0)).getContent());

        // it goes off: the notification is posted and the next day's alarm is set
        fire(alarms.get(0));
        Notification n = notifications().getNotification(Integer.parseInt(requestCode));
        assertNotNull("no notification", n);
        assertEquals(hour + "點 王小明要用普拿疼", n.extras.getString(Notification.EXTRA_TEXT));
        alarms = alarms();
        assertEquals(1, alarms.size());
        assertEquals(at(1, hour), alarms.get(0).triggerAtTime);
        assertEquals(requestCode, data(alarms.get(0)).getRequestCode());
    }

    @Test
    public void medicineReminderRules() {
        AppFlow.startToMain();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        LocalDBHelper db = new LocalDBHelper(app);
        db.insertMedicineDetail(medicine("B223456789", "陳小華", "普拿疼", hour, "1", ymd(0)));
        db.insertMedicineDetail(medicine("B223456789", "陳小華", "胃藥", hour, "2", ymd(0)));

        // exact alarms not allowed: no medicine reminder is set
        userAllowsAlarmsAndNotifications(false);
        MedReminderUtils.setMedReminder(app, "B223456789", "陳小華");
        assertTrue(alarms().isEmpty());

        // every-other-day medicine started today is not due tomorrow: only the daily one is listed
        userAllowsAlarmsAndNotifications(true);
        MedReminderUtils.setMedReminder(app, "B223456789", "陳小華");
        assertEquals(1, alarms().size());
        assertEquals(hour + "點 陳小華要用普拿疼", data(alarms().get(0)).getContent());

        // an alarm with nothing to take posts no notification, and is set again
        db.deleteMedicineDetailByMedNum("M11-普拿疼");
        MedReminderUtils.setMedReminder(app, "B223456789", "陳小華");
        assertEquals("", data(alarms().get(0)).getContent());
        fire(alarms().get(0));
        assertEquals(0, notifications().size());
        assertEquals(1, alarms().size());
    }

    @Test
    public void medicinePeriodWork() throws Exception {
        AppFlow.startToMain();
        userAllowsAlarmsAndNotifications(true);
        // this test's own WorkManager, running its work on the calling thread (WorkManager's test set-up)
        WorkManagerImpl before = WorkManagerImpl.getInstance();
        Executor now = Runnable::run;
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, new Configuration.Builder().setExecutor(now).setTaskExecutor(now).build(),
                new WorkManagerTaskExecutor(now), true));
        try {
            // a medicine stored for the patient, its reminder not set (yet)
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            new LocalDBHelper(app).insertMedicineDetail(medicine("脈優錠", hour, "1", ymd(0)));
            assertTrue(alarms().isEmpty());

            // the periodic work as the medicine-bag task enqueues it: every 6 hours, the first after one hour
            PeriodicWorkRequest work = new PeriodicWorkRequest.Builder(MedPeriodWork.class, 6, TimeUnit.HOURS)
                    .setInitialDelay(1, TimeUnit.HOURS).addTag("periodicWorkRequest").build();
            WorkManager.getInstance(app).enqueue(work);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(alarms().isEmpty());

            // it waits as a JobScheduler job of WorkManager's, an hour on; when its time comes the platform starts
            // that job, which starts the work: the reminders are set again from the stored medicine data
            JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            JobInfo job = jobs.getAllPendingJobs().stream()
                    .filter(j -> j.getService().getClassName().equals(SystemJobService.class.getName())).findFirst().orElse(null);
            assertNotNull(job);
            assertEquals(TimeUnit.HOURS.toMillis(1), job.getMinLatencyMillis());
            WorkManagerImpl.getInstance(app).startWork(job.getExtras().getString("EXTRA_WORK_SPEC_ID"));
            assertTrue(Screens.waitFor(() -> !alarms().isEmpty()));
            ScheduledAlarm alarm = alarms().get(0);
            assertEquals(at(1, hour), alarm.triggerAtTime);
            assertEquals(hour + "點 王小明要用脈優錠", data(alarm).getContent());
            assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(app).getWorkInfoById(work.getId()).get().getState());
        } finally {
            WorkManagerImpl.setDelegate(before);
        }
    }

    private void userAllowsAlarmsAndNotifications(boolean exactAlarms) {
        ShadowAlarmManager.setCanScheduleExactAlarms(exactAlarms);
        if (exactAlarms) shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    private PatientMedModel medicine(String name, int hour, String periodDay, String startDate) {
        return medicine("A123456789", "王小明", name, hour, periodDay, startDate);
    }

    private PatientMedModel medicine(String id, String patient, String name, int hour, String periodDay, String startDate) {
        StringBuilder alert = new StringBuilder("000000000000000000000000");
        alert.setCharAt(hour, '1');
        return new PatientMedModel(id, patient, name, String.valueOf(hour), "口服", startDate, ymd(10),
                name, name, "N", "QD", "1", "", alert.toString(), "AB200", "家庭醫學科", "D001", "王大明", "N",
                "1", "M11-" + name, periodDay, "1", "");
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static NotificationScheduler.Data data(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getBundleExtra("bundle").getParcelable("data");
    }

    /** The platform at the alarm's time: the alarm leaves AlarmManager and its PendingIntent is sent. */
    private void fire(ScheduledAlarm alarm) {
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String ymd(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
    }

    /** A registration alarm's time to the second (the app leaves the milliseconds as they were). */
    private static long seconds(ScheduledAlarm alarm) {
        return alarm.triggerAtTime / 1000 * 1000;
    }

    /** The time of the given day from today at the given hour. */
    private static long at(int daysFromToday, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
