/*
 * Tests outpatient check-in from the home tab. A logged-in user gets a registration for today
 * through the app's own request classes (registerToday), then relaunch starts the app from the
 * launcher so the home tab receives today's check list. scan taps 門診報到, returns a decoded QR
 * result to MainActivity and starts the CheckInActivity it asks for. The code's last segment is
 * the SHA-256 hex of a string built from the session's fields, so only a code made from the
 * registered session lists the registration. row lays out the RecyclerView by hand so its rows can
 * be read and clicked.
 */
package org.pelnolia.app.checkIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelnolia.app.AppFlow;
import org.pelnolia.app.CghScanActivity;
import org.pelnolia.app.MainActivity;
import org.pelnolia.app.MainViewModel;
import org.pelnolia.app.R;
import org.pelnolia.app.Screens;
import org.pelnolia.app.network.api.APIRequestResultReceivedListener;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.network.api.register.RegDoctorSchedule;
import org.pelnolia.app.network.api.register.RegRegisterTask;
import org.pelnolia.app.permission.CGHCheckCriticalPermissionActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Outpatient check-in: a registration for today; the home tab's 門診報到 → the room's QR code → the
 * registrations whose SHA-256 matches it → 報到 → checked in; the ID search finds it too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class CheckInTest {
    /**
     * Every code starts with this prefix; the hash built by sha256 is appended after it.
     */
    private static final String QR_PREFIX = "https://app.medical.example/op/checkin/code/";

    @Test
    public void outpatientCheckIn() throws Exception {
        ActivityController<Activity> first = AppFlow.startToMain();
        // The same ID is used by registerToday below, so the registration belongs to the logged-in
        // user.
        AppFlow.login(first, "A123456789", "19800101");
        // The registration is made through the first activity, before the relaunch that loads the
        // home tab's list.
        RegDoctorSchedule.Result.DataBean slot = registerToday((FragmentActivity) first.get());
        ActivityController<Activity> main = relaunch();
        // The list must be non-empty here; the second test accepts an empty one.
        assertTrue("today's registration not on the home tab", Screens.waitFor(() -> todays(main.get()) != null && !todays(main.get()).isEmpty()));

        // the room's code: SHA-256 of division-date-department-session-room
        FragmentActivity checkIn = scan(main.get(), QR_PREFIX + sha256("001-" + slot.getSeedate() + "-" + slot.getCostno() + "-"
                + slot.getTimedivisionno() + "-" + slot.getRoomno()));
        // Waiting for btn_check_in tells a registration row apart from the empty-state row, which
        // holds iv_message instead.
        assertTrue("registration not listed", Screens.waitFor(() -> row(checkIn, 0) != null && row(checkIn, 0).findViewById(R.id.btn_check_in) != null));
        View row = row(checkIn, 0);
        // The row shows the patient name and the slot's room number followed by 診室.
        String texts = Screens.show("check-in", checkIn);
        assertTrue(texts, texts.contains("王小明") && texts.contains(slot.getRoomno() + "診室"));
        assertEquals("報到", ((TextView) row.findViewById(R.id.btn_check_in)).getText().toString());
        row.findViewById(R.id.btn_check_in).performClick();
        // row is fetched again on each poll, because the adapter may rebind or replace the child
        // after the check-in answer.
        assertTrue("not checked in", Screens.waitFor(() -> "已報到".equals(((TextView) row(checkIn, 0).findViewById(R.id.btn_check_in)).getText().toString())));
        // A checked-in row's button is disabled, so it cannot be checked in twice.
        assertTrue(!row(checkIn, 0).findViewById(R.id.btn_check_in).isEnabled());
        Screens.show("check-in-done", checkIn);

        // 查詢: the search by ID (QueryRegisterTask) finds the same registration, already checked in
        checkIn.findViewById(R.id.tv_hint).performClick();
        assertTrue(Screens.waitFor(() -> checkIn.findViewById(R.id.et_id) != null));
        ((EditText) checkIn.findViewById(R.id.et_id)).setText("a123456789");
        // A lower-case first letter still passes the ID check and enables search.
        assertTrue(checkIn.findViewById(R.id.btn_search).isEnabled());
        checkIn.findViewById(R.id.btn_search).performClick();
        // The search results replace the list, so row 0 is again the registration found.
        assertTrue("search found nothing", Screens.waitFor(() -> row(checkIn, 0) != null && row(checkIn, 0).findViewById(R.id.btn_check_in) != null));
        assertEquals("已報到", ((TextView) row(checkIn, 0).findViewById(R.id.btn_check_in)).getText().toString());
        Screens.show("check-in-search", checkIn);
    }

    @Test
    public void codeMatchingNoRegistrationIsRefused() throws Exception {
        ActivityController<Activity> first = AppFlow.startToMain();
        AppFlow.login(first, "A123456789", "19800101");
        // No registration is made in this test, so none of the user's registrations can match the
        // code scanned below.
        ActivityController<Activity> main = relaunch();
        // Waits only for the list to exist; it may be empty.
        assertTrue(Screens.waitFor(() -> todays(main.get()) != null));

        // a code whose last segment is not 64 characters: the QR error dialog, nothing started
        AppFlow.tapHomeButton(main.get(), "門診報到");
        // The scanner's intent is taken so a result can be handed back for it with receiveResult,
        // as if the scanner had finished.
        ShadowActivity.IntentForResult scanner = shadowOf(main.get()).getNextStartedActivityForResult();
        // "abc" is three characters where the hash segment should be 64, which brings up the error
        // dialog.
        shadowOf(main.get()).receiveResult(scanner.intent, Activity.RESULT_OK, decoded(QR_PREFIX + "abc"));
        DialogFragment error = AppFlow.dialog((FragmentActivity) main.get(), "no_record_i_know_dialog_fragment");
        assertTrue(Screens.show("check-in-bad-code", error.getDialog().getWindow().getDecorView()).contains("QrCode錯誤"));
        error.getDialog().findViewById(R.id.positiveButton).performClick();

        // a well-formed code that matches none of the user's registrations: "目前沒有預約掛號"
        FragmentActivity checkIn = scan(main.get(), QR_PREFIX + sha256("001-19000101-0000-1-000"));
        // An iv_message row means the list shows its empty state.
        assertTrue(Screens.waitFor(() -> row(checkIn, 0) != null && row(checkIn, 0).findViewById(R.id.iv_message) != null));
        String texts = Screens.show("check-in-none", checkIn);
        assertTrue(texts, texts.contains("目前沒有預約掛號"));

        // the search takes only an ID of the right form (a letter, 1 or 2, eight digits)
        checkIn.findViewById(R.id.tv_hint).performClick();
        assertTrue(Screens.waitFor(() -> checkIn.findViewById(R.id.et_id) != null));
        ((EditText) checkIn.findViewById(R.id.et_id)).setText("A323456789");
        // The 3 in second place breaks the ID form, so the error shows and search stays disabled.
        assertEquals(View.VISIBLE, checkIn.findViewById(R.id.tv_account_error).getVisibility());
        assertTrue(!checkIn.findViewById(R.id.btn_search).isEnabled());
    }

    /** Makes a registration for today through the app's own requests: today's schedule, then v1/reg/register; returns the session. */
    private static RegDoctorSchedule.Result.DataBean registerToday(FragmentActivity activity) throws Exception {
        // Locale.US keeps the digits ASCII, so the string compares equal to the schedule's seedate
        // values.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        ArrayMap<String, String> query = new ArrayMap<>();
        query.put("favorite_hospital_id", "A");
        query.put("startdate", today);
        Object[] answer = new Object[1];
        // execute runs asynchronously; answer is filled only when the listener's resultSuccess is
        // called.
        new RegDoctorSchedule(activity, query, listener(activity, answer), null).execute();
        assertTrue(Screens.waitFor(() -> answer[0] != null));
        // The Gson round trip turns whatever object resultSuccess delivered into the typed
        // schedule result.
        RegDoctorSchedule.Result schedule = new Gson().fromJson(new Gson().toJson(answer[0]), RegDoctorSchedule.Result.class);
        // the day's last open session, so that it has not ended yet
        RegDoctorSchedule.Result.DataBean slot = null;
        // Among today's sessions with isfull "0", keeps the one with the greatest timedivisionno,
        // compared as strings; a null result fails the assertion that follows.
        for (RegDoctorSchedule.Result.DataBean s : schedule.getData().getDatas()) {
            if (today.equals(s.getSeedate()) && "0".equals(s.getIsfull())
                    && (slot == null || s.getTimedivisionno().compareTo(slot.getTimedivisionno()) > 0)) slot = s;
        }
        assertNotNull("no session today", slot);

        // The form carries the chosen session's doctor, session, date and room, with the same ID
        // as both u_id and registerid.
        ArrayMap<String, String> form = new ArrayMap<>();
        form.put("u_id", "A123456789");
        form.put("favorite_hospital_id", "A");
        form.put("drno", slot.getDrno());
        form.put("timedivisionno", slot.getTimedivisionno());
        form.put("seedate", slot.getSeedate());
        form.put("roomno", slot.getRoomno());
        form.put("registerid", "A123456789");
        Object[] registered = new Object[1];
        // A POST to v1 reg/register built from the form; its answer arrives through the listener
        // like the schedule's.
        new RegRegisterTask(activity, IRequest.Method.POST, form, listener(activity, registered), null, true, "v1", "reg/register").execute();
        assertTrue(Screens.waitFor(() -> registered[0] != null));
        RegRegisterTask.Result result = new Gson().fromJson(new Gson().toJson(registered[0]), RegRegisterTask.Result.class);
        // Only rtn_code 1 counts as registered; the slot is returned for building the room's code.
        assertEquals(1, result.getRtn_code());
        return slot;
    }

    /**
     * An anonymous listener that overrides only resultSuccess; any other outcome leaves into[0]
     * null, so the caller's wait fails.
     */
    private static APIRequestResultReceivedListener listener(FragmentActivity activity, Object[] into) {
        return new APIRequestResultReceivedListener(activity, activity.getSupportFragmentManager(), false) {
            @Override
            public void resultSuccess(Object data) {
                into[0] = data;
            }
        };
    }

    /** 門診報到 → the scanner; the camera's decoded code handed back to the home tab → CheckInActivity. */
    private static FragmentActivity scan(Activity main, String code) {
        // The button starts the scanner for a result, not CheckInActivity directly.
        AppFlow.tapHomeButton(main, "門診報到");
        ShadowActivity.IntentForResult scanner = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("the scanner was not started", scanner);
        assertEquals(CghScanActivity.class.getName(), scanner.intent.getComponent().getClassName());
        // RESULT_OK with the decoded intent is what makes the main screen start check-in.
        shadowOf(main).receiveResult(scanner.intent, Activity.RESULT_OK, decoded(code));
        Intent intent = Screens.nextStarted(main);
        assertNotNull(intent);
        assertEquals(CheckInActivity.class.getName(), intent.getComponent().getClassName());
        return (FragmentActivity) Screens.start(intent).get();
    }

    private static Intent decoded(String code) {
        // CaptureManager.resultIntent builds the intent the embedded ZXing scanner returns; the
        // raw bytes, result points and barcode image path are left empty.
        return CaptureManager.resultIntent(new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null), null);
    }

    /** The user starts the app again: this time the launcher fetches the settings (which turn on 門診報到), then MainActivity. */
    private static ActivityController<Activity> relaunch() {
        // The launcher activity is found by querying the package manager for MAIN/LAUNCHER in this
        // package and taking the first match.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        launcher.setClassName(launcher.getPackage(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0).activityInfo.name);
        // what the earlier screens started is left behind with them
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        // The splash screen is started from the launcher intent, as a user launch would start it.
        ActivityController<Activity> splashController = Screens.start(launcher);
        FragmentActivity splash = (FragmentActivity) splashController.get();
        Intent next = Screens.nextStarted(splash);
        // The permission screen comes first when the storage permission is missing; after it is
        // granted, resuming the splash lets it go on.
        if (next != null && next.getComponent().getClassName().equals(CGHCheckCriticalPermissionActivity.class.getName())) {
            allowStorage(next);
            splashController.pause().resume();
            next = Screens.nextStarted(splash);
        }
        // When nothing was started, the splash is held by the bulletin dialog; its positive button
        // lets it continue.
        if (next == null) {
            AppFlow.dialog(splash, "bulletin_dialog_fragment").getDialog().findViewById(R.id.positiveButton).performClick();
            next = Screens.nextStarted(splash);
        }
        assertNotNull("nothing started", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Screens.start(next);
    }

    /** The app asks for its critical permission (listed ticked): the user taps the button and allows it when Android asks. */
    private static void allowStorage(Intent ask) {
        // Runs the permission screen on its own controller, destroyed at the end.
        ActivityController<Activity> controller = Screens.start(ask);
        Activity permission = controller.get();
        assertTrue(permission.findViewById(R.id.btn_settings).isEnabled());
        permission.findViewById(R.id.btn_settings).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(permission).getLastRequestedPermission();
        assertNotNull("no permission asked", asked);
        // Discards the intent of Android's permission dialog so it is not taken for a later
        // screen.
        shadowOf(permission).getNextStartedActivity(); // Android's permission dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every requested permission
        // is reported as granted.
        int[] granted = new int[asked.requestedPermissions.length];
        permission.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        // Resuming lets the screen see the grant and finish itself.
        controller.pause().resume();
        assertTrue(permission.isFinishing());
        controller.pause().stop().destroy();
    }

    /** Today's outpatient registrations as the home tab hands them to check-in. */
    private static List<?> todays(Activity main) {
        // getCheckList is LiveData; its value stays null until the home tab posts the list.
        return new ViewModelProvider((FragmentActivity) main).get(MainViewModel.class).getCheckList().getValue();
    }

    /**
     * Returns null when the list is absent, has no adapter, or has no item at position.
     */
    private static View row(Activity a, int position) {
        RecyclerView list = a.findViewById(R.id.rv_check_in);
        if (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() <= position) return null;
        // 1080 px wide exactly; a height spec of 0 is UNSPECIFIED with size 0, leaving the list
        // its natural height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        // A 3000 px tall layout gives room for the first rows; getChildAt counts laid-out
        // children, which match adapter positions only while the list is unscrolled.
        list.layout(0, 0, 1080, 3000);
        return list.getChildAt(position);
    }

    /**
     * Lower-case hex, two digits per byte, so 64 characters; "001-19000101-0000-1-000" hashes to
     * one such string.
     */
    private static String sha256(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
