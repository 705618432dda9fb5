/*
 * Hosts the refill-prescription screens in one container. On first creation it adds
 * RefillPrescriptionsFragment and passes it the launching intent's extras as arguments. It draws
 * behind a coloured status bar, blocks screen capture when the screenshot setting is off, and
 * fixes font scale at 1. A separately inflated view is added over the container on pause and
 * removed on resume.
 */
package org.pelnolia.app.refillprescriptions;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.pelnolia.app.BaseActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.util.SharedPreferencesUtils;

public class RefillPrescriptionsActivity extends BaseActivity {

    public static final String TAG_REFILL_PRESCRIPTIONS_FRAGMENT = "refill_prescriptions_fragment";
    public static final String TAG_REFILL_PRESCRIPTIONS_PATIENT_FRAGMENT = "refill_prescriptions_patient_fragment";
    public static final String TAG_REFILL_PRESCRIPTIONS_FRAGMENT_RESULT = "refill_prescriptions_fragment_result";

    private View view;
    private RelativeLayout rlRefillPrescriptionsContainer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated without a parent so it can be attached to the container in onPause and detached
        // in onResume, which keeps it visible only while the activity is not resumed.
        view = LayoutInflater.from(this).inflate(R.layout.activity_check_version, null);

        setContentView(R.layout.activity_refill_prescriptions);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //set the bg of the status bar
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Lets content lay out under the status bar, which is then painted with the
        // status_bar_alpha colour.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_alpha));

        rlRefillPrescriptionsContainer = findViewById(R.id.refill_prescriptions_container);

        // FLAG_SECURE stops screenshots and display on non-secure screens whenever the stored
        // setting disallows screenshots.
        if (!SharedPreferencesUtils.isEnableScreenShot(this)) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        // After recreation the fragment manager restores the existing fragments, so adding another
        // here would create a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        RefillPrescriptionsFragment refillPrescriptionsFragment = new RefillPrescriptionsFragment();
        if(getIntent().getExtras()!=null) {
            refillPrescriptionsFragment.setArguments(getIntent().getExtras());
        }
        fragmentTransaction.add(R.id.refill_prescriptions_container, refillPrescriptionsFragment,
                TAG_REFILL_PRESCRIPTIONS_FRAGMENT);
        fragmentTransaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the view has not been added, and removing a non-child does nothing.
        // Each pause's addView is matched by this removal, so the view never gains a second
        // parent.
        rlRefillPrescriptionsContainer.removeView(view);
    }

    @Override
    protected void onPause() {
        super.onPause();
        rlRefillPrescriptionsContainer.addView(view);
    }

    @Override
    protected boolean shouldApplyWindowInsets() {
        return false;
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            // Any other scale, for example 1.3 from system settings, is reset to 1 and applied to
            // the shared configuration, so text here ignores the user's font size.
            if (configuration != null && configuration.fontScale != 1) {
                configuration.fontScale = 1;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return resources;
    }
}
