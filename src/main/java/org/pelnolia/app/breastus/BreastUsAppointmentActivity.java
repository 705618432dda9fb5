/*
 * Shows the barcode appointment flow in one container: it sets the layout, blocks screenshots
 * unless the saved preference allows them, and hands the intent extras to a new
 * BreastUsAppointmentFragment. Those extras include the scanned barcode under SCAN_RESULT. The
 * fragment is added only on a fresh start.
 */
package org.pelnolia.app.breastus;

import android.os.Bundle;
import android.view.WindowManager;

import org.pelnolia.app.BaseActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.util.SharedPreferencesUtils;

public class BreastUsAppointmentActivity extends BaseActivity {
    // Intent key
    public static final String SCAN_RESULT = "scan_result";

    // Fragment arguments key
    public static final String BUNDLE_KEY_PATIENT_INFO = "patient_info";
    public static final String BUNDLE_KEY_SCH_DATE = "sch_date";
    public static final String BUNDLE_KEY_SCH_DATE_FORMAT = "sch_date_format";
    public static final String BUNDLE_KEY_TIME_DIVISION_NO = "time_division_no";
    public static final String BUNDLE_KEY_SCH_TIME = "sch_time";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breast_us_appointment);

        if (!SharedPreferencesUtils.isEnableScreenShot(this)) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        BreastUsAppointmentFragment breastUsAppointmentFragment = new BreastUsAppointmentFragment();
        if (getIntent().getExtras() != null) {
            breastUsAppointmentFragment.setArguments(getIntent().getExtras());
        }
        // On recreation the fragment manager restores the fragment already in the container, so
        // adding it again would stack a second copy; the instance built above is then discarded.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.tab_breast_us_container, breastUsAppointmentFragment).commit();
        }
    }

    @Override
    protected boolean shouldApplyWindowInsets() {
        return false;
    }

}
