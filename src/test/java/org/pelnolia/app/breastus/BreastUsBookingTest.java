/*
 * Drives the breast ultrasound booking end to end under Robolectric. scanOrder goes from launch to
 * the registration tab, hands a CODE_128 barcode to the scanner and starts the
 * BreastUsAppointmentActivity that the main screen asks for. Each test then moves through order,
 * date and time, phone confirmation and result by clicking btn_confirm and polling with
 * Screens.waitFor until the next step's view is shown. pick and shownDialog find choice and
 * refusal dialogs through the support fragment manager, so the booking screen must be a
 * FragmentActivity.
 */
package org.pelnolia.app.breastus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelnolia.app.AppFlow;
import org.pelnolia.app.CghScanActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.Scanner;
import org.pelnolia.app.Screens;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A breast ultrasound exam booked from its scanned order, on the registration tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class BreastUsBookingTest {

    @Test
    public void breastUltrasoundBooking() {
        // The barcode decides which order the backend returns; for "BU20240001" the order screen
        // shows the hospital, patient, order number and exam name asserted below.
        ActivityController<Activity> booking = scanOrder("BU20240001");
        // The text Screens.show returns doubles as the assertion message, so a failure prints what
        // the screen held.
        String order = Screens.show("bu-1-order", booking.get());
        assertTrue(order, order.contains("台北總院") && order.contains("王小明") && order.contains("A2024BU001") && order.contains("乳房超音波"));
        booking.get().findViewById(R.id.btn_confirm).performClick();

        // the first bookable day and its first time come picked; the user picks the second time
        assertTrue(Screens.waitFor(() -> isShown(booking, R.id.actv_time) && ((TextView) booking.get().findViewById(R.id.actv_time)).getText().toString().contains(":")));
        // The preselected day is read before the time is changed, so it can be matched against the
        // confirmation and success texts.
        String day = ((TextView) booking.get().findViewById(R.id.actv_date)).getText().toString();
        booking.get().findViewById(R.id.actv_time).performClick();
        // Index 1 is the second time in the list; its text is joined to the day as "day time" in
        // the checks that follow.
        String time = pick(booking.get(), 1);
        Screens.show("bu-2-date-time", booking.get());
        booking.get().findViewById(R.id.btn_confirm).performClick();

        // The phone step is recognised by et_tel being shown, not by a screen class.
        assertTrue(Screens.waitFor(() -> isShown(booking, R.id.et_tel)));
        ((EditText) booking.get().findViewById(R.id.et_tel)).setText("0987654321");
        String confirm = Screens.show("bu-3-confirm", booking.get());
        // Shows the chosen day and the picked time, separated by one space.
        assertTrue(confirm, confirm.contains(day + " " + time));
        booking.get().findViewById(R.id.btn_confirm).performClick();

        assertTrue(Screens.waitFor(() -> isShown(booking, R.id.btn_i_know)));
        String done = Screens.show("bu-4-success", booking.get());
        assertTrue(done, done.contains("預約成功") && done.contains(day + " " + time) && done.contains("0987654321"));
        // Only the first five characters of the shown day are compared, after a "/", followed by
        // the time and the fixed reporting sentence.
        assertTrue(done, done.contains("/" + day.substring(0, 5) + " " + time + " 前 15 分鐘至二樓 超音波室報到。"));
        booking.get().findViewById(R.id.btn_i_know).performClick();
        // Acknowledging the result closes the booking activity instead of returning to an earlier
        // step.
        assertTrue(booking.get().isFinishing());
    }

    /** The phone the booking is sent with is checked as typed, and a booked order booked again is refused (-99) and shown. */
    @Test
    public void phoneIsCheckedAndBookingAgainIsRefused() {
        // This order belongs to a different patient, one with no phone on record, so the phone
        // field starts empty.
        ActivityController<Activity> booking = scanOrder("BU20240002");
        // scanOrder only waited for some name; this waits for this order's patient specifically.
        assertTrue(Screens.waitFor(() -> ((TextView) booking.get().findViewById(R.id.tv_name)).getText().toString().equals("陳小華")));
        booking.get().findViewById(R.id.btn_confirm).performClick();
        assertTrue(Screens.waitFor(() -> isShown(booking, R.id.actv_time) && ((TextView) booking.get().findViewById(R.id.actv_time)).getText().toString().contains(":")));
        // The preselected day and time are accepted without opening the time list.
        booking.get().findViewById(R.id.btn_confirm).performClick();
        assertTrue(Screens.waitFor(() -> isShown(booking, R.id.et_tel)));

        EditText tel = booking.get().findViewById(R.id.et_tel);
        View confirm = booking.get().findViewById(R.id.btn_confirm);
        // the patient has no phone on record: confirm starts off
        assertFalse(confirm.isEnabled());
        // A number that fails the check shows tv_cel_error and leaves confirm disabled;
        // "0987654321" hides the error and enables confirm.
        tel.setText("12345");
        assertEquals(View.VISIBLE, booking.get().findViewById(R.id.tv_cel_error).getVisibility());
        assertFalse(confirm.isEnabled());
        tel.setText("0987654321");
        assertEquals(View.GONE, booking.get().findViewById(R.id.tv_cel_error).getVisibility());
        assertTrue(confirm.isEnabled());
        // The first booking of this order succeeds; the second attempt below must be refused.
        confirm.performClick();
        assertTrue(Screens.waitFor(() -> isShown(booking, R.id.btn_i_know)));

        // back from the success screen to the confirmation, and confirm again
        booking.get().onBackPressed();
        // Going back from the success screen lands on the confirmation step, where confirm sends
        // the same booking again.
        assertTrue(Screens.waitFor(() -> isShown(booking, R.id.et_tel)));
        booking.get().findViewById(R.id.btn_confirm).performClick();
        // A one-element array lets the lambda hand back the dialog it found, because lambdas may
        // capture only effectively final locals.
        Dialog[] refused = new Dialog[1];
        assertTrue(Screens.waitFor(() -> (refused[0] = shownDialog(booking.get())) != null));
        String texts = Screens.show("bu-5-booked-again", refused[0].getWindow().getDecorView());
        assertTrue(texts, texts.contains("已預約") && texts.contains("此檢查單已完成預約。"));
        // Dismissing the refusal also finishes the booking activity.
        refused[0].findViewById(R.id.positiveButton).performClick();
        assertTrue(booking.get().isFinishing());
    }

    /** From the launcher to the registration tab, where the breast ultrasound row scans the order; returns the booking screen. */
    private static ActivityController<Activity> scanOrder(String barcode) {
        // The controller used afterwards is the one relaunchToMain returns, not the one
        // startToMain returned.
        AppFlow.startToMain();
        ActivityController<Activity> main = AppFlow.relaunchToMain();
        main.get().findViewById(R.id.tab_registration).performClick();
        assertTrue(Screens.waitFor(() -> main.get().findViewById(R.id.rl_breast_us_appointment).isShown()));
        main.get().findViewById(R.id.rl_breast_us_appointment).performClick();
        // The barcode reaches the main screen as if CghScanActivity had decoded it.
        Scanner.scan(main.get(), CghScanActivity.class, barcode, BarcodeFormat.CODE_128);
        // nextStarted gives the intent the main screen started in response, or null when it
        // started nothing.
        Intent next = Screens.nextStarted(main.get());
        assertNotNull("the booking was not started", next);
        assertEquals(BreastUsAppointmentActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<Activity> booking = Screens.start(next);
        // A filled tv_name means the order has been loaded.
        assertTrue(Screens.waitFor(() -> ((TextView) booking.get().findViewById(R.id.tv_name)).length() > 0));
        return booking;
    }

    /**
     * The null check covers steps whose layout lacks the view; such a view counts as not shown.
     */
    private static boolean isShown(ActivityController<Activity> c, int id) {
        View v = c.get().findViewById(id);
        return v != null && v.isShown();
    }

    /** Picks item {@code index} of the choice dialog being shown; returns its text. */
    private static String pick(Activity activity, int index) {
        Dialog[] shown = new Dialog[1];
        assertTrue(Screens.waitFor(() -> (shown[0] = shownDialog(activity)) != null));
        // The cast to the AppCompat AlertDialog gives access to its ListView.
        ListView list = ((AlertDialog) shown[0]).getListView();
        String text = list.getAdapter().getItem(index).toString();
        // Passing the adapter's own view for the position fires the same item listener a tap
        // would.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        // The wait's result is not asserted; the picked text is returned even if the dialog stays
        // open.
        Screens.waitFor(() -> !shown[0].isShowing());
        return text;
    }

    /**
     * Returns the first showing DialogFragment's dialog, or null when none is showing.
     */
    private static Dialog shownDialog(Activity activity) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return ((DialogFragment) f).getDialog();
            }
        }
        return null;
    }
}
