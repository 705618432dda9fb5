/*
 * Sends the caller's parameters as a POST to the v1 "user/logout" action and parses the JSON
 * reply. The constructor passes params and listeners to AbstractRequest and adds the language.
 * parseResponse handles only rtn_code 1 itself, calling resultSuccess and storing a Result; every
 * other code goes to handleCommonStatusCode.
 */
package org.pelnolia.app.network.api.member;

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

public class UserLogout extends AbstractRequest {

    private static final String TAG = UserLogout.class.getName();
    private static final String API_VERSION = "v1";
    private static final String ACTION_NAME = "user/logout";

    /**
     * Key callers use when filling the params map.
     */
    public static final String PARAMS_U_ID = "u_id";

    public UserLogout(final Context context, final ArrayMap<String, String> params, final ResultReceivedListener resultReceivedListener, final ProcessStateListener processStateListener) {
        super(context, IRequest.Method.POST, params, resultReceivedListener, processStateListener, true, API_VERSION, ACTION_NAME);

        this.params.put("_lan", getLangs());
    }

    @Override
    public void parseResponse(Object response) {
        if (!(response instanceof JSONObject)) {
            throw new IllegalStateException(String.format("%s should return %s result", getClass().getSimpleName(), JSONObject.class.getName()));
        }

        JSONObject jsonObject = (JSONObject) response;

        try {
            // A reply without rtn_code calls no listener and stores nothing; a non-numeric
            // rtn_code throws JSONException, caught below.
            if (jsonObject.has("rtn_code")) {
                int returnCode = jsonObject.getInt("rtn_code");

                switch (returnCode) {
                    // Only code 1 is handled here; -1 or -2 fall to the default branch, so this
                    // class never calls resultFail.
                    case 1: {
                        final Result result = new Gson().fromJson(jsonObject.toString(), Result.class);

                        if(null != resultReceivedListener) {
                            resultReceivedListener.resultSuccess(result);
                        }
                        mergeResult(result);
                        break;
                    }
                    default: {
                        handleCommonStatusCode(jsonObject);
                    }
                }
            }

        } catch (JSONException e) {
            // The stack trace is logged through DebugLog, then JsonParsingFailResult is stored
            // without calling a listener.
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
            mergeResult(new JsonParsingFailResult());
        }
    }

    /**
     * Field names must match the reply's JSON keys for Gson to fill them; DataBean holds only id
     * and is Serializable because Result holds it.
     */
    public static class Result implements Serializable {
        private int rtn_code;
        private String rtn_msg_title;
        private String rtn_msg;
        private DataBean data;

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

        public static class DataBean implements Serializable {
            private String id;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }
        }
    }

    @Override
    protected void mergeResult(Object result) {
        // Replaces any earlier value rather than combining with it.
        this.result = result;
    }

    @Override
    public String getIntentAction() {
        return null;
    }
}
