/*
 * Loads a doctor's clinic schedule and turns it into per-branch sections for the schedule view.
 * For dental cost codes, callRegDoctorScheduleAPI looks up the branch and a fixed notice instead;
 * otherwise it sends the schedule request and filters the returned sessions by date and time
 * section. Every outcome is posted to a Handler on the main looper, which calls the matching view
 * method, and the filtered sections and the branch wait in fields until that happens. setInitData
 * only forwards to the view, which fills its header and starts the load.
 */
package org.pelnolia.app.registration;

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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.pelnolia.app.db.CathayHospitalDBHelper;
import org.pelnolia.app.login.BranchModel;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.register.RegDoctorSchedule;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.NetworkUtils;

public class DoctorSchedPresenter {

    private DoctorSchedView doctorSchedView;
    private Context mContext;
    /**
     * Message codes for resultHandler: sections ready, no usable session, and dental notice.
     */
    private final int API_RESULT = 10;
    private final int NO_DATA = 20;
    private final int DENTAL = 30;
    /**
     * Cost numbers treated as dental; a doctor with one of these never reaches the schedule
     * request.
     */
    private List<String> dentalList = Arrays.asList("AK000", "AK100", "AK200", "AK300", "CK100", "DK100");
    /**
     * Written by the request callback and read by the Handler when API_RESULT is handled; each
     * successful response replaces it with a new list.
     */
    private ArrayList<SectionModel> sectionModelArrayList;
    private BranchModel branchModel;

    DoctorSchedPresenter(DoctorSchedView doctorSchedView, Context mContext){
        this.doctorSchedView = doctorSchedView;
        this.mContext = mContext;
    }

    void setInitData(){
        doctorSchedView.setInitData();
    }

    void callRegDoctorScheduleAPI(DoctorDataModel doctorData){
        // With no network connection nothing is requested and no view method is called.
        if (NetworkUtils.isNetworkConnected(mContext)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("favorite_hospital_id", "ALL");
            // The start date is today in yyyyMMdd form, and the hospital parameter asks for all
            // hospitals, so sessions are sorted by branch below.
            String date = sdf.format(Calendar.getInstance().getTime());
            map.put("startdate",  date);
            map.put("drno",doctorData.getDrNo());

            // The dental check comes after the network check, so an offline dental doctor gets no
            // notice either.
            if (dentalList.contains(doctorData.getCostNo())) {
                // 牙科特殊處理
                queryHospitalInfo(doctorData.getDivisionNo());
                return ;
            }

            try {
                RegDoctorSchedule request = new RegDoctorSchedule(mContext, map, new AbstractRequest.ResultReceivedListener() {
                    @Override
                    public void resultSuccess(Object parsedObj) {
                        DebugLog.e("resultSuccess", new Gson().toJson(parsedObj));
                        // Writing the parsed object back to JSON and reading it again turns it
                        // into the typed Result. Only a return code of 1 is handled; other codes
                        // post no message.
                        RegDoctorSchedule.Result doctorSchedule = new Gson().fromJson(new Gson().toJson(parsedObj), RegDoctorSchedule.Result.class);
                        if (doctorSchedule.getRtn_code()==1) {
                            // 依照院區 (divisionno) 分組，每組為一個章節
                            Map<String, List<RegDoctorSchedule.Result.DataBean>> mapList = new LinkedHashMap<>();
                            List<RegDoctorSchedule.Result.DataBean> listTaipei = new ArrayList<>();
                            List<RegDoctorSchedule.Result.DataBean> listChinshan = new ArrayList<>();
                            List<RegDoctorSchedule.Result.DataBean> listNeigu = new ArrayList<>();
                            List<RegDoctorSchedule.Result.DataBean> listHsinchu = new ArrayList<>();
                            for (int i = 0 ; i < doctorSchedule.getData().getDatas().size(); i++) {
                                // Sessions on a later date are always kept. Sessions dated today
                                // or earlier are kept only while their time section is still open.
                                // Division codes other than 001, 003, 004 and 005 are dropped in
                                // both cases.
                                if (isTomorrowDate(doctorSchedule.getData().getDatas().get(i).getSeedate())) {
                                    switch (doctorSchedule.getData().getDatas().get(i).getDivisionno()) {
                                        case "001": //台北
                                            listTaipei.add(doctorSchedule.getData().getDatas().get(i));
                                            mapList.put("台北總院(當日現場號6:30開放)", listTaipei);
                                            break;
                                        case "003": //新竹
                                            listHsinchu.add(doctorSchedule.getData().getDatas().get(i));
                                            mapList.put("新竹康和(當日現場號8:00開放)", listHsinchu);
                                            break;
                                        case "004": //汐止
                                            listChinshan.add(doctorSchedule.getData().getDatas().get(i));
                                            mapList.put("汐止康和(當日現場號7:30開放)", listChinshan);
                                            break;
                                        case "005": //內湖
                                            listNeigu.add(doctorSchedule.getData().getDatas().get(i));
                                            mapList.put("內湖康和診所(當日現場號6:30開放)", listNeigu);
                                            break;
                                    }
                                } else {
                                    if (isInsideTime(doctorSchedule.getData().getDatas().get(i).getTimedivisionno())) {
                                        switch (doctorSchedule.getData().getDatas().get(i).getDivisionno()) {
                                            case "001": //台北
                                                listTaipei.add(doctorSchedule.getData().getDatas().get(i));
                                                mapList.put("台北總院(當日現場號6:30開放)", listTaipei);
                                                break;
                                            case "003": //新竹
                                                listHsinchu.add(doctorSchedule.getData().getDatas().get(i));
                                                mapList.put("新竹康和(當日現場號8:00開放)", listHsinchu);
                                                break;
                                            case "004": //汐止
                                                listChinshan.add(doctorSchedule.getData().getDatas().get(i));
                                                mapList.put("汐止康和(當日現場號7:30開放)", listChinshan);
                                                break;
                                            case "005": //內湖
                                                listNeigu.add(doctorSchedule.getData().getDatas().get(i));
                                                mapList.put("內湖康和診所(當日現場號6:30開放)", listNeigu);
                                                break;
                                        }
                                    }
                                }
                            }

                            // Each map entry becomes one section, whose heading also states that
                            // branch's same-day walk-in opening time.
                            sectionModelArrayList = new ArrayList<>();
                            for (Map.Entry<String, List<RegDoctorSchedule.Result.DataBean>> entry : mapList.entrySet()) {
                                sectionModelArrayList.add(new SectionModel(entry.getKey(), entry.getValue()));
                            }

                            // An empty result, for example a doctor whose only sessions are
                            // today's closed sections, shows the no-schedule dialog instead of an
                            // empty list.
                            if (sectionModelArrayList.size() == 0) {
                                resultHandler.sendEmptyMessage(NO_DATA);
                            } else {
                                resultHandler.sendEmptyMessage(API_RESULT);
                            }
                        }
                    }

                    @Override
                    public void resultFail(Object parsedObj) {

                    }

                    @Override
                    public void initConnectionFail() {

                    }

                    @Override
                    public void jsonParsingFail(int responseCode, String responseBodyJson) {

                    }

                    @Override
                    public void certificateVerifyFail() {

                    }

                    @Override
                    public void errorStatusCode(int statusCode) {

                    }

                    @Override
                    public void sessionTimeout(Object parsedObj) {

                    }
                }, null);
                request.execute();
            } catch (UnsupportedEncodingException exception) {

            }

        }
    }

    /**
     * Bound to the main looper, so view calls run on the UI thread whichever thread the request
     * callback used. Messages are queued and handled after the posting code returns.
     */
    private Handler resultHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what) {
                case NO_DATA: {
                    doctorSchedView.showNoSchedDialog();
                    break;
                }
                case API_RESULT:
                    if(sectionModelArrayList != null) {
                        doctorSchedView.upDateDoctorSchedRecyclerView(sectionModelArrayList);
                    }
                    break;
                case DENTAL:
                    doctorSchedView.showDentalDialog(branchModel, (String)msg.obj);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * 牙科分院固定的電話
     */
    private void queryHospitalInfo(String divisionNo) {
        // Branch record from the local database, handed to the view with the dental notice.
        branchModel = new CathayHospitalDBHelper(mContext).selectBranch(divisionNo);
        String infoMessage = "";
        // Only divisions 001, 003 and 004 have a notice; any other division posts an empty
        // message.
        switch (divisionNo) {
            case "001":
                infoMessage = "初診僅接受現場掛號，如需預約複診，請致電(02)2000-0000#1111#222。";
                break;
            case "003":
                infoMessage = "配合牙科人工掛號作業，請撥打03-5000000分機1111電話預約，謝謝您的配合！";
                break;
            case "004":
                infoMessage = "本院牙科不提供網路掛號服務，如需預約掛號請致電本院牙科櫃台(02)2000-0001分機2222";
                break;
        }

        // Posted rather than called directly, so the dialog is shown on the main thread after the
        // current work finishes.
        Message msg = new Message();
        msg.what = DENTAL;
        msg.obj = infoMessage;
        resultHandler.sendMessage(msg);
    }

    /**
     *  是否為今天之後的日期
     */
    private boolean isTomorrowDate(String sDay) {
        // Both dates are parsed as yyyyMMdd, so times drop to midnight and only the day counts.
        // Today's own date gives equal values and false; any later day gives true.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date date1 = null;

        Date date2 = null;
        try {
            date1 = sdf.parse(sDay);
            date2 = sdf.parse(sdf.format(Calendar.getInstance().getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date1.getTime() > date2.getTime() ;
    }

    /**
     * 依時段代碼判斷現在時間是否早於該時段的截止時間
     * 1、5：10:00　2、7：15:00　3、9：20:00　4：07:00　6：11:00
     */
    private boolean isInsideTime(String section) {
        try {
            // The current time and each limit are all parsed from HHmm strings, so they fall on
            // the same base day and only hour and minute are compared.
            SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
            Calendar calNow = Calendar.getInstance();
            calNow.setTime(sdf.parse(sdf.format(Calendar.getInstance().getTime())));

            Calendar calTime0700 = Calendar.getInstance();
            calTime0700.setTime(sdf.parse("0700"));
            Calendar calTime1000 = Calendar.getInstance();
            calTime1000.setTime(sdf.parse("1000"));
            Calendar calTime1100 = Calendar.getInstance();
            calTime1100.setTime(sdf.parse("1100"));
            Calendar calTime1500 = Calendar.getInstance();
            calTime1500.setTime(sdf.parse("1500"));
            Calendar calTime2000 = Calendar.getInstance();
            calTime2000.setTime(sdf.parse("2000"));

            // The limit itself counts as closed: for section 1, 09:59 gives true and 10:00 gives
            // false.
            switch (section) {
                case "1":
                case "5":
                    /* 現在時間早於指定時間 return true，否則return false */
                    if (calNow.before(calTime1000)) {
                        return true;
                    } else {
                        return false;
                    }
                case "4":
                    if (calNow.before(calTime0700)) {
                        return true;
                    } else {
                        return false;
                    }
                case "2":
                case "7":
                    if (calNow.before(calTime1500)) {
                        return true;
                    } else {
                        return false;
                    }
                case "3":
                case "9":
                    if (calNow.before(calTime2000)) {
                        return true;
                    } else {
                        return false;
                    }
                case "6":
                    if (calNow.before(calTime1100)) {
                        return true;
                    } else {
                        return false;
                    }
                // Codes not listed, such as 8, count as closed, so today's sessions with them are
                // dropped.
                default:
                    return false;
            }
        } catch (ParseException e) {
           // A parse failure also counts as closed.
           return false;
        }
    }
}
