/*
 * Calls the "oph/date" action (API v1) and maps its JSON reply onto a list of dates, each flagged
 * as holiday or not. Callers pass the division number under PARAMS_DIVISION_NO in the params map,
 * and the constructor adds "_lan". parseResponse reads rtn_code. Code 1 is parsed by Gson and
 * handed to resultSuccess. Code -1 becomes a FailResult for resultFail. Anything else goes to the
 * shared status handler. The handled outcomes are stored through the inherited mergeResult.
 */
package org.pelnolia.app.network.api.inquire;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.util.DebugLog;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 獲取掛號日期
 */
public class GetRefillPrescriptionDateTask extends AbstractRequest {
    private static final String TAG = GetRefillPrescriptionDateTask.class.getName() ;

    private static final String ACTION_NAME = "oph/date";
    private static final String API_VERSION = "v1";

    /**
     * The public key is for callers building the params map; the constructor itself only adds
     * "_lan".
     */
    public static final String PARAMS_DIVISION_NO = "divisionno";

    public GetRefillPrescriptionDateTask(Context context, IRequest.Method method, ArrayMap<String, String> params, ResultReceivedListener listener, ProcessStateListener processStateListener, boolean cancelable) {
        // The caller chooses both the HTTP method and whether the request can be cancelled.
        super(context, method, params, listener, processStateListener, cancelable, API_VERSION, ACTION_NAME);
        this.params.put("_lan",getLangs());
    }

    public static class Result implements Serializable{
        private int rtn_code;
        private String rtn_msg;
        /**
         * Gson fills this list from the reply's "data" array, with one DataBean per element.
         */
        private List<DataBean> data;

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

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        public static class DataBean implements Serializable{
            private String date;
            /**
             * Gson matches this field to the JSON key "isholiday"; a missing key leaves it false.
             */
            private boolean isholiday;

            public String getDate() {
                return date;
            }

            public void setDate(String date) {
                this.date = date;
            }

            public boolean isIsholiday() {
                return isholiday;
            }

            public void setIsholiday(boolean isholiday) {
                this.isholiday = isholiday;
            }
        }
    }

    @Override
    protected void parseResponse(Object obj) {
        if (!(obj instanceof JSONObject)) {
            // Non-JSONObject replies are treated as a programming error and thrown.
            throw new IllegalStateException("GetRefillPrescriptionDateTask should return " + JSONObject.class.getName()+" result");
        }
        JSONObject jsonObject = (JSONObject) obj;
        try {
            // A reply without rtn_code is ignored: no listener call and no merged result.
            if (jsonObject.has("rtn_code")) {
                switch (jsonObject.getInt("rtn_code")) {
                    case 1:
                        Result result = new Gson().fromJson(jsonObject.toString(), Result.class);
                        if (resultReceivedListener != null) {
                            resultReceivedListener.resultSuccess(result);
                        }
                        mergeResult(result);
                        break;
                    case -1:
                        FailResult failResult = parseRtnMsgToFailResult(jsonObject);
                        if (resultReceivedListener != null) {
                            resultReceivedListener.resultFail(failResult);
                        }
                        mergeResult(failResult);
                        break;
                    default:
                        // Codes other than 1 and -1, including -2, go to the shared status handler
                        // rather than the success path.
                        handleCommonStatusCode(jsonObject);
                        break;
                }
            }
        } catch (JSONException e) {
            // Only the exception's message is logged. The stored JsonParsingFailResult is not
            // passed to the listener.
            DebugLog.e(TAG, e.toString());
            mergeResult(new JsonParsingFailResult());
        }
    }

    @Override
    public String getIntentAction() {
        // No intent action is tied to this request.
        return null;
    }
}
