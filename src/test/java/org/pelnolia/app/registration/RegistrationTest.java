/*
 * Drives the app's registration tab under Robolectric, starting each test from the main screen.
 * Each test walks the booking screens by tapping views found by their visible text, then checks
 * the success texts, the rows written to the app's SQLite files, the dialogs, the loaded URLs and
 * the scheduled alarms. The private helpers are layered: register opens a department and a day and
 * hands over to confirm, which picks the patient through typePatient or the saved list. Every
 * lookup goes through reg and the find methods, which see only visible views. Expected dates are
 * worked out at run time by daysAheadTo and day, from the same clock and Calendar the screens use.
 */
package org.pelnolia.app.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelnolia.app.AppFlow;
import org.pelnolia.app.R;
import org.pelnolia.app.Screens;
import org.pelnolia.app.registration.swipeableweekview.CircleView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.pelnolia.app.widget.localnotification.AlarmReceiver;

/**
 * The registration tab's ways to book (by department, by doctor, by symptom, from the quick list), to query and
 * cancel, and the rules the booking rests on. Each booking takes a slot of its own (a day a week or more ahead),
 * since the stand-in keeps its registrations for the whole run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class RegistrationTest {

    /**
     * Books the first Saturday at least eight days ahead through the department list, then checks
     * that the booking reaches the success screen, both local tables and the directions page.
     */
    @Test
    public void registerByDepartment() {
        Activity main = AppFlow.startToMain().get();
        int days = daysAheadTo(Calendar.SATURDAY, 8);
        String success = register(main, "眼科", days, "A123456789");
        // The success screen shows the date as yyyy/MM/dd, while the local table below stores it
        // as yyyyMMdd, so the test uses ymdSlash here and ymd in the query.
        assertTrue(success, success.contains(ymdSlash(days)) && success.contains("眼科 劉淑芬醫師") && success.contains("看診號碼"));
        // the visit is kept in local.sqlite for the quick list and the history
        assertTrue(Screens.waitFor(() -> count("local.sqlite", "SELECT 1 FROM reg_detail_history WHERE drNo = ? AND registerDate = ?", "D008", ymd(days)) == 1));
        // This check uses >= 1 rather than == 1, so an earlier row for the same doctor and
        // department does not fail it.
        assertTrue(count("local.sqlite", "SELECT 1 FROM reg_history WHERE drNo = ? AND costName = ?", "D008", "眼科") >= 1);
        // "how to get there" opens the branch's page of local_html
        click(main, "如何前往");
        settle();
        // find by class skips views that are not VISIBLE, so the page must be showing for this
        // cast to get a view.
        WebView page = (WebView) find(reg(main), WebView.class);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("/local_html/F2_A.html"));
    }

    /**
     * Confirms a booking for an id the backend does not know, which leads to the first-visit form
     * instead of the success screen, and fills every field of that form.
     */
    @Test
    public void firstVisitRegistration() {
        Activity main = AppFlow.startToMain().get();
        main.findViewById(R.id.tab_registration).performClick();
        click(main, "找科別");
        assertTrue(Screens.waitFor(() -> find(reg(main), "骨科") != null));
        click(main, "骨科");
        settle();
        int days = daysAheadTo(Calendar.TUESDAY, 8);
        pickDay(main, days);
        settle();
        click(main, "掛號");
        assertTrue(Screens.waitFor(() -> reg(main).findViewById(R.id.btn_select_patient) != null));
        reg(main).findViewById(R.id.btn_select_patient).performClick();
        settle();
        typePatient(main, "K298765432");
        assertTrue(Screens.waitFor(() -> reg(main).findViewById(R.id.btn_confirm_registration) != null));
        reg(main).findViewById(R.id.btn_confirm_registration).performClick();

        // not yet a patient of the hospital: the first-visit form, with the id filled in
        assertTrue(Screens.waitFor(() -> reg(main).findViewById(R.id.btn_confirm_first_registration) != null));
        View form = reg(main);
        assertEquals("K298765432", ((TextView) form.findViewById(R.id.et_id)).getText().toString());
        View confirm = form.findViewById(R.id.btn_confirm_first_registration);
        // type focuses the field and then leaves it, so the form's check on leaving a field runs
        // just as it does for a user.
        type(form, R.id.et_name, "林新來");
        form.findViewById(R.id.tv_birthday).performClick();
        settle();
        // getLatestDialog returns the dialog created most recently, which is the birthday picker
        // that the click above opened.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.np_year)).setValue(1995);
        ((NumberPicker) picker.findViewById(R.id.np_month)).setValue(3);
        ((NumberPicker) picker.findViewById(R.id.np_date)).setValue(8);
        picker.findViewById(R.id.btn_confirm).performClick();
        form.findViewById(R.id.tv_gender).performClick();
        pickItem("女");
        form.findViewById(R.id.tv_blood_type).performClick();
        pickItem("O");
        type(form, R.id.et_phone, "0922333444");
        ((CheckBox) form.findViewById(R.id.cb_phone_same)).setChecked(true);
        form.findViewById(R.id.tv_address_1).performClick();
        pickItem("台北市");
        form.findViewById(R.id.tv_address_2).performClick();
        settle();
        pickItem("大安區");
        // With every other field filled, confirm stays disabled until the street address is typed,
        // so the form keeps it off while that field is empty.
        assertFalse(confirm.isEnabled());
        type(form, R.id.et_address, "範例路 9 號");
        Screens.show("first-registration", form);
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        assertTrue(Screens.waitFor(() -> find(reg(main), "掛號成功") != null));
        String success = Screens.show("first-success", reg(main));
        assertTrue(success, success.contains(ymdSlash(days)) && success.contains("骨科 吳俊傑醫師"));
    }

    /**
     * Runs three refusals in order on one screen stack: a full session, an id of the wrong form,
     * and a second booking of a session already taken.
     */
    @Test
    public void registrationIsRefusedForAWrongIdAFullSessionOrTwice() {
        Activity main = AppFlow.startToMain().get();
        // a full session (心臟內科 陳志強, Wednesday afternoon) can't be booked
        main.findViewById(R.id.tab_registration).performClick();
        click(main, "找科別");
        assertTrue(Screens.waitFor(() -> find(reg(main), "心臟內科") != null));
        click(main, "心臟內科");
        settle();
        // A minimum of one day gives the nearest Wednesday from tomorrow on, so it falls on the
        // first or second page of the week strip.
        pickDay(main, daysAheadTo(Calendar.WEDNESDAY, 1));
        settle();
        View full = find(reg(main), "滿號");
        assertNotNull(Screens.show("full", reg(main)), full);
        assertFalse(full.isEnabled());
        // The two back presses return from the day screen through the department list, so that
        // register can start again from the tab.
        back(main);
        back(main);

        // an id of the wrong form is refused on the patient screen
        int days = daysAheadTo(Calendar.FRIDAY, 8);
        // This first booking succeeds and sets up the duplicate below, which goes to the same
        // department, the same day and the same patient.
        String success = register(main, "骨科", days, "A123456789");
        assertTrue(success, success.contains(ymdSlash(days)));
        click(main, "完成");
        assertTrue(Screens.waitFor(() -> find(reg(main), "找科別") != null));
        click(main, "找科別");
        assertTrue(Screens.waitFor(() -> find(reg(main), "骨科") != null));
        click(main, "骨科");
        settle();
        pickDay(main, days);
        settle();
        click(main, "掛號");
        assertTrue(Screens.waitFor(() -> reg(main).findViewById(R.id.btn_select_patient) != null));
        reg(main).findViewById(R.id.btn_select_patient).performClick();
        settle();
        View patient = reg(main);
        patient.findViewById(R.id.rb_select_input_patient).performClick();
        // The six-character id is shorter than the ten-character ids used elsewhere. Because type
        // leaves the field, the error shows and confirm is disabled.
        type(patient, R.id.et_input_patient, "A12345");
        assertEquals(View.VISIBLE, patient.findViewById(R.id.tv_input_error).getVisibility());
        assertFalse(patient.findViewById(R.id.btn_confirm).isEnabled());

        // the same session booked twice: the backend's refusal is shown
        typePatient(main, "A123456789");
        assertTrue(Screens.waitFor(() -> reg(main).findViewById(R.id.btn_confirm_registration) != null));
        reg(main).findViewById(R.id.btn_confirm_registration).performClick();
        // Waiting for a showing dialog that holds the button text ensures the backend's reply has
        // arrived, not just any earlier dialog.
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我知道了") != null));
        String refused = Screens.show("refused", ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(refused, refused.contains("掛號失敗") && refused.contains("您已掛過此門診時段。"));
    }

    /**
     * Logs in before opening the tab, so the patient screen offers a saved list and confirm can be
     * called with null.
     */
    @Test
    public void registerByDoctor() {
        // a logged-in user books for a patient of the saved list
        ActivityController<Activity> app = AppFlow.startToMain();
        AppFlow.login(app, "A123456789", "19800101");
        Activity main = app.get();
        main.findViewById(R.id.tab_registration).performClick();
        click(main, "找醫師");
        settle();
        ((EditText) reg(main).findViewById(R.id.et_search_keyword)).setText("蔡");
        assertTrue(Screens.waitFor(() -> find(reg(main), "蔡宗翰") != null));
        // the search reads doctors_v2 of db.sqlite
        assertEquals(1, count("db.sqlite", "SELECT 1 FROM doctors_v2 WHERE drName LIKE ? AND divisionNo = '001'", "%蔡%"));
        String found = Screens.show("find-doctor", reg(main));
        assertTrue(found, found.contains("查詢結果") && found.contains("皮膚科醫師"));
        click(main, "蔡宗翰");
        settle();
        reg(main).findViewById(R.id.btn_outpatient_time).performClick();
        int days = daysAheadTo(Calendar.MONDAY, 8);
        // Builds the schedule row's text from the booked day. For example, a Monday of 03/16 gives
        // "03/16 (一) 夜診", which must match the row's text view exactly.
        String row = new SimpleDateFormat("MM/dd").format(day(days).getTime()) + " (一) 夜診";
        assertTrue(Screens.waitFor(() -> find(reg(main), row) != null));
        Screens.show("doctor-sched", reg(main));
        // Every schedule row has its own register button with the same text, so the tap is
        // confined to the row found above.
        clickInRow(reg(main), row, "掛號");
        String success = confirm(main, null);
        assertTrue(success, success.contains(ymdSlash(days)) && success.contains("皮膚科 蔡宗翰醫師") && success.contains("夜診"));
    }

    /**
     * Books through the symptom screen, its suggested departments and a department's introduction,
     * then the outpatient schedule.
     */
    @Test
    public void registerWhenNotKnowingTheDepartment() {
        Activity main = AppFlow.startToMain().get();
        main.findViewById(R.id.tab_registration).performClick();
        click(main, "不知道看哪一科");
        assertTrue(Screens.waitFor(() -> find(reg(main), "皮膚癢、紅疹") != null));
        click(main, "皮膚癢、紅疹");
        settle();
        // the departments suggested for the symptom (indication), each with its introduction (cost_introduction)
        String symptom = Screens.show("symptom", reg(main));
        // The indexOf comparison checks the order of the suggestions: the first department must be
        // listed before the second.
        assertTrue(symptom, symptom.indexOf("皮膚科") < symptom.indexOf("家庭醫學科") && symptom.contains("小兒科"));
        reg(main).findViewById(R.id.cv_division_introduction).performClick();
        settle();
        String intro = Screens.show("division-introduction", reg(main));
        assertTrue(intro, intro.contains("皮膚科門診") && intro.contains("蔡宗翰"));
        reg(main).findViewById(R.id.btn_outpatient_time).performClick();
        settle();
        int days = daysAheadTo(Calendar.THURSDAY, 8);
        pickDay(main, days);
        settle();
        click(main, "掛號");
        String success = confirm(main, "B223456789");
        assertTrue(success, success.contains(ymdSlash(days)) && success.contains("皮膚科 蔡宗翰醫師"));
    }

    /**
     * Each shortcut on the symptom screen must open a department whose day view shows one doctor
     * and not the other. Both shortcuts use the same Monday at least eight days ahead.
     */
    @Test
    public void doNotKnowShortcutsOpenFamilyMedicineAndPediatrics() {
        Activity main = AppFlow.startToMain().get();
        main.findViewById(R.id.tab_registration).performClick();
        click(main, "不知道看哪一科");
        settle();
        int days = daysAheadTo(Calendar.MONDAY, 8);
        reg(main).findViewById(R.id.tv_division_familyMedicine).performClick();
        settle();
        pickDay(main, days);
        settle();
        String family = Screens.show("family-medicine", reg(main));
        assertTrue(family, family.contains("王大明") && !family.contains("黃建國"));
        // Back returns to the symptom screen so that the second shortcut can be tapped.
        back(main);
        reg(main).findViewById(R.id.rl_find_division).performClick();
        settle();
        pickDay(main, days);
        settle();
        String pediatrics = Screens.show("pediatrics", reg(main));
        assertTrue(pediatrics, pediatrics.contains("黃建國") && !pediatrics.contains("王大明"));
    }

    @Test
    public void quickReRegisterAndEditTheQuickList() {
        Activity main = AppFlow.startToMain().get();
        // Fifteen days ahead keeps this Saturday apart from the Saturday at least eight days ahead
        // that registerByDepartment books.
        register(main, "眼科", daysAheadTo(Calendar.SATURDAY, 15), "B223456789");
        click(main, "完成");
        // the doctor and patient are now on the quick list; a tap books the doctor's next open session
        assertTrue(Screens.waitFor(() -> find(reg(main), "陳小華 掛號") != null));
        // The quick card books the doctor's next open session, whichever day that is, so this part
        // checks names rather than a date.
        click(main, "陳小華 掛號");
        assertTrue(Screens.waitFor(() -> reg(main).findViewById(R.id.btn_confirm_registration) != null));
        String check = Screens.show("quick-check-registration", reg(main));
        assertTrue(check, check.contains("眼科 劉淑芬主治醫師") && check.contains("[掛號對象] [陳小華]"));
        // The patient comes with the card, so the button to choose another patient is disabled.
        assertFalse(reg(main).findViewById(R.id.btn_select_patient).isEnabled());
        reg(main).findViewById(R.id.btn_confirm_registration).performClick();
        assertTrue(Screens.waitFor(() -> find(reg(main), "掛號成功") != null));
        click(main, "完成");

        // edit the list: delete the card
        assertTrue(Screens.waitFor(() -> find(reg(main), "編輯") != null));
        click(main, "編輯");
        settle();
        reg(main).findViewById(R.id.iv_delete).performClick();
        settle();
        // The confirmation dialog carries its own delete button, so the click is searched in the
        // dialog's decor view, not in the tab.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "刪除");
        // The wait ends only once every reg_history row for that doctor is gone, not merely when
        // the card disappears.
        assertTrue(Screens.waitFor(() -> count("local.sqlite", "SELECT 1 FROM reg_history WHERE drNo = ?", "D008") == 0));
        back(main);
        assertTrue(Screens.waitFor(() -> find(reg(main), "掛號後，常用的醫師會出現在這裡") != null));
        assertNull(find(reg(main), "陳小華 掛號"));
    }

    /**
     * Books a Wednesday at least eight days ahead, then finds it by the patient id in the query
     * screen, opens it and cancels it.
     */
    @Test
    public void queryAndCancelRegistration() {
        Activity main = AppFlow.startToMain().get();
        int days = daysAheadTo(Calendar.WEDNESDAY, 8);
        register(main, "眼科", days, "A123456789");
        // Waiting for the local row before moving on makes sure the later check for zero rows
        // starts from exactly one.
        assertTrue(Screens.waitFor(() -> count("local.sqlite", "SELECT 1 FROM reg_detail_history WHERE registerDate = ?", ymd(days)) == 1));
        click(main, "完成");
        settle();
        click(main, "掛號查詢／取消");
        settle();
        // The query list row joins the date, the weekday and the branch, for example "2025/03/19
        // (三) | 台北總院" when the booked day is that Wednesday.
        String visit = ymdSlash(days) + " (三) | 台北總院";
        search(main, "A123456789");
        assertTrue(Screens.waitFor(() -> find(reg(main), visit) != null));
        click(main, visit);
        settle();
        String detail = Screens.show("query-reg", reg(main));
        assertTrue(detail, detail.contains("王小明") && detail.contains("眼科 劉淑芬醫師") && detail.contains("未報到"));
        click(main, "取消掛號");
        settle();
        // The screen button and the dialog's confirm button share the same text, so the second
        // click is searched only in the dialog.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消掛號");
        // gone from local history and from a new query
        assertTrue(Screens.waitFor(() -> count("local.sqlite", "SELECT 1 FROM reg_detail_history WHERE registerDate = ?", ymd(days)) == 0));
        search(main, "A123456789");
        // search does not wait by itself, so this settle lets the new query answer before checking
        // that the visit is absent.
        settle();
        assertNull(find(reg(main), visit));
    }

    /**
     * Checks the reminder path: the exact-alarm permission request, the change of reminder type,
     * its saved setting and the alarm that is finally scheduled.
     */
    @Test
    public void registrationReminder() {
        Activity main = AppFlow.startToMain().get();
        int days = daysAheadTo(Calendar.WEDNESDAY, 15);
        register(main, "眼科", days, "A123456789");
        // the success screen sets the default reminder (a day before); an exact alarm needs the user's grant, asked once
        Dialog ask = null;
        // The loop keeps the last showing dialog that has the confirm button, so earlier dialogs
        // that have been dismissed are passed over.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && find(d.getWindow().getDecorView(), "確定") != null) ask = d;
        }
        assertNotNull(ask);
        String asked = Screens.show("alarm-permission", ask.getWindow().getDecorView());
        assertTrue(asked, asked.contains("設定鬧鐘和提醒"));
        click(ask.getWindow().getDecorView(), "確定");
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, settings.getAction());
        // The shadow must allow exact alarms before the settings result is delivered, since the
        // app checks the grant when the result comes back.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        settle();

        // the user changes it to two hours before the session
        reg(main).findViewById(R.id.iv_edit_time).performClick();
        settle();
        pickItem("開診前 2 小時");
        settle();
        assertEquals("開診前 2 小時", ((TextView) reg(main).findViewById(R.id.tv_remind_time)).getText().toString());
        assertEquals(1, count("local.sqlite", "SELECT 1 FROM localNotifySettings WHERE notificationType = ?", String.valueOf(RemindType.TwoHour.getId())));

        // The expected trigger time is 07:00:00 on the booked day.
        Calendar at = day(days);
        at.set(Calendar.HOUR_OF_DAY, 7);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        boolean found = false;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            // set does not clear MILLISECOND, so at keeps up to 999 ms of the current clock, and
            // the match therefore allows a difference of under one second. The |= keeps found true
            // once any alarm matches on both time and receiver.
            found |= Math.abs(a.getTriggerAtMs() - at.getTimeInMillis()) < 1000
                    && AlarmReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
        }
        assertTrue(shadowOf(alarms).getScheduledAlarms().toString(), found);
    }

    /** From the registration tab: find a department, pick the day daysAhead, its doctor's session, type the patient, confirm. */
    private static String register(Activity main, String department, int daysAhead, String patient) {
        main.findViewById(R.id.tab_registration).performClick();
        click(main, "找科別");
        assertTrue(Screens.waitFor(() -> find(reg(main), department) != null));
        // the departments come from the stand-in (v1/reg/dept), grouped; they are the branch's cost_classification rows
        String list = Screens.show("find-division", reg(main));
        assertTrue(list, list.contains(departmentsOfBranch("001")));
        click(main, department);
        settle();
        pickDay(main, daysAhead);
        settle();
        Screens.show("division-detail-day", reg(main));
        click(main, "掛號");
        return confirm(main, patient);
    }

    /**
     * On the confirmation screen: pick the patient by typing the id (or, for null, the first patient of the saved list),
     * confirm, and return the success screen's texts.
     */
    private static String confirm(Activity main, String patient) {
        // The check text is captured before the patient is chosen and serves as the failure
        // message if the success screen never shows.
        assertTrue(Screens.waitFor(() -> reg(main).findViewById(R.id.btn_select_patient) != null));
        // the doctor's line comes from doctors_v2 (medicalEP)
        String check = Screens.show("check-registration", reg(main));
        reg(main).findViewById(R.id.btn_select_patient).performClick();
        settle();
        // A null patient relies on a saved list, which only a logged-in user has. Otherwise the id
        // is typed in.
        if (patient != null) {
            typePatient(main, patient);
        } else {
            assertTrue(Screens.waitFor(() -> reg(main).findViewById(R.id.rb_patient) != null));
            Screens.show("patients", reg(main));
            reg(main).findViewById(R.id.rb_patient).performClick();
            reg(main).findViewById(R.id.btn_confirm).performClick();
        }
        assertTrue(Screens.waitFor(() -> reg(main).findViewById(R.id.btn_confirm_registration) != null));
        // The confirm button must already be enabled once a patient is chosen. A disabled button
        // would make performClick do nothing.
        assertTrue(reg(main).findViewById(R.id.btn_confirm_registration).isEnabled());
        reg(main).findViewById(R.id.btn_confirm_registration).performClick();
        assertTrue(check, Screens.waitFor(() -> find(reg(main), "掛號成功") != null));
        return Screens.show("success", reg(main));
    }

    /** On the patient screen: "or type in" an id, leave the field, confirm. */
    private static void typePatient(Activity main, String id) {
        View screen = reg(main);
        screen.findViewById(R.id.rb_select_input_patient).performClick();
        EditText field = screen.findViewById(R.id.et_input_patient);
        // Focus, set and then clear, so that the field's check on leaving runs and enables the
        // confirm button asserted below.
        field.requestFocus();
        field.setText(id);
        field.clearFocus();
        View confirm = screen.findViewById(R.id.btn_confirm);
        assertTrue(confirm.isEnabled());
        confirm.performClick();
    }

    /** Types into a field as a user does: focus it, type, leave it (the form checks a field when it is left). */
    private static void type(View screen, int field, String text) {
        EditText e = screen.findViewById(field);
        e.requestFocus();
        e.setText(text);
        e.clearFocus();
    }

    /** Picks an item of the list dialog shown. */
    private static void pickItem(String text) {
        // Settles first so that the list dialog opened by the caller's click is showing before it
        // is searched.
        settle();
        View item = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull(text, item);
        // This assumes each item's text view is a direct child of the dialog's ListView.
        // performItemClick with the position and id runs the list's item listener as a tap would.
        android.widget.ListView items = (android.widget.ListView) item.getParent();
        int position = items.getPositionForView(item);
        items.performItemClick(item, position, items.getItemIdAtPosition(position));
        settle();
    }

    /** The toolbar's back arrow of the screen shown. */
    private static void back(Activity main) {
        ViewGroup toolbar = reg(main).findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Every ImageButton child of the toolbar is clicked. The navigation arrow is one of
            // them.
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) toolbar.getChildAt(i).performClick();
        }
        settle();
    }

    /**
     * Fills the search field and sends the keyboard's search action through onEditorAction. It
     * does not wait, so callers poll or settle afterwards.
     */
    private static void search(Activity main, String id) {
        EditText search = reg(main).findViewById(R.id.et_search_keyword);
        search.setText(id);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Swipes the week strip to the page holding the day daysAhead from today and taps its circle. */
    private static void pickDay(Activity main, int daysAhead) {
        // With SUNDAY as 1 and SATURDAY as 7, this gives the days since Monday: Monday becomes 0
        // and Sunday becomes 6. The pages therefore run Monday to Sunday. For example, on a
        // Thursday the offset is 3, and eight days ahead gives page (3 + 8) / 7 = 1.
        int offset = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        ViewPager pager = (ViewPager) ((ViewGroup) reg(main).findViewById(R.id.calendar_component)).getChildAt(0);
        pager.setCurrentItem((offset + daysAhead) / 7, false);
        settle();
        // Within the pager the circle is found by its day-of-month text, so the page must be set
        // first to bring the right week into the tree.
        CircleView circle = circle(pager, String.valueOf(day(daysAhead).get(Calendar.DAY_OF_MONTH)));
        assertNotNull(circle);
        circle.performClick();
    }

    private static Calendar day(int daysAhead) {
        // Each call reads the current clock, so the date strings and the picked day all come from
        // this one method.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysAhead);
        return day;
    }

    /** Days from today to the first given weekday at least min days ahead. */
    private static int daysAheadTo(int weekday, int min) {
        int days = min;
        while (day(days).get(Calendar.DAY_OF_WEEK) != weekday) days++;
        return days;
    }

    private static String ymd(int daysAhead) {
        return new SimpleDateFormat("yyyyMMdd").format(day(daysAhead).getTime());
    }

    private static String ymdSlash(int daysAhead) {
        return new SimpleDateFormat("yyyy/MM/dd").format(day(daysAhead).getTime());
    }

    /** The branch's departments in db.sqlite's cost_classification, as the list shows them: "[group] [department] ...". */
    private static String departmentsOfBranch(String divisionNo) {
        String path = org.robolectric.RuntimeEnvironment.getApplication().getDatabasePath("db.sqlite").getPath();
        StringBuilder shown = new StringBuilder();
        String group = null;
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT deptGroupName, costName FROM cost_classification WHERE divisionNo = ? ORDER BY deptGroupID, deptID",
                     new String[]{divisionNo})) {
            while (c.moveToNext()) {
                if (!c.getString(0).equals(group)) shown.append('[').append(group = c.getString(0)).append("] ");
                shown.append('[').append(c.getString(1)).append("] ");
            }
        }
        // An empty result would make the contains check in register pass trivially, so this
        // assertion fails the test instead.
        assertTrue(shown.length() > 0);
        return shown.toString().trim();
    }

    /** Rows a query finds in one of the app's databases. */
    private static int count(String database, String sql, String... args) {
        // The file is opened read-only on each call and closed by try-with-resources, so the count
        // always reflects what the app has written by then.
        String path = org.robolectric.RuntimeEnvironment.getApplication().getDatabasePath(database).getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery(sql, args)) {
            return c.getCount();
        }
    }

    /** Lets background requests answer and the main looper run for about a second. */
    private static void settle() {
        // Screens.waitFor polls until a second of wall-clock time has passed, which lets queued
        // work run while it waits.
        long end = System.currentTimeMillis() + 1000;
        Screens.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The registration tab's container: every screen of these jobs is shown in it. */
    private static View reg(Activity main) {
        return main.findViewById(R.id.tab_registration_container);
    }

    private static void click(Activity main, String text) {
        click(reg(main), text);
    }

    /**
     * The text usually sits in a TextView inside a clickable row or card, so the loop climbs to
     * the first clickable ancestor. The assertion needs performClick to return true, which means a
     * listener handled the tap.
     */
    private static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view with text " + text, v);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        assertTrue(v.performClick());
    }

    /** Taps the view with the given text inside the list row that shows rowText. */
    private static void clickInRow(View root, String rowText, String text) {
        View row = find(root, rowText);
        assertNotNull(row);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        click(row, text);
    }

    /**
     * Depth-first search that returns the first CircleView whose text equals the day of the month.
     */
    private static CircleView circle(View v, String text) {
        if (v instanceof CircleView && text.equals(((CircleView) v).getText())) return (CircleView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CircleView f = circle(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static View find(View v, Class<?> type) {
        // An invisible view is skipped together with its whole subtree, so hidden screens left in
        // the container are never matched.
        if (v == null || v.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static View find(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares the whole CharSequence, so styled text matches, but a view whose
        // text merely contains the target does not.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
