/*
 * Loads the patient list for the stored user on a worker thread, then uses a main-looper Handler
 * to pass it to an InquireMedicineWhoView. The profileArrayList field is written by the worker and
 * read by the Handler once DB_RESULT is sent.
 */
package org.pelnolia.app.inquire.medicine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

import org.pelnolia.app.db.LocalDBHelper;
import org.pelnolia.app.myAccount.PatientProfile;
import org.pelnolia.app.util.SharedPreferencesUtils;

public class InquireMedicineWhoPresenter {
    /**
     * Of these message codes, only DB_RESULT leads to any action in handleMessage.
     */
    private final int DB_RESULT = 11;
    private final int DB_ERR_RESULT = 12;
    private final int DB_DELETE_RESULT = 13;
    private InquireMedicineWhoView inquireMedicineWhoView;
    private ArrayList<PatientProfile> profileArrayList;
    private Context mContext;
    /**
     * The Handler is bound to the main looper, so the view update runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DB_RESULT:
                    inquireMedicineWhoView.upDateManagePatientAdapter(profileArrayList);
                    break;
                case DB_ERR_RESULT:

                    break;
                case DB_DELETE_RESULT:
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    InquireMedicineWhoPresenter(InquireMedicineWhoView inquireMedicineWhoView, Context mContext) {
        this.inquireMedicineWhoView = inquireMedicineWhoView;
        this.mContext = mContext;
    }

    /**
     * Starts a new thread on every call. An absent user ID is queried as "". When a user ID exists
     * and no profile has it, a profile for the user is inserted at index 0.
     */
    void queryPatientDB() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocalDBHelper helper = new LocalDBHelper(mContext);
                profileArrayList = helper.selectPatientData(SharedPreferencesUtils.getUserId(mContext) == null ?
                        "" : SharedPreferencesUtils.getUserId(mContext));
                if(SharedPreferencesUtils.getUserId(mContext) != null) {
                    if (!hasMyself(profileArrayList)) {
                        profileArrayList.add(0, new PatientProfile(SharedPreferencesUtils.getUserId(mContext), SharedPreferencesUtils.getUserName(mContext)));
                    }
                }
                mHandler.sendEmptyMessage(DB_RESULT);
            }
        }).start();
    }
    /**
     * Linear scan comparing each patient ID with the stored user ID.
     */
    private boolean hasMyself(ArrayList<PatientProfile> profiles) {
        for(int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).getPatientId().equals(SharedPreferencesUtils.getUserId(mContext))) {
                return true;
            }
        }
        return false;
    }
}
