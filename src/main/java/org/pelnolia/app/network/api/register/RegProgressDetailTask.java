/*
 * Requests the registration progress for a room and time division and maps the reply onto Result:
 * a list of number and status pairs plus aveseeduration. The caller supplies the method, version,
 * action and POST choice; ACTION_NAME and API_VERSION are public so the caller can pass them.
 * parseResponse reports every reply that carries an rtn_code as a success, whatever its value, and
 * then hands it to mergeResult.
 */
package org.pelnolia.app.network.api.register;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.util.DebugLog;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 線上掛號： 掛號進度查詢
 */

public class RegProgressDetailTask extends AbstractRequest {

    /**
     * Not used inside this class; the caller passes these values into the constructor itself.
     */
    public static final String ACTION_NAME = "regprogress/detail";
    public static final String API_VERSION = "v1";

    //app post參數
    public static final String PARAMS_Favorite_Hospital_ID = "favorite_hospital_id";
    public static final String PARAMS_ROOM_NO = "roomno";
    public static final String PARAMS_TIMEDIVISION_NO = "timedivisionno";


    private static final String TAG = RegProgressDetailTask.class.getName();


    /**
     * Every transport choice is a parameter here. params must already hold the PARAMS_ keys, and
     * the constructor then puts _lan into this.params, replacing any existing entry.
     */
    public RegProgressDetailTask(Context context,
                                 IRequest.Method method,
                                 ArrayMap<String, String> params,
                                 ResultReceivedListener resultReceivedListener,
                                 ProcessStateListener processStateListener,
                                 boolean usePost,
                                 String apiVersion,
                                 String actionName) {
        super(context, method, params, resultReceivedListener, processStateListener, usePost, apiVersion, actionName);
        this.params.put("_lan", getLangs());
    }

    @Override
    protected void parseResponse(Object object) {
        if (object instanceof JSONObject) {
            final JSONObject r = (JSONObject) object;
            try {
                if (r.has("rtn_code")) {
                    // The return value is discarded. The call only checks that rtn_code reads as
                    // an int, and a non-numeric value throws JSONException into the catch. Because
                    // there is no branch on the value, a failing code still reaches resultSuccess,
                    // and callers must inspect getRtn_code().
                    r.getInt("rtn_code");
                    Result result2 = new Gson().fromJson(r.toString(), Result.class);

                    // invoke callback.
                    if (resultReceivedListener != null) {
                        resultReceivedListener.resultSuccess(result2);
                    }

                    // This class does not override mergeResult, so the inherited version decides
                    // what is stored.
                    mergeResult(result2);

                }

            } catch (JSONException e) {
                // The listener is not notified here; only a JsonParsingFailResult is merged.
                DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
                FailResult failResult = new JsonParsingFailResult();
                mergeResult(failResult);
            }
        } else {
            throw new IllegalStateException(
                    "Settings should return " + JSONObject.class.getName() + " result");
        }

    }

    @Override
    public String getIntentAction() {
        return null;
    }

    /**
     * Result and ProgressNumbersBean both implement Serializable. In the sample below, the entries
     * are not sorted and the number 6 appears twice with different statuses, so callers should not
     * assume order or uniqueness.
     */
    public static class Result implements Serializable {

        /**
         * rtn_code : 2
         * rtn_msg :
         * progress_numbers : [{"status":"4","number":"5"},{"status":"","number":"2"},{"status":"4","number":"3"},{"status":"2","number":"4"},{"status":"","number":"1"},{"status":"1","number":"6"},{"status":"0","number":"0"},{"status":"2","number":"7"},{"status":"2","number":"26"},{"status":"2","number":"27"},{"status":"3","number":"31"},{"status":"2","number":"28"},{"status":"2","number":"66"},{"status":"2","number":"67"},{"status":"2","number":"68"},{"status":"2","number":"69"},{"status":"2","number":"84"},{"status":"1","number":"60"},{"status":"2","number":"85"},{"status":"2","number":"86"},{"status":"1","number":"102"},{"status":"1","number":"79"},{"status":"1","number":"80"},{"status":"","number":"6"}]
         */

        private int rtn_code;
        private String rtn_msg;
        private List<ProgressNumbersBean> progress_numbers;

        /**
         * Absent from the sample reply; Gson leaves it null when the key is missing.
         */
        private String aveseeduration;


        public String getAveseeduration() {
            return aveseeduration;
        }

        public void setAveseeduration(String aveseeduration) {
            this.aveseeduration = aveseeduration;
        }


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

        public List<ProgressNumbersBean> getProgress_numbers() {
            return progress_numbers;
        }

        public void setProgress_numbers(List<ProgressNumbersBean> progress_numbers) {
            this.progress_numbers = progress_numbers;
        }

        public static class ProgressNumbersBean implements Serializable {
            /**
             * status : 4
             * number : 5
             */

            private String status;
            /**
             * Both values are Strings, and status can be an empty string, as several sample
             * entries show.
             */
            private String number;

            public String getNumber() {
                return number;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }
        }
    }
}
