/*
 * Sends a satisfaction survey request through AbstractRequest, under API version v2 and the
 * more/satisfaction action, and reads the JSON reply by its rtn_code. The constructor adds
 * language and platform entries to the parameters the caller supplied. parseResponse maps code 1
 * to a Gson-built Result passed to resultSuccess, maps code -2 to a FailResult passed to
 * resultFail, and hands any other code to handleCommonStatusCode. Both the success and the fail
 * result are also passed to mergeResult.
 */
package org.pelnolia.app.network.api;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

public class SatisfactionTask extends AbstractRequest {

    private static final String TAG = SatisfactionTask.class.getName();
    private static final String API_VERSION = "v2";
    private static final String ACTION_NAME = "more/satisfaction";

    /**
     * Keys that callers use to fill the parameter map; the class itself writes only platform.
     */
    public static final String PARAMS_DATA = "data";
    public static final String PARAMS_UUID = "uuid";
    public static final String PARAMS_U_ID = "u_id";
    public static final String PARAMS_PLATFORM = "platform";
    public static final String PARAMS_Favorite_Hospital_ID = "favorite_hospital_id";

    public SatisfactionTask(Context context,
                            Method method,
                            ArrayMap<String, String> params,
                            ResultReceivedListener resultReceivedListener,
                            ProcessStateListener processStateListener,
                            boolean loginRequest) {
        super(context, method, params, resultReceivedListener, processStateListener, loginRequest,
                API_VERSION, ACTION_NAME);
        // These puts rely on the superclass constructor having set this.params, and they overwrite
        // any _lan or platform the caller already supplied.
        this.params.put("_lan", getLangs());
        this.params.put(PARAMS_PLATFORM, "android");
    }


    /**
     * 拆解滿意度調查回應訊息
     */
    @Override
    protected void parseResponse(Object responseData) {
        // Anything other than a JSONObject raises IllegalStateException instead of reaching a
        // listener.
        if (responseData instanceof JSONObject) {
            JSONObject object = (JSONObject) responseData;
            try {
                // A reply without rtn_code is ignored: no listener callback and no mergeResult.
                if (object.has("rtn_code")) {
                    // getInt also accepts a numeric string such as "1"; a non-numeric value throws
                    // and is handled by the outer catch.
                    int rtn_code = object.getInt("rtn_code");
                    switch (rtn_code) {
                        case 1: {
                            // Have result
                            Gson gson = new Gson();
                            // Gson fills Result by matching JSON keys to field names, so only
                            // rtn_code and rtn_msg are kept and other keys are ignored.
                            Result result = gson.fromJson(object.toString(), Result.class);
                            if (resultReceivedListener != null) {
                                // The listener sees the result before mergeResult runs.
                                resultReceivedListener.resultSuccess(result);
                            }
                            mergeResult(result);
                        }
                        break;
                        case -2: {
                            // Fail
                            FailResult result = parseRtnMsgToFailResult(object);
                            if (resultReceivedListener != null) {
                                resultReceivedListener.resultFail(result);
                            }
                            mergeResult(result);
                        }
                        break;
                        default: {
                            // Other
                            handleCommonStatusCode(object);
                        }
                        break;
                    }
                }
            } catch (Exception ex) {
                if (resultReceivedListener != null) {
                    try {
                        // Any exception from parsing, a listener or mergeResult is reported as
                        // resultFail built from the same object. If building or delivering that
                        // result also fails, the error is dropped.
                        resultReceivedListener.resultFail(parseRtnMsgToFailResult(object));
                    } catch (Exception ignored) {
                    }
                }
            }
        } else {
            throw new IllegalStateException("Settings should return " + JSONObject.class.getName() + " result");
        }
    }

    @Override
    public String getIntentAction() {
        // No intent action is defined for this request.
        return null;
    }

    /**
     * 回應民意調查 成功回應JSON物件
     */
    public static class Result implements Serializable {

        /**
         * Field names mirror the JSON keys Gson reads, for example {"rtn_code":1,"rtn_msg":"ok"},
         * so renaming them breaks the mapping.
         */
        private int rtn_code;
        private String rtn_msg;

        public int getRtn_code() {
            return rtn_code;
        }

        public void setRtn_code(int rtn_code) {
            this.rtn_code = rtn_code;
        }

        public String getRtn_msg() {
            return rtn_msg;
        }

        public void setRtn_msg(String rtn_msg) {
            this.rtn_msg = rtn_msg;
        }
    }

}
