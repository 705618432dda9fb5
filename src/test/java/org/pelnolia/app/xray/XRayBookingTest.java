package org.pelnolia.app.xray;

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
import androidx.recyclerview.widget.RecyclerView;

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

/** A CT/MRI exam booked from its scanned order, on the registration tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class XRayBookingTest {

    @Test
    public void ctMriBooking() {
        // The main controller is kept because `scanOrder` needs it to tap the row and read the
        // next started intent.
        ActivityController<Activity> main = registrationTab();
        ActivityController<Activity> booking = scanOrder(main, "AMR20240001");
        // The order screen's text must carry the campus, patient, order code and exam type before
        // booking goes on.
        String order = Screens.show("ctmri-1-order", booking.get());
        assertTrue(order, order.contains("台北總院") && order.contains("王小明") && order.contains("O0102") && order.contains("磁振造影"));
        // For this MRI order, confirming the order leads to the screening questionnaire.
        booking.get().findViewById(R.id.btn_confirm).performClick();

        // an MRI is screened first: "no" to every question
        answerQuestionnaire(booking, -1);
        // `answerQuestionnaire` has already checked that confirm became enabled after the last
        // answer.
        Screens.show("ctmri-2-questionnaire", booking.get());
        // With every answer "no", confirming moves on to room and time selection.
        booking.get().findViewById(R.id.btn_confirm).performClick();

        // room, first day and first time come picked; the user picks the second time
        assertTrue(Screens.waitFor(() -> isShown(booking, R.id.actv_time) && booking.get().findViewById(R.id.actv_time).isEnabled()));
        // The date is read from the field as pre-filled, because the later screens must repeat
        // that same day.
        String day = ((TextView) booking.get().findViewById(R.id.actv_date)).getText().toString();
        // The time field opens a choice dialog; `pick` selects index 1, the second time, and
        // returns its label.
        booking.get().findViewById(R.id.actv_time).performClick();
        String time = pick(booking.get(), 1);
        String picked = Screens.show("ctmri-3-room-time", booking.get());
        assertTrue(picked, picked.contains("磁振造影室一_地下一樓 影像醫學部") && picked.contains(day) && picked.contains(time));
        booking.get().findViewById(R.id.btn_confirm).performClick();

        // Reaching the phone field shows the room and time were accepted.
        assertTrue(Screens.waitFor(() -> isShown(booking, R.id.et_tel)));
        ((EditText) booking.get().findViewById(R.id.et_tel)).setText("0987654321");
        String confirm = Screens.show("ctmri-4-confirm", booking.get());
        // The confirmation shows day and time joined by one space, e.g. a day "D" and time "T"
        // appear as "D T".
        assertTrue(confirm, confirm.contains(day + " " + time));
        booking.get().findViewById(R.id.btn_confirm).performClick();

        assertTrue(Screens.waitFor(() -> isShown(booking, R.id.btn_i_know)));
        String done = Screens.show("ctmri-5-success", booking.get());
        assertTrue(done, done.contains("預約成功") && done.contains("磁振造影") && done.contains(day + " " + time) && done.contains("0987654321"));
        // The consent link must be visible on the success stage of this MRI booking.
        assertTrue(isShown(booking, R.id.tv_view_consent));
        booking.get().findViewById(R.id.btn_i_know).performClick();
        // Dismissing success finishes the booking activity rather than going back a stage.
        assertTrue(booking.get().isFinishing());
    }

    /** Orders that can't be booked end in a dialog: an unknown barcode, and an MRI whose screening has a "yes". */
    @Test
    public void unknownOrderAndFailedScreeningEndTheBooking() {
        // Both bookings are started from this one main activity.
        ActivityController<Activity> main = registrationTab();
        // `scanOrder` also returns when a dialog shows, so this unknown barcode yields a
        // controller even though `tv_type` stays empty.
        ActivityController<Activity> unknown = scanOrder(main, "AXX20249999");
        // A one-element array lets the lambda hand back the dialog it found, since lambdas can
        // only capture effectively final locals.
        Dialog[] shown = new Dialog[1];
        assertTrue(Screens.waitFor(() -> (shown[0] = shownDialog(unknown.get())) != null));
        String texts = Screens.show("ctmri-6-unknown", shown[0].getWindow().getDecorView());
        assertTrue(texts, texts.contains("查無此檢查單條碼"));
        // The dialog's positive button ends the booking.
        shown[0].findViewById(R.id.positiveButton).performClick();
        assertTrue(unknown.get().isFinishing());

        // A second scan from the same main activity starts a fresh booking for the MRI order.
        ActivityController<Activity> mri = scanOrder(main, "AMR20240001");
        assertTrue(Screens.waitFor(() -> ((TextView) mri.get().findViewById(R.id.tv_type)).length() > 0));
        mri.get().findViewById(R.id.btn_confirm).performClick();
        // Index 2 is the third question; answering it "yes" fails the screening.
        answerQuestionnaire(mri, 2);
        // Confirming a questionnaire with a "yes" brings up the not-eligible dialog instead of
        // room selection.
        mri.get().findViewById(R.id.btn_confirm).performClick();
        assertTrue(Screens.waitFor(() -> (shown[0] = shownDialog(mri.get())) != null));
        texts = Screens.show("ctmri-7-not-eligible", shown[0].getWindow().getDecorView());
        assertTrue(texts, texts.contains("您不符合預約資格"));
        shown[0].findViewById(R.id.positiveButton).performClick();
        assertTrue(mri.get().isFinishing());
    }

    /** A booked order booked again is refused by the backend (-99), and the app shows why. */
    @Test
    public void bookingAgainIsRefused() {
        // This CT order goes straight from the order screen to room and time, with no
        // questionnaire.
        ActivityController<Activity> booking = scanOrder(registrationTab(), "ACT20240001");
        booking.get().findViewById(R.id.btn_confirm).performClick();
        // The test waits for confirm to be enabled and picks nothing, so the pre-selected room,
        // day and time are booked.
        assertTrue(Screens.waitFor(() -> isShown(booking, R.id.actv_time) && booking.get().findViewById(R.id.btn_confirm).isEnabled()));
        booking.get().findViewById(R.id.btn_confirm).performClick();
        assertTrue(Screens.waitFor(() -> isShown(booking, R.id.et_tel)));
        ((EditText) booking.get().findViewById(R.id.et_tel)).setText("0987654321");
        booking.get().findViewById(R.id.btn_confirm).performClick();
        assertTrue(Screens.waitFor(() -> isShown(booking, R.id.btn_i_know)));

        // back from the success screen to the confirmation, and confirm again
        booking.get().onBackPressed();
        assertTrue(Screens.waitFor(() -> isShown(booking, R.id.et_tel)));
        // The same order is confirmed a second time from the confirmation stage.
        booking.get().findViewById(R.id.btn_confirm).performClick();
        Dialog[] refused = new Dialog[1];
        assertTrue(Screens.waitFor(() -> (refused[0] = shownDialog(booking.get())) != null));
        String texts = Screens.show("ctmri-8-booked-again", refused[0].getWindow().getDecorView());
        assertTrue(texts, texts.contains("預約失敗") && texts.contains("此檢查單已完成預約。"));
        refused[0].findViewById(R.id.positiveButton).performClick();
        assertTrue(booking.get().isFinishing());
    }

    /** From the launcher to the registration tab, where the CT/MRI row shows (the backend's Settings turn it on). */
    private static ActivityController<Activity> registrationTab() {
        AppFlow.startToMain();
        // The relaunch is needed because the row is only checked after a later launch of the app.
        ActivityController<Activity> main = AppFlow.relaunchToMain();
        main.get().findViewById(R.id.tab_registration).performClick();
        // The assertion fails if the row never becomes visible.
        assertTrue(Screens.waitFor(() -> main.get().findViewById(R.id.rl_x_ray_appointment).isShown()));
        return main;
    }

    /** The CT/MRI row scans the order's barcode; returns the booking screen that starts. */
    private static ActivityController<Activity> scanOrder(ActivityController<Activity> main, String barcode) {
        // The row starts the scan, and `Scanner.scan` then returns the given barcode as a CODE_128
        // result to the scan activity.
        main.get().findViewById(R.id.rl_x_ray_appointment).performClick();
        Scanner.scan(main.get(), CghScanActivity.class, barcode, BarcodeFormat.CODE_128);
        // Null means the scan result started no activity.
        Intent next = Screens.nextStarted(main.get());
        assertNotNull("the booking was not started", next);
        assertEquals(XRayAppointmentActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<Activity> booking = Screens.start(next);
        // The wait result is not asserted, so callers check the order text or the dialog
        // themselves.
        Screens.waitFor(() -> ((TextView) booking.get().findViewById(R.id.tv_type)).length() > 0 || shownDialog(booking.get()) != null);
        return booking;
    }

    /** Answers the screening questions "no", except question {@code yes} (none when -1). */
    private static void answerQuestionnaire(ActivityController<Activity> booking, int yes) {
        // Questions are answered only after the list is visible.
        assertTrue(Screens.waitFor(() -> isShown(booking, R.id.recycler_view)));
        RecyclerView questions = booking.get().findViewById(R.id.recycler_view);
        View send = booking.get().findViewById(R.id.btn_confirm);
        // Confirm must stay disabled until every question has an answer, so it is checked before
        // each click.
        for (int i = 0; i < questions.getAdapter().getItemCount(); i++) {
            assertFalse(send.isEnabled());
            // RecyclerView binds only rows on screen, so each row is scrolled to and waited for
            // before its holder is read.
            questions.scrollToPosition(i);
            final int position = i;
            assertTrue(Screens.waitFor(() -> questions.findViewHolderForAdapterPosition(position) != null));
            View row = questions.findViewHolderForAdapterPosition(i).itemView;
            // With `yes` at -1 no index matches, so every answer is "no".
            row.findViewById(i == yes ? R.id.radio_yes : R.id.radio_no).performClick();
        }
        assertTrue(send.isEnabled());
    }

    private static boolean isShown(ActivityController<Activity> c, int id) {
        // The id may be missing from the current layout, which counts as not shown.
        View v = c.get().findViewById(id);
        return v != null && v.isShown();
    }

    /** Picks item {@code index} of the choice dialog being shown; returns its text. */
    private static String pick(Activity activity, int index) {
        Dialog[] shown = new Dialog[1];
        assertTrue(Screens.waitFor(() -> (shown[0] = shownDialog(activity)) != null));
        // The cast throws if the shown dialog is not an appcompat `AlertDialog`.
        ListView list = ((AlertDialog) shown[0]).getListView();
        // The label is the adapter item's `toString`, the same text the later screens are compared
        // against.
        String text = list.getAdapter().getItem(index).toString();
        // A freshly built row view is passed, with both position and id set to the index.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        // Waiting for the dialog to close lets the selection reach the screen before the caller
        // reads it.
        Screens.waitFor(() -> !shown[0].isShowing());
        return text;
    }

    private static Dialog shownDialog(Activity activity) {
        // Only dialogs held by support-library `DialogFragment`s are seen, and the first one
        // showing is returned.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return ((DialogFragment) f).getDialog();
            }
        }
        // Null means no dialog fragment is currently showing.
        return null;
    }
}
