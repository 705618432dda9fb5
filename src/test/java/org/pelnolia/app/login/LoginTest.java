/*
 * Checks login and logout through the app's own screens, using AppFlow to reach the main activity
 * and Screens to start each activity the app records. loginAndLogout logs in through
 * AppFlow.login, then logs out from the account menu and checks both stored preferences and the
 * menu text. wrongIdBirthdayOrCodeIsRefused checks four things: a recreated login screen keeps one
 * form, a badly formed ID is rejected locally, three backend refusals each return to the account
 * menu, and a wrong one-time password is rejected. The issued code is read from
 * BackendServer.lastOtp, so the wrong code can be chosen to differ from it.
 */
package org.pelnolia.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelnolia.app.AppFlow;
import org.pelnolia.app.R;
import org.pelnolia.app.Screens;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.stubs.backend.BackendServer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Login (ID, birthday, one-time password) and logout. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class LoginTest {

    @Test
    public void loginAndLogout() {
        ActivityController<Activity> main = AppFlow.startToMain();
        AppFlow.login(main, "A123456789", "19800101");

        // the account menu now shows the user; logging out clears it
        FragmentActivity account = openAccount(main);
        assertEquals("王小明", ((TextView) account.findViewById(R.id.tv_login_state)).getText().toString());
        account.findViewById(R.id.rl_logout).performClick();
        // The logout confirmation is found by its tag, and its positive button confirms.
        AppFlow.dialog(account, "you_will_logout").getDialog().findViewById(R.id.positiveButton).performClick();
        // Logout state changes asynchronously, so it is polled before the stored user id and menu
        // are checked.
        assertTrue(Screens.waitFor(() -> !SharedPreferencesUtils.isUserLogin(account)));
        assertNull(SharedPreferencesUtils.getUserId(account));
        assertEquals("尚未登入", ((TextView) account.findViewById(R.id.tv_login_state)).getText().toString());
        assertEquals(View.VISIBLE, account.findViewById(R.id.btn_login).getVisibility());
    }

    @Test
    public void wrongIdBirthdayOrCodeIsRefused() {
        ActivityController<Activity> main = AppFlow.startToMain();
        FragmentActivity account = openAccount(main);

        // turned while open, the login screen keeps a single login form
        account.findViewById(R.id.btn_login).performClick();
        ActivityController<FragmentActivity> turned = Screens.start(Screens.nextStarted(account));
        // recreate() runs a configuration change. Restoring must not add a second
        // AccountPasswordLoginFragment beside the restored one.
        turned.recreate();
        assertEquals(1, turned.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AccountPasswordLoginFragment).count());
        // Finished so that it plays no part in the later steps, each of which taps btn_login on
        // the account menu again.
        turned.get().finish();

        // an ID of the wrong form: the error shows and login stays off
        FragmentActivity login = openLogin(account);
        // This ID is rejected on screen: the error text shows and the login button stays disabled.
        enter(login, "A323456789", "19800101");
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_account_error).getVisibility());
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());

        // an ID the hospital doesn't know, a wrong birthday, a patient without a phone: the stand-in's answer is
        // shown and "我知道了" goes back to the account menu, nobody logged in
        assertRefused(account, "C123456789", "19800101", "no_visit_record_dialog_fragment", "查無資料");
        assertRefused(account, "A123456789", "19800102", "no_visit_record_dialog_fragment", "資料不符");
        assertRefused(account, "B223456789", "19900215", "incomplete_record_dialog_fragment", "無法以簡訊驗證登入");

        // a wrong one-time password is refused and nobody is logged in
        login = openLogin(account);
        enter(login, "A123456789", "19800101");
        login.findViewById(R.id.btn_login).performClick();
        FragmentActivity l = login;
        // After the ID step, the phone list appears; submitting sends the code and brings up the
        // OTP field.
        assertTrue(Screens.waitFor(() -> l.findViewById(R.id.rv_cellphone) != null));
        l.findViewById(R.id.btn_submit).performClick();
        assertTrue(Screens.waitFor(() -> l.findViewById(R.id.ed_otp) != null));
        String code = BackendServer.lastOtp("A123456789");
        ((EditText) l.findViewById(R.id.ed_otp)).setText(code.equals("000000") ? "111111" : "000000");
        l.findViewById(R.id.btn_submit).performClick();
        DialogFragment error = AppFlow.dialog(l, "error_i_know_dialog_fragment");
        assertTrue(Screens.show("login-wrong-otp", error.getDialog().getWindow().getDecorView()).contains("驗證碼錯誤"));
        // The login screen stays open after the error so another code can be tried, and nobody is
        // logged in.
        assertFalse(l.isFinishing());
        assertFalse(SharedPreferencesUtils.isUserLogin(l));
    }

    private static FragmentActivity openAccount(ActivityController<Activity> main) {
        main.get().findViewById(R.id.tv_account).performClick();
        return (FragmentActivity) Screens.start(Screens.nextStarted(main.get())).get();
    }

    /** Types the ID and picks the birthday with the date picker. */
    private static void enter(FragmentActivity login, String id, String birthday) {
        ((EditText) login.findViewById(R.id.et_account)).setText(id);
        login.findViewById(R.id.tv_birthday).performClick();
        // The pickers are set straight from the YYYYMMDD string: "19800101" gives year 1980, month
        // 1, date 1.
        DialogFragment picker = AppFlow.dialog(login, "datePicker");
        ((NumberPicker) picker.getDialog().findViewById(R.id.np_year)).setValue(Integer.parseInt(birthday.substring(0, 4)));
        ((NumberPicker) picker.getDialog().findViewById(R.id.np_month)).setValue(Integer.parseInt(birthday.substring(4, 6)));
        ((NumberPicker) picker.getDialog().findViewById(R.id.np_date)).setValue(Integer.parseInt(birthday.substring(6)));
        picker.getDialog().findViewById(R.id.btn_confirm).performClick();
        // Waits for the picker to close so the chosen date is applied before the caller taps
        // login. The wait's result is not asserted.
        Screens.waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("datePicker") == null);
    }

    private static FragmentActivity openLogin(FragmentActivity account) {
        account.findViewById(R.id.btn_login).performClick();
        return (FragmentActivity) Screens.start(Screens.nextStarted(account)).get();
    }

    private static void assertRefused(FragmentActivity account, String id, String birthday, String tag, String title) {
        FragmentActivity login = openLogin(account);
        enter(login, id, birthday);
        login.findViewById(R.id.btn_login).performClick();
        DialogFragment dialog = AppFlow.dialog(login, tag);
        // The dialog's text must contain the expected title; the ID is the failure message.
        assertTrue(id, Screens.show("login-refused-" + id, dialog.getDialog().getWindow().getDecorView()).contains(title));
        dialog.getDialog().findViewById(R.id.positiveButton).performClick();
        // The positive button finishes the login activity with back_pre_page set to true in its
        // result, which sends the user back to the account menu.
        assertTrue(login.isFinishing());
        assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("back_pre_page", false));
        assertFalse(SharedPreferencesUtils.isUserLogin(login));
    }
}
