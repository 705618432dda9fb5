/*
 * Runs the day and time-slot schedule queries for a BreastUsDateTimeView and passes their outcomes
 * back to it on the main thread. Each call builds the request parameters and starts a task whose
 * listener turns every kind of failure into a failure object. It then posts the success or failure
 * to mHandler with a code, and that code selects which view method receives it.
 */
package org.pelnolia.app.breastus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import org.pelnolia.app.R;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.breastus.QueryScheduleListDayTask;
import org.pelnolia.app.network.api.breastus.QueryScheduleListTimeTask;

public class BreastUsDateTimePresenter {

    private final static String TAG = BreastUsDateTimePresenter.class.getName();
    /**
     * Message codes: day result, slot result, and any failure.
     */
    private final int API_QUERY_DATE = 11;
    private final int API_QUERY_TIME = 12;
    private final int API_FAIL = 13;
    private BreastUsDateTimeView breastUsDateTimeView;
    private Context mContext;


    /**
     * Bound to the main looper, so the view callbacks run on the UI thread whatever thread the
     * task reports from.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case API_QUERY_DATE:
                    breastUsDateTimeView.getDateList((QueryScheduleListDayTask.Result) message.obj);
                    break;
                case API_QUERY_TIME:
                    breastUsDateTimeView.getTimeList((QueryScheduleListTimeTask.Result) message.obj);
                    break;
                case API_FAIL:
                    breastUsDateTimeView.showFailDialog((AbstractRequest.FailResult) message.obj);
                    break;
                default:
                    // Unknown codes fall through to Handler's default handling.
                    super.handleMessage(message);
                    break;
            }
        }
    };

    BreastUsDateTimePresenter(BreastUsDateTimeView view, Context context) {
        this.breastUsDateTimeView = view;
        this.mContext = context;
    }

    /**
     * Requests the days offered for the order and room; the result reaches getDateList or
     * showFailDialog.
     */
    public void callQueryScheduleListDayTask(String divisionNo, String trRoomNo, String orderNo) {
        ArrayMap<String, String> parameters = new ArrayMap();
        parameters.put("division_no", divisionNo);
        parameters.put("tr_room_no", trRoomNo);
        parameters.put("order_no", orderNo);

        QueryScheduleListDayTask task = new QueryScheduleListDayTask(mContext, parameters, new AbstractRequest.ResultReceivedListener() {
            @Override
            public void initConnectionFail() {
                resultFail(new AbstractRequest.InitConnectionFailResult(null, mContext.getString(R.string.init_connect_fail_message)));
            }

            @Override
            public void certificateVerifyFail() {
                // A certificate failure reuses the message of a failed connection setup.
                resultFail(new AbstractRequest.InitConnectionFailResult(null, mContext.getString(R.string.init_connect_fail_message)));
            }

            @Override
            public void errorStatusCode(int statusCode) {
                // The status code is filled into the message pattern; for example, a 500 reply
                // gives that pattern with 500 inserted.
                resultFail(new AbstractRequest.ErrorStatusCodeFailResult(null, mContext.getString(R.string.error_status_code_message_pattern, statusCode)));
            }

            @Override
            public void jsonParsingFail(int jsonParsingErrorCode, String exceptionStack) {
                // Only the error code goes into the message; the exception stack is not used.
                resultFail(new AbstractRequest.JsonParsingFailResult(null, mContext.getString(R.string.json_parsing_fail_message_pattern_for_release, jsonParsingErrorCode)));
            }

            @Override
            public void resultSuccess(Object result) {
                // Serializing the received object and parsing it back gives a typed Result,
                // whatever form the listener delivered it in.
                QueryScheduleListDayTask.Result r = new Gson().fromJson(new Gson().toJson(result), QueryScheduleListDayTask.Result.class);
                Message message = new Message();
                message.what = API_QUERY_DATE;
                message.obj = r;
                mHandler.sendMessage(message);
            }

            @Override
            public void resultFail(Object result) {
                Message message = new Message();
                message.what = API_FAIL;
                message.obj = result;
                mHandler.sendMessage(message);
            }

            @Override
            public void sessionTimeout(Object obj) {
                resultFail(obj);
            }
        }, null);
        // Exceptions from starting the task are rethrown unchecked, so they reach the caller.
        try {
            task.execute();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same flow as the day query plus tr_date, the chosen day key; results reach getTimeList or
     * showFailDialog.
     */
    public void callQueryScheduleListTimeTask(String divisionNo, String trRoomNo, String orderNo, String trDate) {
        ArrayMap<String, String> parameters = new ArrayMap();
        parameters.put("division_no", divisionNo);
        parameters.put("tr_room_no", trRoomNo);
        parameters.put("order_no", orderNo);
        parameters.put("tr_date", trDate);

        QueryScheduleListTimeTask task = new QueryScheduleListTimeTask(mContext, parameters, new AbstractRequest.ResultReceivedListener() {
            @Override
            public void initConnectionFail() {
                resultFail(new AbstractRequest.InitConnectionFailResult(null, mContext.getString(R.string.init_connect_fail_message)));
            }

            @Override
            public void certificateVerifyFail() {
                resultFail(new AbstractRequest.InitConnectionFailResult(null, mContext.getString(R.string.init_connect_fail_message)));
            }

            @Override
            public void errorStatusCode(int statusCode) {
                resultFail(new AbstractRequest.ErrorStatusCodeFailResult(null, mContext.getString(R.string.error_status_code_message_pattern, statusCode)));
            }

            @Override
            public void jsonParsingFail(int jsonParsingErrorCode, String exceptionStack) {
                resultFail(new AbstractRequest.JsonParsingFailResult(null, mContext.getString(R.string.json_parsing_fail_message_pattern_for_release, jsonParsingErrorCode)));
            }

            @Override
            public void resultSuccess(Object result) {
                // The same round trip as the day query, this time into the slot Result type.
                QueryScheduleListTimeTask.Result r = new Gson().fromJson(new Gson().toJson(result), QueryScheduleListTimeTask.Result.class);
                Message message = new Message();
                message.what = API_QUERY_TIME;
                message.obj = r;
                mHandler.sendMessage(message);
            }

            @Override
            public void resultFail(Object result) {
                Message message = new Message();
                message.what = API_FAIL;
                message.obj = result;
                mHandler.sendMessage(message);
            }

            @Override
            public void sessionTimeout(Object obj) {
                resultFail(obj);
            }
        }, null);
        try {
            task.execute();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
