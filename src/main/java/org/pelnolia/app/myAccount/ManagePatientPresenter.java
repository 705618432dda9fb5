/*
 * Reads and deletes local patient profiles on background threads. It posts to a main-looper
 * Handler, which calls ManagePatientView with the current list. profileArrayList is written by the
 * query thread and then read by the handler, so the handler sends whichever list was stored last.
 * Deleting a profile whose id differs from the stored user id also cancels that profile's
 * scheduled reminders before the list is re-read.
 */
package org.pelnolia.app.myAccount;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.pelnolia.app.db.LocalDBHelper;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.widget.localnotification.AlarmReceiver;
import org.pelnolia.app.widget.localnotification.NotificationScheduler;

public class ManagePatientPresenter {
    /**
     * Written by the query thread and read on the main thread when DB_RESULT is handled.
     */
    private ArrayList<PatientProfile> profileArrayList;
    private ManagePatientView managePatientView;
    private Context mContext;

    private final int DB_RESULT = 11;
    private final int DB_ERR_RESULT = 12;
    private final int DB_DELETE_RESULT = 13;

    /**
     * Only DB_RESULT reaches the view; the error and delete codes are consumed with no effect.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DB_RESULT:
                    managePatientView.upDateManagePatientAdapter(profileArrayList);
                    break;
                case DB_ERR_RESULT:
                case DB_DELETE_RESULT:
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    ManagePatientPresenter(ManagePatientView view, Context context) {
        this.managePatientView = view;
        this.mContext = context;
    }

    /**
     * Each call starts its own thread, and both branches end in queryPatientDB, so the view always
     * receives the updated list.
     */
    void removePatientDB(final PatientProfile data) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                new LocalDBHelper(mContext).deletePatientData(data);
                // If the deleted profile's id equals the stored user id, the list is only re-read;
                // otherwise its reminders are cleared first.
                if(SharedPreferencesUtils.getUserId(mContext)!=null && SharedPreferencesUtils.getUserId(mContext).equals(data.getPatientId())){
                    queryPatientDB();
                }else{
                    cancelPatientReminder(data);
                }

            }
        });
        t.start();
    }

    void queryPatientDB() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                LocalDBHelper localDBHelper = new LocalDBHelper(mContext);
                // A null stored user id is queried as an empty string.
                profileArrayList = localDBHelper.selectPatientData(SharedPreferencesUtils.getUserId(mContext) == null ? "" : SharedPreferencesUtils.getUserId(mContext));
                // Sends no payload; the handler reads profileArrayList as it stands when the
                // message runs.
                mHandler.sendEmptyMessage(DB_RESULT);
            }
        });
        t.start();
    }

    /**
     * For each request code stored for the profile, it cancels the AlarmReceiver reminder and
     * deletes its notify setting, then re-reads the list.
     */
    void cancelPatientReminder(final PatientProfile profile) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                LocalDBHelper localDBHelper = new LocalDBHelper(mContext);
                List<String> reqCodeList = localDBHelper.queryRequestCodeByPatientID(profile);
                // A null or empty list skips the loop but still reaches the requery.
                if(reqCodeList != null && reqCodeList.size() > 0) {
                    for (int reqCodeIndex = 0; reqCodeIndex < reqCodeList.size(); reqCodeIndex++) {
                        NotificationScheduler.cancelReminder(mContext, AlarmReceiver.class, reqCodeList.get(reqCodeIndex));
                        localDBHelper.deleteLocalNotifySettingsByReqCode(reqCodeList.get(reqCodeIndex));
                    }
                }
                queryPatientDB();
            }
        });
        t.start();
    }
}
