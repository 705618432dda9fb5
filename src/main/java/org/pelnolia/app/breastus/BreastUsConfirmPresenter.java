/*
 * Books the chosen slot and reports the outcome to the confirm view on the main thread.
 * callInsertToSchTask puts six fields into the request and runs InsertToSchTask. It turns each
 * callback into a Message for a main-looper handler, which calls showSuccessDialog or
 * showFailDialog. Error callbacks are converted into fail results and routed through resultFail.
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
import org.pelnolia.app.network.api.breastus.InsertToSchTask;
import org.pelnolia.app.util.DebugLog;

public class BreastUsConfirmPresenter {
    private static final String TAG = BreastUsConfirmPresenter.class.getName();

    private final int API_SUCCESS = 11;
    private final int API_FAIL = 12;
    private Context mContext;
    private Handler mHandler;
    private BreastUsConfirmView breastUsConfirmView;

    BreastUsConfirmPresenter(Context context, BreastUsConfirmView breastUsConfirmView) {
        // Bound to the main looper, so view calls happen on the UI thread; unknown message codes
        // are ignored.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case API_SUCCESS:
                        breastUsConfirmView.showSuccessDialog((InsertToSchTask.Result) msg.obj);
                        break;

                    case API_FAIL:
                        // Objects sent as API_FAIL must be FailResult instances, including the one
                        // sessionTimeout passes on as is.
                        breastUsConfirmView.showFailDialog((AbstractRequest.FailResult) msg.obj);
                        break;

                    default:
                        break;
                }
            }
        };
        mContext = context;
        this.breastUsConfirmView = breastUsConfirmView;
    }

    /**
     * trDate is the unformatted schedule date; any null argument is put into the map as a null
     * value.
     */
    public void callInsertToSchTask(String divisionNo, String trRoomNo, String requestNo, String trDate, String timeDivisionNo, String cellphone) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("division_no", divisionNo);
        params.put("tr_room_no", trRoomNo);
        params.put("request_no", requestNo);
        params.put("tr_date", trDate);
        params.put("time_division_no", timeDivisionNo);
        params.put("cellphone", cellphone);

        DebugLog.d(TAG, "params: " + new Gson().toJson(params));

        InsertToSchTask task = new InsertToSchTask(mContext, params, new AbstractRequest.ResultReceivedListener() {
            @Override
            public void resultSuccess(Object apiResult) {
                // Round-trips the untyped result through JSON to get a typed
                // InsertToSchTask.Result.
                InsertToSchTask.Result result = new Gson().fromJson(new Gson().toJson(apiResult), InsertToSchTask.Result.class);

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
                // The status code is put into the message pattern, and the result goes the same
                // way as a server failure.
                resultFail(new AbstractRequest.ErrorStatusCodeFailResult(null, mContext.getString(R.string.error_status_code_message_pattern, statusCode)));
            }

            @Override
            public void certificateVerifyFail() {
                // A failed certificate check reports the same message as a failed connection.
                resultFail(new AbstractRequest.InitConnectionFailResult(null, mContext.getString(R.string.init_connect_fail_message)));
            }

            @Override
            public void initConnectionFail() {
                resultFail(new AbstractRequest.InitConnectionFailResult(null, mContext.getString(R.string.init_connect_fail_message)));
            }

            @Override
            public void jsonParsingFail(int statusCode, String responseString) {
                // The response body is dropped; only the status code reaches the message.
                resultFail(new AbstractRequest.JsonParsingFailResult(null, mContext.getString(R.string.json_parsing_fail_message_pattern_for_release, statusCode)));
            }

            @Override
            public void sessionTimeout(Object failResult) {
                resultFail(failResult);
            }
        }, null);

        // Only execute is guarded, so an exception while building the task reaches the click
        // handler; a caught exception is printed and no callback reaches the view.
        try {
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
