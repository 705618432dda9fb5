/*
 * Loads the stored medication records off the main thread and splits them by end date into
 * unexpired and expired. Both lists are then handed to the view on the main thread. The worker
 * thread fills the two list fields before posting a message, and the main-looper handler reads
 * those fields. The view therefore only receives the lists once the split is complete.
 */
package org.pelnolia.app.myAccount;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.pelnolia.app.db.LocalDBHelper;

public class MyMedicationRecordPresenter {
    private MyMedicationRecordView myMedicationRecordView;
    private Context mContext;
    private String TAG = MyRegistrationRecordPresenter.class.getName();
    private List<MedicationRecord> unexpiredRecord;
    private List<MedicationRecord> expiredRecord;
    private final int DB_RESULT = 11;


    MyMedicationRecordPresenter(MyMedicationRecordView myMedicationRecordView, Context context) {
        this.myMedicationRecordView = myMedicationRecordView;
        this.mContext = context;
    }

    void queryMedicationRecord() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocalDBHelper dbHelper = new LocalDBHelper(mContext);
                List<MedicationRecord> dataList = dbHelper.queryMedicationData();
                expiredRecord = new ArrayList<>();
                unexpiredRecord = new ArrayList<>();
                Calendar calendar = Calendar.getInstance();
                // A record whose end date is yesterday or earlier counts as expired, while one
                // ending today stays unexpired. End dates must be yyyyMMdd digits, because both
                // sides are compared as integers.
                calendar.add(Calendar.DATE, -1);
                String date = new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
                for (int i = 0; i < dataList.size(); i++) {
                    if (Integer.parseInt(dataList.get(i).getEndDate()) <= Integer.parseInt(date)) {
                        expiredRecord.add(dataList.get(i));
                    } else {
                        unexpiredRecord.add(dataList.get(i));
                    }
                }
                mHandler.sendEmptyMessage(DB_RESULT);
            }
        }).start();
    }

    /**
     * Bound to the main looper so that loadMedicationRecord runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DB_RESULT: {
                    myMedicationRecordView.loadMedicationRecord(unexpiredRecord, expiredRecord);
                    break;
                }
                default:
                    super.handleMessage(msg);
            }
        }

    };
}
