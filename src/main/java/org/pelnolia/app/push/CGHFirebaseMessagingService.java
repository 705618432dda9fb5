/*
 * Stores new push tokens and turns data messages into notifications while the app is not in the
 * foreground. When the token changes, onNewToken saves it in shared preferences and subscribes to
 * the "message" topic. For each message, onMessageReceived first sets manager and packageName,
 * because isAppAlive and isAppForeground both read those fields. The app counts as foreground only
 * when a task of this package exists and its process has foreground importance. Otherwise the
 * message's "scheme" becomes a VIEW intent, which NotificationScheduler shows with the title and
 * body under a fresh id from a static counter.
 */
package org.pelnolia.app.push;

import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.widget.localnotification.NotificationScheduler;

/**
 * This class extends to {@link FirebaseMessagingService} and overrides some methods such as
 * - onNewToken() and  onMessageReceived()
 */
public class CGHFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * tag
     */
    private static final String TAG = CGHFirebaseMessagingService.class.getName();

    private static final String TOPIC_MESSAGE = "message";
    /**
     * Static, so the count is shared by every instance of the service in one process. It is
     * pre-incremented, so the first id is "1". It is not persisted, so it starts again from 0 when
     * the process restarts.
     */
    private static int notificationId = 0;
    /**
     * These four fields are overwritten at the start of each onMessageReceived call. They hold
     * state only for the checks made during that call.
     */
    private ActivityManager manager = null;
    private boolean isForeground = false;
    private boolean isAppAlive = false;
    private String packageName = "";
    @Override
    public void onNewToken(String token) {
        //Set the newly created token to the shared preference
        SharedPreferencesUtils.setPushToken(this, token);
        // subscribe to the message topic
        FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_MESSAGE);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        remoteMessage.getData().toString();

        // These must be set before the two helper calls below. With a null manager both helpers
        // return false, and the message is then handled as background.
        manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        packageName = getPackageName();
        isAppAlive = isAppAlive();

        // Foreground state is re-checked only when a task of this package exists. Otherwise the
        // app counts as background.
        if(isAppAlive){
            isForeground = isAppForeground();
        } else {
            isForeground = false;
        }
        // only look at the message when the app is not in the foreground
        if(!isForeground){
            String uriString;
            // A missing "scheme" key falls back to a fixed URI, so a notification still shows. A
            // key that is present but has a null or empty value ends handling at the check below.
            if (remoteMessage.getData().containsKey("scheme")) {
                uriString = remoteMessage.getData().get("scheme");
            } else {
                uriString = "mml://no_scheme";
            }
            if (uriString == null || "".equals(uriString)) {
                return;
            }
            // If the user has turned notifications off for the app, the message is dropped with no
            // other handling.
            if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                // the tap opens the message's scheme; the app's own links reach CheckVersionActivity's deep-link routing
                NotificationScheduler.showNotification(this, new Intent(Intent.ACTION_VIEW, Uri.parse(uriString)),
                        remoteMessage.getData().get("title"), remoteMessage.getData().get("body"), String.valueOf(++notificationId));
            }
        }


    }

    private boolean isAppAlive(){
        if(manager == null){
            this.isAppAlive = false;
            return false;
        }
        // From M on, the task list comes from getAppTasks. Earlier versions read getRunningTasks,
        // capped at 100 entries. Either way, a task counts only if its top activity belongs to
        // this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<ActivityManager.AppTask> appTaskList = manager.getAppTasks();
            for (ActivityManager.AppTask appTask : appTaskList) {
                if (appTask.getTaskInfo().topActivity != null && packageName.equals(appTask.getTaskInfo().topActivity.getPackageName())) {
                    return true;
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(100);
            for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfos) {
                if (runningTaskInfo.topActivity != null && packageName.equals(runningTaskInfo.topActivity.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isAppForeground(){
        if(manager == null){
            // Also resets isAppAlive when the manager is missing, matching the false result.
            this.isAppAlive = false;
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = manager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, so null is treated the same as an empty list,
        // meaning not foreground.
        if(appProcessInfos == null||appProcessInfos.isEmpty()){
            return false;
        }
        for(ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos){
            // The process name must equal the package name exactly. A secondary process such as
            // "pkg:remote" never matches, so only the main process at IMPORTANCE_FOREGROUND
            // counts.
            if(appProcessInfo.processName.equals(packageName) && appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                return true;
            }
        }
        return false;
    }


}
