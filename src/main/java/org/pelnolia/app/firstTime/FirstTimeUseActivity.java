/*
 * Hosts the first-run flow in one container, drawing content under a colored status bar and
 * blocking screenshots unless the saved preference allows them. On a fresh start it adds the first
 * step: FirstTimeUseStep2Fragment on API 33 and above, FirstTimeUseStep1Fragment below that. Step
 * 1 later replaces itself with step 2 in the same container.
 */
package org.pelnolia.app.firstTime;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import org.pelnolia.app.BaseActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.util.SharedPreferencesUtils;

/**
 * 首次使用APP activity
 */

public class FirstTimeUseActivity extends BaseActivity {
    /**
     * Tags passed when adding or replacing the steps, so each step can be found in the fragment
     * manager by tag.
     */
    public final static String TAG_FIRST_TIME_STEP1_FRAGMENT = "FirsTimeStep1Fragment";
    public final static String TAG_FIRST_TIME_STEP1_POLICY_FRAGMENT = "FirsTimeStep1PolicyFragment";
    public final static String TAG_FIRST_TIME_STEP2_FRAGMENT = "FirsTimeStep2Fragment";
    public final static String TAG_FIRST_TIME_STEP3_FRAGMENT = "FirsTimeStep3Fragment";
    public final static String TAG_FIRST_TIME_RESULT_LOGIN = "Login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_time_use);
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content extend under the status bar. The
        // translucent flag ends up cleared, and the bar gets a solid color below, which needs
        // DRAWS_SYSTEM_BAR_BACKGROUNDS.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // 沉浸狀態列
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_alpha));

        //screenshot
        if (!SharedPreferencesUtils.isEnableScreenShot(FirstTimeUseActivity.this)) {
            // FLAG_SECURE keeps the window's content out of screenshots and non-secure displays.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Only when savedInstanceState is null: after recreation the fragment manager restores the
        // current step itself, and adding it again would stack a duplicate.
        if (savedInstanceState == null && Build.VERSION.SDK_INT >= 33) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.first_time_use_container, new FirstTimeUseStep2Fragment(), TAG_FIRST_TIME_STEP2_FRAGMENT);
            transaction.commit();
        } else if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.first_time_use_container, new FirstTimeUseStep1Fragment(), TAG_FIRST_TIME_STEP1_FRAGMENT);
            transaction.commit();
        }
    }

    @Override
    protected boolean shouldApplyWindowInsets() {
        return false;
    }
}
