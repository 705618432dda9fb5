/*
 * Sends one CT/MRI booking request as a POST and parses the reply into a Result or a failure. The
 * constructor copies seven known keys from postBodyData into a JSONObject and stores its text
 * under "json_array". The execute inherited from AbstractRequest sends it, and parseResponse turns
 * a reply with rtn_code 1 into Result and any other code into a FailResult. Both outcomes go first
 * to the listener and then to mergeResult.
 */
package org.pelnolia.app.network.api.ctmri;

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

/**
 * CT/MRI 預約：送出預約時段
 */
public class InsertToSchListTask extends AbstractRequest {

    private static final String TAG = InsertToSchListTask.class.getName();

    private static final String ACTION_NAME = "risbooking/InsertToSchList";
    private static final String API_VERSION = "v1";

    /**
     * Each key is both the lookup key in postBodyData and the field name in the JSON body.
     */
    public static final String PARAMS_FAVORITE_HOSPITAL_ID = "favorite_hospital_id";
    public static final String PARAMS_SCH_NO = "schno";
    public static final String PARAMS_SCH_DATE = "schdate";
    public static final String PARAMS_EXAM_NO = "examno";
    public static final String PARAMS_SOURCE_FROM = "sourcefrom";
    public static final String PARAMS_CELLPHONE = "cellphone";
    public static final String PARAMS_EXAM_TYPE = "examtype";

    /**
     * postBodyData holds Object values, as ExamineConfirmPresenter builds it; each value is put
     * into the JSON body as it is.
     */
    public InsertToSchListTask(Context context, ArrayMap<String, Object> postBodyData, ResultReceivedListener resultReceivedListener, ProcessStateListener processStateListener) {
        // The body is sent as one "json_array" params entry holding the JSON text.
        super(context, IRequest.Method.POST, new ArrayMap<String, String>(), resultReceivedListener, processStateListener, true, true, API_VERSION, ACTION_NAME);

        try {
            // A key missing from postBodyData gives null, and org.json's put with a null value
            // removes the mapping, so that field is left out of the body.
            JSONObject bodyObject = new JSONObject();
            bodyObject.put(PARAMS_FAVORITE_HOSPITAL_ID, postBodyData.get(PARAMS_FAVORITE_HOSPITAL_ID));
            bodyObject.put(PARAMS_SCH_NO, postBodyData.get(PARAMS_SCH_NO));
            bodyObject.put(PARAMS_SCH_DATE, postBodyData.get(PARAMS_SCH_DATE));
            bodyObject.put(PARAMS_EXAM_NO, postBodyData.get(PARAMS_EXAM_NO));
            bodyObject.put(PARAMS_SOURCE_FROM, postBodyData.get(PARAMS_SOURCE_FROM));
            bodyObject.put(PARAMS_CELLPHONE, postBodyData.get(PARAMS_CELLPHONE));
            bodyObject.put(PARAMS_EXAM_TYPE, postBodyData.get(PARAMS_EXAM_TYPE));
            params.put("json_array", bodyObject.toString());
        } catch (JSONException je) {
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(je));
        }
    }

    @Override
    public String getIntentAction() {
        // No broadcast is sent; the result reaches callers only through the listener.
        return null;
    }

    @Override
    protected void parseResponse(Object parseObject) {
        if (parseObject instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) parseObject;
            DebugLog.v(TAG, jsonObject.toString());

            try {
                // A reply without rtn_code calls neither the listener nor mergeResult.
                if (jsonObject.has("rtn_code")) {
                    switch (jsonObject.getInt("rtn_code")) {

                        // Only code 1 counts as success. A reply with 0 or -1, for example, goes
                        // to the default branch and becomes a FailResult built by
                        // parseRtnMsgToFailResult.
                        case 1:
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
                // Any exception in this block merges a JsonParsingFailResult, including a
                // non-integer rtn_code or an exception thrown by a listener callback. The listener
                // is not called from this branch.
                DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
                mergeResult(new JsonParsingFailResult());
            }
        } else {
            // Any reply type other than JSONObject ends in an IllegalStateException rather than a
            // failure result.
            throw new IllegalStateException("InsertToSchListTask should return " + JSONObject.class.getName() + " result");
        }
    }

    /**
     * Gson fills rtn_code and data by matching JSON keys to these field names, so renaming a field
     * stops that key from being read.
     */
    public static class Result implements Serializable {
        private int rtn_code;
        private Data data;

        public int getRtn_code() {
            return rtn_code;
        }

        public Data getData() {
            return data;
        }

        /**
         * mriConsentUrl : MRI 同意書網址, handed to ExamineSuccessFragment as "consenturl".
         */
        public static class Data implements Serializable {
            private String mriConsentUrl;

            public String getMriConsentUrl() {
                return mriConsentUrl;
            }
        }
    }
}
