package org.pelnolia.app.checkIn;

import android.os.Bundle;
import android.view.WindowManager;

import org.pelnolia.app.BaseActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.util.SharedPreferencesUtils;

/**
 * Hosts the outpatient check-in flow. The launching intent's extras ("check_in_list", the
 * Serializable list of today's tasks, and "room_info", the 64-character QR segment) become
 * CheckInFragment's arguments. SearchCheckInFragment later replaces it in the same container.
 */
public class CheckInActivity extends BaseActivity {
    public static final String TAG_CHECK_IN_FRAGMENT = "checkInFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in);

        // FLAG_SECURE blocks screenshots and screen capture unless the user's setting allows them.
        if (!SharedPreferencesUtils.isEnableScreenShot(this)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        CheckInFragment checkInFragment = new CheckInFragment();
        if (getIntent().getExtras() != null) {
            checkInFragment.setArguments(getIntent().getExtras());
        }

        // 只在首次建立時加入 Fragment
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.tab_check_in_container, checkInFragment, TAG_CHECK_IN_FRAGMENT)
                    .commit();
        }
    }

    @Override
    protected boolean shouldApplyWindowInsets() {
        return false;
    }
}
