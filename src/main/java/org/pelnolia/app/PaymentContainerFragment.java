package org.pelnolia.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.payment.PaymentFragment;

/**
 *
 * 預設剛進繳費頁呈現的Fragment
 *
 */
public class PaymentContainerFragment extends StateFragment {

    public static final String TAG_PAYMENT_FRAGMENT = "payment_fragment";





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedState) {
        return inflater.inflate(R.layout.tab_payment_container, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This uses the activity's fragment manager, not the child manager, without a back-stack
        // entry, so back leaves the screen instead of emptying the container. A tag lookup comes
        // first, so a restored PaymentFragment is kept and no second one is added.
        if (getActivity().getSupportFragmentManager()
                .findFragmentByTag(TAG_PAYMENT_FRAGMENT) == null) {
            FragmentTransaction fragmentTransaction
                    = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.tab_payment_container, new PaymentFragment(),
                    TAG_PAYMENT_FRAGMENT);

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
