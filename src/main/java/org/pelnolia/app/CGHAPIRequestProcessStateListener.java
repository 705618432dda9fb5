/*
 * Shows a LoadingFragment in the given container while an API request runs and removes it when the
 * request ends, and can disable a button in between. executeStart creates the fragment and keeps
 * it in loadingFragment, and executeEnd removes that same instance. Each start should therefore be
 * matched by one end, and only the latest fragment is held. Fragment work uses
 * commitAllowingStateLoss and swallows IllegalStateException, so a closing screen does not break
 * the request flow.
 */
package org.pelnolia.app;

import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.pelnolia.app.network.api.APIRequestProcessStateListener;
import org.pelnolia.app.widget.LoadingFragment;

/**
 * <pre>
 * 通用的 APIRequest 進度顯示 子類別.
 *
 * 顯示 LoadingFragment 與 關閉 LoadingFragment.
 * </pre>
 */
public class CGHAPIRequestProcessStateListener extends APIRequestProcessStateListener {
    public static final String TAG_LOADING_FRAGMENT = "loading_fragment";
    protected FragmentManager fragmentManager;
    protected int container;
    protected LoadingFragment loadingFragment;
    protected FragmentActivity activity;
    protected Button btn;

    /**
     * Without an activity and a button, start and end only add and remove the fragment.
     */
    public CGHAPIRequestProcessStateListener(FragmentManager fragmentManager, int container) {
        this.fragmentManager = fragmentManager;
        this.container = container;
    }

    public CGHAPIRequestProcessStateListener(FragmentManager fragmentManager, int container, FragmentActivity activity, Button btn) {
        this(fragmentManager, container);
        this.activity = activity;
        this.btn = btn;
    }

    /**
     * 顯示 LoadingFragment.
     */
    @Override
    public void executeStart() {
        if (activity != null && btn != null) {
            try {
                // runOnUiThread runs at once when already on the main thread and posts otherwise,
                // so the button is only touched on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn.setEnabled(false);
                    }
                });
            } catch (IllegalStateException e) {
            }
        }

        try {
            if (this.fragmentManager != null) {
                this.loadingFragment = new LoadingFragment();
                FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
                // The tag lets other code find the loading fragment through TAG_LOADING_FRAGMENT.
                fragmentTransaction.add(this.container, this.loadingFragment, TAG_LOADING_FRAGMENT);
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (IllegalStateException e) {
        }
    }

    /**
     * 關閉 LoadingFragment.
     */
    @Override
    public void executeEnd() {
        try {
            // The remove is queued after the add, so it also applies when the queued add has not
            // yet executed.
            if (this.loadingFragment != null && this.fragmentManager != null) {
                FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
                fragmentTransaction.remove(this.loadingFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (IllegalStateException e) {
        }

        // The button is re-enabled only after the fragment removal has been queued.
        if (activity != null && btn != null) {
            try {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn.setEnabled(true);
                    }
                });
            } catch (IllegalStateException e) {
            }
        }

    }

}
