/*
 * Hosts the account screens in one container, starting with AccountMenuFragment, and other
 * fragments in the package swap themselves into that container. onCreate sets up an edge-to-edge
 * window with a tinted status bar. When the stored preference disallows screenshots, it also makes
 * the window secure. A separately inflated layout is laid over the container whenever the activity
 * pauses and is removed on resume. Login results either pass a chosen tab back to the caller and
 * finish, or refresh the menu fragment in place.
 */
package org.pelnolia.app.myAccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.pelnolia.app.BaseActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.SharedPreferencesUtils;

public class MyAccountActivity extends BaseActivity {
    /**
     * Tags used to find or replace screens in my_account_container, plus Bundle keys shared
     * between those screens.
     */
    public static final String TAG_ACCOUNT_MENU_FRAGMENT = "account_menu_fragment";
    public static final String TAG_MY_REGISTRATION_RECORD_FRAGMENT = "my_registration_record_fragment";
    public static final String TAG_ARTICLE_COLLECTION_FRAGMENT = "article_collection_fragment";
    public static final String TAG_MANAGE_PATIENT_FRAGMENT = "manage_patient_fragment";
    public static final String TAG_INSERT_PATIENT_FRAGMENT = "insert_patient_fragment";
    public static final String TAG_EDIT_REGISTRATION_RECORD_FRAGMENT = "edit_registration_record_fragment";
    public static final String TAG_MY_MEDICATION_RECORD_FRAGMENT = "my_medication_record_fragment";
    public static final String TAG_SELECT_BRANCH_FRAGMENT = "select_branch_fragment";
    public static final String EXTRA_KEY_REG_UNEXPIRED_DATA_LIST = "reg_unexpired_data_list";
    public static final String EXTRA_KEY_REG_EXPIRED_DATA_LIST = "reg_expired_data_list";
    public static final String EXTRA_KEY_SOURCE_FROM_HOSPITAL = "source_from_hospital";
    public static final int REQUEST_CODE_LOGIN = 22;
    private static final String TAG = MyAccountActivity.class.getName();
    private RelativeLayout rlMyAccountContainer;
    View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated once with no parent and kept for the activity's lifetime. onPause attaches it
        // and onResume detaches it.
        view = inflater.inflate(R.layout.activity_check_version, null);

        setContentView(R.layout.activity_my_account);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // Lets content draw under the status bar while keeping the layout stable. The status bar
        // colour set below is drawn over that content.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_alpha));

        rlMyAccountContainer = findViewById(R.id.my_account_container);

        if (!SharedPreferencesUtils.isEnableScreenShot(this)) {
            // FLAG_SECURE blocks screenshots and hides the window content in the recent apps view.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }


        // On recreation the fragment manager restores the existing fragments itself, so adding the
        // menu again would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment newFragment = new AccountMenuFragment();
        // Launch extras are passed unchanged to the menu fragment as its arguments.
        if (getIntent().getExtras() != null) {
            newFragment.setArguments(getIntent().getExtras());
        }

        ft.add(R.id.my_account_container, newFragment, TAG_ACCOUNT_MENU_FRAGMENT);
        ft.commit();
    }

    @Override
    protected boolean shouldApplyWindowInsets() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing a view that is not a child does nothing, so the first resume after onCreate is
        // harmless.
        rlMyAccountContainer.removeView(view);
    }

    @Override
    protected void onPause() {
        super.onPause();
        rlMyAccountContainer.addView(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_LOGIN) {
            if (resultCode == RESULT_OK) {
                DebugLog.v(TAG, "LOGIN RESULT_OK");
                // data must be non-null after a successful login. If the login did not ask to go
                // back to the previous page, the requested main tab (home by default) is returned
                // to the caller and this activity closes. Otherwise the menu fragment redraws for
                // the logged-in user.
                if (!data.getBooleanExtra("back_pre_page", false)) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("main_tab", data.getIntExtra("main_tab", R.id.tab_home));
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    AccountMenuFragment fragment = (AccountMenuFragment) getSupportFragmentManager().findFragmentByTag(TAG_ACCOUNT_MENU_FRAGMENT);
                    if (fragment != null) {
                        fragment.hideRootLayout();
                        fragment.setUserLoginLayout();
                    }
                }

            } else {
                DebugLog.v(TAG, "LOGIN RESULT_FAIL");
            }


        }
    }
}
