/*
 * Requests the schedulable days for a room by posting division_no, tr_room_no and order_no as one
 * JSON string under json_array, then maps a successful reply to a Result holding a list of DayData
 * entries. The constructor builds the body. parseResponse chooses success when rtn_code is 1 and
 * failure for any other number, notifying the optional listener before mergeResult in each case. A
 * reply without rtn_code produces neither.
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

public class QueryScheduleListDayTask extends AbstractRequest {

    private static final String TAG = QueryScheduleListDayTask.class.getName();

    private static final String ACTION_NAME = "breast-us-booking/QueryScheduleListDay";
    private static final String API_VERSION = "v1";

    public static final String PARAMS_DIVISION_NO = "division_no";
    public static final String PARAMS_TR_ROOM_NO = "tr_room_no";
    /**
     * Key names double as JSON field names, so callers must fill postBodyData using these
     * constants.
     */
    public static final String PARAMS_ORDER_NO = "order_no";


    public QueryScheduleListDayTask(Context context, ArrayMap<String, String> postBodyData, ResultReceivedListener resultReceivedListener, ProcessStateListener processStateListener) {
        super(context, IRequest.Method.POST, new ArrayMap<String, String>(), resultReceivedListener, processStateListener, true, true, API_VERSION, ACTION_NAME);

        try {
            JSONObject bodyObject = new JSONObject();
            bodyObject.put(PARAMS_DIVISION_NO, postBodyData.get(PARAMS_DIVISION_NO));
            bodyObject.put(PARAMS_TR_ROOM_NO, postBodyData.get(PARAMS_TR_ROOM_NO));
            bodyObject.put(PARAMS_ORDER_NO, postBodyData.get(PARAMS_ORDER_NO));
            // json_array holds a single object string, not an array; entries missing from
            // postBodyData are dropped because put with null omits them.
            params.put("json_array", bodyObject.toString());
        } catch (JSONException je) {
            // Logged only; construction continues without the json_array parameter.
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
                    switch (jsonObject.getInt("rtn_code")) {

                        case 1:
                            // Gson turns the JSON array datas into a List. An empty array gives an
                            // empty list, while an absent key leaves it null.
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
                // A malformed reply ends here. For example, "week":"abc" cannot be read into an
                // int, so fromJson throws and the outcome becomes a JsonParsingFailResult.
                mergeResult(new JsonParsingFailResult());
            }
        } else {
            // Thrown outside the try, so a wrong reply type propagates to the caller instead of
            // being merged as a failure.
            throw new IllegalStateException("QueryScheduleListDayTask should return " + JSONObject.class.getName() + " result");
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
             * Null when the reply has no datas key, so callers must check before iterating.
             */
            private List<DayData> datas;

            public List<DayData> getDatas() {
                return datas;
            }

        }

        /**
         * DayData sits beside Data rather than inside it; Gson reaches it only through the List
         * element type. Serializable is needed so a Result with entries can be serialized.
         */
        public static class DayData implements Serializable {
            private int week;
            private String day;

            public int getWeek() {
                return week;
            }

            public String getDay() {
                return day;
            }
        }
    }
}
