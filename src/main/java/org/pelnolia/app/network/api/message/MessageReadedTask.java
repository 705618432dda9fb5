/*
 * Sends a POST to the v1 "msgfolder/readed" action, with a "_lan" entry added to the request
 * parameters, and reports the JSON reply to the listener and to mergeResult. parseResponse decides
 * on rtn_code. Codes 1 and -2 are both deserialized into MessageQueryTask.Result and treated as
 * success. Code -1 is turned into a FailResult. Other codes fall to the base class's common status
 * handling. A reply without rtn_code leaves no merged result.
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

public class MessageReadedTask extends AbstractRequest {

    private static final String API_VERSION = "v1";
    private static final String ACTION_NAME = "msgfolder/readed";
    private static final String TAG = MessageReadedTask.class.getName();

    public MessageReadedTask(@NonNull Context context, @NonNull ArrayMap<String, String> params,
                             ResultReceivedListener resultReceivedListener, ProcessStateListener processStateListener) {
        super(context, IRequest.Method.POST, params, resultReceivedListener, processStateListener, true, true, API_VERSION, ACTION_NAME);
        // Must follow super(...), which sets up this.params; any existing "_lan" entry is
        // overwritten.
        this.params.put("_lan", getLangs());
    }

    @Override
    protected void parseResponse(Object result) {
        // Only a JSONObject can be parsed below; any other type throws before the listener is
        // touched.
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
                        // A -2 reply is parsed like a 1, so callers get MessageQueryTask.Result
                        // for both and no FailResult.
                        Gson gson = new Gson();
                        MessageQueryTask.Result messages = gson.fromJson(response.toString(), MessageQueryTask.Result.class);
                        if (resultReceivedListener != null) {
                            resultReceivedListener.resultSuccess(messages);
                        }
                        mergeResult(messages);
                        break;

                    case -1:
                        // The FailResult is built from the reply's message fields by the base
                        // class, then passed to the listener and merged.
                        FailResult fail = parseRtnMsgToFailResult(response);
                        if (resultReceivedListener != null) {
                            resultReceivedListener.resultFail(fail);
                        }
                        mergeResult(fail);
                        break;

                    default:
                        // Any unlisted code, such as 0, is left to the shared handler.
                        handleCommonStatusCode(response);
                }
            }
        } catch (JSONException e) {
            // A parse error logs and merges a JsonParsingFailResult; the listener gets no failure
            // call for it.
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
            mergeResult(new JsonParsingFailResult());
        }
    }

    @Override
    public String getIntentAction() {
        return null;
    }

    public static class Result implements Serializable {

        /**
         * The JSON keys "rtn_code" and "rtn_msg" map to these fields by exact name through Gson.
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
