package org.pelnolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.pelnolia.app.firstTime.FirstTimeUseActivity;
import org.pelnolia.app.login.LoginActivity;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.stubs.backend.BackendServer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** The way into the app that every test takes, as a user would: the launcher, first-time use, MainActivity. */
public final class AppFlow {
    private AppFlow() {
    }

    /**
     * Starts the launcher from the home screen as a new user and goes through first-time use with the
     * first branch (台北總院, A); returns MainActivity as the launcher starts it. Each screen is printed and saved.
     */
    public static ActivityController<Activity> startToMain() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(1, found.size());
        launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ActivityController<Activity> splash = Screens.start(launcher);
        assertTrue(splash.get() instanceof CheckVersionActivity);
        Screens.show("1-launcher", splash.get());

        // the backend's answer to the version check carries a bulletin, shown over the launcher; "我知道了" goes on
        DialogFragment[] bulletin = new DialogFragment[1];
        assertTrue("no bulletin", Screens.waitFor(() -> (bulletin[0] = (DialogFragment) ((FragmentActivity) splash.get())
                .getSupportFragmentManager().findFragmentByTag("bulletin_dialog_fragment")) != null && bulletin[0].getDialog() != null));
        String bulletinTexts = Screens.show("1-launcher-bulletin", bulletin[0].getDialog().getWindow().getDecorView());
        assertTrue(bulletinTexts, bulletinTexts.contains("系統公告"));
        bulletin[0].getDialog().findViewById(R.id.positiveButton).performClick();

        // the version check goes on to first-time use, whatever the backend answers
        Intent firstTimeIntent = Screens.nextStarted(splash.get());
        assertNotNull("first-time use was not started", firstTimeIntent);
        assertEquals(FirstTimeUseActivity.class.getName(), firstTimeIntent.getComponent().getClassName());
        ActivityController<Activity> firstTime = Screens.start(firstTimeIntent);
        Screens.show("2-first-time-branch", firstTime.get());

        // pick the first branch, then "next"
        RecyclerView branches = firstTime.get().findViewById(R.id.rv_branch);
        branches.measure(0, 0);
        branches.layout(0, 0, 1000, 2000);
        View firstBranch = branches.findViewHolderForAdapterPosition(0).itemView;
        firstBranch.performClick();
        View next = firstTime.get().findViewById(R.id.btn_next_step);
        assertTrue(next.isEnabled());
        next.performClick();

        // step 3: "I know" ends first-time use
        assertTrue(Screens.waitFor(() -> firstTime.get().findViewById(R.id.btn_i_know) != null));
        Screens.show("3-first-time-done", firstTime.get());
        firstTime.get().findViewById(R.id.btn_i_know).performClick();
        assertTrue(firstTime.get().isFinishing());
        shadowOf(splash.get()).receiveResult(firstTimeIntent, shadowOf(firstTime.get()).getResultCode(),
                shadowOf(firstTime.get()).getResultIntent());

        Intent mainIntent = Screens.nextStarted(splash.get());
        assertNotNull("MainActivity was not started", mainIntent);
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        ActivityController<Activity> main = Screens.start(mainIntent);
        return main;
    }

    /**
     * Logs in from MainActivity as a user would: the home tab's "我的帳號" → MyAccountActivity → 登入 →
     * ID and birthday (its date picker) → the first phone → the one-time password the stand-in sent → back to
     * MainActivity. Returns when the app has stored the logged-in user.
     */
    public static void login(ActivityController<Activity> main, String id, String birthdayYyyyMmDd) {
        main.get().findViewById(R.id.tv_account).performClick();
        Intent accountIntent = Screens.nextStarted(main.get());
        ActivityController<Activity> account = Screens.start(accountIntent);
        account.get().findViewById(R.id.btn_login).performClick();
        Intent loginIntent = Screens.nextStarted(account.get());
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        ActivityController<Activity> login = Screens.start(loginIntent);
        FragmentActivity l = (FragmentActivity) login.get();

        ((EditText) l.findViewById(R.id.et_account)).setText(id);
        l.findViewById(R.id.tv_birthday).performClick();
        DialogFragment picker = dialog(l, "datePicker");
        ((NumberPicker) picker.getDialog().findViewById(R.id.np_year)).setValue(Integer.parseInt(birthdayYyyyMmDd.substring(0, 4)));
        ((NumberPicker) picker.getDialog().findViewById(R.id.np_month)).setValue(Integer.parseInt(birthdayYyyyMmDd.substring(4, 6)));
        ((NumberPicker) picker.getDialog().findViewById(R.id.np_date)).setValue(Integer.parseInt(birthdayYyyyMmDd.substring(6)));
        picker.getDialog().findViewById(R.id.btn_confirm).performClick();
        l.findViewById(R.id.btn_login).performClick();

        assertTrue("no phone list", Screens.waitFor(() -> l.getSupportFragmentManager()
                .findFragmentByTag(LoginActivity.TAG_SELECT_PHONE_NUMBER_FRAGMENT) != null && l.findViewById(R.id.rv_cellphone) != null));
        l.findViewById(R.id.btn_submit).performClick();
        assertTrue("no OTP screen", Screens.waitFor(() -> l.findViewById(R.id.ed_otp) != null));
        ((EditText) l.findViewById(R.id.ed_otp)).setText(BackendServer.lastOtp(id));
        l.findViewById(R.id.btn_submit).performClick();

        // a first login is celebrated with a dialog whose button ends the login
        assertTrue("not logged in", Screens.waitFor(() -> l.isFinishing()
                || l.getSupportFragmentManager().findFragmentByTag("celebrate_i_know_dialog_fragment") != null));
        if (!l.isFinishing()) dialog(l, "celebrate_i_know_dialog_fragment").getDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(l.isFinishing());
        shadowOf(account.get()).receiveResult(loginIntent, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
        login.pause().stop().destroy();

        // back to MainActivity: the account menu's close
        Screens.waitFor(() -> true);
        account.get().findViewById(R.id.tv_close).performClick();
        shadowOf(main.get()).receiveResult(accountIntent, shadowOf(account.get()).getResultCode(), shadowOf(account.get()).getResultIntent());
        account.pause().stop().destroy();
        assertTrue(SharedPreferencesUtils.isUserLogin(main.get()));
        assertEquals(id, SharedPreferencesUtils.getUserId(main.get()));
    }

    /** The dialog fragment shown under tag, waited for. */
    public static DialogFragment dialog(FragmentActivity activity, String tag) {
        DialogFragment[] d = new DialogFragment[1];
        assertTrue("no dialog " + tag, Screens.waitFor(() -> (d[0] = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(tag)) != null && d[0].getDialog() != null));
        return d[0];
    }
}
