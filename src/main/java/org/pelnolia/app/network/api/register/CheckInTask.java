/*
 * Posts an authenticated check-in to the fixed "v1"/"checkin" action and adds the device language
 * to the caller's parameters as "_lan". In parseResponse, codes 1 and -1 become a Result that goes
 * to resultSuccess and is then merged. Other codes go to handleCommonStatusCode. An rtn_code that
 * can't be read as an int merges a JsonParsingFailResult instead.
 */
package org.pelnolia.app.network.api.register;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.util.DebugLog;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckInTask extends AbstractRequest {

    private static final String API_VERSION = "v1";
    private static final String ACTION_NAME = "checkin";
    private static final String TAG = CheckInTask.class.getName();

    public static final String PARAMS_U_ID                  = "u_id";
    public static final String PARAMS_Favorite_Hospital_ID  = "favorite_hospital_id";
    public static final String PARAMS_REGACCOUNT            = "regaccount";
    public static final String PARAMS_TIMEDIVISION_NO       = "timedivisionno";
    public static final String PARAMS_ROOM_NO               = "roomno";


    public CheckInTask(Context pContext, final ArrayMap<String, String> pParams,
                       ResultReceivedListener pResultReceivedListener, ProcessStateListener pProcessStateListener) {
        super(pContext, IRequest.Method.POST, pParams, pResultReceivedListener, pProcessStateListener, true, API_VERSION, ACTION_NAME);
        // Added only after the superclass constructor has run.
        params.put("_lan", getLangs());
    }

    @Override
    protected void parseResponse(Object pResponse) {
        if (!(pResponse instanceof JSONObject)) {
            throw new IllegalStateException("CheckInTask should return " + JSONObject.class.getName() + " result");
        }

        JSONObject response = (JSONObject) pResponse;
        try {
            if (response.has("rtn_code")) {
                // getInt throws JSONException when rtn_code can't be read as an int (for example
                // "ok"), so control jumps to the catch below and no listener callback is made.
                switch (response.getInt("rtn_code")) {
                    // Both -1 and 1 count as success, so the listener can tell them apart only
                    // through getRtn_code. For example, {"rtn_code":-1} reaches resultSuccess with
                    // getRtn_code() == -1.
                    case -1:
                    case 1:
                        Gson gson = new Gson();
                        Result data = gson.fromJson(response.toString(), Result.class);
                        if (resultReceivedListener != null) {
                            resultReceivedListener.resultSuccess(data);
                        }
                        mergeResult(data);
                        break;
                    // Any other code, such as 0 or -2, goes to the shared handler along with the
                    // raw JSON.
                    default:
                        handleCommonStatusCode(response);
                }
            }
        } catch (JSONException e) {
            // Logs the full stack trace and merges a fixed fail result; the listener is not told.
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
            mergeResult(new JsonParsingFailResult());
        }
    }

    @Override
    public String getIntentAction() {
        return null;
    }


    /**
     * Gson fills these fields by name, and keys missing from the reply keep their defaults.
     */
    public static class Result {

        private int rtn_code;
        private String rtn_msg;
        private String rtn_msg_title;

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

        public String getRtn_msg_title() {
            return rtn_msg_title;
        }

        public void setRtn_msg_title(String rtn_msg_title) {
            this.rtn_msg_title = rtn_msg_title;
        }
    }
}
