/*
 * Sends refill-prescription requests through two network tasks and passes their results to a
 * RefillPrescriptionsView. callApplyRefillPrescriptionTask posts the booking fields and routes the
 * reply to the view by rtn_code. getAcceptingDate fetches the dates for a division and keeps only
 * the non-holiday ones in dateList, then signals mHandler, which hands that list to the view on
 * the main thread. showNoticeDialog picks fixed notice strings by division code. Both network
 * calls do nothing when NetworkUtils reports no connection, and exceptions while building or
 * starting a task are only logged.
 */
package org.pelnolia.app.refillprescriptions;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.network.api.inquire.ApplyRefillPrescriptionTask;
import org.pelnolia.app.network.api.inquire.GetRefillPrescriptionDateTask;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.NetworkUtils;

public class RefillPrescriptionsPresenter {
    private final String TAG = RefillPrescriptionPatientPresenter.class.getName();
    RefillPrescriptionsView refillPrescriptionsView;

    /**
     * The date task's callbacks write this list and mHandler reads it. Each success or failure
     * replaces it with a new list, so it never accumulates across calls.
     */
    private List<String> dateList;

    private Context mContext;

    /**
     * getAcceptingDate's success path sends this message code, and mHandler matches it to deliver
     * dateList.
     */
    private static final int API_OK = 0x000a;

    private final int API_RESULT = 0x000b;

    RefillPrescriptionsPresenter(RefillPrescriptionsView refillPrescriptionsView, Context mContext) {
        this.refillPrescriptionsView = refillPrescriptionsView;
        this.mContext = mContext;
    }

    /**
     * Each argument is sent under its own parameter key in a POST. The outcome arrives later
     * through the listener, not as a return value.
     */
    void callApplyRefillPrescriptionTask( String favorite_hospital_id, String u_id, String birthday, String term_treat_code, String bookingdate) {
        if (NetworkUtils.isNetworkConnected(mContext)) {
            try {
                ArrayMap<String, String> parameter = new ArrayMap<>();
                parameter.put("u_id", u_id);
                parameter.put("favorite_hospital_id", favorite_hospital_id);
                parameter.put("birthday", birthday);
                parameter.put("term_treat_code", term_treat_code);
                parameter.put("bookingdate", bookingdate);
                ApplyRefillPrescriptionTask task = new ApplyRefillPrescriptionTask(mContext, IRequest.Method.POST, parameter, new AbstractRequest.ResultReceivedListener() {
                    @Override
                    public void resultSuccess(Object o) {
                        Gson gson = new Gson();
                        // Serialising o back to JSON and parsing it as Result turns whatever
                        // object the task delivers into the typed class.
                        ApplyRefillPrescriptionTask.Result result = gson.fromJson(gson.toJson(o), ApplyRefillPrescriptionTask.Result.class);
                        // Only 1 (to applySuccess) and -1 (to showApplyErrorDialog) reach the
                        // view; any other rtn_code is ignored.
                        switch (result.getRtn_code()) {
                            case 1:
                                refillPrescriptionsView.applySuccess(result);
                                break;
                            case -1:
                                refillPrescriptionsView.showApplyErrorDialog(result);
                                break;
                        }
                    }

                    @Override
                    public void resultFail(Object o) {
                        Gson gson = new Gson();
                        // The failure payload is converted the same way into FailResult before the
                        // view shows it.
                        AbstractRequest.FailResult result = gson.fromJson(gson.toJson(o), AbstractRequest.FailResult.class);
                        refillPrescriptionsView.showFailDialog(result);
                    }

                    @Override
                    public void errorStatusCode(int i) {

                    }

                    @Override
                    public void initConnectionFail() {

                    }

                    @Override
                    public void jsonParsingFail(int code, String message) {

                    }

                    @Override
                    public void certificateVerifyFail() {

                    }

                    @Override
                    public void sessionTimeout(Object loginResult) {

                    }
                }, null, true);
                task.execute();
            } catch (Exception ex) {
                DebugLog.e(TAG, ExceptionUtils.getStackTrace(ex));
            }
        }
    }

    /**
     * Requests the dates for one division by GET. The view receives them only later, through
     * mHandler, after the reply arrives.
     */
    void getAcceptingDate ( String divisionno ) {
        if (NetworkUtils.isNetworkConnected(mContext)) {
            try {
                ArrayMap<String, String> parameter = new ArrayMap<>();
                parameter.put("divisionno", divisionno);
                GetRefillPrescriptionDateTask task = new GetRefillPrescriptionDateTask(mContext, IRequest.Method.GET, parameter, new AbstractRequest.ResultReceivedListener() {
                    @Override
                    public void resultSuccess(Object o) {
                        // A fresh list is made for each reply, so dates from an earlier division
                        // never carry over.
                        dateList = new ArrayList<>();
                        Gson gson = new Gson();
                        GetRefillPrescriptionDateTask.Result result = gson.fromJson(gson.toJson(o), GetRefillPrescriptionDateTask.Result.class);
                        switch (result.getRtn_code()) {
                            case 1:  //取得日期成功
                                // Keeps the dates whose isholiday flag is false, in server order.
                                // For example, data [d1 not holiday, d2 holiday, d3 not holiday]
                                // gives dateList [d1, d3].
                                for ( int i=0; i<result.getData().size(); i++ ) {
                                    if ( !result.getData().get(i).isIsholiday() ) {
                                        dateList.add( result.getData().get(i).getDate() );
                                    }
                                }
                                // dateList is filled before the message is sent, so handleMessage
                                // sees the complete list. Other rtn_codes send nothing and leave
                                // the view unchanged.
                                mHandler.sendEmptyMessage(API_OK);
                                break;
                        }
                    }

                    @Override
                    public void resultFail(Object o) {
                        // Failure only resets the list; no message is sent, so the view keeps
                        // whatever setData last gave it.
                        dateList = new ArrayList<>();
                    }

                    @Override
                    public void errorStatusCode(int i) {

                    }

                    @Override
                    public void initConnectionFail() {

                    }

                    @Override
                    public void jsonParsingFail(int code, String message) {

                    }

                    @Override
                    public void certificateVerifyFail() {

                    }

                    @Override
                    public void sessionTimeout(Object loginResult) {

                    }
                }, null, false);
                task.execute();
            } catch (Exception ex) {
                DebugLog.e(TAG, ExceptionUtils.getStackTrace(ex));
            }
        }
    }

    /**
     * Bound to the main looper, so setData runs on the main thread whatever thread the task's
     * callback ran on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case API_OK:
                    refillPrescriptionsView.setData(dateList);
                    break;
            }
        }
    };

    /**
     * Codes A, C and D each get their own title, body and button text, and any other code shows no
     * dialog. A null code throws NullPointerException, because a String switch calls hashCode.
     */
    void showNoticeDialog(String divisionno) {

        switch (divisionno) {
            case "A":
                // The title ends with a newline, which the view receives as part of the text.
                String strTitleA = "第2、第3次慢連箋預約領藥，限當日有效\n";

                String strContentA = "【網路/APP預約】\n" +
                        "受理時間：週一至週五 8:30~20:00。週六 8:30~11:00。國定例假日暫停受理。\n" +
                        "領藥流程：持健保卡及慢連箋，至本館「自助慢箋機」或批價櫃檯過健保卡後，取得領藥號，於領藥窗口領藥。\n" +
                        "★★ 注意事項 ★★\n" +
                        "1. 網路/APP預約，僅適用慢箋第2、第3次，不適用於出國、含醫材或自費品項等特殊狀況。\n" +
                        "2. 請依慢連箋處方下方之受理領藥時間，到院過健保卡並領藥。\n" +
                        "3. 網路/App預約領藥未到，記爽約1次，爽約2次者，不再受理預約。";
                String strButtonA = "我知道了";
                refillPrescriptionsView.showNoticeDialog(strTitleA, strContentA, strButtonA);
                break;

            case "C":
                String strTitleC = "第2、第3次慢連箋預約領藥，限當日有效\n";

                String strContentC = "【網路/App預約】\n" +
                        "受理時間：週一至週五 8:00~20:30、\n" +
                        "週六8:00~11:30。國定例假日暫停受理。\n" +
                        "【領藥流程】\n" +
                        "持健保卡及慢連箋，至1樓大廳「自助慢箋機」過健保卡後取得領藥號，至門診藥局窗口領藥。\n" +
                        "【領藥窗口】\n" +
                        "服務時間：週一至週五 8:30~20:30、\n" +
                        "週六8:30~11:30。\n" +
                        "領藥地點：1樓門診藥局窗口。\n" +
                        "★★ 注意事項 ★★\n" +
                        "1. 網路/App預約領藥，僅適用慢箋第2、第3次，不適用於出國、含醫材或自費品項等特殊狀況。\n" +
                        "2. 請依慢性處方箋上之說明，到院領藥。\n" +
                        "3. 網路/App預約領藥未到，記爽約1次，爽約2次者，不再受理預約。";
                String strButtonC = "我知道了";
                refillPrescriptionsView.showNoticeDialog(strTitleC, strContentC, strButtonC);
                break;

            case "D":
                String strTitleD = "第2、第3次慢連箋預約領藥，限當日有效\n";

                String strContentD = "【網路/App預約】\n" +
                        "受理時間：週一至週五 8:30~20:30、週六 8:30~16:00。國定例假日暫停受理。\n" +
                        "【領藥流程】\n" +
                        "持健保卡及慢連箋，至1樓大廳「自助慢箋機」過健保卡後取得領藥號，至門診藥局窗口領藥。\n" +
                        "【領藥窗口】\n" +
                        "服務時間：週一至週五 14:00~21:00、週六 14:00~17:00。\n" +
                        "領藥地點：1樓門診藥局窗口。\n" +
                        "★★ 注意事項 ★★\n" +
                        "1. 網路/App預約領藥，僅適用慢箋第2、第3次，不適用於出國、含醫材或自費品項等特殊狀況。\n" +
                        "2. 請依慢連箋上之說明到院領藥。\n" +
                        "3. 網路/App預約領藥未到，記爽約1次，爽約2次者，不再受理預約。\n";
                String strButtonD = "我知道了";
                refillPrescriptionsView.showNoticeDialog(strTitleD, strContentD, strButtonD);
                break;

        }
    }

}
