/*
 * Looks up the order for a scanned barcode and reports back to the view on the main thread.
 * initData sends division_no and barcode_no through QueryPatientOrderTask. Each task callback
 * becomes a Message for the main-looper handler, which calls initData on success or showFailDialog
 * on failure. All error callbacks are turned into fail results and routed through resultFail, so
 * the view sees just two outcomes.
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
import org.pelnolia.app.network.api.breastus.QueryPatientOrderTask;
import org.pelnolia.app.util.DebugLog;

public class BreastUsAppointmentPresenter {
    private static final String TAG = BreastUsAppointmentPresenter.class.getName();
    private final int API_SUCCESS = 11;
    private final int API_FAIL = 12;
    private Context mContext;
    /**
     * Bound to the main looper, so the view is touched on the UI thread whichever thread the task
     * calls back on.
     */
    private Handler mHandler;
    private BreastUsAppointmentView breastUsAppointmentView;

    BreastUsAppointmentPresenter(BreastUsAppointmentView breastUsAppointmentView, Context context) {
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case API_SUCCESS:
                        breastUsAppointmentView.initData((QueryPatientOrderTask.Result) msg.obj);
                        break;

                    case API_FAIL:
                        // Every object sent as API_FAIL must be a FailResult, including the one
                        // sessionTimeout passes on unchanged.
                        breastUsAppointmentView.showFailDialog((AbstractRequest.FailResult) msg.obj);
                        break;

                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };
        mContext = context;
        this.breastUsAppointmentView = breastUsAppointmentView;
    }

    void initData(String requestDivisionNo, String barcode) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("division_no", requestDivisionNo);
        params.put("barcode_no", barcode);

        try {
            QueryPatientOrderTask task = new QueryPatientOrderTask(mContext, params, new AbstractRequest.ResultReceivedListener() {
                @Override
                public void resultSuccess(Object apiResult) {
                    // The untyped result is written to JSON and read back as Result, so any object
                    // whose JSON fields match Result converts into it.
                    QueryPatientOrderTask.Result result = new Gson().fromJson(new Gson().toJson(apiResult), QueryPatientOrderTask.Result.class);
                    DebugLog.d(TAG, "result: " + new Gson().toJson(result));

                    Message msg = new Message();
                    msg.what = API_SUCCESS;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void resultFail(Object failResult) {
                    Message msg = new Message();
                    msg.what = API_FAIL;
                    msg.obj = failResult;
                    mHandler.sendMessage(msg);
                }

                // These outcomes reach the view as a failure, through resultFail.
                @Override
                public void errorStatusCode(int statusCode) {
                    // The status code is formatted into the message pattern, and the result then
                    // takes the same path as a server failure.
                    resultFail(new AbstractRequest.ErrorStatusCodeFailResult(null, mContext.getString(R.string.error_status_code_message_pattern, statusCode)));
                }

                @Override
                public void certificateVerifyFail() {
                    // A failed certificate check gives the same message as a failed connection.
                    resultFail(new AbstractRequest.InitConnectionFailResult(null, mContext.getString(R.string.init_connect_fail_message)));
                }

                @Override
                public void initConnectionFail() {
                    resultFail(new AbstractRequest.InitConnectionFailResult(null, mContext.getString(R.string.init_connect_fail_message)));
                }

                @Override
                public void jsonParsingFail(int statusCode, String responseString) {
                    // Only the status code reaches the message; the response body is dropped.
                    resultFail(new AbstractRequest.JsonParsingFailResult(null, mContext.getString(R.string.json_parsing_fail_message_pattern_for_release, statusCode)));
                }

                @Override
                public void sessionTimeout(Object failResult) {
                    resultFail(failResult);
                }
            }, null);

            // An exception while building or starting the task is only printed, so the view gets
            // no callback and its fields stay empty.
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
