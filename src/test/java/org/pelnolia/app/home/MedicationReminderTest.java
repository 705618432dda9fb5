package org.pelnolia.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.pelnolia.app.inquire.InquireScreens.lay;
import static org.pelnolia.app.inquire.InquireScreens.shown;
import static org.pelnolia.app.inquire.InquireScreens.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelnolia.app.AppFlow;
import org.pelnolia.app.R;
import org.pelnolia.app.Screens;
import org.pelnolia.app.inquire.InquireFragment;
import org.pelnolia.app.network.api.home.HomeGetTasks;
import org.pelnolia.app.inquire.InquireScreens;
import org.pelnolia.app.inquire.medicine.InquireMedicineBagResultFragment;
import org.pelnolia.app.inquire.medicine.InquireMedicineBagFragment;
import org.pelnolia.app.inquire.medicine.InquireMedicineTest;
import org.pelnolia.app.inquire.medicine.MedicineRemindDialogFragment;
import org.pelnolia.app.widget.dialog.DialogTools;
import org.pelnolia.app.widget.localnotification.MedAlarmReceiver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

/** The home tab's take-medicine card: the medicines of the bags added through the inquire tab, their reminder times changed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class MedicationReminderTest {

    @Test
    public void medicationReminder() {
        ActivityController<Activity> controller = AppFlow.startToMain();
        AppFlow.login(controller, "A123456789", "19800101");
        controller.pause().resume(); // back from the account screens
        FragmentActivity main = InquireScreens.open((FragmentActivity) controller.get(), InquireFragment.TAB_MEDICINE);

        // the bag's reminders added as a task from the inquire tab
        InquireMedicineTest.scanBag(main, "MB202400003");
        InquireMedicineTest.choosePatientAndBirthday(main, "王小明", 1980, 1, 1);
        tap(main, InquireMedicineBagFragment.class, "查詢");
        shown(main, InquireMedicineBagResultFragment.class, "樂酸克膠囊");
        tap(main, InquireMedicineBagResultFragment.class, "加入用藥任務");
        AppFlow.dialog(main, DialogTools.TAG_ADD_MEDICINE_MISSION_SUCESS_DIALOG_FRAGMENT).getDialog().findViewById(R.id.positiveButton).performClick();
        Screens.waitFor(() -> true);

        // the home tab's take-medicine card (made by the app from the stored bag when the tab reloads, as after
        // leaving the app and coming back) → the medicines with their reminder times
        controller.pause().resume();
        main.findViewById(R.id.tab_home).performClick();
        View card = card(main, "用藥任務");
        // one card per patient with medicines, the app's own (the backend sends no take-medicine task)
        RecyclerView list = main.findViewById(R.id.rv_home_task);
        int cards = 0;
        for (int i = 0; i < list.getChildCount(); i++) if (Screens.show("card", list.getChildAt(i)).contains("用藥任務")) cards++;
        assertEquals(1, cards);
        // the medicine tasks sit under the 今天 header, not under an earlier day's
        List<Object> tasks = ((HomeTasksRecyclerViewAdapter) list.getAdapter()).getTaskList();
        int header = 0;
        while (!(tasks.get(header) instanceof HomeGetTasks.Result.DataBean.TasksBean
                && "take-medicine".equals(((HomeGetTasks.Result.DataBean.TasksBean) tasks.get(header)).getMeta_task_type()))) header++;
        while (!(tasks.get(header) instanceof String)) header--;
        assertEquals("今天", tasks.get(header));
        card.findViewById(R.id.cl_item_layout).performClick();
        assertTrue(Screens.waitFor(() -> InquireScreens.found(main, MedicationDetailFragment.class) != null));
        later(500); // the presenter hands the medicines to the screen half a second after loading them
        shown(main, MedicationDetailFragment.class, "7:00有1種藥");
        assertTrue(Screens.show("medication-detail", main).contains("[王小明有1科用藥]"));

        // 胃藥 (樂酸克膠囊)'s reminder moved from 07 to 06 o'clock
        View remind = shown(main, MedicationDetailFragment.class, "胃藥");
        while (remind.findViewById(R.id.rl_remind) == null) remind = (View) remind.getParent();
        remind.findViewById(R.id.rl_remind).performClick();
        tap(main, MedicineRemindDialogFragment.class, "07 時");
        tap(main, MedicineRemindDialogFragment.class, "06 時");
        ShadowAlarmManager.setCanScheduleExactAlarms(true); // the user has allowed the app's alarms and reminders
        tap(main, MedicineRemindDialogFragment.class, "確定");
        later(1500); // stored, then the screen reloaded
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("local.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT alertTime FROM medicine_history_detail WHERE medicineNumber = ? AND medicineName = ?", new String[]{"MB202400003", "樂酸克膠囊"})) {
            assertTrue(c.moveToFirst());
            assertEquals("000000100000000000000000", c.getString(0));
        }
        shown(main, MedicationDetailFragment.class, "6:00有1種藥");

        // the reminder set for the next 06:00
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 6);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        if (!at.after(Calendar.getInstance())) at.add(Calendar.DAY_OF_MONTH, 1);
        AlarmManager alarms = (AlarmManager) main.getSystemService(Activity.ALARM_SERVICE);
        boolean found = false;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            found |= a.getTriggerAtMs() == at.getTimeInMillis()
                    && MedAlarmReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
        }
        assertTrue(shadowOf(alarms).getScheduledAlarms().toString(), found);
    }

    /** Lets the main looper's clock run on (the app's delayed posts). */
    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for the home tab's task card that shows the text. */
    private static View card(FragmentActivity main, String text) {
        View[] found = new View[1];
        assertTrue("no card " + text + ": " + Screens.show("home-tasks", main), Screens.waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.rv_home_task);
            if (list == null) return false;
            lay(main);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (Screens.show("card", list.getChildAt(i)).contains(text)) return (found[0] = list.getChildAt(i)) != null;
            }
            return false;
        }));
        return found[0];
    }
}
