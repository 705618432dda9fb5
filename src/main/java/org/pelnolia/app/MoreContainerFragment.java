/*
 * Container page for the fifth tab. It inflates a container layout and, once the activity exists,
 * puts a NewMoreFragment into it through the child fragment manager. Its state save and restore
 * hooks do nothing.
 */
package org.pelnolia.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.more.NewMoreFragment;

/**
 * 預設剛進更多頁呈現的Fragment
 *
 */
public class MoreContainerFragment extends StateFragment {

    public static final String TAG_MORE_FRAGMENT = "more_fragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedState) {
        return inflater.inflate(R.layout.tab_more_container, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentManager fragmentManager = getChildFragmentManager();
        // The tag lookup finds a fragment restored with this container, so only one
        // NewMoreFragment is ever added.
        NewMoreFragment moreFragment = (NewMoreFragment) fragmentManager.findFragmentByTag(TAG_MORE_FRAGMENT);

        if (moreFragment == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // No back-stack entry is added, and commit is asynchronous, so the fragment is
            // attached when the transaction later runs.
            fragmentTransaction.add(R.id.tab_more_container, new NewMoreFragment(), TAG_MORE_FRAGMENT);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onRestoreState(Bundle state) {
        // Empty body
    }

    @Override
    protected void onSaveState(Bundle state) {
        // Empty body
    }
}
