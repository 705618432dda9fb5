/*
 * Callbacks a presenter uses to push results back to its screen: counter data with wait counts,
 * whether service is open now, and a no-network prompt.
 */
package org.pelnolia.app.inquire.order;

import android.view.View;

import java.util.ArrayList;

import org.pelnolia.app.network.api.inquire.BloodCounter;

public interface BloodDrawProgressView {
    /**
     * 載入抽血進度資訊
     */
    void loadBloodDrawProgressInfo(ArrayList<WindowProgressModel> bloodWindowData, BloodCounter.Result.Data dataBean);

    void BloodDrawProgressisAccept(Boolean isAccept);

    void showNoNetworkDialog(View.OnClickListener onClickListener);
}
