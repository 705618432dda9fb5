/*
 * Callbacks the presenter drives; all but showDialog arrive through its main-looper handler, so
 * they run on the UI thread.
 */
package org.pelnolia.app.inquire.order;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public interface PickUpMedicineProgressView {

    void initData(List<String> list);
    void isMedicineProgressAccept(Boolean isAccept,Object obj);
    void loadMedicineProgressInfo(ArrayList<WindowProgressModel> list);
    void showDialog(View.OnClickListener certainListener);
}
