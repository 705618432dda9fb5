/*
 * Runs as a WorkManager task that re-arms medication reminders for each patient the local database
 * returns. Each patient's id and name go to MedReminderUtils. The task returns success with an
 * "EXTRA_OUTPUT_MESSAGE" output no matter how many patients were found. A separate helper posts a
 * plain notification on a "default" channel.
 */
package org.pelnolia.app.widget.localnotification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.List;

import org.pelnolia.app.R;
import org.pelnolia.app.db.LocalDBHelper;
import org.pelnolia.app.myAccount.PatientProfile;
import org.pelnolia.app.util.MedReminderUtils;

public class MedPeriodWork extends Worker {

    private Context mContext;

    public MedPeriodWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.mContext = context;
    }

    @NonNull
    @Override
    public Worker.Result doWork() {
        LocalDBHelper dbHelper = new LocalDBHelper(mContext);
        List<PatientProfile> list = dbHelper.queryMedPatientId();

        // A null list schedules nothing, and the work still ends in success.
        if(list != null){
            for (int i =0;i<list.size();i++){
                MedReminderUtils.setMedReminder(mContext,
                        list.get(i).getPatientId(),
                        list.get(i).getPatientName());
            }
        }
        Data output = new Data.Builder()
                .putString("EXTRA_OUTPUT_MESSAGE", "Success")
                .build();
        return Result.success(output);

    }

    public void sendNotification(String title, String message) {
        NotificationManager notificationManager = (NotificationManager)
                getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels are required from Android 8.0 (API 26); earlier versions post
        // without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("default",
                    "Default", NotificationManager.IMPORTANCE_DEFAULT));
        }

        NotificationCompat.Builder notification = new NotificationCompat.Builder(
                getApplicationContext(), "default")
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.mipmap.ic_notification);

        // The id is a random integer from 0 to 999. A repeated id replaces the notification
        // already shown under that id.
        int id = (int) (Math.random() * 1000);
        notificationManager.notify(id, notification.build());
    }
}
