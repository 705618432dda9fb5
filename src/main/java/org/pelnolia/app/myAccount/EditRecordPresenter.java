/*
 * Carries requests from the record-editing screen to its view and to local storage; list updates
 * and the confirm dialog go straight back to the EditRecordView, while removeMedRecordInDB does
 * the deletion.
 */
package org.pelnolia.app.myAccount;

import android.content.Context;
import android.view.View;

import java.util.List;

import org.pelnolia.app.db.LocalDBHelper;
import org.pelnolia.app.util.MedReminderUtils;

public class EditRecordPresenter {

    private final String TAG = EditRecordPresenter.class.getName();

    private EditRecordView editRecordView;
    private Context mContext;

    EditRecordPresenter(EditRecordView view, Context context) {
        this.editRecordView = view;
        this.mContext = context;
    }

    void upDateRegAdapterData(List<Object> list){
        editRecordView.upDateRegAdapter(list);
    }

    void showConfirmDeleteRecordDialog(String messagePrefix, View.OnClickListener listener){
        editRecordView.showConfirmDeleteRecordDialog(messagePrefix, listener);
    }

    /**
     * The object must be a MedicationRecord, as the fragment checks, or the casts fail. The
     * reminder is cancelled and the row deleted by medicine number on the calling thread, before
     * the reschedule thread starts.
     */
    void removeMedRecordInDB(final Object object){
        LocalDBHelper helper = new LocalDBHelper(mContext);

        MedReminderUtils.cancelPreReminder(mContext, ((MedicationRecord)object).getMedicineNumber(), ((MedicationRecord)object).getPatientId());
        helper.deleteMedicineData(((MedicationRecord)object).getMedicineNumber());

        // Reschedule the patient's remaining reminders in the background
        new Thread(new Runnable() {
            @Override
            public void run() {
                MedReminderUtils.setMedReminder(mContext, ((MedicationRecord)object).getPatientId(), ((MedicationRecord)object).getPatientName());
            }
        }).start();
    }
}
