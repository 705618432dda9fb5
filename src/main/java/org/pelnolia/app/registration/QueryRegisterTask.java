/*
 * Sends a registration lookup request with the UI language added to its parameters, and turns the
 * JSON reply into a Result tree with Gson. The base request hands the decoded reply to
 * parseResponse. A reply with a readable integer rtn_code goes to the success listener first and
 * is then stored through mergeResult. A non-integer rtn_code is logged and stored as a
 * JsonParsingFailResult without notifying the listener. A reply with no rtn_code key leaves both
 * the listener and the stored result untouched.
 */
package org.pelnolia.app.registration;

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
 * 掛號查詢：以身分證與院區(或 "ALL")查詢掛號紀錄
 */
public class QueryRegisterTask extends AbstractRequest {

    private static final String TAG = QueryRegisterTask.class.getName();

    /**
     * Method, usePost, version and action are the caller's choice (callers pass POST, true, "v1",
     * "reg/queryregister"). "_lan" is added afterwards and overwrites any caller entry.
     */
    public QueryRegisterTask(Context context,
                             IRequest.Method method,
                             ArrayMap<String, String> params,
                             ResultReceivedListener resultReceivedListener,
                             ProcessStateListener processStateListener,
                             boolean usePost,
                             String apiVersion,
                             String actionName) {
        // The base constructor runs first, so this.params has been set up by the base class before
        // "_lan" is put into it.
        super(context, method, params, resultReceivedListener, processStateListener, usePost, apiVersion, actionName);
        this.params.put("_lan", getLangs());
    }

    @Override
    protected void parseResponse(Object object) {
        // A reply that is not a JSONObject throws IllegalStateException instead of being stored as
        // a fail result.
        if (object instanceof JSONObject) {
            final JSONObject r = (JSONObject) object;
            try {
                if (r.has("rtn_code")) {
                    // Only forces a non-int rtn_code into the catch below.
                    r.getInt("rtn_code");
                    // Every readable rtn_code is reported through resultSuccess; callers check
                    // getRtn_code() == 1.
                    Result result = new Gson().fromJson(r.toString(), Result.class);

                    // The listener is optional, and the result is still stored when it is null. It
                    // runs before mergeResult, so during the callback this.result still holds the
                    // previous value.
                    if (resultReceivedListener != null) {
                        resultReceivedListener.resultSuccess(result);
                    }

                    mergeResult(result);
                }
            } catch (JSONException e) {
                // Only the getInt check can reach this block; Gson's own errors, such as a type
                // mismatch inside data, are not JSONException and pass through uncaught.
                DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
                FailResult failResult = new JsonParsingFailResult();
                mergeResult(failResult);
            }
        } else {
            throw new IllegalStateException(
                    "QueryRegisterTask should return " + JSONObject.class.getName() + " result");
        }
    }

    @Override
    protected void mergeResult(Object result) {
        // Each parsed reply overwrites the previous one rather than being added to it.
        this.result = result;
    }

    @Override
    public String getIntentAction() {
        return null;
    }

    public static class Result {

        /**
         * Field names must equal the JSON keys, because no naming annotations are used; renaming a
         * field silently drops that value.
         */
        private int rtn_code;
        /**
         * Null when the reply has no "data" object, so callers must check it before reading
         * regdata.
         */
        private Data data;

        public int getRtn_code() {
            return rtn_code;
        }

        public Data getData() {
            return data;
        }

        public static class Data {

            /**
             * Null, not an empty list, when "regdata" is absent.
             */
            private List<RegData> regdata;

            public List<RegData> getRegdata() {
                return regdata;
            }
        }

        /**
         * One registration. seedate : yyyyMMdd, divisionno : "001".."005", checkin : 是否已報到,
         * outpatient_status_code : 看診狀態 as a string. Passed on as a Serializable extra.
         */
        public static class RegData implements Serializable {

            /**
             * Every field is a String or a Boolean, both Serializable, so serializing a RegData
             * needs nothing beyond this class.
             */
            private String regaccount;
            private String seedate;
            private String divisionno;
            private String deptname;
            private String drname;
            private String drno;
            private String chartname;
            private String chartno;
            private String uuid;
            private String regno;
            private String timedivisionno;
            private String costno;
            private String roomno;
            private String roomlocation;
            /**
             * Boxed, so an absent "checkin" stays null instead of false; unboxing it without a
             * check throws NullPointerException.
             */
            private Boolean checkin;
            private String outpatient_status_code;

            public String getRegaccount() {
                return regaccount;
            }

            public String getSeedate() {
                return seedate;
            }

            public String getDivisionno() {
                return divisionno;
            }

            public String getDeptname() {
                return deptname;
            }

            public String getDrname() {
                return drname;
            }

            public String getDrno() {
                return drno;
            }

            public String getChartname() {
                return chartname;
            }

            public String getChartno() {
                return chartno;
            }

            public String getUuid() {
                return uuid;
            }

            public String getRegno() {
                return regno;
            }

            public String getTimedivisionno() {
                return timedivisionno;
            }

            public String getCostno() {
                return costno;
            }

            public String getRoomno() {
                return roomno;
            }

            public String getRoomlocation() {
                return roomlocation;
            }

            public Boolean getCheckin() {
                return checkin;
            }

            public String getOutpatient_status_code() {
                return outpatient_status_code;
            }
        }
    }
}
