/*
 * Hosts the registration flow. It inflates a container layout and then adds a RegistrationFragment
 * to the container view through the activity's fragment manager, under TAG_REGISTRATION_FRAGMENT.
 * It does this only when no fragment with that tag exists yet. Its public string constants give
 * fixed keys for argument bundles and fragment tags. A tag lookup only works when the sender and
 * the finder use the same constant.
 */
package org.pelnolia.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.registration.RegistrationFragment;

public class RegistrationContainerFragment extends StateFragment {

    /**
     * Bundle keys are matched by exact string, so any code that puts or reads these values must
     * use these constants rather than retyped literals.
     */
    public static final String ARG_REGISTRATION_DOCTOR = "registration_doctor";
    public static final String ARG_REGISTRATION_DOCTOR_GENDER = "registration_doctor_gender";
    public static final String ARG_REGISTRATION_DOCTOR_NAME = "registration_doctor_name";

    /**
     * findFragmentByTag matches these tags exactly, and each value here is distinct. Changing one
     * breaks lookups that rely on the old string.
     */
    public static final String TAG_FIND_DOCTOR_FRAGMENT = "find_doctor_fragment";
    public static final String TAG_FIND_DIVISION_FRAGMENT = "find_division_fragment";
    public static final String TAG_DIVISION_DETAIL_FRAGMENT = "division_detail_fragment";
    public static final String TAG_DIVISION_INTRODUCTION_FRAGMENT = "division_introduction_fragment";
    public static final String TAG_DOCTOR_INTRO_FRAGMENT = "doctor_intro_fragment";
    public static final String TAG_DOCTOR_SCHED_FRAGMENT = "doctor_sched_fragment";
    public static final String TAG_REGISTRATION_FRAGMENT = "registration_fragment";
    public static final String TAG_PAYMENT_RESULT_FRAGMENT = "payment_result_fragment";
    public static final String TAG_PAYMENT_WEBVIEW_FRAGMENT = "payment_webview_fragment";
    public static final String TAG_SYMPTOM_FRAGMENT = "symptom_fragment";
    public static final String TAG_FIRST_REGISTRATION_FRAGMENT = "first_registration_fragment";
    public static final String TAG_DO_NOT_KNOW_FRAGMENT = "do_not_know_fragment";
    public static final String TAG_REGISTRATION_QUERY_AND_CANCEL_FRAGMENT = "registration_query_and_cancel_fragment";
    public static final String TAG_CHECK_REGISTRATION_FRAGMENT = "check_registration_fragment";
    public static final String TAG_REGISTRATION_PATIENT_FRAGMENT = "registration_patient_fragment";
    public static final String TAG_QUICK_REG_FRAGMENT = "quick_reg_fragment";
    public static final String TAG_REGISTRATION_SUCCESS_FRAGMENT = "registration_success_fragment";
    public static final String TAG_INQUIRE_MEDICINE_WHO_FRAGMENT = "inquire_medicine_who_fragment";
    public static final String TAG_INQUIRE_MEDICINEBAG_FRAGMENT = "inquire_medicineBag_fragment";
    public static final String TAG_INQUIRE_MEDICINEBAG_RESULT_FRAGMENT = "inquire_medicineBag_result_fragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself, and attaching here as well would add it twice.
        return inflater.inflate(R.layout.tab_registration_container, container, false);
    }


    /**
     * This class has no instance fields, so there is nothing to read back here.
     */
    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    /**
     * This class has no instance fields to write out, so this stays empty.
     */
    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Uses the activity's fragment manager, not the child one, without a back-stack entry, so
        // back leaves the screen instead of emptying the container. A RegistrationFragment restored
        // after the activity is recreated is kept.
        if (getActivity().getSupportFragmentManager().findFragmentByTag(TAG_REGISTRATION_FRAGMENT) != null) {
            return;
        }
        FragmentTransaction mFragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment mFragment = new RegistrationFragment();
        mFragmentTransaction.add(R.id.tab_registration_container, mFragment, TAG_REGISTRATION_FRAGMENT);
        // commit only schedules the add on the main thread, so a findFragmentByTag call made right
        // after it can still return null. Committing after the activity has saved its state throws
        // IllegalStateException.
        mFragmentTransaction.commit();
    }

}
