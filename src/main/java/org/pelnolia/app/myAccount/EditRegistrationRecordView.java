/*
 * Callbacks the registration-record presenter uses to refresh the list and show confirmation.
 */
package org.pelnolia.app.myAccount;

import android.view.View;

import java.util.List;

public interface EditRegistrationRecordView {
    void upDateRegAdapter(List<Object> list);

    void showConfirmDeleteRecordDialog(String messagePrefix, View.OnClickListener listener);
}
