/*
 * Passes list updates and dialog requests from the registration-record screen straight back to its
 * EditRegistrationRecordView, and deletes a record's stored history on request.
 */
package org.pelnolia.app.myAccount;

import android.content.Context;
import android.view.View;

import java.util.List;

import org.pelnolia.app.db.LocalDBHelper;

public class EditRegistrationRecordPresenter {

    private final String TAG = EditRegistrationRecordPresenter.class.getName();

    private EditRegistrationRecordView editRegistrationRecordView;
    private Context mContext;

    public EditRegistrationRecordPresenter(EditRegistrationRecordView view, Context context) {
        this.editRegistrationRecordView = view;
        this.mContext = context;
    }

    void upDateRegAdapterData(List<Object> list){
        editRegistrationRecordView.upDateRegAdapter(list);
    }

    void showConfirmDeleteRecordDialog(String messagePrefix, View.OnClickListener listener){
        editRegistrationRecordView.showConfirmDeleteRecordDialog(messagePrefix, listener);
    }

    /**
     * Opens a new database helper for each call and deletes on the calling thread, which here is
     * the dialog's click handler.
     */
    void removeRegHistoryDB(RegistrationRecord record){
        LocalDBHelper helper = new LocalDBHelper(mContext);
        helper.deleteRegDetailHistoryByUuid(record);
    }
}
