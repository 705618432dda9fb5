/*
 * Thin subclass of APIRequestResultReceivedListener that passes its constructor arguments straight
 * to the parent and overrides certificateVerifyFail and sessionTimeout.
 */
package org.pelnolia.app;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.pelnolia.app.network.api.APIRequestResultReceivedListener;

/**
 * <pre>
 * 通用的 APIRequest 結果接收 子類別.
 *
 * 確保的前提是，已經有 {@link CGHAPIRequestProcessStateListener} 管理 LoadingFragment，
 * 每當API結束的時候會先由 CGHAPIRequestProcessStateListener 移除LoadingFragment，
 * 所以接下來的流程中請不要有任何LoadingFragment的動作.
 * </pre>
 */
public class CGHAPIRequestResultReceivedListener extends APIRequestResultReceivedListener {
    /**
     * The three-argument form sets isFragmentManagerMain to false.
     */
    public CGHAPIRequestResultReceivedListener(FragmentActivity activity, FragmentManager fragmentManager, boolean isSupportFragment) {
        super(activity, fragmentManager, isSupportFragment, false);
    }

    public CGHAPIRequestResultReceivedListener(FragmentActivity activity, FragmentManager fragmentManager, boolean isSupportFragment, boolean isFragmentManagerMain) {
        super(activity, fragmentManager, isSupportFragment, isFragmentManagerMain);
    }

    @Override
    public void certificateVerifyFail() {
        if (this.activity != null) {
        }
    }

    @Override
    public void sessionTimeout(Object object) {
        if (this.activity != null) {
        }
    }
}
