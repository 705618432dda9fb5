/*
 * Loads blood-draw counter data and decides whether the current time falls inside a location's
 * service hours, handing both to a BloodDrawProgressView. callBloodCounterAPI stores parsed
 * results in fields, and judgeIsAcceptByTime stores the hour check in isAccept. Each then posts a
 * message to a main-looper Handler, which reads the fields when the message is delivered and calls
 * the view. Locations are passed as id strings (divno), which select the hours and form the
 * request query.
 */
package org.pelnolia.app.inquire.order;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.network.api.inquire.BloodCounter;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.NetworkUtils;

public class BloodDrawProgressPresenter {

    private BloodDrawProgressView bloodDrawProgressView;
    private Context mContext;
    private static final String TAG = BloodDrawProgressPresenter.class.getCanonicalName();
    /**
     * Written by the request callbacks or judgeIsAcceptByTime, and read by mHandler when its
     * message runs. They are never cleared, so a failed request leaves the previous values, which
     * are null before the first success.
     */
    List<BloodCounter.Result.DataBean> bloodCounterList;
    ArrayList<WindowProgressModel> bloodWindowData;
    BloodCounter.Result.Data dataBean;
    Boolean isAccept;

    /**
     * Only the two codes' distinctness matters: they route messages in mHandler.
     */
    private static final int API_OK = 10;
    private static final int judgeIsAccept = 1;

    public BloodDrawProgressPresenter(BloodDrawProgressView bloodDrawProgressView, Context context) {
        this.mContext = context;
        this.bloodDrawProgressView = bloodDrawProgressView;
    }

    /**
     * Bound to the main looper, so view methods run on the UI thread whichever thread the request
     * callbacks use.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case API_OK:
                    bloodDrawProgressView.loadBloodDrawProgressInfo(bloodWindowData, dataBean);
                    break;
                case judgeIsAccept:
                    bloodDrawProgressView.BloodDrawProgressisAccept(isAccept);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    void callBloodCounterAPI(String divno){

        // When offline, no request is made and no API_OK message is posted.
        if (NetworkUtils.isNetworkConnected(mContext)) {
            ArrayMap<String, String> queryMap = new ArrayMap<>();
            queryMap.put("divno", divno);
            AbstractRequest.ResultReceivedListener resultReceivedListener= new AbstractRequest.ResultReceivedListener() {
                @Override
                public void initConnectionFail()
                {
                    // Connection, result, status-code and parsing failures all post API_OK, so the
                    // view can close its overlay; sessionTimeout and certificateVerifyFail post
                    // nothing.
                    mHandler.sendEmptyMessage(API_OK);

                }

                @Override
                public void resultSuccess(Object obj)
                {
                    Gson gson = new Gson();
                    // obj is serialized back to JSON and parsed as BloodCounter.Result, turning
                    // whatever generic object the request produced into the typed result.
                    BloodCounter.Result resultObj = gson.fromJson(gson.toJson(obj), BloodCounter.Result.class);
                    // Only rtn_code 1 updates the fields; any other code posts API_OK with the
                    // fields unchanged.
                    if (resultObj.getRtn_code() == 1)
                    {
                        bloodCounterList = new ArrayList<>();
                        dataBean = resultObj.getData();
                        // Copies each entry of getDatas into a new list before mapping it to
                        // window models.
                        for(int i=0;i<resultObj.getData().getDatas().size();i++){
                            bloodCounterList.add(resultObj.getData().getDatas().get(i));
                        }
                        bloodWindowData = getList(bloodCounterList);
                    }
                    mHandler.sendEmptyMessage(API_OK);
                }

                @Override
                public void resultFail(Object obj)
                {
                    mHandler.sendEmptyMessage(API_OK);
                }

                @Override
                public void errorStatusCode(int i)
                {
                    mHandler.sendEmptyMessage(API_OK);
                }

                @Override
                public void jsonParsingFail(int i, String s)
                {
                    mHandler.sendEmptyMessage(API_OK);

                }

                @Override
                public void sessionTimeout(Object obj)
                {

                }

                @Override
                public void certificateVerifyFail()
                {
                }
            };

            // Exceptions from building or executing the request are only logged, and no message is
            // posted in that case.
            try
            {
                AbstractRequest abstractRequest = new BloodCounter(mContext, IRequest.Method.GET, queryMap, resultReceivedListener, null);
                abstractRequest.execute();
            }
            catch (Exception e)
            {
                DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
            }
        }

    }

    boolean checkNetwork() {

        if (NetworkUtils.isNetworkConnected(mContext)) {
            return true;
        }
        return false;
    }

    void showDialog(View.OnClickListener onClickListener){
        bloodDrawProgressView.showNoNetworkDialog(onClickListener);
    }

    void judgeIsAcceptByTime(String divno){
        // Computed at once from the clock, but delivered through mHandler like the API result.
        isAccept = belongCalendar(divno);
        mHandler.sendEmptyMessage(judgeIsAccept);
    }

    private Boolean belongCalendar(String divno) {

        boolean flag = false;
        SimpleDateFormat dft = new SimpleDateFormat("HH:mm");

        Calendar calendar = Calendar.getInstance();//java.util包
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.setTime(new Date());
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        // DAY_OF_WEEK 1 is Calendar.SUNDAY, which always yields false; setFirstDayOfWeek does not
        // change these values.
        if(dayOfWeek!= 1) {
            String beginTime = parseBeginTimeByID(divno);// 開始時間
            String endTime = parseEndTimeByID(divno, dayOfWeek);// 結束時間

            Date date = null;

            Date b_date = null;
            Date e_date = null;
            try {

                // Now is formatted to HH:mm and parsed back, so now, begin and end fall on the
                // same date and compare by time of day to the minute. For example, Saturday 11:59
                // for "D" lies between 08:00 and 12:00, giving true.
                date = dft.parse(dft.format(new Date()));
                b_date = dft.parse(beginTime);
                e_date = dft.parse(endTime);

            } catch (Exception e) {
                e.printStackTrace();
            }
            flag = belongTime(date, b_date, e_date);

        }
        return flag;
    }

    /**
     * Bounds are strict: a time equal to begin or end counts as outside, so 22:00 on a weekday
     * gives false.
     */
    public static boolean belongTime(Date date, Date begin, Date end) {
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(date);
        Calendar beginCal = Calendar.getInstance();
        beginCal.setTime(begin);
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(end);

        return dateCal.after(beginCal)
                && dateCal.before(endCal);

    }

    private ArrayList<WindowProgressModel> getList(List<BloodCounter.Result.DataBean> bloodCounterList) {
        ArrayList<WindowProgressModel> bloodWindowData = new ArrayList<>();
        for(int i=0;i<bloodCounterList.size();i++){

            // Each DataBean becomes one WindowProgressModel holding its counter, number and
            // availability, with the first two arguments fixed to null and false.
            bloodWindowData.add(new WindowProgressModel(null, false, bloodCounterList.get(i).getCounter(), bloodCounterList.get(i).getNumber(), bloodCounterList.get(i).isAvailable()));
        }
        return bloodWindowData;
    }

    private String parseEndTimeByID(String divno, int dayOfWeek) {
        String endTime = "";
        // dayOfWeek 7 is Saturday, which has per-id closing times; weekdays close at 22:00 for
        // every id. Unknown ids take the "A" values.
        if(dayOfWeek == 7) {
            switch (divno) {
                case "A":
                    endTime = "17:00";
                    break;
                case "D":
                    endTime = "12:00";
                    break;
                default:
                    endTime = "17:00";
                    break;
            }
        }else {
            switch (divno) {
                case "A":
                    endTime = "22:00";
                    break;
                case "D":
                    endTime = "22:00";
                    break;
                default:
                    endTime = "22:00";
                    break;
            }
        }
        return endTime;
    }

    private String parseBeginTimeByID(String divno) {
        String beginTime;
        // Unknown ids take the same opening time as "A".
        switch (divno) {
            case "A":
                beginTime = "7:30";
                break;
            case "D":
                beginTime = "08:00";
                break;
            default:
                beginTime = "7:30";
                break;
        }
        return beginTime;
    }
}
