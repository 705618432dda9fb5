/*
 * Requests the bookable time slots for one date of a CT/MRI exam type and resource, and binds the
 * reply into a Serializable Result. The constructor copies favorite_hospital_id, examtypeno,
 * examresourceno and schdate from postBodyData into a JSON object stored as params' json_array
 * text. parseResponse sends rtn_code 1 to resultSuccess and all other codes to resultFail, each
 * followed by mergeResult.
 */
package org.pelnolia.app.network.api.ctmri;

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

/**
 * CT/MRI 預約：查詢某日可預約的時段
 */
public class QueryScheduleListTimeTask extends AbstractRequest {

    private static final String TAG = QueryScheduleListTimeTask.class.getName();

    private static final String ACTION_NAME = "risbooking/QueryScheduleListTime";
    private static final String API_VERSION = "v1";

    public static final String PARAMS_FAVORITE_HOSPITAL_ID = "favorite_hospital_id";
    public static final String PARAMS_EXAM_TYPE_NO = "examtypeno";
    public static final String PARAMS_EXAM_RESOURCE_NO = "examresourceno";
    /**
     * schdate is copied as given; no format is checked or converted here, so the caller must
     * supply the exact string the body needs.
     */
    public static final String PARAMS_SCH_DATE = "schdate";

    public QueryScheduleListTimeTask(Context context, ArrayMap<String, String> postBodyData, ResultReceivedListener resultReceivedListener, ProcessStateListener processStateListener) {
        // The body is sent as one "json_array" params entry holding the JSON text.
        super(context, IRequest.Method.POST, new ArrayMap<String, String>(), resultReceivedListener, processStateListener, true, true, API_VERSION, ACTION_NAME);

        // org.json's put drops a key whose value is null, so a missing postBodyData entry is
        // simply absent from the body.
        try {
            JSONObject bodyObject = new JSONObject();
            bodyObject.put(PARAMS_FAVORITE_HOSPITAL_ID, postBodyData.get(PARAMS_FAVORITE_HOSPITAL_ID));
            bodyObject.put(PARAMS_EXAM_TYPE_NO, postBodyData.get(PARAMS_EXAM_TYPE_NO));
            bodyObject.put(PARAMS_EXAM_RESOURCE_NO, postBodyData.get(PARAMS_EXAM_RESOURCE_NO));
            bodyObject.put(PARAMS_SCH_DATE, postBodyData.get(PARAMS_SCH_DATE));
            params.put("json_array", bodyObject.toString());
        } catch (JSONException je) {
            // Only logged; the task is still built, with no json_array entry in params.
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
                // A reply lacking rtn_code reaches neither the listener nor mergeResult.
                if (jsonObject.has("rtn_code")) {
                    // getInt accepts 1 or "1"; a non-numeric value throws and ends in
                    // JsonParsingFailResult.
                    switch (jsonObject.getInt("rtn_code")) {

                        case 1:
                            // For a reply such as
                            // {"rtn_code":1,"data":{"datas":[{"schno":"S1","time":"0930"}]}}, Gson
                            // yields one TimeData. Absent keys leave data, datas, schno or time
                            // null.
                            Result result = new Gson().fromJson(jsonObject.toString(), Result.class);
                            if (resultReceivedListener != null)
                                resultReceivedListener.resultSuccess(result);
                            mergeResult(result);
                            break;

                        // Every code other than 1, including -1, is a failure here.
                        default:
                            FailResult failResult = parseRtnMsgToFailResult(jsonObject);
                            if (resultReceivedListener != null)
                                resultReceivedListener.resultFail(failResult);
                            mergeResult(failResult);
                            break;
                    }
                }
            } catch (Exception e) {
                // Any Exception, even one thrown by a listener, is caught here and followed by
                // JsonParsingFailResult.
                DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
                mergeResult(new JsonParsingFailResult());
            }
        } else {
            throw new IllegalStateException("QueryScheduleListTimeTask should return " + JSONObject.class.getName() + " result");
        }
    }

    /**
     * rtn_code is public because RoomAndTimePresenter reads the field directly.
     */
    public static class Result implements Serializable {
        public int rtn_code;
        private Data data;

        public Data getData() {
            return data;
        }

        public static class Data implements Serializable {
            /**
             * Gson makes this an ArrayList, so Result stays serializable; it is null, not empty,
             * when datas is absent.
             */
            private List<TimeData> datas;

            public List<TimeData> getDatas() {
                return datas;
            }
        }

        /**
         * schno : 時段編號 (sent back as schno when booking), time : HHmm
         */
        public static class TimeData implements Serializable {
            private String schno;
            private String time;

            public String getSchno() {
                return schno;
            }

            public String getTime() {
                return time;
            }
        }
    }
}
