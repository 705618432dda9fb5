/*
 * Sends a POST to the v1 "msgfolder/unread" action, with the language added to the parameters as
 * "_lan", and converts the JSON reply into a callback plus a merged result. parseResponse switches
 * on rtn_code. Codes 1 and -2 are deserialized into MessageQueryTask.Result and reported through
 * resultSuccess. Code -1 becomes a FailResult reported through resultFail. Every other code goes
 * to handleCommonStatusCode. Without an rtn_code key nothing is reported.
 */
package org.pelnolia.app.network.api.message;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.io.Serializable;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.util.DebugLog;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageUnreadTask extends AbstractRequest {

    private static final String API_VERSION = "v1";
    private static final String ACTION_NAME = "msgfolder/unread";

    private static final String TAG = MessageUnreadTask.class.getName();

    public MessageUnreadTask(@NonNull Context context, @NonNull ArrayMap<String, String> params,
                             ResultReceivedListener resultReceivedListener, ProcessStateListener processStateListener) {
        super(context, IRequest.Method.POST, params, resultReceivedListener, processStateListener, true, true, API_VERSION, ACTION_NAME);
        // Added after super(...) because the superclass is what sets up this.params; put
        // overwrites an existing "_lan" value.
        this.params.put("_lan", getLangs());
    }

    @Override
    protected void parseResponse(Object result) {
        // Rejects any reply that is not a JSONObject by throwing, so later casts cannot fail.
        if (!(result instanceof JSONObject)) {
            throw new IllegalStateException("MessageQueryTask should return " + JSONObject.class.getName() + " result");
        }

        JSONObject response = (JSONObject) result;
        try {
            if (response.has("rtn_code")) {
                int rtnCode = response.getInt("rtn_code");
                switch (rtnCode) {
                    case 1:
                    case -2:
                        // Both 1 and -2 reach this success branch, so the listener sees
                        // MessageQueryTask.Result even for a -2 reply.
                        Gson gson = new Gson();
                        MessageQueryTask.Result messageUnreadResult = gson.fromJson(response.toString(),
                                MessageQueryTask.Result.class);
                        if (resultReceivedListener != null) {
                            resultReceivedListener.resultSuccess(messageUnreadResult);
                        }
                        mergeResult(messageUnreadResult);
                        break;

                    case -1:
                        // For -1 the base class builds the FailResult from the reply's message
                        // fields.
                        FailResult fail = parseRtnMsgToFailResult(response);
                        if (resultReceivedListener != null) {
                            resultReceivedListener.resultFail(fail);
                        }
                        mergeResult(fail);
                        break;

                    default:
                        // Codes other than 1, -1 and -2 are left to the base class, and this
                        // method makes no callback.
                        handleCommonStatusCode(response);
                }
            }
        } catch (JSONException e) {
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
            // On a JSON error only a JsonParsingFailResult is merged; resultFail is not invoked.
            mergeResult(new JsonParsingFailResult());
        }
    }

    @Override
    public String getIntentAction() {
        return null;
    }

    public static class Result implements Serializable {

        /**
         * Filled by Gson from the "rtn_code" and "rtn_msg" keys matched by field name.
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
