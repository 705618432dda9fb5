/*
 * Reads registration history and related lists from the local database on a new thread, sorts each
 * entry into expired or unexpired RegistrationRecord lists by its date, and hands both to the view
 * on the main thread. The worker fills the list fields and only then posts DB_RESULT, so the
 * handler reads finished lists. When queryRegHistoryData returns null nothing is posted and the
 * view is never called back.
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
import org.pelnolia.app.registration.RegHistoryModel;
import org.pelnolia.app.util.DateUtils;
import org.pelnolia.app.util.DivisionUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;

public class MyRegistrationRecordPresenter {
    private String TAG = MyRegistrationRecordPresenter.class.getName();
    private final int DB_RESULT = 11;

    private MyRegistrationRecordView myRegistrationRecordView;
    private ArrayList<RegistrationRecord> unexpiredRecord;
    private ArrayList<RegistrationRecord> expiredRecord;
    private Context mContext;
    /**
     * Bound to the main looper so the view callback runs on the UI thread whatever thread sent the
     * message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DB_RESULT:
                    myRegistrationRecordView.upDateRegistrationRecordAdapter(unexpiredRecord, expiredRecord);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    List<RegHistoryModel>  reg_historyList;
    private List<String> notShowList;

    MyRegistrationRecordPresenter(MyRegistrationRecordView myRegistrationRecordView, Context context) {
        this.myRegistrationRecordView = myRegistrationRecordView;
        this.mContext = context;
    }

    public void queryRegHistory() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocalDBHelper localDBHelper = new LocalDBHelper(mContext);
                reg_historyList = localDBHelper.queryRegHistoryData();
                notShowList = localDBHelper.queryNotShowInHomepage();

                if(reg_historyList != null) {
                    expiredRecord = new ArrayList<RegistrationRecord>();
                    unexpiredRecord = new ArrayList<RegistrationRecord>();
                    // The cutoff is yesterday as yyyyMMdd, and that format orders numerically in
                    // date order, so integer comparison works: a visit dated yesterday or earlier
                    // is expired, and one dated today or later stays unexpired.
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DATE, -1);
                    SimpleDateFormat originalFormat = new SimpleDateFormat("yyyyMMdd");
                    String dateFormatted = originalFormat.format(c.getTime());

                    List<String> patientIdList = localDBHelper.selectPatientId();
                    for (int i = 0; i < reg_historyList.size(); i++) {
                        boolean hasContainRegHistory = false;
                        // The patient counts as known when the patient number equals the stored
                        // user ID or appears in the local patient ID list; a null user ID leaves
                        // the flag false.
                        if(SharedPreferencesUtils.getUserId(mContext) != null && (SharedPreferencesUtils.getUserId(mContext).equals(reg_historyList.get(i).getPatientNo()) ||
                                patientIdList.contains(reg_historyList.get(i).getPatientNo())))
                            hasContainRegHistory = true;

                        // getRegisterDate must be an all-digit yyyyMMdd string, or parseInt throws
                        // on the worker thread.
                        if(Integer.parseInt(reg_historyList.get(i).getRegisterDate()) <= Integer.parseInt(dateFormatted)) {
                            // Arguments in order: slash date with weekday in parentheses, division
                            // name, cost name with doctor name, patient name, cover name, uuid,
                            // whether the uuid is in notShowList, expired flag true, and the
                            // known-patient flag.
                            expiredRecord.add(new RegistrationRecord(String.format("%s (%s)", DateUtils.parserDateFormatSlash(reg_historyList.get(i).getRegisterDate()), DateUtils.parserDayOfWeekText(reg_historyList.get(i).getRegisterDate())), DivisionUtils.parserDivision(reg_historyList.get(i).getDivisionNo()), String.format("%s %s醫師", reg_historyList.get(i).getCostName(), reg_historyList.get(i).getDrName()), reg_historyList.get(i).getPatientName(), reg_historyList.get(i).getCoverName(), reg_historyList.get(i).getUuid(), notShowList.contains(reg_historyList.get(i).getUuid()), true, hasContainRegHistory));
                        }else{
                            // Same fields as the expired branch, with the expired flag false.
                            unexpiredRecord.add(new RegistrationRecord(String.format("%s (%s)", DateUtils.parserDateFormatSlash(reg_historyList.get(i).getRegisterDate()), DateUtils.parserDayOfWeekText(reg_historyList.get(i).getRegisterDate())), DivisionUtils.parserDivision(reg_historyList.get(i).getDivisionNo()), String.format("%s %s醫師", reg_historyList.get(i).getCostName(), reg_historyList.get(i).getDrName()), reg_historyList.get(i).getPatientName(), reg_historyList.get(i).getCoverName(), reg_historyList.get(i).getUuid(), notShowList.contains(reg_historyList.get(i).getUuid()), false, hasContainRegHistory));
                        }
                    }
                    // Sent only after the loop, so both lists are complete when the handler reads
                    // them.
                    mHandler.sendEmptyMessage(DB_RESULT);
                }
            }
        }).start();
    }
}
