/*
 * Wraps WorkManager to check and cancel work by tag. isScheduled waits for the tag query and
 * reports whether any matching work is running or enqueued. stop cancels every work item with the
 * tag.
 */
package org.pelnolia.app.util;

import android.content.Context;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class WorkManagerUtils {

    // true if any work with the tag is running or enqueued
    public static boolean isScheduled(Context context, String tag) {
        ListenableFuture<List<WorkInfo>> statuses = WorkManager.getInstance(context).getWorkInfosByTag(tag);
        try {
            boolean running = false;
            // get() blocks the calling thread until WorkManager answers. An empty list leaves the
            // result false.
            List<WorkInfo> workInfoList = statuses.get();
            for (WorkInfo workInfo : workInfoList) {
                WorkInfo.State state = workInfo.getState();
                running |= state == WorkInfo.State.RUNNING;
                running |= state == WorkInfo.State.ENQUEUED;
            }
            return running;
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            // A failed or interrupted query is reported as not scheduled.
            return false;
        }
    }

    public static void stop(Context context, String tag) {
        WorkManager.getInstance(context).cancelAllWorkByTag(tag);
    }
}
