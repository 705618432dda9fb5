/*
 * Hosts the login flow. On creation it clears the stored cookie and user ID, styles the window,
 * and adds AccountPasswordLoginFragment to login_container, where the later fragments replace one
 * another under the tag constants at the bottom. A Login_ID extra is forwarded to that first
 * fragment as its argument. A separately inflated view is added over the container on pause and
 * removed on resume. The activity also answers the CALL_PHONE permission result by offering a dial
 * dialog.
 */
package org.pelnolia.app.login;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import org.pelnolia.app.BaseActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.network.Authentication;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.widget.dialog.DialogTools;

public class LoginActivity extends BaseActivity {

    private static final String TAG = LoginActivity.class.getName();

    /**
     * Title and number shown in the dial dialog once the call permission is granted.
     */
    public static final String HOSPITAL_TITLE = "範例診所";

    public static final String HOSPITAL_NUMBER = "0212345678";

    /**
     * Matched in onRequestPermissionsResult to recognise the call-permission answer.
     */
    public static final int REQUEST_CODE_CALL_PHONE = 11;

    private RelativeLayout rlLoginContainer;

    /**
     * Inflated once from activity_check_version without a parent; onPause attaches it to the login
     * container and onResume detaches it.
     */
    View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Cleared on every creation so that no earlier session's cookie or user ID is carried into
        // this login.
        Authentication.clearCookie(this);
        SharedPreferencesUtils.clearUserId(this);

        view = LayoutInflater.from(this).inflate(R.layout.activity_check_version, null);


        Window w = getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Content is laid out behind the status bar, which the app itself paints in
        // status_bar_alpha.
        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_alpha));

        rlLoginContainer = findViewById(R.id.login_container);

        if (!SharedPreferencesUtils.isEnableScreenShot(this)) {
            // FLAG_SECURE blocks screenshots of the login screens unless the stored setting allows
            // them.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }


        // After recreation the fragment manager restores the existing fragments itself, so adding
        // another here would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        AccountPasswordLoginFragment accountPasswordLoginFragment = new AccountPasswordLoginFragment();

        //if getting any ID in the intent, use it as arguments to set the ID at login
        if(getIntent().hasExtra("Login_ID")){
            Bundle bundle = new Bundle();
            bundle.putString("Login_ID",getIntent().getStringExtra("Login_ID"));
            accountPasswordLoginFragment.setArguments(bundle);
        }

        // Added rather than replaced because the container is still empty; the tag identifies it
        // among the login fragments.
        fragmentTransaction.add(R.id.login_container, accountPasswordLoginFragment, TAG_ACCOUNT_PASSWORD_LOGIN_FRAGMENT);
        fragmentTransaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the view has not been attached yet, so there is nothing to remove.
        rlLoginContainer.removeView(view);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, the check-version view sits over the login content.
        rlLoginContainer.addView(view);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_CODE_CALL_PHONE:
                // An empty result array counts as a denial and is only logged.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    DialogTools.showPhoneCallDialog(this, getSupportFragmentManager(), "即將撥號", HOSPITAL_TITLE, HOSPITAL_NUMBER, false);

                } else {
                    DebugLog.i(TAG, "DENIED CALL_PHONE");
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected boolean shouldApplyWindowInsets() {
        return false;
    }

    /**
     * Fragment tags used in login_container; the login fragments pass them to their replace calls.
     */
    public static final String TAG_ACCOUNT_PASSWORD_LOGIN_FRAGMENT = "AccountPasswordLoginFragment";

    public static final String TAG_SEND_OTP_FRAGMENT = "SendOTPFragment";

    public static final String TAG_SELECT_PHONE_NUMBER_FRAGMENT = "SelectPhoneNumberFragment";
}
