/*
 * Sends a booking to the server with InsertToSchListTask and passes the outcome to an
 * ExamineConfirmView on the main thread. callInsertToSchListTask builds the parameter map and
 * starts the request. Its listener turns each reply into an API_SUCCESS message with an
 * InsertToSchListTask.Result or an API_FAIL message with a FailResult. mHandler unpacks the
 * message and calls showSuccessDialog or showFailDialog. Each error callback of the listener is
 * mapped onto resultFail, so the view sees only those two outcomes.
 */
package org.pelnolia.app.xray;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import org.pelnolia.app.R;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.ctmri.InsertToSchListTask;
import org.pelnolia.app.util.DebugLog;

public class ExamineConfirmPresenter {

    private static final String TAG = ExamineConfirmPresenter.class.getName();

    private Context mContext;
    private ExamineConfirmView examineConfirmView;

    /**
     * Message codes used only between the request listener and mHandler.
     */
    private final int API_SUCCESS = 11;
    private final int API_FAIL = 12;

    ExamineConfirmPresenter(
            Context mContext,
            ExamineConfirmView examineConfirmView) {
        this.mContext = mContext;
        this.examineConfirmView = examineConfirmView;
    }

    public void callInsertToSchListTask(
            String favoriteHospitalId,
            String schNo,
            String schDate,
            String examNo,
            String sourceFrom,
            String cellphone,
            String examType) {

        // The keys are the names the server receives; for example, the first argument is sent as
        // favorite_hospital_id whatever the caller calls it.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("favorite_hospital_id", favoriteHospitalId);
        params.put("schno", schNo);
        params.put("schdate", schDate);
        params.put("examno", examNo);
        params.put("sourcefrom", sourceFrom);
        params.put("cellphone", cellphone);
        params.put("examtype", examType);
        DebugLog.d("dbg", "params: " + new Gson().toJson(params));

        InsertToSchListTask request = new InsertToSchListTask(
                mContext,
                params,
                new AbstractRequest.ResultReceivedListener() {
                    @Override
                    public void resultSuccess(Object response) {
                        InsertToSchListTask.Result result =
                                new Gson().fromJson(new Gson().toJson(response), InsertToSchListTask.Result.class);
                        DebugLog.d("dbg", "result: " + new Gson().toJson(result));

                        Message msg = new Message();
                        // Any rtn_code other than 1 counts as a failure even though the call
                        // itself succeeded; the same response is parsed again as a FailResult so
                        // the view can show its message.
                        if (result.getRtn_code() != 1) {
                            msg.what = API_FAIL;
                            msg.obj = new Gson().fromJson(new Gson().toJson(response), AbstractRequest.FailResult.class);
                            mHandler.sendMessage(msg);
                            return;
                        }

                        msg.what = API_SUCCESS;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void resultFail(Object failResult) {
                        AbstractRequest.FailResult result =
                                new Gson().fromJson(new Gson().toJson(failResult), AbstractRequest.FailResult.class);

                        Message msg = new Message();
                        msg.what = API_FAIL;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }

                    // These outcomes reach the view as a failure, through resultFail.
                    @Override
                    public void initConnectionFail() {
                        resultFail(new AbstractRequest.InitConnectionFailResult(null, mContext.getString(R.string.init_connect_fail_message)));
                    }

                    @Override
                    public void errorStatusCode(int rtnCode) {
                        // The status code is formatted into the message pattern, so a code such as
                        // 500 appears in the text shown to the user.
                        resultFail(new AbstractRequest.ErrorStatusCodeFailResult(null, mContext.getString(R.string.error_status_code_message_pattern, rtnCode)));
                    }

                    @Override
                    public void sessionTimeout(Object failResult) {
                        resultFail(failResult);
                    }

                    @Override
                    public void certificateVerifyFail() {
                        // Certificate failures reuse the connection-failure message, so the user
                        // cannot tell the two apart.
                        resultFail(new AbstractRequest.InitConnectionFailResult(null, mContext.getString(R.string.init_connect_fail_message)));
                    }

                    @Override
                    public void jsonParsingFail(int rtnCode, String errorMsg) {
                        resultFail(new AbstractRequest.JsonParsingFailResult(null, mContext.getString(R.string.json_parsing_fail_message_pattern_for_release, rtnCode)));
                    }
                },
                null);

        // If execute throws, the trace is printed and no message is posted, so the view gets
        // neither callback.
        try {
            request.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Because this handler uses the main looper, the view callbacks run on the UI thread no matter
     * which thread the listener runs on. Messages with any other code are ignored.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case API_SUCCESS: {
                    InsertToSchListTask.Result successResult = (InsertToSchListTask.Result)msg.obj;
                    examineConfirmView.showSuccessDialog(successResult);
                    break;
                }
                case API_FAIL: {
                    AbstractRequest.FailResult failResult = (AbstractRequest.FailResult)msg.obj;
                    examineConfirmView.showFailDialog(failResult);
                    break;
                }
            }
        }
    };


}
