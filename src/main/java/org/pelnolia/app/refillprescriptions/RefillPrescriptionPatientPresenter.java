/*
 * Loads the current user's patients from the local database on a worker thread and makes sure the
 * signed-in user appears first. It then hands the list to the view on the main thread. The worker
 * writes profileArrayList before sending DB_RESULT, and the handler reads that field when the
 * message arrives.
 */
package org.pelnolia.app.refillprescriptions;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

import org.pelnolia.app.db.LocalDBHelper;
import org.pelnolia.app.myAccount.PatientProfile;
import org.pelnolia.app.util.SharedPreferencesUtils;

public class RefillPrescriptionPatientPresenter {

    private final int DB_RESULT = 11;
    private final int DB_ERR_RESULT = 12;
    private final int DB_DELETE_RESULT = 13;
    private RefillPrescriptionPatientView refillPrescriptionPatientView;

    private Context mContext;

    private ArrayList<PatientProfile> profileArrayList;

    /**
     * Bound to the main looper, so upDateManagePatientAdapter always runs on the UI thread, even
     * though the query runs on a worker.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message inputMessage) {
            switch (inputMessage.what) {
                // The patient query is done
                case DB_RESULT: {
                    refillPrescriptionPatientView.upDateManagePatientAdapter(profileArrayList);
                    break;
                }
                case DB_ERR_RESULT: {
                    break;
                }
                case DB_DELETE_RESULT:{
                    break;
                }
                default:
                    super.handleMessage(inputMessage);
                    break;
            }
        }
    } ;


    RefillPrescriptionPatientPresenter(RefillPrescriptionPatientView refillPrescriptionPatientView,Context context){
        this.refillPrescriptionPatientView = refillPrescriptionPatientView;
        this.mContext = context;
    }

    void queryPatientDB(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocalDBHelper helper = new LocalDBHelper(mContext);
                // A null user id is queried as "" rather than passed through as null.
                profileArrayList = helper.selectPatientData(SharedPreferencesUtils.getUserId(mContext)==null?"":SharedPreferencesUtils.getUserId(mContext));
                // With a stored user id whose record is missing, for example a query result of [A,
                // B], the list becomes [user, A, B]. The user's entry is built from the stored id
                // and name.
                if (SharedPreferencesUtils.getUserId(mContext) != null) {
                    // put the user's own account first if it is not in the list
                    boolean hasMyself = hasMyself(profileArrayList);
                    if (!hasMyself) {
                        profileArrayList.add(0, new PatientProfile(SharedPreferencesUtils.getUserId(mContext), SharedPreferencesUtils.getUserName(mContext)));
                    }
                }
                mHandler.sendEmptyMessage(DB_RESULT);
            }
        }).start();
    }

    /**
     * Checks if myself account is a part of the database.
     *
     * @param profileArrayList the database record.
     * @return <code>true</code> if myself account is part of the database.
     */
    private boolean hasMyself(ArrayList<PatientProfile> profileArrayList) {
        for (int i = 0; i < profileArrayList.size(); i++) {
            // Each patient id is compared with the stored user id through equals. The first match
            // ends the scan.
            if (profileArrayList.get(i).getPatientId().equals(SharedPreferencesUtils.getUserId(mContext))) {
                return true;
            }
        }
        return false;
    }
}
