/*
 * Turns a broadcast into a local notification. The text and request code come from a parcelable
 * stored under "data" inside the "bundle" extra. A boot-completed broadcast is only logged, and
 * any other broadcast is shown through NotificationScheduler with MainActivity as its target.
 */
package org.pelnolia.app.widget.localnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.pelnolia.app.MainActivity;
import org.pelnolia.app.util.DebugLog;

public class AlarmReceiver extends BroadcastReceiver {

    private final String TAG = AlarmReceiver.class.getName();

    /**
     * These defaults stay when the bundle is absent or one of its values is null.
     */
    private String title = "";
    private String content = "";
    private String requestCode = "0";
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
            if (data.getRequestCode() != null) {
                this.requestCode = data.getRequestCode();
            }
        }

        if (intent.getAction() != null && context != null) {
            // The action is compared case-insensitively, and only when both the action and the
            // context are non-null; every other case falls through to the notification.
            if (intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
                DebugLog.d(TAG, "onReceive: BOOT_COMPLETED");
                return;
            }
        }
        DebugLog.d(TAG, "onReceive: ");

        NotificationScheduler.showNotification(context, MainActivity.class, title, content, requestCode);

    }

}
