/*
 * Sends a request whose method, auth flag, API version and action name all come from the caller,
 * and turns the JSON reply into a Result for the listener. The superclass makes the call and
 * passes the reply to parseResponse. Callers use the constant keys to build their parameter map.
 */
package org.pelnolia.app.network.api.register;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.json.JSONObject;

public class CancelRegisterTask extends AbstractRequest {

    private static final String TAG = CancelRegisterTask.class.getName();

    public static final String PARAMS_DR_NO                 = "drno"; //所掛醫師
    public static final String PARAMS_REGACCOUNT            = "regaccount"; //掛號序號
    public static final String PARAMS_SEE_DATE              = "seedate"; // 看診時間
    public static final String PARAMS_TIMEDIVISION_NO       = "timedivisionno"; //看診時段 timedivisionno
    public static final String PARAMS_Favorite_Hospital_ID  = "favorite_hospital_id";
    public static final String PARAMS_U_ID                  = "u_id";
    public static final String PARAMS_U_U_ID                = "uuid";


    /**
     * Passes every argument straight to the superclass and, unlike the other tasks in this
     * package, adds no "_lan" parameter.
     */
    public CancelRegisterTask(Context context, IRequest.Method pMethod,
                              final ArrayMap<String, String> pParams, ResultReceivedListener pResultReceivedListener,
                              ProcessStateListener pProcessStateListener, boolean pConsumeAuth, String pApiVersion,
                              String pActionName) {
        super(context, pMethod, pParams, pResultReceivedListener, pProcessStateListener,
                pConsumeAuth, pApiVersion, pActionName);
    }

    @Override
    protected void parseResponse(Object pResponse) {
        // A reply of any other type is thrown as an error rather than reported to the listener.
        if (!(pResponse instanceof JSONObject)) {
            throw new IllegalStateException("Settings should return " + JSONObject.class.getName() + " result");
        }

        JSONObject response = (JSONObject) pResponse;
        // A reply without rtn_code gets no listener callback and no merge. Every rtn_code value
        // goes to resultSuccess, failures included, so the listener must check getRtn_code itself.
        if (response.has("rtn_code")) {
            Result result = new Gson().fromJson(response.toString(), Result.class);
            if (resultReceivedListener != null) {
                resultReceivedListener.resultSuccess(result);
            }
            // Merges the raw JSONObject, not the parsed Result.
            mergeResult(response);
        }
    }

    @Override
    public String getIntentAction() {
        return null;
    }

    /**
     * Gson fills these fields by name; a missing key leaves rtn_code at 0 and the strings null.
     */
    public static class Result {
        private int rtn_code;
        private String rtn_msg;
        private String rtn_msg_title;

        public String getRtn_msg_title() {
            return rtn_msg_title;
        }

        public void setRtn_msg_title(String rtn_msg_title) {
            this.rtn_msg_title = rtn_msg_title;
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
    }
}
