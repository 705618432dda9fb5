/*
 * Keeps the home get-tasks pre-load state and result in static fields, mirrored in a database
 * through PreLoaderResultDBHelper under one type key. Setters change the fields at once and write
 * the database on a new thread. Getters read the database only when a field is null. reset clears
 * the database and then both fields.
 */
package org.pelnolia.app;

import android.content.Context;

import java.io.IOException;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.db.PreLoaderResultDBHelper;
import org.pelnolia.app.network.PreLoadState;
import org.pelnolia.app.network.api.home.HomeGetTasks;
import org.pelnolia.app.util.DebugLog;

/**
 * 統一管理「Pre-Loader狀態」及「Pre-Loader回傳結果」，以供外部使用
 *
 */
public class PreLoaderResult {

    private static PreLoadState homeGetTasksState;
    private static HomeGetTasks.Result homeGetTasksResult;

    private static final String TAG = PreLoaderResult.class.getName();

    private static final String TYPE_GET_HOME_TASKS = "getHomeTasks";


    public static void setHomeGetTasksState(final Context context, final PreLoadState state) {
        // Compares by reference, so setting the same state again starts no write.
        if (homeGetTasksState != state) {
            homeGetTasksState = state;
            // The field is already updated, so readers see the new state before this background
            // write finishes.
            Thread thread = new Thread() {

                @Override
                public void run() {

                    PreLoaderResultDBHelper dbHelper = new PreLoaderResultDBHelper(context);
                    dbHelper.updateOrCreatePreLoaderState(TYPE_GET_HOME_TASKS, state);
                    dbHelper.close();
                }
            };
            thread.start();

        }
    }

    public static void setHomeGetTasksResult(final Context context, final PreLoadState state, final HomeGetTasks.Result result) {
        // Both values are compared by reference. A new Result object with equal content still
        // triggers a write.
        if ((homeGetTasksState != state) || (homeGetTasksResult != result)) {
            homeGetTasksState = state;
            homeGetTasksResult = result;

            Thread thread = new Thread() {

                @Override
                public void run() {

                    PreLoaderResultDBHelper dbHelper = new PreLoaderResultDBHelper(context);
                    try {
                        dbHelper.updateOrCreatePreLoaderResult(TYPE_GET_HOME_TASKS, result, state);
                        dbHelper.close();
                    } catch (IOException e) {
                        DebugLog.v(TAG, ExceptionUtils.getStackTrace(e));
                    }
                }
            };
            thread.start();
        }
    }

    public static PreLoadState getHomeGetTasksState(Context context) {

        // Only a read while the field is null reaches the database, and it runs on the caller's
        // thread. A null from the database leaves the field null, so the next call queries again.
        if (homeGetTasksState == null) {

            PreLoaderResultDBHelper dbHelper = new PreLoaderResultDBHelper(context);
            homeGetTasksState = dbHelper.getState(TYPE_GET_HOME_TASKS);
            dbHelper.close();

        }
        return homeGetTasksState;
    }

    public static HomeGetTasks.Result getHomeGetTasksResult(Context context) {
        if (homeGetTasksResult == null) {

            PreLoaderResultDBHelper dbHelper = new PreLoaderResultDBHelper(context);
            try {
                // The stored object is cast back to HomeGetTasks.Result. Read or class failures
                // are only logged, and the field stays null.
                homeGetTasksResult = (HomeGetTasks.Result)dbHelper.getObject(TYPE_GET_HOME_TASKS);
                dbHelper.close();
            } catch (IOException e) {
                DebugLog.v(TAG, ExceptionUtils.getStackTrace(e));
            } catch (ClassNotFoundException e) {
                DebugLog.v(TAG, ExceptionUtils.getStackTrace(e));
            }
        }
        return homeGetTasksResult;
    }

    public static void reset(Context context) {

        PreLoaderResultDBHelper dbHelper = new PreLoaderResultDBHelper(context);
        dbHelper.deleteAll();
        dbHelper.close();

        // The fields are cleared after the database, so the next getter reads the emptied
        // database.
        homeGetTasksState = null;
        homeGetTasksResult = null;
    }
}
