/*
 * Runs as a JobService that, each time it starts, schedules itself again as job 1 with at least
 * ten seconds of delay and a required network connection. Because of that, the job keeps repeating
 * for as long as the system runs it. Scheduling happens on a new thread, and onStartJob reports
 * the work as already finished. The class also holds beacon-named constants and a method that
 * posts a notification carrying a distance value.
 */
package org.pelnolia.app.beacon;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.pelnolia.app.R;

public class DetectBeaconService extends JobService {
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    public static final String FILTER_UUID = "45efa4e8-4221-40c7-a316-2af881339b75";

    public static final String IBEACON_FORMAT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";
    private static final long DEFAULT_FOREGROUND_SCAN_PERIOD = 1000;
    private static final long DEFAULT_FOREGROUND_BETWEEN_SCAN_PERIOD = 1000;

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // onStartJob is called on the main thread, so the scheduling call is moved to a separate
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                startJobAgain();
            }
        }, "TAG").start();
        // Returning false tells the system no work is outstanding. It releases the job at once,
        // and onStopJob is not called for this run.
        return false;
    }

    private void showNotification(double proximity) {
        Intent notificationIntent = new Intent(getApplicationContext(), getClass());

        PendingIntent pendingIntent = null;
        // From API 31 a PendingIntent must state its mutability, and FLAG_MUTABLE meets that. On
        // older versions, FLAG_ONE_SHOT lets the intent fire only once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) { // api level >=31
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        }


        @SuppressLint("WrongConstant") NotificationManager notificationManager = (NotificationManager)
                getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.BigTextStyle bigContentStyle = new Notification.BigTextStyle();
        // The text appends the distance as is, so a proximity of 1.5 shows as 1.5 after the
        // prefix. Auto-cancel removes the notification when it is tapped.
        Notification.Builder builder = new Notification.Builder(getApplicationContext()).
                setContentTitle("你太靠近了").
                setContentText("距離: " + proximity).
                setSmallIcon(R.mipmap.ic_launcher).
                setAutoCancel(true).
                setStyle(bigContentStyle).
                setContentIntent(pendingIntent);

        // From API 26 a notification needs a channel, and creating a channel whose id already
        // exists adds no second channel. Before 26, the default sound, vibration and lights are
        // used, with public lock-screen visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "TEST_NOTIFY_ID";
            NotificationChannel notificationChannel = new NotificationChannel(id, "Notify Test", NotificationManager.IMPORTANCE_HIGH);
            builder.setChannelId(id);
            notificationManager.createNotificationChannel(notificationChannel);
        } else {
            builder.setDefaults(Notification.DEFAULT_ALL)
                    .setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        // Id 1 is fixed, so each call replaces the previous notification instead of adding
        // another.
        notificationManager.notify(1, builder.build());
    }

    JobScheduler jobScheduler;

    private void startJobAgain() {
        // Below API 23 nothing is scheduled, so the repeat cycle ends after this run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ComponentName componentName = new ComponentName(getApplicationContext(), DetectBeaconService.class);
            jobScheduler = (JobScheduler) getApplicationContext().getSystemService(JOB_SCHEDULER_SERVICE);
            // Scheduling with job id 1 replaces any pending job with that id, so at most one copy
            // waits. It runs no sooner than 10 s later, and only once some network is available.
            JobInfo jobInfo = new JobInfo.Builder(1, componentName)
                    .setMinimumLatency(10 * 1000) //10 sec
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setRequiresCharging(false).build();
            jobScheduler.schedule(jobInfo);
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the system not to reschedule a job that is stopped early.
        return false;
    }
}
