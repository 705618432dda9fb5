/*
 * Decides whether the user can go on to reminder registration or scanning, and reports each
 * decision to a ReceiveMedReminderView through a main-thread Handler. callRegDoctorScheduleAPI
 * sends a doctor schedule request built from a DoctorDataModel. It picks at most one matching
 * schedule entry and posts it as API_RESULT. judgeRefillPrescriptionInTime checks the stored
 * favorite hospital code against fixed weekly hours and posts IN_SERVICE, OUT_OF_SERVICE or
 * NO_SERVICE. handleMessage maps each code to one view call, so view methods always run on the
 * main thread whichever thread posts.
 */
package org.pelnolia.app.home;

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

import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.register.RegDoctorSchedule;
import org.pelnolia.app.registration.DoctorDataModel;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.DivisionUtils;
import org.pelnolia.app.util.NetworkUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;

/**
 * The type Receive med reminder presenter.
 */
public class ReceiveMedReminderPresenter {
    private final String TAG = ReceiveMedReminderPresenter.class.getName();
    private Context mContext;
    ReceiveMedReminderView receiveMedReminderView;

    /**
     * Message codes shared between the posting methods and the Handler; each value selects one
     * view callback in handleMessage.
     */
    private final int API_RESULT = 10;
    private final int IN_SERVICE = 20;
    private final int OUT_OF_SERVICE = 30;
    private final int NO_SERVICE = 40;

    private Handler mHandler;
    /**
     * Set to the list created by the most recent callRegDoctorScheduleAPI call, the same object
     * that call later posts.
     */
    private ArrayList<RegDoctorSchedule.Result.DataBean> modelArrayList;

    /**
     * Instantiates a new Receive med reminder presenter.
     *
     * @param receiveMedReminderView the receive med reminder view
     */
    public ReceiveMedReminderPresenter(ReceiveMedReminderView receiveMedReminderView, Context context) {
        this.receiveMedReminderView = receiveMedReminderView;
        this.mContext = context;

        // Bound to the main looper so view callbacks run on the UI thread even when a request
        // callback posts from another thread; unknown codes fall through to the default Handler
        // handling.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case API_RESULT:
                        // Delivers the list that belongs to the request which posted this message.
                        receiveMedReminderView.goToCheckRegistration((ArrayList<RegDoctorSchedule.Result.DataBean>) msg.obj);
                        break;
                    case IN_SERVICE:
                        //在診療時間
                        receiveMedReminderView.goToScannerAct();
                        break;
                    case OUT_OF_SERVICE:
                        //不在診療時間
                        receiveMedReminderView.showOutOfServiceDialog();
                        break;
                    case NO_SERVICE:
                        //沒有選醫院
                        receiveMedReminderView.showNoServiceDialog();
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };
    }

    /**
     * 呼叫【醫師看診班表】API
     *
     */
    synchronized void callRegDoctorScheduleAPI(DoctorDataModel model) {
        // With no network connection the method returns with no request, no progress indicator and
        // no view callback.
        if (!NetworkUtils.isNetworkConnected(mContext)) return;
        // A fresh list per call, captured by the callback below, so a later call cannot change the
        // list that an earlier response posts.
        final ArrayList<RegDoctorSchedule.Result.DataBean> scheduleList = new ArrayList<>();
        modelArrayList = scheduleList;

        //取得現在日期
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyyMMdd");
        ArrayMap<String, String> valueMap = new ArrayMap<>();
        valueMap.put("favorite_hospital_id", DivisionUtils.parserDivisionCode(model.getDivisionNo()));
        // Schedules are requested starting from today, sent as an eight-digit year, month and day
        // string.
        valueMap.put("startdate", dateFormat2.format(Calendar.getInstance().getTime()));
        valueMap.put("costno", model.getCostNo());
        valueMap.put("drno", model.getDrNo());
        try {
            new RegDoctorSchedule(mContext, valueMap, new AbstractRequest.ResultReceivedListener() {
                @Override
                public void resultSuccess(Object response) {
                    // The generic response is serialized back to JSON and parsed as Result,
                    // mapping whatever object the request delivered onto the typed model.
                    RegDoctorSchedule.Result result = new Gson().fromJson(new Gson().toJson(response),RegDoctorSchedule.Result.class);
                    // Only a return code of 1 with at least one entry leads to a message; any
                    // other outcome, and every failure callback below, leaves the view without a
                    // result.
                    if (result.getRtn_code() == 1 && !result.getData().getDatas().isEmpty()) {

                        // Takes the first entry whose visit date is after today or whose time
                        // division is still open now, tags it with the patient's number and name,
                        // and stops, so the posted list holds zero or one entry.
                        for (int i = 0; i < result.getData().getDatas().size(); i++){
                            if(isTomorrowDate(result.getData().getDatas().get(i).getSeedate())){
                                //call api true 明天有診
                                result.getData().getDatas().get(i).setPatientID(model.getPatientNo());
                                result.getData().getDatas().get(i).setPatientName(model.getPatientName());
                                scheduleList.add(result.getData().getDatas().get(i));
                                break;
                            }else if(isInsideTime(result.getData().getDatas().get(i).getTimedivisionno())){
                                //current time inside 今天有在診療時間
                                result.getData().getDatas().get(i).setPatientID(model.getPatientNo());
                                result.getData().getDatas().get(i).setPatientName(model.getPatientName());
                                scheduleList.add(result.getData().getDatas().get(i));
                                break;
                            }
                        }
                        // The list is posted even when no entry matched, so the view is told in
                        // both cases.
                        Message message = new Message();
                        message.what = API_RESULT;
                        message.obj = scheduleList;
                        mHandler.sendMessage(message);
                    }
                }

                @Override
                public void resultFail(Object response) {

                }

                @Override
                public void jsonParsingFail(int errorCode, String errorMessage) {

                }

                @Override
                public void sessionTimeout(Object response) {

                }

                @Override
                public void certificateVerifyFail() {

                }

                @Override
                public void initConnectionFail() {

                }

                @Override
                public void errorStatusCode(int errorStatusCode) {

                }
            }, new AbstractRequest.ProcessStateListener() {
                @Override
                public void executeStart() {
                    // Progress is shown and hidden around the whole request by the start and end
                    // callbacks.
                    receiveMedReminderView.startProcess();
                }

                @Override
                public void executeEnd() {
                    receiveMedReminderView.closeProcess();
                }

                @Override
                public void connectStart() {

                }

                @Override
                public void connectEnd() {

                }
            }).execute();
        } catch (UnsupportedEncodingException e) {
            // Only the encoding failure from building the request is caught here; it is logged and
            // no message is posted.
            DebugLog.e(e.getClass().getSimpleName(), e.getMessage());
        }
    }

    /**
     * 判斷主要是醫院是否有選取，有的話判斷是否在診療時間內
     */
    void judgeRefillPrescriptionInTime() {
        // A stored code of E leads straight to NO_SERVICE without checking any hours.
        if (!SharedPreferencesUtils.getFavoriteHospital(mContext).equals("E")) {
            try {
                // isOverTime returns true when the current time falls inside the hospital's hours,
                // which maps to IN_SERVICE.
                if (isOverTime(SharedPreferencesUtils.getFavoriteHospital(mContext))) {
                    mHandler.sendEmptyMessage(IN_SERVICE);
                } else {
                    mHandler.sendEmptyMessage(OUT_OF_SERVICE);
                }
            } catch (ParseException e) {
                // On a parse failure nothing is posted, so the view gets no callback at all.
                e.printStackTrace();
            }
        } else {
            mHandler.sendEmptyMessage(NO_SERVICE);
        }
    }

    /**
     * 判斷目前時間是否在診療時間内
     *
     * @return boolean
     * @throws ParseException the parse exception
     */
    private boolean isOverTime(String hospitalCode) throws ParseException {
        // Formatting as HHmm lets the current time be compared as an integer, e.g. 14:05 becomes
        // 1405.
        SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
        boolean canReachServerToday = false;

        Calendar c = Calendar.getInstance();
        String nowDate = sdf.format(new Date(System.currentTimeMillis()));
        c.setTime(new Date(System.currentTimeMillis()));
        //設定一週第一天日期(星期日從日曆上來說才是第一天)
        c.setFirstDayOfWeek(Calendar.SUNDAY);
        // DAY_OF_WEEK yields the Calendar weekday constants; Sunday matches no branch below, so
        // the result stays false.
        int date = c.get(Calendar.DAY_OF_WEEK);

        // Each hospital code has its own weekday and Saturday windows; any code other than A, D or
        // C keeps the default false.
        if (hospitalCode.equals("A")) {

            if (date == (Calendar.MONDAY) || date == (Calendar.TUESDAY) || date == (Calendar.WEDNESDAY) || date == (Calendar.THURSDAY) || date == (Calendar.FRIDAY)) {
                //星期一~五 08:30~20:00
                canReachServerToday = belongTime(Integer.parseInt(nowDate), 830, 2000);
            } else if (date == (Calendar.SATURDAY)) {
                //星期六 08:30~11:00
                canReachServerToday = belongTime(Integer.parseInt(nowDate), 830, 1100);
            }
        } else if (hospitalCode.equals("D")) {
            if (date == (Calendar.MONDAY) || date == (Calendar.TUESDAY) || date == (Calendar.WEDNESDAY) || date == (Calendar.THURSDAY) || date == (Calendar.FRIDAY)) {
                //星期一~五 08:30~20:30
                canReachServerToday = belongTime(Integer.parseInt(nowDate), 830, 2030);
            } else if (date == (Calendar.SATURDAY)) {
                //星期六 08:30~16:00
                canReachServerToday = belongTime(Integer.parseInt(nowDate), 830, 1600);
            }
        } else if (hospitalCode.equals("C")) {
            if (date == (Calendar.MONDAY) || date == (Calendar.TUESDAY) || date == (Calendar.WEDNESDAY) || date == (Calendar.THURSDAY) || date == (Calendar.FRIDAY)) {
                //星期一~五 08:00~20:30
                canReachServerToday = belongTime(Integer.parseInt(nowDate), 800, 2030);
            } else if (date == (Calendar.SATURDAY)) {
                //星期六 08:00~11:30
                canReachServerToday = belongTime(Integer.parseInt(nowDate), 800, 1130);
            }
        }
        return canReachServerToday;
    }

    /**
     * 判斷看診日期是否在今天之後
     */
    private boolean isTomorrowDate(String seeDate) {
        // Both dates are parsed at midnight from yyyyMMdd, so only the calendar day counts: true
        // for any visit date later than today, false for today or earlier.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date apiDate = null;
        Date serverDate = null;
        try {
            apiDate = sdf.parse(seeDate);
            serverDate = sdf.parse(sdf.format(Calendar.getInstance().getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return apiDate.getTime() > serverDate.getTime() ? true:apiDate.getTime() > serverDate.getTime() ? true:false;
    }

    /**
     * 判断目前有無看診
     */
    private boolean isInsideTime(String timeDivisionNo){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
            Calendar current = Calendar.getInstance();
            // Formatting now as HHmm and parsing it back drops the date, so now and the fixed
            // boundaries below fall on the same epoch day and compare by time of day only.
            Date start = sdf.parse(sdf.format(Calendar.getInstance().getTime()));
            current.setTime(start);

            Calendar morning1 = Calendar.getInstance();
            Date mTime1 = sdf.parse("0700");
            morning1.setTime(mTime1);

            Calendar morning2 = Calendar.getInstance();
            Date mTime2 = sdf.parse("1000");
            morning2.setTime(mTime2);

            Calendar afternoon1 = Calendar.getInstance();
            Date mTime3 = sdf.parse("1100");
            afternoon1.setTime(mTime3);

            Calendar afternoon2 = Calendar.getInstance();
            Date mTime4 = sdf.parse("1500");
            afternoon2.setTime(mTime4);

            Calendar night = Calendar.getInstance();
            Date mTime5 = sdf.parse("2000");
            night.setTime(mTime5);
            // Each time-division code ends at one fixed boundary: 1 and 5 at 10:00, 2 and 7 at
            // 15:00, 3 and 9 at 20:00, 4 at 07:00, 6 at 11:00. At 09:30, code 1 and code 6 return
            // true but code 4 returns false. Unknown codes return false.
            switch (timeDivisionNo){
                case "1":
                case "5":
                    return current.before(morning2);
                case "2":
                case "7":
                    return current.before(afternoon2);
                case "3":
                case "9":
                    return current.before(night);
                case "4":
                    return current.before(morning1);
                case "6":
                    return current.before(afternoon1);
                default:
                    return false;
            }
        } catch (ParseException e) {

        }
        return false;
    }

    /**
     * Inclusive at both ends on HHmm integers: with 830 and 2000, both 830 and 2000 are inside and
     * 2001 is not. Integer order matches clock order because minutes stay below 60.
     */
    boolean belongTime(int nowTime, int beginTime, int endTime) {
        return nowTime - beginTime >= 0 && endTime - nowTime >= 0;
    }
}
