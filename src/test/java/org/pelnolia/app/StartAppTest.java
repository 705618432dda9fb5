package org.pelnolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A new user starts the app from the home screen, goes through first-time use and lands on MainActivity's tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class StartAppTest {

    @Test
    public void newUserGoesThroughFirstTimeUseToMainTabs() {
        ActivityController<Activity> main = AppFlow.startToMain();
        String texts = Screens.show("4-main", main.get());
        for (int tab : new int[]{R.id.tab_home, R.id.tab_inquire, R.id.tab_registration, R.id.tab_payment, R.id.tab_more}) {
            assertEquals(View.VISIBLE, main.get().findViewById(tab).getVisibility());
        }
        assertTrue(texts, texts.contains("首頁"));

        // the local data is in place: db.sqlite in databases/, the pages in files/local_html/,
        // and the home tab shows a motto read from db.sqlite
        Context app = RuntimeEnvironment.getApplication();
        File db = app.getDatabasePath("db.sqlite");
        assertTrue(new File(app.getFilesDir(), "local_html/F7.html").isFile());
        String motto = ((TextView) main.get().findViewById(R.id.tv_quot)).getText().toString();
        try (SQLiteDatabase sqlite = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = sqlite.rawQuery("SELECT 1 FROM motto WHERE sentence = ?", new String[]{motto})) {
            assertTrue("motto not from db.sqlite: " + motto, c.moveToFirst());
        }

        // back on the tabs leaves the app instead of emptying a tab
        ((ComponentActivity) main.get()).getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.get().isFinishing());
    }
}
