/*
 * Loads a doctor list from a local database and, for each doctor, asks a remote schedule service
 * for one bookable slot, then delivers both results to a RegistrationView. The database work runs
 * on a raw worker thread and the network work runs inside the request object. Both paths end by
 * posting a Message to resultHandler, which runs on the main looper. That handler is the only
 * caller of goToCheckRegistration and upDateQuickRegDoctorRecyclerView, and it also stores the
 * latest results in doctorDataModelList and modelArrayList. Slot filtering uses isTomorrowDate and
 * isInsideTime, which read the device clock at the moment a response arrives.
 */
package org.pelnolia.app.registration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.pelnolia.app.db.CathayHospitalDBHelper;
import org.pelnolia.app.db.LocalDBHelper;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.register.RegDoctorSchedule;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.NetworkUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;

public class RegistrationPresenter {

    /**
     * Message.what codes that resultHandler switches on; the two values must stay distinct.
     */
    private final int API_RESULT = 10;
    private final int DB_RESULT = 11;
    private Context mContext;
    private RegistrationView registrationView;

    /**
     * Last doctor list delivered via DB_RESULT; it is written only by resultHandler on the main
     * thread.
     */
    private List<DoctorDataModel> doctorDataModelList;
    /**
     * Last slot list delivered via API_RESULT; given the filtering loop, it holds zero or one
     * entry.
     */
    private ArrayList<RegDoctorSchedule.Result.DataBean> modelArrayList;

    /**
     * The context is kept for the presenter's lifetime and is used for the database helpers, the
     * connectivity check, preferences and the schedule request.
     */
    RegistrationPresenter(RegistrationView registrationView, Context context) {
        this.registrationView = registrationView;
        this.mContext = context;
    }

    /**
     * Builds a new doctor list on a worker thread and hands it to doctorDataModelList and the view
     * only through DB_RESULT on the main thread.
     */
    void queryRegHistory() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<DoctorDataModel> newDoctorList = new ArrayList<>();
                // The constructed helper is not stored; only its constructor runs before the local
                // helper is created.
                new CathayHospitalDBHelper(mContext);
                LocalDBHelper localDBHelper = new LocalDBHelper(mContext);
                List<DoctorDataModel> tmpDrList = localDBHelper.selectRegHistoryData("patientNo,drNo");
                for (int i = 0 ; i < tmpDrList.size(); i++) {
                    DoctorDataModel doctorDataModel = tmpDrList.get(i);
                    doctorDataModel.setPatientNo(tmpDrList.get(i).getPatientNo());
                    doctorDataModel.setPatientName(tmpDrList.get(i).getPatientName());
                    newDoctorList.add(doctorDataModel);
                }
                // obtainMessage attaches the list as obj, and sendToTarget queues it on the main
                // looper, so the field and the view are touched only on the main thread.
                resultHandler.obtainMessage(DB_RESULT, newDoctorList).sendToTarget();
            }
        }).start();
    }

    /**
     * When there is no network, nothing is sent and the view gets no callback. Each call builds its
     * own list and its message carries that list, so the view receives the list built for the
     * position the call was made for.
     */
    synchronized void callRegDoctorScheduleAPI(final DoctorDataModel doctorDataModel, final int position) {
        // Without a connection the method returns silently, so neither a progress indicator nor a
        // result callback happens.
        if (NetworkUtils.isNetworkConnected(mContext)) {
            final ArrayList<RegDoctorSchedule.Result.DataBean> slotList = new ArrayList<>();
            // Today's device date in yyyyMMdd form is sent as startdate.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            ArrayMap<String,String> params = new ArrayMap<>();
            // The division number is mapped to a hospital letter; an unknown division sends an
            // empty string, as parserDivisionCode shows.
            params.put("favorite_hospital_id", parserDivisionCode(doctorDataModel.getDivisionNo()));
            String startTime = sdf.format(Calendar.getInstance().getTime());
            String costNo = doctorDataModel.getCostNo();
            String drNo = doctorDataModel.getDrNo();
            params.put("startdate",startTime);
            params.put("costno",costNo);
            params.put("drno",drNo);
            try {
                new RegDoctorSchedule(mContext, params, new AbstractRequest.ResultReceivedListener() {
                    @Override
                    public void resultSuccess(Object result) {
                        RegDoctorSchedule.Result entity;
                        // Serializing the untyped result back to JSON and parsing it again turns
                        // it into the typed Result class.
                        entity = new Gson().fromJson(new Gson().toJson(result), RegDoctorSchedule.Result.class);
                        DebugLog.v("nick", new Gson().toJson(entity));
                        // Only a response with rtn_code 1 and at least one schedule posts a
                        // message; any other response gives the view no slot callback.
                        if (entity.getRtn_code() == 1 && !entity.getData().getDatas().isEmpty()) {
                            // The break keeps only the first acceptable slot, so slotList
                            // ends with zero or one entry.
                            for (int i = 0; i < entity.getData().getDatas().size(); i++) {
                                RegDoctorSchedule.Result.DataBean dataBean = (RegDoctorSchedule.Result.DataBean) entity.getData().getDatas().get(i);
                                // A slot on a later day is taken outright. A slot for today is
                                // taken only while its time division is before its cutoff: a today
                                // slot in division 1 passes at 09:30, but at 10:30 it is skipped
                                // and the loop moves to the next schedule.
                                if (RegistrationUtils.isAvailableForQuickRegistration(dataBean)) {
                                    if (isTomorrowDate(dataBean.getSeedate())) {
                                        // Copies the patient number and name from the history row
                                        // onto the chosen slot.
                                        dataBean.setPatientID(doctorDataModel.getPatientNo());
                                        dataBean.setPatientName(doctorDataModel.getPatientName());
                                        slotList.add(dataBean);
                                        break;
                                    } else if (isInsideTime(dataBean.getTimedivisionno())) {
                                        dataBean.setPatientID(doctorDataModel.getPatientNo());
                                        dataBean.setPatientName(doctorDataModel.getPatientName());
                                        slotList.add(dataBean);
                                        break;
                                    }
                                }
                            }
                            DebugLog.i("nick",new Gson().toJson(slotList));
                            if (slotList.isEmpty()) {
                                DebugLog.i("RegistrationPresenter", "No available outpatient schedules after filtering");
                            }
                            // arg1 carries the caller's position so the view can match the slots
                            // to the row they came from. An empty slotList is still sent.
                            Message msg = new Message();
                            msg.what = API_RESULT;
                            msg.arg1 = position;
                            msg.obj = slotList;
                            resultHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void resultFail(Object o) {

                    }

                    @Override
                    public void errorStatusCode(int i) {

                    }

                    @Override
                    public void jsonParsingFail(int i, String s) {

                    }

                    @Override
                    public void sessionTimeout(Object o) {

                    }

                    @Override
                    public void certificateVerifyFail() {

                    }

                    @Override
                    public void initConnectionFail() {

                    }
                }, new AbstractRequest.ProcessStateListener() {
                    @Override
                    public void executeStart() {
                        // Progress show and hide follow the request lifecycle reported through
                        // ProcessStateListener.
                        registrationView.startProcess();
                    }

                    @Override
                    public void executeEnd() {
                        registrationView.closeProcess();
                    }

                    @Override
                    public void connectStart() {

                    }

                    @Override
                    public void connectEnd() {

                    }
                }).execute();
            } catch (UnsupportedEncodingException e) {
                DebugLog.e(e.getClass().getSimpleName(), e.getMessage());
            }
        }
    }

    /**
     * Both values are parsed from yyyyMMdd, so each falls at local midnight and only the day is
     * compared. Any day after today returns true, not just the next one: a seedate a week ahead
     * also yields true, while today or earlier yields false.
     */
    private boolean isTomorrowDate(String checkInputString) {
        boolean checkStatus = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date inputDate = null;
        Date nowDate = null;
        try {
            inputDate = sdf.parse(checkInputString);
            nowDate = sdf.parse(sdf.format(Calendar.getInstance().getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (inputDate.getTime() > nowDate.getTime()) {
            checkStatus = true;
        } else if (inputDate.getTime() == nowDate.getTime()) {
            checkStatus = false;
        } else if (inputDate.getTime() < nowDate.getTime()) {
            checkStatus = false;
        }
        return checkStatus;
    }

    // True while the current time is still before the cutoff of the given time division
    private boolean isInsideTime(String checkTimeDivisionNo) {
        // Every value is parsed from HHmm, so all Calendars land on the same base date and
        // before() compares only the time of day; reformatting and reparsing the current time
        // strips its date the same way. At 14:59 a division 2 or 7 slot passes, but at 15:00 it
        // fails because before() is strict. Unlisted divisions such as 8 return false.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
            Calendar nowTime = Calendar.getInstance();
            nowTime.setTime(sdf.parse(sdf.format(Calendar.getInstance().getTime())));
            Calendar time_07 = Calendar.getInstance();
            time_07.setTime(sdf.parse("0700"));
            Calendar time_10 = Calendar.getInstance();
            time_10.setTime(sdf.parse("1000"));
            Calendar time_11 = Calendar.getInstance();
            time_11.setTime(sdf.parse("1100"));
            Calendar time_15 = Calendar.getInstance();
            time_15.setTime(sdf.parse("1500"));
            Calendar time_20 = Calendar.getInstance();
            time_20.setTime(sdf.parse("2000"));

            switch (checkTimeDivisionNo) {
                case "1":
                case "5":
                    return nowTime.before(time_10);
                case "2":
                case "7":
                    return nowTime.before(time_15);
                case "3":
                case "9":
                    return nowTime.before(time_20);
                case "4":
                    return nowTime.before(time_07);
                case "6":
                    return nowTime.before(time_11);
                default:
                    break;
            }
        } catch (ParseException e) {
            return false;
        }
        return false;
    }

    /**
     * Maps a stored favorite-hospital index to a hospital letter: 0→A, 1→C, 2→D, 3→E. Any other
     * stored value is returned unchanged.
     */
    private String getFavoriteHospital() {
        String hLocID = SharedPreferencesUtils.getFavoriteHospital(mContext);
        switch (hLocID) {
            case "0":
                hLocID = "A";
                break;
            case "1":
                hLocID = "C";
                break;
            case "2":
                hLocID = "D";
                break;
            case "3":
                hLocID = "E";
                break;
            default:
        }
        return hLocID;
    }

    /**
     * Maps a three-digit division number to the letter sent as favorite_hospital_id: 001→A, 003→C,
     * 004→D, 005→E. Any other value, 002 included, gives an empty string.
     */
    private String parserDivisionCode(String code) {
        switch (code) {
            case "001":
                return "A";
            case "003":
                return "C";
            case "004":
                return "D";
            case "005":
                return "E";
            default:
                return "";
        }
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread posted the
     * message.
     */
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case API_RESULT:
                    // The cast is unchecked; only callRegDoctorScheduleAPI posts API_RESULT, and
                    // it always attaches an ArrayList of slots.
                    modelArrayList = (ArrayList<RegDoctorSchedule.Result.DataBean>) msg.obj;
                    registrationView.goToCheckRegistration(modelArrayList, msg.arg1);
                    break;
                case DB_RESULT:
                    doctorDataModelList = (List<DoctorDataModel>) msg.obj;
                    // queryRegHistory always attaches a list, so this check only guards a message
                    // posted with a null obj.
                    if (doctorDataModelList!= null)
                        registrationView.upDateQuickRegDoctorRecyclerView(doctorDataModelList);
                    break;
                default:
                    // Unrecognized codes fall through to the default Handler behaviour.
                    super.handleMessage(msg);
                    break;
            }
        }
    };
}
