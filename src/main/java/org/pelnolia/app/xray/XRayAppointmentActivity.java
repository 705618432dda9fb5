/*
 * Hosts the X-ray appointment flow. It blocks screenshots unless the user setting allows them,
 * then on first creation places an XRayAppointmentFragment in its container and passes it the
 * launching intent's extras as arguments. The public constants serve as bundle keys and fragment
 * tags for the fragments of this flow.
 */
package org.pelnolia.app.xray;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import org.pelnolia.app.BaseActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.util.SharedPreferencesUtils;

public class XRayAppointmentActivity extends BaseActivity {
    public  static final String BUNDLE_KEY_PATIENT_INFO = "patient_info";
    public  static final String BUNDLE_KEY_RESOURCE_NO = "resource_no";
    public  static final String BUNDLE_KEY_RESOURCE_LOCATION_NAME = "resource_location_name";
    public  static final String BUNDLE_KEY_SCH_DATE = "sch_date";
    public  static final String BUNDLE_KEY_SCH_DATE_FORMAT = "sch_date_format";
    public  static final String BUNDLE_KEY_SCH_TIME = "sch_time";
    public  static final String BUNDLE_KEY_SCH_TIME_NO = "sch_time_no";
    public  static final String SCAN_RESULT = "scan_result";
    public static final String TAG_ROOM_AND_TIME = "room_and_time_fragment";
    public static final String TAG_MRI_QUESTION = "mri_question_fragment";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x_ray_appointment);

        // FLAG_SECURE stops screenshots and screen recording of this window and blanks it in the
        // recent-apps view.
        if (!SharedPreferencesUtils.isEnableScreenShot(this)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        Fragment fragment = new XRayAppointmentFragment();
        if (getIntent().getExtras() != null) {
            fragment.setArguments(getIntent().getExtras());
        }
        // After recreation the fragment manager restores the existing fragment, so adding again
        // would stack a duplicate; in that case the fragment built above is simply discarded.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.tab_x_ray_container, fragment)
                    .commit();
        }

    }

    @Override
    protected boolean shouldApplyWindowInsets() {
        return false;
    }
}
