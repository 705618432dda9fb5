/*
 * Presenter for the registration confirmation screen. It builds a POST request to the
 * "reg/register" action from the patient id, the chosen doctor schedule, a hospital code and the
 * stored user id. It then maps the server's numeric rtn_code onto one of the CheckRegistrationView
 * callbacks. Work done off the main thread reports back through a Handler bound to the main
 * looper, so view methods always run on the UI thread.
 */
package org.pelnolia.app.registration;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.db.CathayHospitalDBHelper;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.network.api.register.RegDoctorSchedule;
import org.pelnolia.app.network.api.register.RegRegisterTask;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.NetworkUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;

public class CheckRegistrationPresenter {

    private static final String TAG = CheckRegistrationPresenter.class.getName();

    /**
     * API version and action name are passed to RegRegisterTask with each request.
     */
    private final String API_VERSION = "v1";
    private final String ACTION_NAME = "reg/register";

    private Context mContext;
    private CheckRegistrationView checkRegistrationView;


    /**
     * Posts to the main looper so that worker-thread results, such as the one in
     * insertRegistrationData, reach the view on the UI thread.
     */
    private Handler resultHandler;
    /**
     * The message "what" code that the worker thread sends and handleMessage dispatches to
     * insertDBSuccess.
     */
    private final int INSERT_DB_SUCCESS = 5;


    CheckRegistrationPresenter(CheckRegistrationView checkRegistrationView, Context mContext) {
        this.checkRegistrationView = checkRegistrationView;
        this.mContext = mContext;
        this.resultHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case INSERT_DB_SUCCESS:
                        checkRegistrationView.insertDBSuccess();
                        break;
                    default:
                        // Any other message code gets the default Handler handling, so no view
                        // method runs.
                        super.handleMessage(msg);
                        break;
                }
            }
        };
    }

    /**
     * Forwards directly to the view and does no work of its own.
     */
    void setInitData() {
        checkRegistrationView.setInitData();
    }

    void regRegisterAPI(String iPass, RegDoctorSchedule.Result.DataBean doctorSchedule, String divisionCode) {

        // Without a connection the method returns quietly: no request is sent and no view callback
        // fires.
        if (!NetworkUtils.isNetworkConnected(mContext)) {
            return;
        }

        ArrayMap<String, String> otherParams = new ArrayMap<>();
        otherParams.put("u_id", iPass);
        // An explicit division code takes priority over the stored favourite hospital. For
        // example, "003" sends "C", and null falls back to the preference value.
        if (divisionCode != null) {
            otherParams.put("favorite_hospital_id", parserDivisionCode(divisionCode));
        } else {
            otherParams.put("favorite_hospital_id", getFavoriteHospital());
        }
        otherParams.put("drno", doctorSchedule.getDrno());
        otherParams.put("timedivisionno", doctorSchedule.getTimedivisionno());
        otherParams.put("seedate", doctorSchedule.getSeedate());
        otherParams.put("roomno", doctorSchedule.getRoomno());
        // A missing stored user id is sent as an empty string rather than being omitted from the
        // parameters.
        String registerID = (SharedPreferencesUtils.getUserId(mContext) != null) ? SharedPreferencesUtils.getUserId(mContext) : "";
        otherParams.put("registerid", registerID);
        try {
            new RegRegisterTask(mContext, IRequest.Method.POST, otherParams, new AbstractRequest.ResultReceivedListener() {
                @Override
                public void resultSuccess(Object obj) {
                    // The listener receives an untyped object. Serialising it back to JSON and
                    // parsing it as RegRegisterTask.Result turns it into the typed result.
                    Gson gson = new Gson();
                    String json = gson.toJson(obj);
                    RegRegisterTask.Result result = gson.fromJson(json, RegRegisterTask.Result.class);
                    // Only code 1 counts as success. Codes 3, -1 and -8 offer "see other clinic
                    // times", while 5, -2, -4, -5 and -11 offer a plain acknowledge button. Code 4
                    // starts first-time registration. Any code not listed reaches no view method.
                    switch (result.getRtn_code()) {
                        case 1:
                            checkRegistrationView.registrationSuccess(result.getData());
                            break;
                        case 2:
                        case -16:
                        case -14:
                        case -13:
                        case -12:
                        case -7:
                        case -6:
                        case -3:
                            checkRegistrationView.showDialog(result.getRtn_msg(), false);
                            break;
                        case 4:
                            checkRegistrationView.firstRegistration(iPass, doctorSchedule);
                            break;
                        case 3:
                        case -1:
                        case -8:
                            checkRegistrationView.showErrorRegFull(result.getRtn_msg(), "看其他門診時間");
                            break;
                        case 5:
                        case -2:
                        case -4:
                        case -5:
                        case -11:
                            checkRegistrationView.showErrorRegFull(result.getRtn_msg(), "我知道了");
                            break;
                    }
                }

                @Override
                public void resultFail(Object obj) {

                }

                @Override
                public void certificateVerifyFail() {

                }

                @Override
                public void jsonParsingFail(int statusCode, String json) {

                }

                @Override
                public void errorStatusCode(int statusCode) {

                }

                @Override
                public void initConnectionFail() {

                }

                @Override
                public void sessionTimeout(Object obj) {

                }
            }, null, true, API_VERSION, ACTION_NAME).execute();
        } catch (UnsupportedEncodingException e) {
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Maps a three-digit division code to a hospital letter, for example "004" to "D". Any other
     * code, including "002", yields an empty string.
     */
    private String parserDivisionCode(String divisionCode) {
        switch (divisionCode) {
            case "001":
                return "A";
            case "003":
                return "C";
            case "004":
                return "D";
            case "005":
                return "E";
            default:
                return "";
        }
    }

    /**
     * Converts the stored favourite index "0" to "3" into the letters A, C, D and E. Any other
     * stored value, such as "A" itself, is returned unchanged.
     */
    private String getFavoriteHospital() {
        String favoriteHospital = SharedPreferencesUtils.getFavoriteHospital(mContext);
        switch (favoriteHospital) {
            case "0":
                favoriteHospital = "A";
                break;
            case "1":
                favoriteHospital = "C";
                break;
            case "2":
                favoriteHospital = "D";
                break;
            case "3":
                favoriteHospital = "E";
                break;
        }

        return favoriteHospital;
    }

    /**
     * Runs on a new thread and then signals the main-thread Handler, so insertDBSuccess is called
     * after the helper has been constructed.
     */
    void insertRegistrationData(final RegDoctorSchedule.Result.DataBean doctorSchedule, String naviId, String divisionCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new CathayHospitalDBHelper(mContext);
                resultHandler.sendEmptyMessage(INSERT_DB_SUCCESS);
            }
        }).start();
    }
}
