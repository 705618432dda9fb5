/*
 * Sends a POST to the v1 "msgfolder/delete" action through AbstractRequest, adding a "_lan" entry
 * to the request parameters, then turns the JSON reply into a listener callback and a merged
 * result. parseResponse reads rtn_code. Codes 1 and -2 are parsed with Gson into
 * MessageQueryTask.Result and reported as success. Code -1 becomes a FailResult. Any other code
 * goes to the shared base-class handling. A reply with no rtn_code key produces neither a callback
 * nor a merged result.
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

public class MessageDeleteTask extends AbstractRequest {

    private static final String API_VERSION = "v1";
    private static final String ACTION_NAME = "msgfolder/delete";
    private static final String TAG = MessageDeleteTask.class.getName();

    public MessageDeleteTask(@NonNull Context context, @NonNull ArrayMap<String, String> params,
                             ResultReceivedListener resultReceivedListener, ProcessStateListener processStateListener) {
        super(context, IRequest.Method.POST, params, resultReceivedListener, processStateListener, true, true, API_VERSION, ACTION_NAME);
        // this.params only exists once the superclass constructor has run, so the language entry
        // is added afterwards; ArrayMap.put replaces any "_lan" value already in the map.
        this.params.put("_lan", getLangs());
    }

    @Override
    protected void parseResponse(Object result) {
        // Any non-JSONObject reply fails fast with an exception instead of being parsed.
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
                        // Code -2 shares the success path, so the listener receives the parsed
                        // object rather than a FailResult for it.
                        Gson gson = new Gson();
                        MessageQueryTask.Result messages = gson.fromJson(response.toString(), MessageQueryTask.Result.class);
                        if (resultReceivedListener != null) {
                            resultReceivedListener.resultSuccess(messages);
                        }
                        mergeResult(messages);
                        break;

                    case -1:
                        FailResult fail = parseRtnMsgToFailResult(response);
                        if (resultReceivedListener != null) {
                            resultReceivedListener.resultFail(fail);
                        }
                        mergeResult(fail);
                        break;

                    default:
                        // Any other code, for example 0 or 2, is handed to the base handler, and
                        // this method makes no listener call itself.
                        handleCommonStatusCode(response);
                }
            }
        } catch (JSONException e) {
            // A malformed reply only logs and merges a JsonParsingFailResult; resultFail is not
            // called for this case.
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
         * Gson fills these by matching the reply's "rtn_code" and "rtn_msg" keys to the field
         * names, so renaming a field breaks the mapping.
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
