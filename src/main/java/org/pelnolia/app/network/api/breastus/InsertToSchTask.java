/*
 * Books a schedule slot. The constructor packs six caller-supplied values into one JSON object and
 * stores it as the string parameter json_array in the inherited params map. Later, parseResponse
 * reads rtn_code: 1 means success and any other number means failure. In each branch the optional
 * listener is told first, and then the same object goes to mergeResult. A reply without rtn_code
 * triggers neither step, so no outcome is recorded for it.
 */
package org.pelnolia.app.network.api.breastus;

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

public class InsertToSchTask extends AbstractRequest {

    private static final String TAG = InsertToSchTask.class.getName();

    /**
     * Passed with API_VERSION to the superclass constructor; together they name the server call
     * this task targets.
     */
    private static final String ACTION_NAME = "breast-us-booking/InsertToSch";
    private static final String API_VERSION = "v1";

    /**
     * The PARAMS_ keys do double duty. Callers use them to fill postBodyData, and the constructor
     * reuses them as JSON field names, so renaming one changes what the server receives.
     */
    public static final String PARAMS_DIVISION_NO = "division_no";
    public static final String PARAMS_TR_ROOM_NO = "tr_room_no";
    public static final String PARAMS_REQUEST_NO = "request_no";
    public static final String PARAMS_TR_DATE = "tr_date";
    public static final String PARAMS_TIME_DIVISION_NO = "time_division_no";
    public static final String PARAMS_CELLPHONE = "cellphone";

    public InsertToSchTask(Context context, ArrayMap<String, String> postBodyData, ResultReceivedListener resultReceivedListener, ProcessStateListener processStateListener) {
        // An empty map is handed up and the body is added to the inherited params afterwards, so
        // params must already exist once super returns.
        super(context, IRequest.Method.POST, new ArrayMap<String, String>(), resultReceivedListener, processStateListener, true, true, API_VERSION, ACTION_NAME);

        try {
            JSONObject bodyObject = new JSONObject();
            // A key absent from postBodyData yields null, and org.json put with a null value omits
            // the field, so the server sees it missing rather than null.
            bodyObject.put(PARAMS_DIVISION_NO, postBodyData.get(PARAMS_DIVISION_NO));
            bodyObject.put(PARAMS_TR_ROOM_NO, postBodyData.get(PARAMS_TR_ROOM_NO));
            bodyObject.put(PARAMS_REQUEST_NO, postBodyData.get(PARAMS_REQUEST_NO));
            bodyObject.put(PARAMS_TR_DATE, postBodyData.get(PARAMS_TR_DATE));
            bodyObject.put(PARAMS_TIME_DIVISION_NO, postBodyData.get(PARAMS_TIME_DIVISION_NO));
            bodyObject.put(PARAMS_CELLPHONE, postBodyData.get(PARAMS_CELLPHONE));
            // The whole object travels as one string value under the single form key json_array,
            // not as separate form fields.
            params.put("json_array", bodyObject.toString());
        } catch (JSONException je) {
            // A failure while building the body is only logged; the task is still constructed,
            // just without json_array in params.
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(je));
        }
    }

    @Override
    public String getIntentAction() {
        return null;
    }

    @Override
    protected void parseResponse(Object parseObject) {
        // Any other reply type throws in the else branch, outside the try, so it reaches the
        // caller instead of becoming a JsonParsingFailResult.
        if (parseObject instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) parseObject;
            DebugLog.v(TAG, jsonObject.toString());

            try {
                if (jsonObject.has("rtn_code")) {
                    switch (jsonObject.getInt("rtn_code")) {

                        case 1:
                            // Gson maps JSON keys onto the snake_case field names. Keys that are
                            // absent leave fields at 0 or null, so getData can return null.
                            Result result = new Gson().fromJson(jsonObject.toString(), Result.class);
                            if (resultReceivedListener != null)
                                resultReceivedListener.resultSuccess(result);
                            mergeResult(result);
                            break;

                        default:
                            FailResult failResult = parseRtnMsgToFailResult(jsonObject);
                            if (resultReceivedListener != null)
                                resultReceivedListener.resultFail(failResult);
                            mergeResult(failResult);
                            break;
                    }
                }
            } catch (Exception e) {
                DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
                // Exceptions from getInt, Gson, parseRtnMsgToFailResult or the listener callbacks
                // all land here. If a listener throws after being notified, the merged outcome
                // becomes a parsing failure instead.
                mergeResult(new JsonParsingFailResult());
            }
        } else {
            throw new IllegalStateException("InsertToSchTask should return " + JSONObject.class.getName() + " result");
        }
    }

    /**
     * Both Result and the nested Data implement Serializable, so the whole object graph can be
     * serialized; a nested type without it would make serialization fail when data is non-null.
     */
    public static class Result implements Serializable {
        private int rtn_code;
        private String rtn_msg_title;
        private String rtn_msg;
        private Data data;

        public int getRtn_code() {
            return rtn_code;
        }

        public String getRtn_msg_title() {
            return rtn_msg_title;
        }

        public String getRtn_msg() {
            return rtn_msg;
        }

        public Data getData() {
            return data;
        }

        public static class Data implements Serializable {
            private String checkin_notice;

            public String getCheckinNotice() {
                return checkin_notice;
            }
        }
    }
}
