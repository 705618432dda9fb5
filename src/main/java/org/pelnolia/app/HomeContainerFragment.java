/*
 * Hosts the home tab. It inflates the tab's layout and, once the activity exists, adds a
 * HomeFragment into R.id.tab_home_container under TAG_HOME_FRAGMENT, unless a fragment with that
 * tag is already present. The other tag constants are public names for other screens, and this
 * class uses none of them. The save and restore hooks are empty, so nothing beyond the fragment
 * manager's own state is kept across recreation.
 */
package org.pelnolia.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.home.HomeFragment;

public class HomeContainerFragment extends StateFragment {

    /**
     * Public tag strings for use with findFragmentByTag; this class looks up only
     * TAG_HOME_FRAGMENT.
     */
    public static final String TAG_MEDICATION_REMINDER_FRAGMENT = "medication_reminder_fragment";
    public static final String TAG_PICKUP_MEDICINE_REMINDER_FRAGMENT = "pickup_medicine_reminder_fragment";
    public static final String TAG_CHECKUP_REMINDER_FRAGMENT = "checkup_reminder_fragment";
    public static final String TAG_CONSULTATION_SCHEDULE_FRAGMENT = "consultation_schedule_fragment";
    public static final String TAG_TOCC_FRAGMENT = "tocc_fragment";
    public static final String TAG_RECEIVE_MED_REMINDER_FRAGMENT = "receive_med_reminder_fragment";
    public static final String TAG_MEDICATION_DETAIL_FRAGMENT = "medication_detail_fragment";

    public static final String TAG_HOME_FRAGMENT = "home_fragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.tab_home_container, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The transaction uses the activity's fragment manager, not the child manager, so
        // HomeFragment belongs to the activity. It has no back-stack entry, so back leaves the
        // screen instead of emptying the container.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // After recreation the fragment manager restores the earlier HomeFragment, and this check
        // stops a second copy from being added to the same container.
        if (fragmentManager.findFragmentByTag(TAG_HOME_FRAGMENT) != null) return;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        HomeFragment homeFragment = new HomeFragment();
        ft.add(R.id.tab_home_container, homeFragment, TAG_HOME_FRAGMENT);
        // commit is asynchronous, so the child appears only after the manager runs its pending
        // transactions.
        ft.commit();
    }

    @Override
    protected void onSaveState(Bundle bundle) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }
}
