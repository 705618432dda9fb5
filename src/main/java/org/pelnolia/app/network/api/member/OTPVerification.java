/*
 * Sends a one-time code check as a POST to the v1 "otp/verification" action and turns the JSON
 * reply into a FailResult or a Result. The constructor passes the caller's params and listeners to
 * AbstractRequest, then adds language, login type, push token, OS and package name. parseResponse
 * switches on rtn_code, notifies resultReceivedListener for the handled codes and keeps the
 * outcome through mergeResult; JSON read errors are logged and stored as JsonParsingFailResult.
 */
package org.pelnolia.app.network.api.member;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OTPVerification extends AbstractRequest {

    private static final String TAG = OTPVerification.class.getName();

    private static final String API_VERSION = "v1";
    private static final String ACTION_NAME = "otp/verification";

    /**
     * Keys callers supply in the params map; the four private keys below are set by the
     * constructor itself.
     */
    public static final String PARAMS_VERIFY_OTP = "verify_otp";
    public static final String PARAMS_U_ID = "u_id";
    public static final String PARAMS_SERIAL_NO = "serial_no";

    private static final String PARAMS_TYPE = "type";
    private static final String PARAMS_DEVICE_ID = "device_id";
    private static final String PARAMS_OS_TYPE = "os_type";
    private static final String PARAMS_APP_IDENTITY = "app_identity";


    public OTPVerification(final Context context, final ArrayMap<String, String> params, final ResultReceivedListener resultReceivedListener, final ProcessStateListener processStateListener) {
        super(context, IRequest.Method.POST, params, resultReceivedListener, processStateListener, true, API_VERSION, ACTION_NAME);

        this.params.put("_lan", getLangs());
        this.params.put(PARAMS_TYPE, "app_login");
        // device_id is the push token read through SharedPreferencesUtils, os_type is always
        // "android", and app_identity is the package name taken from the application context.
        this.params.put(PARAMS_DEVICE_ID, SharedPreferencesUtils.getPushToken(context));
        this.params.put(PARAMS_OS_TYPE, "android");
        this.params.put(PARAMS_APP_IDENTITY, context.getApplicationContext().getPackageName());
    }

    @Override
    public void parseResponse(Object response) {
        if (!(response instanceof JSONObject)) {
            throw new IllegalStateException(String.format("%s should return %s result", getClass().getSimpleName(), JSONObject.class.getName()));
        }

        JSONObject jsonObject = (JSONObject) response;

        try {
            // Without rtn_code nothing is reported or stored. A non-numeric rtn_code makes getInt
            // throw and ends in the catch below.
            if (jsonObject.has("rtn_code")) {
                int returnCode = jsonObject.getInt("rtn_code");

                switch (returnCode) {
                    // Codes -3, -2 and -1 all take the failure path: the message is parsed into a
                    // FailResult, the listener hears of it first and then it is stored.
                    case -3:
                    case -2:
                    case -1: {
                        final FailResult failResult = parseRtnMsgToFailResult(jsonObject);
                        if(null != resultReceivedListener) {
                            resultReceivedListener.resultFail(failResult);
                        }
                        mergeResult(failResult);
                        break;
                    }


                    case 1: {
                        // Gson copies every matching key, so a reply with rtn_code 1 but no
                        // verify_msg key gives a Result whose getVerify_msg() is null.
                        final Result result = new Gson().fromJson(jsonObject.toString(), Result.class);

                        if(null != resultReceivedListener) {
                            resultReceivedListener.resultSuccess(result);
                        }
                        mergeResult(result);
                        break;
                    }
                    // Other codes go to the shared handler; this class calls no listener method
                    // for them.
                    default: {
                        handleCommonStatusCode(jsonObject);
                    }
                }
            }

        } catch (JSONException e) {
            // The full stack trace goes to DebugLog before JsonParsingFailResult is stored; no
            // listener is called on this path.
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
            mergeResult(new JsonParsingFailResult());
        }
    }

    /**
     * Field names mirror the reply's JSON keys, since Gson maps by field name and ignores the
     * getters; the nested beans are Serializable because Result holds them.
     */
    public static class Result implements Serializable {
        private int rtn_code;
        private String rtn_msg_title;
        private String rtn_msg;
        private DataBean data;
        /**
         * Gson builds one VerifyMsgBean per element of the verify_msg array, each holding err_type
         * and err_msg as the server sends them.
         */
        private List<VerifyMsgBean> verify_msg;

        public int getRtn_code() {
            return rtn_code;
        }

        public void setRtn_code(int rtn_code) {
            this.rtn_code = rtn_code;
        }

        public String getRtn_msg_title() {
            return rtn_msg_title;
        }

        public void setRtn_msg_title(String rtn_msg_title) {
            this.rtn_msg_title = rtn_msg_title;
        }

        public String getRtn_msg() {
            return rtn_msg;
        }

        public void setRtn_msg(String rtn_msg) {
            this.rtn_msg = rtn_msg;
        }

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        public List<VerifyMsgBean> getVerify_msg() {
            return verify_msg;
        }

        public void setVerify_msg(List<VerifyMsgBean> verify_msg) {
            this.verify_msg = verify_msg;
        }

        public static class DataBean implements Serializable {
            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        public static class VerifyMsgBean implements Serializable {
            private String err_type;
            private String err_msg;

            public String getErr_type() {
                return err_type;
            }

            public void setErr_type(String err_type) {
                this.err_type = err_type;
            }

            public String getErr_msg() {
                return err_msg;
            }

            public void setErr_msg(String err_msg) {
                this.err_msg = err_msg;
            }
        }
    }

    @Override
    protected void mergeResult(Object result) {
        // Replaces any earlier value, so after several replies only the last parsed outcome
        // remains.
        this.result = result;
    }

    @Override
    public String getIntentAction() {
        return null;
    }
}
