/*
 * These Robolectric tests drive the home tab after a login, find task cards by their visible text,
 * tap them, and check the screens, dialogs, started intents, web pages, database rows and alarms
 * that follow. Most tests begin with loggedInHome, which logs in and waits until the task list
 * holds more than one card. The card helper lays the list out so that every item has a child view,
 * then returns the first child whose visible text contains the wanted string. The expected card
 * texts are built from today's date shifted by a fixed number of days, so they do not depend on
 * the day the tests run. tapRegisterAt changes the default time zone for a single tap, so the app
 * reads a chosen wall-clock time.
 */
package org.pelnolia.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelnolia.app.AppFlow;
import org.pelnolia.app.MainActivity;
import org.pelnolia.app.PreLoaderResult;
import org.pelnolia.app.R;
import org.pelnolia.app.Screens;
import org.pelnolia.app.inquire.InquireScreens;
import org.pelnolia.app.myAccount.AccountMenuFragment;
import org.pelnolia.app.myAccount.SelectBranchFragment;
import org.pelnolia.app.network.api.home.ExaminationRelated;
import org.pelnolia.app.network.api.home.HomeGetTasks;
import org.pelnolia.app.refillprescriptions.RefillPrescriptionsActivity;
import org.pelnolia.app.refillprescriptions.RefillPrescriptionsScanActivity;
import org.pelnolia.app.registration.RemindType;
import org.pelnolia.app.widget.localnotification.AlarmReceiver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** The home tab's task cards of a logged-in patient, and the screens each leads to. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class HomeTasksTest {

    @Test
    public void homeTab() {
        // logged in: the pre-loader's tasks (kept in PreLoaderResult) as cards, and the unread-message badge
        FragmentActivity main = loggedInHome();
        // The cached result must exist before its task types are read, or getData would fail with
        // a less clear error.
        HomeGetTasks.Result cached = PreLoaderResult.getHomeGetTasksResult(main);
        assertNotNull(cached);
        StringBuilder types = new StringBuilder();
        // The types are joined with spaces, so the check below does not depend on the order of the
        // tasks or on extra types.
        for (HomeGetTasks.Result.DataBean.TasksBean t : cached.getData().getDatas()) types.append(t.getMeta_task_type()).append(' ');
        assertTrue(types.toString(), types.toString().contains("report-completed") && types.toString().contains("examination")
                && types.toString().contains("pre_order") && types.toString().contains("take-prescription"));
        // The badge is looked up inside the app bar, because other cards also have a view with the
        // tv_badge id.
        assertTrue(Screens.waitFor(() -> main.findViewById(R.id.app_bar).findViewById(R.id.tv_badge).getVisibility() == View.VISIBLE));
        card(main, "抽血檢驗單");
    }

    @Test
    public void reportReady() {
        FragmentActivity main = loggedInHome();
        // The report card names the day before today as month/day without a year, while the exam
        // card below uses the full year/month/day form.
        String date = LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("MM/dd"));
        // The click goes to the card's inner cl_item_layout rather than to the card itself;
        // preOrderDetail clicks the card view directly.
        card(main, "您 " + date + " 的檢驗報告已完成").findViewById(R.id.cl_item_layout).performClick();
        assertTrue(Screens.waitFor(() -> main.findViewById(R.id.tv_report_type) != null));
        String texts = Screens.show("report-completed", main);
        assertTrue(texts, texts.contains("血液常規檢查") && texts.contains("心臟內科  陳志強醫師"));
        main.findViewById(R.id.tv_register).performClick();
        // The doctor's schedule is recognised by its fragment tag, because its views load after
        // the fragment is added.
        assertTrue(Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("doctor_sched_fragment") != null));
        String sched = Screens.show("report-doctor-sched", main);
        assertTrue(sched, sched.contains("陳志強"));
    }

    @Test
    public void examReminder() {
        FragmentActivity main = loggedInHome();
        // The exam card shows a date three days ahead in year/month/day form, followed by the
        // booked time and the exam name.
        String date = LocalDate.now().plusDays(3).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
        card(main, "您 已預約 " + date + " 10:30 電腦斷層").findViewById(R.id.cl_item_layout).performClick();
        assertTrue(Screens.waitFor(() -> main.findViewById(R.id.tv_examination_item) != null));
        String texts = Screens.show("exam-reminder", main);
        assertTrue(texts, texts.contains("地下一樓 影像醫學部") && texts.contains("請於檢查前 30 分鐘至地下一樓影像醫學部報到。"));
        // Outstanding requests are settled before the questions row is tapped, so that screen
        // opens with the exam's data already loaded.
        Screens.requestsDone();

        // the exam's instructions, as the hospital's backend gives them for CT at branch A
        main.findViewById(R.id.rl_questions).performClick();
        assertTrue(Screens.waitFor(() -> main.findViewById(R.id.tv_inspections) != null));
        assertEquals("檢查前 4 小時請禁食，若有施打顯影劑需告知過敏史。", ((TextView) main.findViewById(R.id.tv_inspections)).getText().toString());
        // the screen's arguments, written out and read back as when the app is restored
        Parcel parcel = Parcel.obtain();
        // The arguments of the instructions screen are written into a Parcel, as happens when the
        // app saves its state.
        parcel.writeBundle(main.getSupportFragmentManager().findFragmentByTag("inspection_blood_fragment").getArguments());
        // The read position must go back to 0 before reading, or readBundle would start after the
        // written data.
        parcel.setDataPosition(0);
        // The activity's class loader is passed so that getParcelable can create the app's own
        // ExaminationRelated.Result.Data class.
        ExaminationRelated.Result.Data restored = parcel.readBundle(main.getClassLoader()).getParcelable("inspection_result");
        parcel.recycle();
        // The text read back must equal the text shown, which proves the instructions survive
        // being parcelled.
        assertEquals("檢查前 4 小時請禁食，若有施打顯影劑需告知過敏史。", restored.getInstructions());

        // back, then "how to get there": the branch's local page
        main.getSupportFragmentManager().popBackStack();
        assertTrue(Screens.waitFor(() -> main.findViewById(R.id.tv_go) != null));
        main.findViewById(R.id.tv_go).performClick();
        assertWebPage(main, "F2_A.html");
    }

    @Test
    public void refillPickupReminder() {
        FragmentActivity main = loggedInHome();
        // The refill card's end of pick-up is seven days ahead, and today falls inside that
        // window.
        String end = LocalDate.now().plusDays(7).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
        card(main, "您 " + end + "前可領取胃腸肝膽科用藥").findViewById(R.id.cl_item_layout).performClick();
        assertTrue(Screens.waitFor(() -> main.findViewById(R.id.tv_register) != null));
        String texts = Screens.show("refill-reminder", main);
        assertTrue(texts, texts.contains("胃腸肝膽科 張雅婷醫師"));
        assertTrue(main.findViewById(R.id.tv_register).isEnabled()); // today is in the pick-up window

        // 預約領藥 within the branch's booking hours: the refill scanner reads the prescription's code → the refill screens
        tapRegisterAt(main, LocalTime.of(10, 0));
        // getNextStartedActivityForResult takes the oldest recorded start, which here must be the
        // scanner.
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("the scanner was not started", scan);
        assertEquals(RefillPrescriptionsScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        // CaptureManager.resultIntent builds the same result intent the scanner returns; the
        // decoded CODE_128 text is the prescription code expected later as scan_result.
        Intent decoded = CaptureManager.resultIntent(new BarcodeResult(new Result("CR20240000001", null, null, BarcodeFormat.CODE_128), null), null);
        // Handing the result to main as RESULT_OK runs the app's own result handling, which starts
        // the refill screens.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, decoded);
        Intent refill = Screens.nextStarted(main);
        assertNotNull("the refill screens were not opened", refill);
        assertEquals(RefillPrescriptionsActivity.class.getName(), refill.getComponent().getClassName());
        assertEquals("CR20240000001", refill.getStringExtra("scan_result"));
        // The refill activity is started from the captured intent so its web view's loaded page
        // can be checked.
        FragmentActivity page = (FragmentActivity) Screens.start(refill).get();
        assertTrue(shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl().endsWith("/local_html/reserve_medicine.html"));
        Screens.requestsDone();

        // The refill reminder's route link opens the same local branch page as the exam reminder.
        main.findViewById(R.id.tv_go).performClick();
        assertWebPage(main, "F2_A.html");
    }

    @Test
    public void refillBookingHours() {
        // 預約領藥 outside the booking hours: the favourite branch's hours, no scanner
        FragmentActivity main = loggedInHome();
        String card = "您 " + LocalDate.now().plusDays(7).format(DateTimeFormatter.ofPattern("yyyy/MM/dd")) + "前可領取胃腸肝膽科用藥";
        card(main, card).findViewById(R.id.cl_item_layout).performClick();
        assertTrue(Screens.waitFor(() -> main.findViewById(R.id.tv_register) != null));
        // 03:00 falls outside the quoted hours on every day, so the dialog appears instead of the
        // scanner.
        tapRegisterAt(main, LocalTime.of(3, 0));
        DialogFragment hours = AppFlow.dialog(main, "error_i_know_dialog_fragment");
        String texts = Screens.show("refill-out-of-hours", hours.getDialog().getWindow().getDecorView());
        assertTrue(texts, texts.contains("預約時段為週一至週五8:30~20:00,週六為8:30~11:00。"));
        // scannerStarted empties the list of started activities, so a later check sees only new
        // starts.
        assertFalse(scannerStarted(main));
        hours.getDialog().findViewById(R.id.positiveButton).performClick();

        // the favourite branch changed to 內湖國泰診所 in my account: the service is not offered there, at any hour
        main.getSupportFragmentManager().popBackStack();
        assertTrue(Screens.waitFor(() -> main.findViewById(R.id.tv_account) != null));
        main.findViewById(R.id.tv_account).performClick();
        Intent accountIntent = Screens.nextStarted(main);
        // The account screens run under their own controller, so their result is handed back to
        // main by hand below.
        ActivityController<Activity> account = Screens.start(accountIntent);
        FragmentActivity a = (FragmentActivity) account.get();
        InquireScreens.tap(a, AccountMenuFragment.class, "常用院區");
        InquireScreens.tap(a, SelectBranchFragment.class, "內湖國泰診所");
        InquireScreens.tap(a, SelectBranchFragment.class, "儲存");
        a.findViewById(R.id.tv_close).performClick();
        // The account activity's result code and intent are delivered to main, which is what makes
        // the home tab reload its cards.
        shadowOf(main).receiveResult(accountIntent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        // The account activity is driven through pause, stop and destroy so it does not stay alive
        // while main continues.
        account.pause().stop().destroy();
        // The list is laid out again on each poll, because new adapter items only become child
        // views after a layout.
        assertTrue(Screens.waitFor(() -> { // the home tab reloads its cards
            layOut(tasks(main));
            return texts(tasks(main)).contains(card);
        }));
        card(main, card).findViewById(R.id.cl_item_layout).performClick();
        assertTrue(Screens.waitFor(() -> main.findViewById(R.id.tv_register) != null));
        // 10:00 is inside the booking hours, so the refusal below comes from the new branch and
        // not from the clock.
        tapRegisterAt(main, LocalTime.of(10, 0));
        texts = Screens.show("refill-no-service", AppFlow.dialog(main, "error_i_know_dialog_fragment").getDialog().getWindow().getDecorView());
        assertTrue(texts, texts.contains("目前僅台北總院與汐止國泰與新竹國泰提供慢連箋預約領藥服務"));
        assertFalse(scannerStarted(main));
    }

    @Test
    public void preOrderDetail() {
        FragmentActivity main = loggedInHome();
        // This card opens its detail when the whole card view is clicked, not its inner layout.
        card(main, "抽血檢驗單").performClick();
        assertTrue(Screens.waitFor(() -> main.findViewById(R.id.tv_order_name_value) != null));
        Screens.show("pre-order", main);
        assertEquals("血液常規、肝功能", ((TextView) main.findViewById(R.id.tv_order_name_value)).getText().toString());
        assertEquals("一樓 抽血櫃檯", ((TextView) main.findViewById(R.id.tv_exe_place_value)).getText().toString());
        assertEquals("檢查前 8 小時請禁食", ((TextView) main.findViewById(R.id.tv_print_memo_value)).getText().toString());
        assertEquals("A2024LB0001", ((TextView) main.findViewById(R.id.tv_request_no)).getText().toString());
    }

    @Test
    public void admissionConfirmation() {
        // the patient applied for admission (the home tab's booking); the hospital arranged a bed
        AppFlow.startToMain();
        ActivityController<Activity> main = HomeTabTest.relaunch();
        HomeTabTest.bookAdmission(main);
        // The overload taking a controller logs in on the relaunched activity instead of starting
        // the app again.
        FragmentActivity m = loggedInHome(main);
        String date = LocalDate.now().plusDays(7).format(DateTimeFormatter.ofPattern("MM/dd"));
        View card = card(m, "已為您安排 " + date + " 床位，請點選確認");
        // Before the patient answers, the card's badge reads unconfirmed.
        assertEquals("未確認", ((TextView) card.findViewById(R.id.tv_badge)).getText().toString());
        card.findViewById(R.id.cl_item_layout).performClick();
        assertTrue(Screens.waitFor(() -> m.findViewById(R.id.btn_agree) != null));
        String texts = Screens.show("admission-confirm", m);
        assertTrue(texts, texts.contains("雙人房"));

        // "agree": the reply is sent, the screen closes and the card shows it confirmed
        m.findViewById(R.id.btn_agree).performClick();
        // After agreeing, the confirmation screen closes, so its agree button disappears.
        assertTrue(Screens.waitFor(() -> m.findViewById(R.id.btn_agree) == null));
        // card throws AssertionError while the list has not yet been reloaded; catching it keeps
        // waitFor polling instead of failing at once.
        assertTrue(Screens.waitFor(() -> {
            try {
                // Only the date-free part of the text is matched, so the card is found however the
                // date is shown after the reload.
                return "已確認".equals(((TextView) card(m, "床位，請點選確認").findViewById(R.id.tv_badge)).getText().toString());
            } catch (AssertionError notYet) {
                return false;
            }
        }));
    }

    @Test
    public void upcomingVisit() {
        // a visit booked from the report's "立即掛號" (the doctor's first open session after today), then its card on the home tab
        FragmentActivity main = loggedInHome();
        String date = LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("MM/dd"));
        card(main, "您 " + date + " 的檢驗報告已完成").findViewById(R.id.cl_item_layout).performClick();
        assertTrue(Screens.waitFor(() -> main.findViewById(R.id.tv_register) != null));
        main.findViewById(R.id.tv_register).performClick();
        assertTrue(Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("doctor_sched_fragment") != null));
        Screens.requestsDone();
        RecyclerView sched = main.findViewById(R.id.rv_hosp_opd_sched);
        assertTrue(Screens.waitFor(() -> sched.getAdapter().getItemCount() > 0));
        layOut(sched);
        // Sessions in rows that show today's month/day are skipped; if no other open session
        // exists, open is null and the click fails.
        View open = openSessionNotOn(sched, LocalDate.now().format(DateTimeFormatter.ofPattern("MM/dd")));
        open.performClick();
        assertTrue(Screens.waitFor(() -> main.findViewById(R.id.btn_select_patient) != null));
        main.findViewById(R.id.btn_select_patient).performClick();
        // A one-element array holds the list, because the lambda cannot assign a local variable
        // but can store into an array.
        RecyclerView[] patients = new RecyclerView[1];
        assertTrue(Screens.waitFor(() -> (patients[0] = main.findViewById(R.id.rv_patient)) != null
                && patients[0].getAdapter() != null && patients[0].getAdapter().getItemCount() > 0));
        layOut(patients[0]);
        // The first patient's radio button is chosen; that row exists only after the layOut call
        // above.
        patients[0].getChildAt(0).findViewById(R.id.rb_patient).performClick();
        main.findViewById(R.id.btn_confirm).performClick();
        assertTrue(Screens.waitFor(() -> main.findViewById(R.id.btn_confirm_registration) != null));
        main.findViewById(R.id.btn_confirm_registration).performClick();
        assertTrue(Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("registration_success_fragment") != null));
        // This view's id is tv_my_account, but its label is the finish text; tapping it returns to
        // the home tab.
        main.findViewById(R.id.tv_my_account).performClick(); // 完成

        // the card of the visit → its schedule: the visit's detail from the backend
        assertTrue(Screens.waitFor(() -> main.findViewById(R.id.rv_home_task) != null && tasks(main).getAdapter().getItemCount() > 1));
        Screens.requestsDone();
        // The visit card opens its schedule from its rl_reservation view, not from cl_item_layout.
        card(main, "看心臟內科").findViewById(R.id.rl_reservation).performClick();
        assertTrue(Screens.waitFor(() -> main.findViewById(R.id.tv_schecdule_cancel) != null));
        Screens.requestsDone();
        // A condition that is true at once gives Screens.waitFor one pass before the screen's text
        // is captured.
        Screens.waitFor(() -> true);
        String texts = Screens.show("consultation-schedule", main);
        assertTrue(texts, texts.contains("心臟內科 陳志強醫師") && texts.contains("二樓 內科門診區 201診室"));

        // its reminder changed to an hour before the session; the app asks for the alarms permission, which the user grants
        main.findViewById(R.id.iv_reminder_edit).performClick();
        // The reminder choices are the list of an AlertDialog shown by a fragment tagged "Dialog".
        ListView options = ((AlertDialog) AppFlow.dialog(main, "Dialog").getDialog()).getListView();
        int hour = 0;
        while (!options.getAdapter().getItem(hour).toString().equals("開診前 1 小時")) hour++;
        // getChildAt(hour) expects the matching option's row to be among the list's visible
        // children.
        options.performItemClick(options.getChildAt(hour), hour, hour);
        AppFlow.dialog(main, "alarm_permission_dialog").getDialog().findViewById(R.id.positiveButton).performClick();
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, settings.getAction());
        // Exact alarms are allowed before the settings result arrives, so the app's check after
        // returning finds the permission granted.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        Screens.waitFor(() -> true);
        assertEquals("開診前 1 小時", ((TextView) main.findViewById(R.id.tv_reminder)).getText().toString());
        // The uuid in the schedule fragment's arguments is the key of this visit's row in the
        // local notification table.
        String uuid = main.getSupportFragmentManager().findFragmentByTag("consultation_schedule_fragment").getArguments().getString("uuid");
        // The try-with-resources closes the cursor and then the database, even when an assertion
        // inside fails.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("local.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT notificationType FROM localNotifySettings WHERE uuid = ?", new String[]{uuid})) {
            assertTrue(c.moveToFirst());
            // notificationType is stored as text, so the id of RemindType.OneHour is compared as a
            // string.
            assertEquals(String.valueOf(RemindType.OneHour.getId()), c.getString(0));
        }
        // the alarm: an hour before the opening time the screen shows, on the visit's date
        String day = ((TextView) main.findViewById(R.id.tv_detail_info_date)).getText().toString().substring(0, 10);
        // Every character other than a digit or colon is dropped, leaving HH:mm; for example, an
        // opening label of 09:00 gives an alarm at 08:00 on the visit's day.
        String opening = ((TextView) main.findViewById(R.id.tv_detail_info_opening_time)).getText().toString().replaceAll("[^0-9:]", "");
        // The local time is turned into epoch milliseconds in the system zone, the same zone the
        // app uses for its alarm.
        long at = LocalDateTime.parse(day + " " + opening, DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm")).minusHours(1)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        boolean found = false;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            // An alarm matches if it fires within one second of the expected time and its pending
            // intent targets AlarmReceiver; |= lets any single match count.
            found |= Math.abs(a.getTriggerAtMs() - at) < 1000
                    && AlarmReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
        }
        // On failure, the message lists every scheduled alarm, with its trigger time and intent.
        assertTrue(shadowOf(alarms).getScheduledAlarms().toString(), found);

        // cancel: confirmed, the backend drops it ("掛號已取消"), the home tab is shown again
        main.findViewById(R.id.tv_schecdule_cancel).performClick();
        // The confirmation to cancel uses the dialog tagged want_login_dialog_fragment; its
        // positive button confirms the cancel.
        AppFlow.dialog(main, "want_login_dialog_fragment").getDialog().findViewById(R.id.positiveButton).performClick();
        Screens.requestsDone();
        assertTrue(Screens.waitFor(() -> ShadowToast.showedToast("掛號已取消")));
        assertTrue(Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("home_fragment") != null));
        // After the cancel, the bottom navigation must also mark the home tab as selected.
        assertEquals(R.id.tab_home, ((MainActivity) main).getSelectedTab());
        // the schedule screen is replaced, not left under the new home screen
        assertTrue(Screens.waitFor(() -> main.findViewById(R.id.tv_schecdule_cancel) == null));
    }

    /** Starts the app, logs in as A123456789 and waits for the home tab's task cards. */
    private static FragmentActivity loggedInHome() {
        // Each call starts the app from the beginning before logging in, so every test begins with
        // the same cards.
        return loggedInHome(AppFlow.startToMain());
    }

    /** Logs in from MainActivity as A123456789 and waits for the home tab's task cards. */
    private static FragmentActivity loggedInHome(ActivityController<Activity> main) {
        // The second value is the login's date of birth in yyyyMMdd form.
        AppFlow.login(main, "A123456789", "19800101");
        main.pause().resume(); // back from the account screens
        FragmentActivity m = (FragmentActivity) main.get();
        // More than one card is required, because a single item is not enough for the list of
        // tasks these tests expect.
        assertTrue("no task cards", Screens.waitFor(() -> tasks(m).getAdapter().getItemCount() > 1));
        Screens.show("home-tasks", m);
        return m;
    }

    /**
     * Taps 預約領藥 with the device's clock showing {@code time} on a day other than Sunday: the clock can't be
     * set (the app reads the real one), so the device's time zone (one within a day of UTC) is set for the tap.
     */
    private static void tapRegisterAt(FragmentActivity main, LocalTime time) {
        // Requests are settled first, so the tap reads a screen that is already filled.
        Screens.requestsDone();
        // now is taken in UTC, so the offset below is measured from UTC, like a time zone's raw
        // offset.
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        LocalDateTime at = now.toLocalDate().atTime(time);
        // If the target day is Sunday, the day moves toward now so the offset stays under a day:
        // at 08:00 UTC on a Sunday with time 10:00, at becomes Saturday 10:00 and the offset is
        // -22 hours; at 14:00 UTC, it becomes Monday 10:00 and the offset is +20 hours.
        if (at.getDayOfWeek() == DayOfWeek.SUNDAY) at = at.plusDays(now.toLocalTime().isBefore(time) ? -1 : 1);
        TimeZone zone = TimeZone.getDefault();
        // The offset in milliseconds fits in an int because it is under a day; for example, at
        // 14:00 UTC with time 10:00 the zone is -4 hours, so local time reads 10:00.
        // SimpleTimeZone has no daylight saving, so the offset holds for the whole tap.
        TimeZone.setDefault(new SimpleTimeZone((int) Duration.between(now, at).toMillis(), "device"));
        try {
            // Only the click runs under the shifted zone; the finally block restores the old zone
            // even if the click throws, so later tests see the usual time.
            main.findViewById(R.id.tv_register).performClick();
        } finally {
            TimeZone.setDefault(zone); // the stand-in, in this JVM, dates by the default zone
        }
        // A true condition gives the app one pass of waitFor to handle the tap before the caller
        // inspects the result.
        Screens.waitFor(() -> true);
    }

    /** Whether the refill scanner is among the activities started for a result (the list is emptied). */
    private static boolean scannerStarted(Activity main) {
        // found is OR-ed on every pass instead of returning early, so the loop always empties the
        // queue of started activities.
        boolean found = false;
        for (ShadowActivity.IntentForResult s; (s = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            found |= RefillPrescriptionsScanActivity.class.getName().equals(s.intent.getComponent().getClassName());
        }
        return found;
    }

    /** A local page shown in the app's web view fragment. */
    private static void assertWebPage(FragmentActivity main, String page) {
        // The web view fragment is looked up by its tag; its view may not exist yet, so that is
        // awaited separately below.
        assertTrue(Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("moreWebViewFragment") != null));
        Fragment web = main.getSupportFragmentManager().findFragmentByTag("moreWebViewFragment");
        assertTrue(Screens.waitFor(() -> web.getView() != null));
        // The shadow WebView records the last URL passed to it; only the end of the path is
        // compared, so the asset prefix does not matter.
        String url = shadowOf((WebView) web.getView().findViewById(R.id.web)).getLastLoadedUrl();
        assertNotNull(url);
        assertTrue(url, url.endsWith("/local_html/" + page));
    }

    private static RecyclerView tasks(Activity main) {
        // This returns null when the home tab is not shown, in which case callers that use the
        // list fail.
        return main.findViewById(R.id.rv_home_task);
    }

    private static void layOut(RecyclerView list) {
        // The width is fixed at 1080 px; because the height is UNSPECIFIED, the layout manager
        // lays out every item, so items below the screen also become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        // The list is placed at its measured height, so getChildCount covers all items after this
        // call.
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    /** The task card showing this text, laid out. */
    private static View card(Activity main, String text) {
        // The list is laid out before the search, so items bound since the last layout are
        // included.
        RecyclerView list = tasks(main);
        layOut(list);
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            String texts = texts(list.getChildAt(i));
            // Every card's text is collected, so the failure message shows what the list did hold.
            seen.append(texts).append(" | ");
            // The first card whose text contains the given text is returned, so a shorter text
            // matches the earliest card that includes it.
            if (texts.contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no card " + text + " among " + seen);
    }

    /** The first bookable session's button whose row is not on this day (a branch's sessions are a list in its row). */
    private static View openSessionNotOn(View v, String day) {
        // A candidate must be a visible btn_register whose own text contains the booking word;
        // hidden or differently labelled buttons are passed over.
        if (v.getId() == R.id.btn_register && v.getVisibility() == View.VISIBLE && texts(v).contains("掛號")) {
            View row = v;
            while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
            // If that row shows the given day, null lets the depth-first search move on to later
            // siblings.
            return texts(row).contains(day) ? null : v;
        }
        // Children are searched in order, so the first match in layout order wins.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = openSessionNotOn(((ViewGroup) v).getChildAt(i), day);
            if (found != null) return found;
        }
        return null;
    }

    private static String texts(View v) {
        // A view that is not VISIBLE adds nothing, and neither does anything under it, so hidden
        // cards and rows never match.
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder();
        // Each TextView's text, including buttons, is followed by a space so texts of nearby views
        // do not run together.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append(' ');
        // Children are added depth-first in child order, so the string follows the order of the
        // layout.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
