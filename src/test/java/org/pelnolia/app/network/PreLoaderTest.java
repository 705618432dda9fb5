package org.pelnolia.app.network;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelnolia.app.AppFlow;
import org.pelnolia.app.PreLoaderResult;
import org.pelnolia.app.R;
import org.pelnolia.app.Screens;
import org.pelnolia.app.db.PreLoaderResultDBHelper;
import org.pelnolia.app.network.api.home.HomeGetTasks;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The pre-loader: MainActivity's HomeGetTasks result is kept (PreLoaderResult, PreLoaderResult.db through
 * PreLoaderResultDBHelper) and the home tab shows its tasks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class PreLoaderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void preLoaderCachesHomeTasks() throws Exception {
        // a new process: not the LocalBroadcastManager of the tests before, with their activities' receivers
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        ActivityController<Activity> main = AppFlow.startToMain();
        AppFlow.login(main, "A123456789", "19800101");

        // back on MainActivity the home tab loads the user's tasks; the result is stored in PreLoaderResult.db
        backToApp(main);
        assertTrue(Screens.waitFor(() -> PreLoaderResult.getHomeGetTasksState(app) == PreLoadState.DONE_SUCCESS
                && PreLoaderResult.getHomeGetTasksResult(app).getData().getDatas().stream()
                .noneMatch(t -> "suggest-login".equals(t.getMeta_task_type()))));
        afterDatabaseWrites();
        assertFalse(stored().getData().getDatas().isEmpty());
        // the home tab shows the tasks the pre-loader stored as cards
        assertTrue(Screens.waitFor(() -> tasksShown(main.get()).contains("抽血檢驗單")));
        Screens.show("preloader-home-tasks", main.get());
    }

    /** The user leaves the app and comes back to it: MainActivity and its tabs pause and resume. */
    private static void backToApp(ActivityController<Activity> main) {
        main.pause().stop();
        main.restart().resume();
        Screens.waitFor(() -> true);
    }

    /**
     * PreLoaderResult writes PreLoaderResult.db on threads of its own, in no set order (so only the stored
     * result is checked, not the state): let them end before reading it.
     */
    private static void afterDatabaseWrites() throws InterruptedException {
        Thread.sleep(500);
        Screens.waitFor(() -> true);
    }

    private HomeGetTasks.Result stored() {
        PreLoaderResultDBHelper db = new PreLoaderResultDBHelper(app);
        try {
            return (HomeGetTasks.Result) db.getObject("getHomeTasks");
        } catch (Exception e) {
            return null;
        } finally {
            db.close();
        }
    }

    /** The texts of the home tab's task cards. */
    private static String tasksShown(Activity main) {
        RecyclerView rv = main.findViewById(R.id.rv_home_task);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, 4000);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) texts(rv.getChildAt(i), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }
}
