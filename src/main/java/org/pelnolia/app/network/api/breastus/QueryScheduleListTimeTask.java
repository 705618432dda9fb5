/*
 * Fetches the time slots for one room and date by posting division_no, tr_room_no, order_no and
 * tr_date as a JSON string under json_array. A successful reply becomes a Result holding TimeData
 * entries. The constructor fills the inherited params map, and parseResponse later branches on
 * rtn_code, telling the optional listener before calling mergeResult. Each TimeData carries a
 * time_division_no, which has the same name as the key that InsertToSchTask sends, so a chosen
 * entry's value can be passed straight into that request.
 */
package org.pelnolia.app.network.api.breastus;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.util.DebugLog;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryScheduleListTimeTask extends AbstractRequest {

    private static final String TAG = QueryScheduleListTimeTask.class.getName();

    private static final String ACTION_NAME = "breast-us-booking/QueryScheduleListTime";
    private static final String API_VERSION = "v1";

    public static final String PARAMS_DIVISION_NO = "division_no";
    public static final String PARAMS_TR_ROOM_NO = "tr_room_no";
    public static final String PARAMS_ORDER_NO = "order_no";
    /**
     * The date is forwarded exactly as the caller supplies it; no format check happens here.
     */
    public static final String PARAMS_TR_DATE = "tr_date";



    public QueryScheduleListTimeTask(Context context, ArrayMap<String, String> postBodyData, ResultReceivedListener resultReceivedListener, ProcessStateListener processStateListener) {
        super(context, IRequest.Method.POST, new ArrayMap<String, String>(), resultReceivedListener, processStateListener, true, true, API_VERSION, ACTION_NAME);

        try {
            JSONObject bodyObject = new JSONObject();
            bodyObject.put(PARAMS_DIVISION_NO, postBodyData.get(PARAMS_DIVISION_NO));
            bodyObject.put(PARAMS_TR_ROOM_NO, postBodyData.get(PARAMS_TR_ROOM_NO));
            bodyObject.put(PARAMS_ORDER_NO, postBodyData.get(PARAMS_ORDER_NO));
            bodyObject.put(PARAMS_TR_DATE, postBodyData.get(PARAMS_TR_DATE));
            // One JSON object string under json_array; keys missing from postBodyData are omitted
            // rather than sent as null.
            params.put("json_array", bodyObject.toString());
        } catch (JSONException je) {
            // Only logged, so a body that failed to build still leaves a constructed task without
            // json_array.
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(je));
        }
    }

    @Override
    public String getIntentAction() {
        return null;
    }

    @Override
    protected void parseResponse(Object parseObject) {
        if (parseObject instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) parseObject;
            DebugLog.v(TAG, jsonObject.toString());

            try {
                if (jsonObject.has("rtn_code")) {
                    // A code of 1 selects the success branch and 0 or -1 the default branch; a
                    // non-numeric code makes getInt throw into the catch below.
                    switch (jsonObject.getInt("rtn_code")) {

                        case 1:
                            // Gson maps keys onto the snake_case fields directly; fields absent
                            // from the reply stay null.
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
                // Exceptions from parsing and from the listener callbacks both end here, so a
                // throwing listener turns an already reported success into a merged parsing
                // failure.
                mergeResult(new JsonParsingFailResult());
            }
        } else {
            // Outside the try, so this exception reaches the caller unconverted.
            throw new IllegalStateException("QueryScheduleListTimeTask should return " + JSONObject.class.getName() + " result");
        }
    }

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
            /**
             * Null when the reply lacks a datas key and empty for an empty array; callers must
             * handle both.
             */
            private List<TimeData> datas;

            public List<TimeData> getDatas() {
                return datas;
            }

        }

        /**
         * time_division_no and start_time stay strings exactly as the server sends them; nothing
         * here parses or validates the time.
         */
        public static class TimeData implements Serializable {
            private String time_division_no;
            private String start_time;

            public String getTimeDivisionNo() {
                return time_division_no;
            }

            public String getStartTime() {
                return start_time;
            }
        }
    }
}
