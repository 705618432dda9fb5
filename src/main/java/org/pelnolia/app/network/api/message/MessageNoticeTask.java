/*
 * Sends a POST to the v1 "msgfolder/notice" action with a "_lan" entry added to the parameters,
 * and parses the reply into this class's own Result. That Result also carries an integer "notice"
 * value. parseResponse maps rtn_code 1 to success. It maps both -1 and -2 to a FailResult and
 * sends other codes to the shared base handling. Unlike the delete, readed and unread tasks, this
 * one passes a single boolean flag to the superclass constructor.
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

public class MessageNoticeTask extends AbstractRequest {

    private static final String API_VERSION = "v1";
    private static final String ACTION_NAME = "msgfolder/notice";

    /**
     * Key that callers can use when filling the params map; this class never puts it itself, so
     * supplying the id is the caller's job.
     */
    public static final String PARAMS_U_ID = "u_id";

    private static final String TAG = MessageNoticeTask.class.getName();

    public MessageNoticeTask(@NonNull Context context, @NonNull ArrayMap<String, String> params,
                             ResultReceivedListener resultReceivedListener, ProcessStateListener processStateListener) {
        // Only one boolean is passed here, where the sibling message tasks pass two, so a
        // different AbstractRequest constructor overload is chosen.
        super(context, IRequest.Method.POST, params, resultReceivedListener, processStateListener, true, API_VERSION, ACTION_NAME);
        this.params.put("_lan", getLangs());
    }

    @Override
    protected void parseResponse(Object result) {
        if (!(result instanceof JSONObject)) {
            throw new IllegalStateException("MessageNoticeTask should return " + JSONObject.class.getName() + " result");
        }

        JSONObject response = (JSONObject) result;
        try {
            if (response.has("rtn_code")) {
                int rtnCode = response.getInt("rtn_code");
                switch (rtnCode) {
                    // Here -2 counts as a failure, while the delete, readed and unread tasks treat
                    // it as success.
                    case -2:
                    case -1:
                        FailResult fail = parseRtnMsgToFailResult(response);
                        if (resultReceivedListener != null) {
                            resultReceivedListener.resultFail(fail);
                        }
                        mergeResult(fail);
                        break;


                    case 1:
                        Gson gson = new Gson();
                        // When the reply lacks a "notice" key, Gson leaves the int field at its
                        // default of 0, so a 0 cannot be told apart from a missing value.
                        Result patientMessageSubmitResult = gson.fromJson(response.toString(), Result.class);
                        if (resultReceivedListener != null) {
                            resultReceivedListener.resultSuccess(patientMessageSubmitResult);
                        }
                        mergeResult(patientMessageSubmitResult);
                        break;

                    default:
                        // Codes outside 1, -1 and -2 are handled by the base class, with no
                        // listener call from this method.
                        handleCommonStatusCode(response);
                }
            }
        } catch (JSONException e) {
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
            // A JSON error is logged and merged as JsonParsingFailResult, without calling the
            // listener's resultFail.
            mergeResult(new JsonParsingFailResult());
        }
    }

    @Override
    public String getIntentAction() {
        return null;
    }

    public static class Result implements Serializable {

        private int rtn_code;
        private String rtn_msg;
        /**
         * Read straight from the reply's "notice" key; it stays 0 when that key is absent.
         */
        private int notice;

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

        public int getNotice() {
            return notice;
        }

        public void setNotice(int notice) {
            this.notice = notice;
        }
    }
}
