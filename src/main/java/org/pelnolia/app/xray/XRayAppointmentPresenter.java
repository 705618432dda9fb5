/*
 * Looks up the patient order for a scanned barcode and reports the outcome to an
 * XRayAppointmentView on the main thread. initData sends the hospital id, user id and barcode
 * through a QueryPatientOrderTask. Its listener sorts a reply by rtn_code or wraps each kind of
 * transport failure in a FailResult. It then posts a Message to a main-looper Handler, which calls
 * initData, showNoDataDialog or showFailDialog on the view.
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
import org.pelnolia.app.network.api.ctmri.QueryPatientOrderTask;
import org.pelnolia.app.util.DebugLog;

public class XRayAppointmentPresenter {

    private static final String TAG = XRayAppointmentPresenter.class.getName();
    /**
     * These codes pass only between the listener and the handler, so their values just need to be
     * distinct.
     */
    private final int API_SUCCESS = 11;
    private final int API_SUCCESS_NO_DATA = 22;
    private final int API_FAIL = 12;

    private Context mContext;
    private Handler mHandler;

    private XRayAppointmentView xRayAppointmentView;


    XRayAppointmentPresenter(XRayAppointmentView xRayAppointmentView, Context context) {
        mHandler = new Handler(Looper.getMainLooper()) {

            // Each code fixes the payload type that is cast: senders must put a Result under
            // API_SUCCESS and API_SUCCESS_NO_DATA, and a FailResult under API_FAIL.
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case API_SUCCESS:
                        xRayAppointmentView.initData((QueryPatientOrderTask.Result) msg.obj);
                        break;
                    case API_SUCCESS_NO_DATA:
                        xRayAppointmentView.showNoDataDialog((QueryPatientOrderTask.Result) msg.obj);
                        break;
                    case API_FAIL:
                        xRayAppointmentView.showFailDialog((AbstractRequest.FailResult) msg.obj);
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }

        };

        this.mContext = context;
        this.xRayAppointmentView = xRayAppointmentView;

    }

    void initData(String favoriteHospitalId, String uId, String barcodeNo) {

        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("favorite_hospital_id", favoriteHospitalId);
        params.put("u_id", uId);
        params.put("barcodeno", barcodeNo);

        try {
            QueryPatientOrderTask queryPatientOrderTask = new QueryPatientOrderTask(mContext,
                    params,
                    new AbstractRequest.ResultReceivedListener() {

                        @Override
                        public void resultSuccess(Object result) {

                             // The untyped result is serialized and parsed again so that its
                             // rtn_code can be read through Result.
                             QueryPatientOrderTask.Result result1= new Gson().fromJson(new Gson().toJson(result), QueryPatientOrderTask.Result.class);
                            DebugLog.d("nick", "result: " + new Gson().toJson(result1));

                            Message msg = new Message();
                            // A code of 1 goes to initData and -1 goes to showNoDataDialog; 0 or
                            // any other code posts nothing, so the view is left unchanged.
                            switch (result1.getRtn_code()) {
                                case 1:
                                    msg.what = API_SUCCESS;
                                    // The payload is the object the listener received; the
                                    // converted copy is used only to read the code.
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                    break;
                                case -1:
                                    DebugLog.d("nick-1", "result: " + new Gson().toJson(result1));
                                    msg.what = API_SUCCESS_NO_DATA;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                    break;
                                case 0:
                                default:
                                    break;
                            }
                        }


                        // Every failure path below ends here, posting whatever object it gets as
                        // the API_FAIL payload.
                        @Override
                        public void resultFail(Object result) {
                            Message msg = new Message();
                            msg.what = API_FAIL;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void errorStatusCode(int code) {
                            // Transport errors become FailResults carrying a localized message,
                            // here the HTTP status code formatted into a string resource pattern,
                            // and are then handled as ordinary failures.
                            resultFail(new AbstractRequest.ErrorStatusCodeFailResult(null, mContext.getString(R.string.error_status_code_message_pattern, code)));
                        }

                        @Override
                        public void certificateVerifyFail() {
                            // A certificate failure reuses the connection-failure result type and
                            // message.
                            resultFail(new AbstractRequest.InitConnectionFailResult(null, mContext.getString(R.string.init_connect_fail_message)));
                        }

                        @Override
                        public void initConnectionFail() {
                            resultFail(new AbstractRequest.InitConnectionFailResult(null, mContext.getString(R.string.init_connect_fail_message)));
                        }

                        @Override
                        public void jsonParsingFail(int code, String str) {
                            resultFail(new AbstractRequest.JsonParsingFailResult(null, mContext.getString(R.string.json_parsing_fail_message_pattern_for_release, code)));
                        }

                        @Override
                        public void sessionTimeout(Object obj) {
                            // The timeout object is passed on as is, so it must be a FailResult
                            // for the handler's cast.
                            resultFail(obj);
                        }
                    }, null);

            queryPatientOrderTask.execute();
        } catch (Exception e) {
            // An exception from building or starting the task is only printed, and the view then
            // receives no callback at all.
            e.printStackTrace();
        }

    }


}
