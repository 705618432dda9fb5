/*
 * Hosts the hospitalization flow in one container. It blocks screenshots with FLAG_SECURE unless
 * the stored preference allows them. On first creation it adds an AdmissionVerifyFragment and
 * passes it the launching intent's extras as arguments.
 */
package org.pelnolia.app.hospitalization;

import android.os.Bundle;
import android.view.WindowManager;

import org.pelnolia.app.BaseActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.util.SharedPreferencesUtils;

public class HospitalizationActivity extends BaseActivity {

    @Override
    protected boolean shouldApplyWindowInsets() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospitalization);

        if (!SharedPreferencesUtils.isEnableScreenShot(this)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // The fragment is built on every call but committed only when savedInstanceState is null.
        // After recreation the fragment manager restores the existing instance, and this new one
        // is discarded.
        AdmissionVerifyFragment admissionVerifyFragment = new AdmissionVerifyFragment();
        if (getIntent().getExtras() != null) {
            admissionVerifyFragment.setArguments(getIntent().getExtras());
        }

        // 只在首次建立時加入 Fragment
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.tab_hospitalization_container, admissionVerifyFragment)
                    .commit();
        }
    }
}
