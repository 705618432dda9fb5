/*
 * Deletes a quick-registration record from the local database for the edit screen; each call opens
 * its own LocalDBHelper and passes the record to deleteQuickReg.
 */
package org.pelnolia.app.registration;

import android.content.Context;

import org.pelnolia.app.db.LocalDBHelper;

public class EditQuickRegPresenter {
    private final String TAG = EditQuickRegPresenter.class.getName();
    private Context mContext;
    private EditQuickRegView editQuickRegView;

    public EditQuickRegPresenter(EditQuickRegView editQuickRegView, Context mContext) {
        this.mContext = mContext;
        this.editQuickRegView = editQuickRegView;
    }

    void removeRegHistory(DoctorDataModel doctorDataModel) {
        LocalDBHelper dbHelper = new LocalDBHelper(mContext);
        dbHelper.deleteQuickReg(doctorDataModel);
    }
}
