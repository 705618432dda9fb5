/*
 * Loads the patients stored for the current user from the local database on a background thread
 * and hands them to the view on the main thread. queryPatientDB writes the result into
 * profileArrayList, puts the user first if missing, and then posts DB_RESULT. The main-looper
 * handler reads that same field and passes it to upDateManagePatientAdapter.
 */
package org.pelnolia.app.registration;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

import org.pelnolia.app.db.LocalDBHelper;
import org.pelnolia.app.myAccount.PatientProfile;
import org.pelnolia.app.util.SharedPreferencesUtils;

public class RegistrationPatientPresenter {

    private RegistrationPatientView registrationPatientView;
    private Context mContext;

    private ArrayList<PatientProfile> profileArrayList;
    private final int DB_RESULT = 11;
    private final int DB_ERR_RESULT = 12;
    private final int DB_DELETE_RESULT = 13;

    RegistrationPatientPresenter(RegistrationPatientView registrationPatientView, Context mContext) {
        this.registrationPatientView = registrationPatientView;
        this.mContext = mContext;
    }

    /**
     * Bound to the main looper so that the view callback runs on the UI thread; only DB_RESULT
     * does any work.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DB_RESULT:

                    registrationPatientView.upDateManagePatientAdapter(profileArrayList);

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

    void queryPatientDB() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocalDBHelper localDBHelper = new LocalDBHelper(mContext);
                // A missing user ID is queried as the empty string, and in that case no self entry
                // is added.
                profileArrayList = localDBHelper.selectPatientData(SharedPreferencesUtils.getUserId(mContext) == null ? "" : SharedPreferencesUtils.getUserId(mContext));
                if (SharedPreferencesUtils.getUserId(mContext) != null) {
                    if (!hasMyself(profileArrayList)) {
                        // Inserted at index 0 so the user comes first; for example, [A, B] becomes
                        // [user, A, B].
                        profileArrayList.add(0, new PatientProfile(SharedPreferencesUtils.getUserId(mContext), SharedPreferencesUtils.getUserName(mContext)));
                    }
                }
                mHandler.sendEmptyMessage(DB_RESULT);
            }
        }).start();
    }

    private boolean hasMyself(ArrayList<PatientProfile> list) {
        for (int i = 0; i < list.size(); i++) {
            // Linear scan comparing each patient ID with the stored user ID.
            if (list.get(i).getPatientId().equals(SharedPreferencesUtils.getUserId(mContext))) {
                return true;
            }
        }
        return false;
    }
}
