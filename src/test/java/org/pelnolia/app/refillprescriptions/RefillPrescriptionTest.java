/*
 * Drives the refill-prescription flow. tapAndScan taps the home button and returns a decoded
 * barcode as the scanner's result. scanToReservePage starts the reservation activity the home tab
 * asks for. The later steps call the page's JSInterface through js, as the page's script would,
 * and check the JavaScript the fragment evaluates back into the WebView. choosePatient and
 * chooseBirthday work the native screens these calls open, while field reads a private fragment
 * field by reflection to tell when the bookable dates have arrived. One test books a date; the
 * other shows a short code and a wrong birthday being refused.
 */
package org.pelnolia.app.refillprescriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelnolia.app.AppFlow;
import org.pelnolia.app.R;
import org.pelnolia.app.Screens;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Refill prescription: the home tab's 預約慢箋 → the scanner reads the prescription's code → the
 * reservation page (its script calls the fragment's JSInterface) → patient, birthday, date → reserve.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class RefillPrescriptionTest {

    @Test
    public void refillPrescription() throws Exception {
        ActivityController<Activity> main = AppFlow.startToMain();
        FragmentActivity page = scanToReservePage(main.get(), "CR20240000001");
        Fragment form = page.getSupportFragmentManager().findFragmentByTag(RefillPrescriptionsActivity.TAG_REFILL_PRESCRIPTIONS_FRAGMENT);
        WebView web = page.findViewById(R.id.web);
        // The reservation form is a local HTML page shown in the WebView.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/local_html/reserve_medicine.html"));
        // the bookable dates are fetched when the page opens
        assertTrue(Screens.waitFor(() -> field(form, "dateList") != null));

        // 領藥須知: the branch's notice page
        js(page, "receiveNotice", "");
        // receiveNotice must start an activity whose "url" extra ends with branch A's notice page.
        Intent notice = Screens.nextStarted(page);
        assertNotNull(notice);
        assertTrue(notice.getStringExtra("url"), notice.getStringExtra("url").endsWith("/local_html/receive_medicine_notice_A.html"));

        choosePatient(page, "A123456789");
        // After 確定, the fragment pushes the chosen ID into the page as a JSON argument of
        // setMedicinePerson.
        assertEquals("javascript:setMedicinePerson('{\"u_id\":\"A123456789\"}')", shadowOf(web).getLastEvaluatedJavascript());
        chooseBirthday(page, 1980, 1, 1);
        // The birthday is zero-padded as yyyy/MM/dd: 1980, 1, 1 becomes "1980/01/01".
        assertEquals("javascript:setBirthday('{\"birthday\":\"1980/01/01\"}')", shadowOf(web).getLastEvaluatedJavascript());

        // 領藥日期: the list holds the stand-in's bookable days (no Sundays); the first is picked
        js(page, "chooseReceiveDate", "");
        // The dates list is an AlertDialog inside a DialogFragment tagged "Dialog".
        AlertDialog dates = (AlertDialog) ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("Dialog")).getDialog();
        ListView list = dates.getListView();
        String first = (String) list.getAdapter().getItem(0);
        // LocalDate.parse accepts only yyyy-MM-dd, so parsing proves the list items are ISO dates.
        // The assertion then requires a date after today that is not a Sunday.
        LocalDate day = LocalDate.parse(first);
        assertTrue(day.isAfter(LocalDate.now()) && day.getDayOfWeek() != java.time.DayOfWeek.SUNDAY);
        // Picking position 0 must send that same string to the page through setReceiveDate.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Screens.waitFor(() -> true);
        assertEquals("javascript:setReceiveDate('{\"bookingdate\":\"" + first + "\"}')", shadowOf(web).getLastEvaluatedJavascript());

        // 確認預約: the page sends its code; the booked date comes back into the page
        js(page, "reserve", "{\"term_treat_code\":\"CR20240000001\"}");
        // The reserve request answers later, so this waits until setReserveData is the last script
        // evaluated.
        assertTrue(Screens.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("javascript:setReserveData(")));
        String shown = shadowOf(web).getLastEvaluatedJavascript();
        // The booked date comes back without dashes: the yyyy-MM-dd picked above becomes yyyyMMdd.
        assertTrue(shown, shown.contains("\"bookingdate\":\"" + first.replace("-", "") + "\""));
        assertTrue(shown, shown.contains("\"costname\":\"心臟內科\""));
        assertTrue(shown, shown.contains("\"drugnotenoz\":\"CR20240000001\""));
    }

    /**
     * A 12-character code is refused before any page opens. A valid code with a birthday the
     * backend rejects shows that backend's error, and closing it ends the reservation screen.
     */
    @Test
    public void wrongCodeOrBirthdayIsRefused() throws Exception {
        ActivityController<Activity> main = AppFlow.startToMain();
        // a code that is not 13 characters: "條碼錯誤" over the home tab, nothing started
        Intent scanner = tapAndScan(main.get(), "CR2024000000");
        // The barcode error is a dialog over the home tab, found by its tag.
        DialogFragment error = (DialogFragment) ((FragmentActivity) main.get()).getSupportFragmentManager().findFragmentByTag("no_record_i_know_dialog_fragment");
        // The scanner itself was started; only its result is refused.
        assertNotNull(scanner);
        assertNotNull("no barcode error dialog", error);
        assertTrue(Screens.show("refill-bad-code", error.getDialog().getWindow().getDecorView()).contains("條碼錯誤"));
        // The dismiss clears the dialog before the second scan starts.
        error.dismiss();

        // B223456789's prescription with a wrong birthday: the stand-in's -99 is shown, "我知道了" closes
        FragmentActivity page = scanToReservePage(main.get(), "CR20240000002");
        Fragment form = page.getSupportFragmentManager().findFragmentByTag(RefillPrescriptionsActivity.TAG_REFILL_PRESCRIPTIONS_FRAGMENT);
        // The dates must have arrived before the date list is opened.
        assertTrue(Screens.waitFor(() -> field(form, "dateList") != null));
        choosePatient(page, "B223456789");
        chooseBirthday(page, 1990, 2, 16);
        js(page, "chooseReceiveDate", "");
        ListView list = ((AlertDialog) ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("Dialog")).getDialog()).getListView();
        list.performItemClick(list.getChildAt(0), 0, 0);
        js(page, "reserve", "{\"term_treat_code\":\"CR20240000002\"}");
        // A lambda may only capture effectively final locals, so a one-element array carries the
        // dialog it finds out of the wait.
        DialogFragment[] fail = new DialogFragment[1];
        // The fragment is tagged with its title. Its Dialog exists only after the fragment is
        // created, so both must be non-null.
        assertTrue(Screens.waitFor(() -> (fail[0] = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("資料不符")) != null
                && fail[0].getDialog() != null));
        String texts = Screens.show("refill-wrong-birthday", fail[0].getDialog().getWindow().getDecorView());
        assertTrue(texts, texts.contains("身分證字號與出生日期不符"));
        // "我知道了" must close the dialog and finish the reservation activity.
        fail[0].getDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(page.isFinishing());
    }

    /** Taps 預約慢箋 and hands the scanner's result (the decoded code) back to the home tab, as the camera would. */
    private static Intent tapAndScan(Activity main, String code) {
        // Finds the home tab's button by its label and taps it.
        AppFlow.tapHomeButton(main, "預約慢箋");
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("the scanner was not started", scan);
        // The tap must start RefillPrescriptionsScanActivity for a result, not another scanner.
        assertEquals(RefillPrescriptionsScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        // CaptureManager.resultIntent builds the intent the scanner returns, here from a CODE_128
        // result with no raw bytes or points.
        Intent decoded = CaptureManager.resultIntent(new BarcodeResult(new Result(code, null, null, BarcodeFormat.CODE_128), null), null);
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, decoded);
        Screens.waitFor(() -> true);
        // The caller keeps the scanner intent to check a scan was started even when the code is
        // refused.
        return scan.intent;
    }

    private static FragmentActivity scanToReservePage(Activity main, String code) {
        tapAndScan(main, code);
        // A good code makes the home tab start RefillPrescriptionsActivity, carrying the code in
        // "scan_result".
        Intent intent = Screens.nextStarted(main);
        assertNotNull(intent);
        assertEquals(RefillPrescriptionsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(code, intent.getStringExtra("scan_result"));
        // The activity is built from that very intent, so it sees the scanned code.
        FragmentActivity page = (FragmentActivity) Screens.start(intent).get();
        Screens.show("refill-page", page);
        return page;
    }

    /** 領藥人 → the patient screen; the ID typed in, then 確定. */
    private static void choosePatient(FragmentActivity page, String id) throws Exception {
        js(page, "chooseMedicinePerson", "");
        assertTrue(Screens.waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("refill_prescriptions_patient_fragment") != null));
        Fragment patients = page.getSupportFragmentManager().findFragmentByTag("refill_prescriptions_patient_fragment");
        EditText input = patients.getView().findViewById(R.id.et_input_patient);
        // The ID is typed into a focused field and then sent with the keyboard's done action, as a
        // user would. After that, 確定 is expected to be enabled.
        input.requestFocus();
        input.setText(id);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Screens.show("refill-patient", page);
        assertTrue(patients.getView().findViewById(R.id.btn_confirm).isEnabled());
        patients.getView().findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(() -> true);
    }

    /** 出生日期 → the date picker, set and confirmed. */
    private static void chooseBirthday(FragmentActivity page, int year, int month, int day) throws Exception {
        // chooseBirthday on the page opens the "datePicker" dialog.
        js(page, "chooseBirthday", "");
        Screens.waitFor(() -> true);
        DialogFragment picker = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("datePicker");
        ((NumberPicker) picker.getDialog().findViewById(R.id.np_year)).setValue(year);
        ((NumberPicker) picker.getDialog().findViewById(R.id.np_month)).setValue(month);
        ((NumberPicker) picker.getDialog().findViewById(R.id.np_date)).setValue(day);
        // 確定 hands the date to the fragment, which sends it into the page.
        picker.getDialog().findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(() -> true);
    }

    /** Calls the page's JavaScript interface as the page's script does (window.JSInterface.name(arg)). */
    private static void js(FragmentActivity page, String name, String arg) throws Exception {
        // The reservation page's WebView is registered with the bridge under "JSInterface".
        Object bridge = shadowOf((WebView) page.findViewById(R.id.web)).getJavascriptInterface("JSInterface");
        // getMethod finds only public methods, and each bridge method takes one String.
        // setAccessible lets the call work even when the bridge class itself is not public.
        Method m = bridge.getClass().getMethod(name, String.class);
        m.setAccessible(true);
        // An exception thrown inside the bridge arrives wrapped in InvocationTargetException and
        // fails the test through throws Exception.
        m.invoke(bridge, arg);
        Screens.waitFor(() -> true);
    }

    /**
     * getDeclaredField looks only at the object's own class, not its superclasses.
     */
    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the test at once instead of reading as null.
            throw new AssertionError(e);
        }
    }
}
