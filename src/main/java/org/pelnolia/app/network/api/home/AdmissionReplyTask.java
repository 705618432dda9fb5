/*
 * Sends a reply to an admission message through the admission/reply action, packing msg_no, reply,
 * user_id and confirmer_id into one JSON string under json_array. Only rtn_code 1 counts as
 * success, and Gson parses it into Result, whose data carries a reply status. Every other code
 * becomes a FailResult, and no code goes to handleCommonStatusCode. The listener, if any, gets
 * each outcome before mergeResult stores it.
 */
package org.pelnolia.app.network.api.home;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.io.Serializable;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.util.DebugLog;
import org.json.JSONException;
import org.json.JSONObject;

public class AdmissionReplyTask extends AbstractRequest{

    private static final String TAG = AdmissionReplyTask.class.getName();
    private static final String ACTION_NAME = "admission/reply";
    private static final String API_VERSION = "v1";


    public AdmissionReplyTask(Context context, String msg_no, String reply, String user_id, String confirmer_id, ResultReceivedListener resultReceivedListener, ProcessStateListener stateListener) {
        // The new empty ArrayMap means json_array is the only parameter this class adds.
        super(context, IRequest.Method.POST, new ArrayMap<String, String>(), resultReceivedListener, stateListener, true, true, API_VERSION, ACTION_NAME);

        try {
            JSONObject params = new JSONObject();
            params.put("msg_no", msg_no);
            params.put("reply", reply);
            params.put("user_id", user_id);
            params.put("confirmer_id", confirmer_id);

            this.params.put("json_array", params.toString());
        } catch (JSONException e) {
            // On failure the constructor still completes, but json_array is never added, so none
            // of the reply fields are set.
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
        }
    }

    @Override
    public void parseResponse(Object o) {
        if (!(o instanceof JSONObject)) {
            throw new IllegalStateException(getClass().getSimpleName() + " should return " + JSONObject.class.getName() + " result");
        }

        // Unlike AdmissionInfoTask, this method does not log the response.
        JSONObject responseJSON = (JSONObject) o;

        try {
            if (responseJSON.has("rtn_code")) {
                int internalCode = responseJSON.getInt("rtn_code");
                // The check is strict: a code such as 2 or 0, which other tasks handle
                // differently, lands in the failure branch here.
                if (internalCode == 1) {
                    final Result result = new Gson().fromJson(responseJSON.toString(), Result.class);

                    if (resultReceivedListener != null) resultReceivedListener.resultSuccess(result);
                    mergeResult(result);
                } else {
                    FailResult failResult = parseRtnMsgToFailResult(responseJSON);

                    if (resultReceivedListener != null) resultReceivedListener.resultFail(failResult);
                    mergeResult(failResult);
                }
            }
        } catch (JSONException e) {
            // Only an rtn_code that cannot be read as an int reaches this catch; the listener is
            // not notified.
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
            mergeResult(new JsonParsingFailResult());
        }
    }

    @Override
    protected void mergeResult(Object o) {
        // Overwrites the stored result.
        this.result = o;
    }

    @Override
    public String getIntentAction() {
        return null;
    }


    /**
     * Gson target whose field names must match the reply's JSON keys.
     */
    public static class Result implements Serializable{

        /**
         * rtn_code : 1
         * rtn_msg_title :
         * rtn_msg :
         * data : {"reply_status":"C"}
         */

        private int rtn_code;
        private String rtn_msg_title;
        private String rtn_msg;
        private DataBean data;


        public int getRtn_code() {
            return rtn_code;
        }

        public String getRtn_msg_title() {
            return rtn_msg_title;
        }

        public String getRtn_msg() {
            return rtn_msg;
        }

        public DataBean getData() {
            return data;
        }

        public static class DataBean implements Serializable {
            /**
             * reply_status : C
             */

            private String reply_status;

            public String getReply_status() {
                return reply_status;
            }
        }
    }


}
