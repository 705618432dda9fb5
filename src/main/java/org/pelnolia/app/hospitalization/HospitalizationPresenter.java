/*
 * Submits an inpatient admission reservation through AdmissionReserveTask and reports the outcome
 * to a HospitalizationView. Each listener callback is turned into one of four message codes and
 * posted to a Handler on the main looper, which then calls exactly one view method. Only two
 * outcomes carry a payload: success carries the response data and business failure carries the
 * fail result. A connection-init failure maps to MSG_CONN. Certificate, HTTP status, JSON,
 * session-timeout and encoding errors, and a success response without data, all map to MSG_SYS.
 */
package org.pelnolia.app.hospitalization;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.home.AdmissionInfoTask;
import org.pelnolia.app.network.api.home.AdmissionReserveTask;
import org.pelnolia.app.util.DebugLog;

public class HospitalizationPresenter {
    private static final String TAG = HospitalizationPresenter.class.getName();

    private static final int MSG_SUCCESS = 1;
    private static final int MSG_FAIL = 2;
    private static final int MSG_CONN = 3;
    private static final int MSG_SYS = 4;

    private final Context context;
    private final HospitalizationView view;

    /**
     * Bound to the main looper, so view methods run on the UI thread whichever thread the task
     * listener calls from. The casts of msg.obj rely on each sender putting the matching type
     * there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:
                    view.onReserveSuccess((AdmissionReserveTask.Result.DataBean) msg.obj);
                    break;
                case MSG_FAIL:
                    // Only a ReserveFailResult carries an admission-center contact; any other
                    // failure reaches the view with a null contact.
                    AbstractRequest.FailResult failResult = (AbstractRequest.FailResult) msg.obj;
                    AdmissionInfoTask.Result.AdmissionCenterContact contact = null;
                    if (failResult instanceof AdmissionReserveTask.ReserveFailResult) {
                        contact = ((AdmissionReserveTask.ReserveFailResult) failResult).getAdmissionCenter();
                    }
                    view.onReserveFail(failResult.getTitle(), failResult.getMessage(), contact);
                    break;
                case MSG_CONN:
                    view.onReserveConnectionFail();
                    break;
                case MSG_SYS:
                    view.onReserveSystemError();
                    break;
                default:
                    // Codes outside the four known ones fall through to the default Handler
                    // behaviour.
                    super.handleMessage(msg);
            }
        }
    };

    public HospitalizationPresenter(HospitalizationView view, Context context) {
        this.view = view;
        this.context = context;
    }

    /**
     * Arguments are passed positionally to the AdmissionReserveTask constructor, so their order
     * must match it; the trailing argument is passed as null.
     */
    public void submitReservation(String patientId, String phone, String email,
                                  String department, String doctor, String xPhoneSN,
                                  String vempNo, String xSystem, String xDevice) {
        try {
            new AdmissionReserveTask(
                    context,
                    patientId,
                    phone,
                    email,
                    department,
                    doctor,
                    xPhoneSN,
                    vempNo,
                    xSystem,
                    xDevice,
                    new AbstractRequest.ResultReceivedListener() {
                        @Override
                        public void resultSuccess(Object result) {
                            AdmissionReserveTask.Result reserveResult = (AdmissionReserveTask.Result) result;
                            // A success response without data is reported as a system error, so
                            // onReserveSuccess never receives a null DataBean.
                            if (null == reserveResult.getData()) {
                                handler.sendEmptyMessage(MSG_SYS);
                                return;
                            }

                            Message successMsg = new Message();
                            successMsg.what = MSG_SUCCESS;
                            successMsg.obj = reserveResult.getData();
                            handler.sendMessage(successMsg);
                        }

                        @Override
                        public void resultFail(Object result) {
                            Message message = new Message();
                            message.what = MSG_FAIL;
                            // The raw failure object is forwarded unchanged; the handler casts it
                            // to FailResult, so resultFail must be given a FailResult.
                            message.obj = result;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void initConnectionFail() {
                            handler.sendEmptyMessage(MSG_CONN);
                        }

                        @Override
                        public void certificateVerifyFail() {
                            // Certificate, HTTP status, JSON parsing and session-timeout failures
                            // all become the same system error; the status code and error text are
                            // not passed on.
                            handler.sendEmptyMessage(MSG_SYS);
                        }

                        @Override
                        public void errorStatusCode(int httpStatusCode) {
                            handler.sendEmptyMessage(MSG_SYS);
                        }

                        @Override
                        public void jsonParsingFail(int httpStatusCode, String errorMessage) {
                            handler.sendEmptyMessage(MSG_SYS);
                        }

                        @Override
                        public void sessionTimeout(Object originData) {
                            handler.sendEmptyMessage(MSG_SYS);
                        }
                    },
                    null
            ).execute();
        } catch (UnsupportedEncodingException e) {
            // The task constructor can throw before execute runs; the error is logged and reported
            // through the same handler, so the view still gets onReserveSystemError.
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
            handler.sendEmptyMessage(MSG_SYS);
        }
    }
}
