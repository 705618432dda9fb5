/*
 * Sends the medicine-remind POST for a barcode, patient id and birthday, and hands the outcome to
 * an InquireMedicineBagView. It checks the network first; without it, only the no-network dialog
 * is shown. On success the data is converted into MedicineRemind.Result and kept in a field, and a
 * message to a main-looper Handler then delivers it to callAPISuccess. Each failure callback is
 * turned into an AbstractRequest.FailResult and passed to showFailDialog through resultFail.
 */
package org.pelnolia.app.inquire.medicine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.R;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.network.api.inquire.MedicineRemind;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.NetworkUtils;

public class InquireMedicineBagPresenter{

    /**
     * The log tag is the result fragment's class name, so log lines from here appear under that
     * name.
     */
    private final String TAG = InquireMedicineBagResultFragment.class.getName();
    /**
     * Message code that the request callback sends and the handler matches.
     */
    private final int API_RESULT = 10;
    private List<MedicineRemind.Result.DataBean> dataBean;
    /**
     * Shared between the request callback, which sets it, and the handler, which reads it and
     * passes it on.
     */
    private MedicineRemind.Result result;
    private Context mContext;
    private InquireMedicineBagView inquireMedicineBagView;

    public InquireMedicineBagPresenter(InquireMedicineBagView inquireMedicineBag, Context context) {
        this.inquireMedicineBagView = inquireMedicineBag;
        this.mContext = context;
    }

    /**
     * Bound to the main looper so callAPISuccess and its fragment transaction run on the main
     * thread.
     */
    private Handler mHandler =  new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == API_RESULT) {
                if(result != null){
                    inquireMedicineBagView.callAPISuccess(result);
                }
            }
        }
    };

    void callMedicineRemindAPI(String uid, String medicineNumber, String medicineDate){
        // When offline, no request is built and only the no-network dialog is shown.
        if (NetworkUtils.isNetworkConnected(mContext)) {
            // Request body fields are barcode, u_id and birthday.
            ArrayMap<String, String> arrayMap = new ArrayMap<>();
            arrayMap.put("barcode",medicineNumber);
            arrayMap.put("u_id", uid);
            arrayMap.put("birthday", medicineDate);
            try {
                MedicineRemind medicineRemind = new MedicineRemind(mContext, IRequest.Method.POST, arrayMap, new AbstractRequest.ResultReceivedListener() {
                    @Override
                    public void resultSuccess(Object data) {
                        // Serializing data back to JSON and parsing it as Result converts whatever
                        // object the request delivered, as long as Gson can serialize it.
                        result = new Gson().fromJson(new Gson().toJson(data), MedicineRemind.Result.class);
                        // Any rtn_code other than 1 ends here, with neither a result screen nor a
                        // dialog.
                        if(result.getRtn_code() == 1){
                            mHandler.sendEmptyMessage(API_RESULT);
                        }
                    }

                    @Override
                    public void resultFail(Object data) {
                        // The same JSON round trip turns the failure data into a FailResult for
                        // the dialog.
                        AbstractRequest.FailResult failResult = new Gson().fromJson(new Gson().toJson(data), AbstractRequest.FailResult.class);
                        inquireMedicineBagView.showFailDialog(failResult);
                    }

                    @Override
                    public void sessionTimeout(Object data) {
                        // A session timeout is shown like any other failure.
                        resultFail(data);
                    }

                    @Override
                    public void initConnectionFail() {
                        // A failed connection setup and a failed certificate check both show the
                        // same init-connect message.
                        resultFail(new AbstractRequest.InitConnectionFailResult(null, mContext.getString(R.string.init_connect_fail_message)));
                    }

                    @Override
                    public void certificateVerifyFail() {
                        resultFail(new AbstractRequest.InitConnectionFailResult(null, mContext.getString(R.string.init_connect_fail_message)));
                    }

                    @Override
                    public void errorStatusCode(int i) {
                        // The HTTP status code fills the message pattern, e.g. 500 is inserted
                        // into error_status_code_message_pattern.
                        resultFail(new AbstractRequest.ErrorStatusCodeFailResult(null, mContext.getString(R.string.error_status_code_message_pattern, i)));
                    }

                    @Override
                    public void jsonParsingFail(int i, String s) {
                        // Only the code i goes into the message; the string s is not shown.
                        resultFail(new AbstractRequest.JsonParsingFailResult(null, mContext.getString(R.string.json_parsing_fail_message_pattern_for_release, i)));
                    }
                }, null, true);

                // Starts the request; its outcome arrives through the listener above.
                medicineRemind.execute();
            } catch (Exception e) {
                // An exception while building or starting the request is only logged, and the
                // screen gets no callback.
                DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
            }
        }else {
            inquireMedicineBagView.showNoNetworkDialog();
        }
    }
}
