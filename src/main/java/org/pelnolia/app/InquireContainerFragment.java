/*
 * Hosts the inquiry tab. It inflates the tab layout and, once the activity exists, adds an
 * InquireFragment into R.id.tab_inquire_container under TAG_INQUIRE_FRAGMENT. The add is skipped
 * when a fragment with that tag is already present, and the empty save and restore hooks keep no
 * state of their own.
 */
package org.pelnolia.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.inquire.InquireFragment;

public class InquireContainerFragment extends StateFragment {

    public static final String TAG_INQUIRE_FRAGMENT = "inquire_fragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.tab_inquire_container, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This goes through the activity's fragment manager without a back-stack entry, so
        // back leaves the screen instead of emptying the container.
        if (getActivity().getSupportFragmentManager().findFragmentByTag(TAG_INQUIRE_FRAGMENT) != null) {
            return;
        }
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        InquireFragment inquireFragment = new InquireFragment();
        ft.add(R.id.tab_inquire_container, inquireFragment, TAG_INQUIRE_FRAGMENT);
        // The commit is asynchronous; the child attaches when the manager next runs its pending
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
