/*
 * Tests the home tab's button grid and what its buttons open: web pages, tab switches with a
 * sub-tab argument, the hospital admission flow from a scanned notice, and the geofencing work
 * scheduled when location is allowed. button lays out the grid by hand and finds a button by its
 * title. relaunch starts the app from the launcher and passes any permission screen or bulletin
 * dialog on the way to MainActivity. button, relaunch and bookAdmission are package-visible so
 * other tests can reuse them.
 */
package org.pelnolia.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelnolia.app.AppFlow;
import org.pelnolia.app.CghScanActivity;
import org.pelnolia.app.DummyWebViewActivity;
import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.Screens;
import org.pelnolia.app.geofencing.GeofencingPeriodWork;
import org.pelnolia.app.hospitalization.HospitalizationActivity;
import org.pelnolia.app.inquire.InquireFragment;
import org.pelnolia.app.permission.CGHCheckCriticalPermissionActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The home tab: its button grid, and what the buttons open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class HomeTabTest {

    @Test
    public void homeWebButtons() {
        AppFlow.startToMain();
        ActivityController<Activity> main = relaunch();
        // Screens.show is used here only to capture the grid; its text is not checked.
        Screens.show("home-buttons", main.get());

        // Each button title paired with the address its web page must load.
        String[][] pages = {
                {"強化韌性資訊", "https://hospital-app.example/strength/index.html"},
                {"陪病與訪客登記", "https://hospital-app.example/tocc/booking.html"},
                {"陪病與訪客出示", "https://hospital-app.example/tocc/query.html"},
                {"預防篩檢專區", "https://hospital-app.example/preventive/index.html"},
                {"常見問題", "https://hospital-app.example/faq/index.html"}};
        // For each page: tap, check the started intent targets DummyWebViewActivity, start it,
        // check the URL, then destroy it before the next tap.
        for (String[] page : pages) {
            button(main.get(), page[0]).performClick();
            Intent web = Screens.nextStarted(main.get());
            assertNotNull(page[0], web);
            assertEquals(DummyWebViewActivity.class.getName(), web.getComponent().getClassName());
            ActivityController<Activity> shown = Screens.start(web);
            WebView webView = shown.get().findViewById(R.id.web_view);
            assertEquals(page[1], shadowOf(webView).getLastLoadedUrl());
            shown.pause().stop().destroy();
        }
    }

    @Test
    public void homeButtonsSwitchTabs() {
        ActivityController<Activity> main = AppFlow.startToMain();
        MainActivity m = (MainActivity) main.get();

        button(m, "我要掛號").performClick();
        // The condition holds at once; the call only gives the tab switch time before
        // getSelectedTab is read.
        Screens.waitFor(() -> true);
        assertEquals(R.id.tab_registration, m.getSelectedTab());

        // Back to the home tab so the next grid button is on screen.
        m.clickTab(R.id.tab_home);
        Screens.waitFor(() -> true);
        button(m, "查詢進度").performClick();
        assertTrue(Screens.waitFor(() -> m.getSupportFragmentManager().findFragmentByTag("inquire_fragment") != null));
        assertEquals(R.id.tab_inquire, m.getSelectedTab());
        InquireFragment inquire = (InquireFragment) m.getSupportFragmentManager().findFragmentByTag("inquire_fragment");
        // 查詢進度 opens the inquire tab with show_tab 0; 衛教資訊 below opens it with 3.
        assertEquals(0, inquire.getArguments().getInt("show_tab"));
        Screens.show("home-inquire-order", m);

        m.clickTab(R.id.tab_home);
        Screens.waitFor(() -> true);
        button(m, "衛教資訊").performClick();
        Screens.waitFor(() -> true);
        assertEquals(R.id.tab_inquire, m.getSelectedTab());
        // The fragment is looked up again, because the one held before may have been replaced.
        inquire = (InquireFragment) m.getSupportFragmentManager().findFragmentByTag("inquire_fragment");
        assertEquals(3, inquire.getArguments().getInt("show_tab"));
        Screens.show("home-patient-education", m);
    }

    @Test
    public void hospitalAdmissionBooking() {
        AppFlow.startToMain();
        bookAdmission(relaunch());
    }

    @Test
    public void admissionNoticeChecks() {
        AppFlow.startToMain();
        ActivityController<Activity> main = relaunch();
        FragmentActivity m = (FragmentActivity) main.get();

        // a scanned code that is not a notice (not 26 characters, or no branch 01/03/04/05 at 8-9): "條碼錯誤"
        for (String wrong : new String[]{"AD20240001", "AD202400020000000000000001"}) {
            // Each wrong code goes through the same path as a real scan: tap, then the scanner's
            // result.
            button(m, "住院申請").performClick();
            Intent scan = Screens.nextStarted(m);
            // "AD20240001" is 10 characters; the second code has 26 but "02" at 8-9.
            shadowOf(m).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", wrong));
            DialogFragment error = AppFlow.dialog(m, "no_record_i_know_dialog_fragment");
            assertTrue(Screens.show("admission-wrong-code", error.getDialog().getWindow().getDecorView()).contains("條碼錯誤"));
            error.dismiss();
            // After the error nothing is started, so the admission screen never opens.
            assertEquals(null, Screens.nextStarted(m));
        }

        // the notice's form checks its fields in order; the backend's -99 (birthday not the patient's) is shown as a dialog
        FragmentActivity admission = scanAdmissionNotice(main, ADMISSION_NOTICE);
        // With every field empty, the ID is reported first.
        admission.findViewById(R.id.btn_query).performClick();
        assertTrue(apiError(admission).contains("請輸入身分證字號"));
        ((EditText) admission.findViewById(R.id.et_uid)).setText("A123456789");
        admission.findViewById(R.id.btn_query).performClick();
        // With the ID filled, the missing birthday is reported next.
        assertTrue(apiError(admission).contains("請選擇出生日期"));
        // A birthday one day off the 1980-01-01 that bookAdmission uses, which the backend
        // refuses.
        pickDate(admission, R.id.tv_birthday, 1980, 1, 2);
        admission.findViewById(R.id.btn_query).performClick();
        String mismatch = apiError(admission);
        assertTrue(mismatch, mismatch.contains("資料不符") && mismatch.contains("住院通知單與您輸入的身分證字號或出生日期不符。"));
        // The reservation form never appears after the refusal.
        assertEquals(null, admission.findViewById(R.id.btn_submit));
    }

    /** The error dialog's texts, then the dialog closed. */
    private static String apiError(FragmentActivity activity) {
        // Reads the error dialog found by its tag, then dismisses it.
        DialogFragment d = AppFlow.dialog(activity, "API_ERROR_DIALOG_FRAGMENT");
        String message = Screens.show("admission-error", d.getDialog().getWindow().getDecorView());
        d.dismiss();
        // Waits until the fragment is gone, so the next apiError call cannot find this dialog
        // again.
        Screens.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("API_ERROR_DIALOG_FRAGMENT") == null);
        return message;
    }

    /** Books the stand-in's admission notice from the home tab (住院申請, scan, form), up to the success screen. */
    static void bookAdmission(ActivityController<Activity> main) {
        FragmentActivity admission = scanAdmissionNotice(main, ADMISSION_NOTICE);

        // the notice's form: ID and birthday typed, the scanned barcode already there
        ((EditText) admission.findViewById(R.id.et_uid)).setText("A123456789");
        pickDate(admission, R.id.tv_birthday, 1980, 1, 1);
        // The barcode field holds the scanned notice without being typed.
        assertEquals(ADMISSION_NOTICE, ((EditText) admission.findViewById(R.id.et_barcode)).getText().toString());
        admission.findViewById(R.id.btn_query).performClick();

        // the reservation form, filled from the notice: date, division, phone; the user picks two bed ranks and "no"
        assertTrue(Screens.waitFor(() -> admission.findViewById(R.id.btn_submit) != null));
        String form = Screens.show("admission-form", admission);
        assertTrue(form, form.contains("請於入院當日上午 10 點前至一樓入院服務中心辦理手續。"));
        // The reservation date is seven days after today, in yyyy/MM/dd.
        assertEquals(java.time.LocalDate.now().plusDays(7).format(java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd")),
                ((TextView) admission.findViewById(R.id.tv_reserve_date)).getText().toString());
        assertEquals("0912345678", ((EditText) admission.findViewById(R.id.et_contact1)).getText().toString());
        View submit = admission.findViewById(R.id.btn_submit);
        if (admission.findViewById(R.id.tv_reset_bed_rank).getVisibility() == View.VISIBLE) {
            admission.findViewById(R.id.tv_reset_bed_rank).performClick(); // applied before: its choices come back; choose again
        }
        // Submit stays disabled until both bed ranks and the same-room answer are chosen.
        assertFalse(submit.isEnabled());
        pickItem(admission.findViewById(R.id.tv_bed_rank1), 1);   // 雙人房
        pickItem(admission.findViewById(R.id.tv_bed_rank2), 0);   // 健保床
        assertEquals("雙人房", ((TextView) admission.findViewById(R.id.tv_bed_rank1)).getText().toString());
        ((RadioButton) admission.findViewById(R.id.rb_same_room_no)).setChecked(true);
        assertTrue(submit.isEnabled());
        submit.performClick();

        // The success message replaces the form once the reservation is accepted.
        assertTrue(Screens.waitFor(() -> admission.findViewById(R.id.tv_success_msg) != null));
        String done = Screens.show("admission-success", admission);
        assertTrue(done, done.contains("您已完成住院申請"));
        // Finishing leaves no admission screen behind for a caller that goes on.
        admission.finish();
    }

    @Test
    public void geofencingWork() throws Exception {
        // the user has allowed location for the app (in the system's settings): the home tab schedules the work
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<Activity> main = AppFlow.startToMain();
        // The home tab enqueues the work under the tag geofencing_work.
        List<WorkInfo> works = WorkManager.getInstance(main.get()).getWorkInfosByTag("geofencing_work").get();
        assertEquals(1, works.size());
        assertEquals(WorkInfo.State.ENQUEUED, works.get(0).getState());
        // WorkInfo lacks the worker class and interval, so the WorkSpec is read from WorkManager's
        // database.
        FutureTask<WorkSpec> read = new FutureTask<>(() -> WorkManagerImpl.getInstance(main.get())
                .getWorkDatabase().workSpecDao().getWorkSpec(works.get(0).getId().toString()));
        new Thread(read).start(); // Room refuses the main thread
        WorkSpec spec = read.get();
        assertEquals(GeofencingPeriodWork.class.getName(), spec.workerClassName);
        // The work repeats every 12 hours.
        assertEquals(TimeUnit.HOURS.toMillis(12), spec.intervalDuration);

        // the home tab made again (the activity recreated) finds the work scheduled and adds none
        main.recreate();
        Screens.waitFor(() -> true);
        // Still one work after recreating the activity.
        assertEquals(1, WorkManager.getInstance(main.get()).getWorkInfosByTag("geofencing_work").get().size());
    }

    /** The notice the stand-in holds for A123456789 (26 characters, branch 01 at 8-9). */
    private static final String ADMISSION_NOTICE = "AD20240001000000000M000001";

    /** 住院申請 on the home grid, the scanner hands back the notice's barcode; the admission screen it leads to. */
    private static FragmentActivity scanAdmissionNotice(ActivityController<Activity> main, String barcode) {
        button(main.get(), "住院申請").performClick();
        Intent scan = Screens.nextStarted(main.get());
        assertEquals(CghScanActivity.class.getName(), scan.getComponent().getClassName());
        // intent_from tells the scanner's result which flow it belongs to.
        assertEquals("hospitalization_application", scan.getStringExtra("intent_from"));
        // Built with the ZXing SCAN action and its SCAN_RESULT and SCAN_RESULT_FORMAT extras, as a
        // finished scan returns it.
        Intent decoded = new Intent("com.google.zxing.client.android.SCAN")
                .putExtra("SCAN_RESULT", barcode).putExtra("SCAN_RESULT_FORMAT", "CODE_128");
        shadowOf(main.get()).receiveResult(scan, Activity.RESULT_OK, decoded);
        Intent next = Screens.nextStarted(main.get());
        assertEquals(HospitalizationActivity.class.getName(), next.getComponent().getClassName());
        return (FragmentActivity) Screens.start(next).get();
    }

    /** Taps a date field and sets the date picker's wheels, then "confirm". */
    private static void pickDate(FragmentActivity activity, int field, int year, int month, int day) {
        activity.findViewById(field).performClick();
        // The date picker is a dialog fragment found by the tag datePicker.
        DialogFragment picker = AppFlow.dialog(activity, "datePicker");
        ((NumberPicker) picker.getDialog().findViewById(R.id.np_year)).setValue(year);
        ((NumberPicker) picker.getDialog().findViewById(R.id.np_month)).setValue(month);
        ((NumberPicker) picker.getDialog().findViewById(R.id.np_date)).setValue(day);
        // The wheels' values are applied only when confirm is tapped.
        picker.getDialog().findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(() -> true);
    }

    /** Taps a field that opens a list dialog and picks the item at index. */
    private static void pickItem(View field, int index) {
        field.performClick();
        Screens.waitFor(() -> true);
        // The list dialog is taken as the latest dialog shown, so this needs the field's own
        // dialog to be the newest.
        androidx.appcompat.app.AlertDialog list = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // No item view is passed; the item listener gets only the position.
        list.getListView().performItemClick(null, index, index);
        Screens.waitFor(() -> true);
    }

    /** The home grid's button with this title, laid out. */
    static View button(Activity main, String title) {
        RecyclerView grid = main.findViewById(R.id.rv_home_buttons);
        // Exactly 1080 px wide with unspecified height, so the grid takes its full height and
        // every button gets laid out.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        // Collects the titles seen, for the failure message.
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView t = grid.getChildAt(i).findViewById(R.id.tv_button_title);
            seen.append(t.getText()).append(' ');
            // Returns the child's cv_button, the card taking the click, rather than the grid cell.
            if (title.contentEquals(t.getText())) return grid.getChildAt(i).findViewById(R.id.cv_button);
        }
        // Fails with every title seen when none matches.
        throw new AssertionError("no button " + title + " among " + seen);
    }

    /** The user starts the app again from the home screen: this time the launcher fetches the settings, then MainActivity. */
    static ActivityController<Activity> relaunch() {
        // The launcher activity is found by querying MAIN/LAUNCHER in this package and taking the
        // first match.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        launcher.setClassName(launcher.getPackage(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0).activityInfo.name);
        ActivityController<Activity> splash = Screens.start(launcher);
        FragmentActivity s = (FragmentActivity) splash.get();
        Intent next = Screens.nextStarted(s);
        // The permission screen shows up only while the storage permission is missing.
        if (next != null && next.getComponent().getClassName().equals(CGHCheckCriticalPermissionActivity.class.getName())) {
            // the storage permission screen (ticked): "settings", allow when asked; back to the launcher
            ActivityController<Activity> ask = Screens.start(next);
            assertTrue(ask.get().findViewById(R.id.btn_settings).isEnabled());
            ask.get().findViewById(R.id.btn_settings).performClick();
            String[] asked = shadowOf(ask.get()).getLastRequestedPermission().requestedPermissions;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            // A new int array is all zeros, equal to PERMISSION_GRANTED for each permission.
            int[] granted = new int[asked.length];
            ask.get().onRequestPermissionsResult(shadowOf(ask.get()).getLastRequestedPermission().requestCode, asked, granted);
            // Resuming lets the permission screen see the grant and finish.
            ask.pause().resume();
            assertTrue(ask.get().isFinishing());
            // Resuming the splash lets it continue past the permission check.
            splash.pause().resume();
            // skip the system's permission dialog and the permission screen the earlier screens asked for
            do next = Screens.nextStarted(s);
            while (next != null && (next.getComponent() == null || next.getComponent().getClassName().equals(CGHCheckCriticalPermissionActivity.class.getName())));
        }
        // When nothing was started, the bulletin dialog holds the splash; its positive button
        // releases it.
        if (next == null) {
            DialogFragment bulletin = AppFlow.dialog(s, "bulletin_dialog_fragment");
            bulletin.getDialog().findViewById(R.id.positiveButton).performClick();
            next = Screens.nextStarted(s);
        }
        assertNotNull("nothing started", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Returns a freshly started MainActivity.
        return Screens.start(next);
    }
}
