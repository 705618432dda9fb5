/*
 * Builds local records through the app's own flows and checks how the account screen lists and
 * deletes them. The records come from a scanned medicine bag added as a medication task, a visit
 * booked through the registration tab, and a family patient whose booking schedules an alarm. Each
 * test logs in through AppFlow, creates data on the main activity, then starts the account
 * activity from the tv_account click. Screens are located by fragment class: found walks every
 * fragment manager for a resumed fragment that has a view, and shown polls until that fragment
 * displays an exact text, laying out the window on each poll. tap climbs from the found label to
 * the nearest ancestor with a click listener, so a label inside a clickable row still triggers the
 * row.
 */
package org.pelnolia.app.myAccount;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelnolia.app.AppFlow;
import org.pelnolia.app.R;
import org.pelnolia.app.Screens;
import org.pelnolia.app.db.LocalDBHelper;
import org.pelnolia.app.inquire.InquireFragment;
import org.pelnolia.app.inquire.medicine.InquireMedicineBagFragment;
import org.pelnolia.app.inquire.medicine.InquireMedicineBagResultFragment;
import org.pelnolia.app.inquire.medicine.InquireMedicineTest;
import org.pelnolia.app.inquire.medicine.InquireMedicineWhoFragment;
import org.pelnolia.app.registration.swipeableweekview.CircleView;
import org.pelnolia.app.widget.dialog.DialogTools;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The account menu's records, made by a registration and a medicine bag the user looked up; the reminders of a family patient. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class RecordsTest {

    @Test
    public void medicationRecords() {
        ActivityController<Activity> controller = AppFlow.startToMain();
        AppFlow.login(controller, "A123456789", "19800101");
        FragmentActivity main = (FragmentActivity) controller.get();
        // The medicine bag is added through the inquire flow, which creates the local medication
        // record listed below.
        addMedicineBag(main, "MB202400001");

        // 我的帳號 → 本機用藥紀錄: the bag is listed; tapping it shows its medicines again
        main.findViewById(R.id.tv_account).performClick();
        // The account activity is the one main started on the tv_account click.
        FragmentActivity account = (FragmentActivity) Screens.start(Screens.nextStarted(main)).get();
        account.findViewById(R.id.rl_local_medication_record).performClick();
        // The row is found by its department-and-doctor text once the resumed record list shows
        // it.
        View row = shown(account, MyMedicationRecordFragment.class, "心臟內科 陳志強醫師");
        assertTrue(Screens.show("medication-records", found(account, MyMedicationRecordFragment.class).getView()).contains("王小明"));
        // Tapping the row opens the bag's result screen again, which is recognised by one of its
        // medicine names.
        tap(row);
        shown(account, InquireMedicineBagResultFragment.class, "立普妥錠");
        // Popping the back stack returns to the record list for the edit step.
        account.getSupportFragmentManager().popBackStack();

        // 編輯: deleting the record asks first, then it is gone from the list and the local data
        tap(shown(account, MyMedicationRecordFragment.class, "編輯"));
        View edit = shown(account, EditRecordFragment.class, "心臟內科 陳志強醫師");
        while (edit.findViewById(R.id.iv_close) == null) edit = (View) edit.getParent();
        // The climb above stops at the first ancestor that contains a close icon, which is the row
        // of the found text, so the icon clicked belongs to that record.
        edit.findViewById(R.id.iv_close).performClick();
        AppFlow.dialog(account, "confirm_delete_record").getDialog().findViewById(R.id.positiveButton).performClick();
        // The empty-state view becoming visible shows that the list was emptied. The database
        // query after it checks the stored data as well.
        assertTrue(Screens.waitFor(() -> found(account, EditRecordFragment.class).getView().findViewById(R.id.ll_no_record).getVisibility() == View.VISIBLE));
        assertTrue(new LocalDBHelper(account).queryMedicationData().isEmpty());
    }

    @Test
    public void registrationRecords() {
        ActivityController<Activity> controller = AppFlow.startToMain();
        AppFlow.login(controller, "A123456789", "19800101");
        FragmentActivity main = (FragmentActivity) controller.get();
        // daysAheadTo picks a Thursday at least 15 days away, which lies past the current week's
        // page. The patient is the logged-in user's own ID.
        register(main, "皮膚科", daysAheadTo(Calendar.THURSDAY, 15), "A123456789");

        // 我的帳號 → 本機掛號紀錄: the visit is listed
        main.findViewById(R.id.tv_account).performClick();
        FragmentActivity account = (FragmentActivity) Screens.start(Screens.nextStarted(main)).get();
        account.findViewById(R.id.rl_local_registration_record).performClick();
        shown(account, MyRegistrationRecordFragment.class, "皮膚科 蔡宗翰醫師");
        // The screenshot text is not checked here, because shown already asserted the row's text.
        Screens.show("registration-records", found(account, MyRegistrationRecordFragment.class).getView());

        // 編輯: deleting the record asks first (the booking itself stays), then it is gone
        tap(shown(account, MyRegistrationRecordFragment.class, "編輯"));
        View edit = shown(account, EditRegistrationRecordFragment.class, "皮膚科 蔡宗翰醫師");
        while (edit.findViewById(R.id.iv_close) == null) edit = (View) edit.getParent();
        edit.findViewById(R.id.iv_close).performClick();
        AppFlow.dialog(account, "confirm_delete_record").getDialog().findViewById(R.id.positiveButton).performClick();
        // The stored record and the row in the edit list must both disappear, and each is polled
        // separately.
        assertTrue(Screens.waitFor(() -> new LocalDBHelper(account).queryRegHistoryData().isEmpty()));
        assertTrue(Screens.waitFor(() -> withText(found(account, EditRegistrationRecordFragment.class).getView(), "皮膚科 蔡宗翰醫師") == null));
    }

    @Test
    public void removingAFamilyPatientCancelsTheirReminders() {
        ActivityController<Activity> controller = AppFlow.startToMain();
        AppFlow.login(controller, "A123456789", "19800101");
        FragmentActivity main = (FragmentActivity) controller.get();

        // 陳小華 added as family, then booked for; the success screen sets her reminder once exact alarms are allowed
        main.findViewById(R.id.tv_account).performClick();
        ActivityController<Activity> accountController = Screens.start(Screens.nextStarted(main));
        FragmentActivity account = (FragmentActivity) accountController.get();
        account.findViewById(R.id.rl_manage_patient).performClick();
        // The add button on the manage screen is reached by its 新增親友 label rather than by an id.
        tap(shown(account, ManagePatientFragment.class, "新增親友"));
        View insert = found(account, InsertPatientFragment.class).getView();
        ((EditText) insert.findViewById(R.id.et_account)).setText("B223456789");
        insert.findViewById(R.id.tv_birthday).performClick();
        DialogFragment picker = AppFlow.dialog(account, "datePicker");
        ((NumberPicker) picker.getDialog().findViewById(R.id.np_year)).setValue(1990);
        ((NumberPicker) picker.getDialog().findViewById(R.id.np_month)).setValue(2);
        ((NumberPicker) picker.getDialog().findViewById(R.id.np_date)).setValue(15);
        picker.getDialog().findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(() -> true);
        insert.findViewById(R.id.btn_insert).performClick();
        AppFlow.dialog(account, "celebrate_i_know_dialog_fragment").getDialog().findViewById(R.id.positiveButton).performClick();
        shown(account, ManagePatientFragment.class, "陳小華");
        // The manage fragment is left, the account activity is closed and its controller
        // destroyed, so the booking is made from main alone.
        found(account, ManagePatientFragment.class).onBackPressed();
        Screens.waitFor(() -> true);
        account.findViewById(R.id.tv_close).performClick();
        accountController.pause().stop().destroy();

        // The booking is for the family patient's ID on a Saturday at least 22 days ahead.
        register(main, "眼科", daysAheadTo(Calendar.SATURDAY, 22), "B223456789");
        android.app.Dialog ask = null;
        // Of the dialogs shown so far, the one still showing a 確定 text is taken; a later match
        // replaces an earlier one.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && withText(d.getWindow().getDecorView(), "確定") != null) ask = d;
        }
        assertTrue("no exact-alarm question", ask != null);
        // Confirming starts an activity for result. Its intent is captured so that a result can be
        // delivered back to main.
        tap(withText(ask.getWindow().getDecorView(), "確定"));
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        // Exact alarms are allowed before the result arrives, so the screen that receives it finds
        // the permission granted and can schedule the reminder.
        org.robolectric.shadows.ShadowAlarmManager.setCanScheduleExactAlarms(true);
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        settle();
        android.app.AlarmManager alarms = (android.app.AlarmManager) main.getSystemService(android.content.Context.ALARM_SERVICE);
        // At least one alarm must exist before the patient is removed; otherwise the final empty
        // check would pass without proving anything.
        assertTrue(Screens.waitFor(() -> !shadowOf(alarms).getScheduledAlarms().isEmpty()));

        // removing her from the family list cancels her reminder
        main.findViewById(R.id.tv_account).performClick();
        FragmentActivity again = (FragmentActivity) Screens.start(Screens.nextStarted(main)).get();
        again.findViewById(R.id.rl_manage_patient).performClick();
        // The family row is found by the patient's name, and the loop below climbs to the
        // container that holds its close icon.
        View row = shown(again, ManagePatientFragment.class, "陳小華");
        while (row.findViewById(R.id.iv_close) == null) row = (View) row.getParent();
        row.findViewById(R.id.iv_close).performClick();
        AppFlow.dialog(again, "confirm_delete").getDialog().findViewById(R.id.positiveButton).performClick();
        // No scheduled alarms remaining shows that removing the patient also cancelled the
        // reminder for her booking.
        assertTrue(Screens.waitFor(() -> shadowOf(alarms).getScheduledAlarms().isEmpty()));
    }

    /** 掛號 → 找科別 → the department, the day daysAhead, its session's 掛號, the patient typed in, 確認掛號. */
    private static void register(FragmentActivity main, String department, int daysAhead, String patient) {
        main.findViewById(R.id.tab_registration).performClick();
        View reg = main.findViewById(R.id.tab_registration_container);
        tap(waitText(reg, "找科別"));
        tap(waitText(reg, department));
        // The calendar exists only after a department is chosen, and settle then gives its data
        // time to load.
        Screens.waitFor(() -> reg.findViewById(R.id.calendar_component) != null);
        settle();
        // Calendar numbers Sunday as 1 through Saturday as 7, so (day + 5) % 7 counts days since
        // Monday: Monday gives 0, Wednesday 2, Sunday 6.
        int offset = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        ViewPager pager = (ViewPager) ((ViewGroup) reg.findViewById(R.id.calendar_component)).getChildAt(0);
        // The pager is treated as one Monday-started week per page, with page 0 as the current
        // week, so the target page is (offset + daysAhead) / 7. For example, on a Wednesday with
        // daysAhead 17, (2 + 17) / 7 = 2, the third page. Smooth scrolling is off so the page
        // changes at once.
        pager.setCurrentItem((offset + daysAhead) / 7, false);
        settle();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysAhead);
        // The day is matched by its day-of-month text on a CircleView anywhere in the pager,
        // taking the first match in child order.
        tap(circle(pager, String.valueOf(day.get(Calendar.DAY_OF_MONTH))));
        settle();
        // This 掛號 is the register button of the session on the chosen day.
        tap(waitText(reg, "掛號"));
        assertTrue(Screens.waitFor(() -> reg.findViewById(R.id.btn_select_patient) != null));
        reg.findViewById(R.id.btn_select_patient).performClick();
        settle();
        // The patient is typed in rather than picked from a list, so any ID can be booked.
        reg.findViewById(R.id.rb_select_input_patient).performClick();
        EditText field = reg.findViewById(R.id.et_input_patient);
        // Focus is given before setText and taken away after it, as happens when a user types and
        // then leaves the field.
        field.requestFocus();
        field.setText(patient);
        field.clearFocus();
        reg.findViewById(R.id.btn_confirm).performClick();
        // The confirmation button appears only after the patient step, and the flow ends once the
        // 掛號成功 text is shown.
        assertTrue(Screens.waitFor(() -> reg.findViewById(R.id.btn_confirm_registration) != null));
        reg.findViewById(R.id.btn_confirm_registration).performClick();
        waitText(reg, "掛號成功");
    }

    /**
     * The one-element array carries the found view out of the lambda, which cannot assign a local
     * variable. The view returned is the one seen when the wait succeeded, and the message names
     * the missing text.
     */
    private static View waitText(View root, String text) {
        View[] v = new View[1];
        assertTrue("no " + text, Screens.waitFor(() -> (v[0] = withText(root, text)) != null));
        return v[0];
    }

    /** Lets background requests answer and the main looper run for about a second. */
    private static void settle() {
        // Wall-clock time bounds the wait, so the condition turns true after a second regardless
        // of what the screen does.
        long end = System.currentTimeMillis() + 1000;
        Screens.waitFor(() -> System.currentTimeMillis() > end);
    }

    private static int daysAheadTo(int weekday, int min) {
        // Starts min days from today and steps one day at a time to the next date on the given
        // weekday, so the result lies between min and min + 6. For example, from a Monday with
        // Thursday and 15: day 15 is a Tuesday, Wednesday is 16 and Thursday is 17, so it returns
        // 17.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, min);
        int days = min;
        while (day.get(Calendar.DAY_OF_WEEK) != weekday) {
            day.add(Calendar.DATE, 1);
            days++;
        }
        return days;
    }

    private static View circle(View v, String text) {
        // Searches depth-first and returns the first CircleView whose text equals the string, or
        // null if there is none.
        if (v instanceof CircleView && text.equals(((CircleView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = circle(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** 查詢 → 藥品 → 掃描藥袋條碼 (the camera reads the bag), the patient and birthday, 查詢, 加入用藥任務. */
    private static void addMedicineBag(FragmentActivity main, String barcode) {
        main.findViewById(R.id.tab_inquire).performClick();
        // The inquire fragment must be resumed before its medicine tab is selected by index.
        assertTrue(Screens.waitFor(() -> found(main, InquireFragment.class) != null));
        ((TabLayout) found(main, InquireFragment.class).getView().findViewById(R.id.tab_layout)).getTabAt(InquireFragment.TAB_MEDICINE).select();
        // InquireMedicineTest.scanBag supplies the barcode as the bag's scan result.
        InquireMedicineTest.scanBag(main, barcode);
        found(main, InquireMedicineBagFragment.class).getView().findViewById(R.id.tv_medicine_who_choose).performClick();
        // The patient chooser opens as its own fragment; picking the name and then 確定 must bring
        // that name back onto the bag screen.
        tap(shown(main, InquireMedicineWhoFragment.class, "王小明"));
        tap(shown(main, InquireMedicineWhoFragment.class, "確定"));
        shown(main, InquireMedicineBagFragment.class, "王小明");
        found(main, InquireMedicineBagFragment.class).getView().findViewById(R.id.tv_medicine_birthdate).performClick();
        // The birthday goes through the datePicker dialog's three number pickers, not through
        // text.
        DialogFragment picker = AppFlow.dialog(main, "datePicker");
        ((NumberPicker) picker.getDialog().findViewById(R.id.np_year)).setValue(1980);
        ((NumberPicker) picker.getDialog().findViewById(R.id.np_month)).setValue(1);
        ((NumberPicker) picker.getDialog().findViewById(R.id.np_date)).setValue(1);
        picker.getDialog().findViewById(R.id.btn_confirm).performClick();
        tap(shown(main, InquireMedicineBagFragment.class, "查詢"));
        // Adding the bag to medication tasks is what writes the local medication record, and
        // dismissing the success dialog finishes the flow.
        tap(shown(main, InquireMedicineBagResultFragment.class, "加入用藥任務"));
        AppFlow.dialog(main, DialogTools.TAG_ADD_MEDICINE_MISSION_SUCESS_DIALOG_FRAGMENT).getDialog().findViewById(R.id.positiveButton).performClick();
        Screens.waitFor(() -> true);
    }

    /** The nearest clickable view around v, clicked. */
    private static void tap(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        // If the view itself already has a listener, no climbing happens.
        v.performClick();
        Screens.waitFor(() -> true);
    }

    /** Waits (laying the screen out) until the resumed fragment of the class shows the text; returns that view. */
    private static View shown(FragmentActivity a, Class<? extends Fragment> c, String text) {
        View[] v = new View[1];
        assertTrue(c.getSimpleName() + " does not show " + text, Screens.waitFor(() -> {
            Fragment f = found(a, c);
            if (f == null) return false;
            View root = f.getView().getRootView();
            // The whole window is measured and laid out at a fixed exact size on every poll. This
            // gives bounds to views added since the last pass and creates list rows before the
            // text search.
            root.measure(View.MeasureSpec.makeMeasureSpec(1233, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2193, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1233, 2193);
            // Only the fragment's own view is searched, even though the whole window was laid out.
            return (v[0] = withText(f.getView(), text)) != null;
        }));
        return v[0];
    }

    private static <T extends Fragment> T found(FragmentActivity a, Class<T> c) {
        return find(a.getSupportFragmentManager(), c);
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> c) {
        for (Fragment f : fm.getFragments()) {
            // A fragment counts only when it is resumed and has a view, so paused or viewless ones
            // are skipped. The search recurses into child fragment managers and returns the first
            // match in getFragments order.
            if (c.isInstance(f) && f.isResumed() && f.getView() != null) return c.cast(f);
            T inner = find(f.getChildFragmentManager(), c);
            if (inner != null) return inner;
        }
        return null;
    }

    private static View withText(View root, String text) {
        // A hidden or gone view prunes its whole subtree, so text inside invisible containers is
        // never matched.
        if (root == null || root.getVisibility() != View.VISIBLE) return null;
        // The whole text must equal the string; a partial match does not count.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View f = withText(((ViewGroup) root).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
