/*
 * Builds a GET request on the "appVer" action (API version v1) that reports this app's platform,
 * package name and installed version, and turns the JSON reply into a result. The constructor
 * fills the query parameters on top of the caller's map, and parseResponse then sorts the reply by
 * its rtn_code. On code 1 a Gson-built Result goes to the listener. On code -1 a FailResult goes
 * to the listener. Other codes go to the shared status handler. mergeResult keeps the last object
 * passed to it as the request's result.
 */
package org.pelnolia.app.network.api.hybrid;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.DeviceInfoUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 檢查APP更新
 */
public class AppVer extends AbstractRequest {
    private static final String TAG = AppVer.class.getName();

    private static final String ACTION_NAME = "appVer";
    private static final String API_VERSION = "v1";

    private static final String PARAMS_OS_TYPE = "os_type";
    private static final String PARAMS_APP_IDENTITY = "app_identity";
    private static final String PARAMS_APP_CURRENT_VERSION = "app_current_version";

    public AppVer(Context context, ArrayMap<String, String> params,
                       ResultReceivedListener resultReceivedListener,
                       ProcessStateListener processStateListener) {
        // The request is fixed to GET and is not cancelable. The extra parameters below are added
        // to the inherited params map after the superclass has been set up with the caller's map.
        super(context, IRequest.Method.GET, params, resultReceivedListener, processStateListener, false, API_VERSION, ACTION_NAME);
        this.params.put("_lan", getLangs());
        this.params.put(PARAMS_OS_TYPE, "android");
        // The package name comes from the application context, so the same identity is sent
        // whichever Context the caller passes in.
        this.params.put(PARAMS_APP_IDENTITY,context.getApplicationContext().getPackageName());

        final String appVer =  DeviceInfoUtils.getAppVersion(context);
        // StringUtils.isNotEmpty is false for both null and "", so when no version can be read the
        // app_current_version key is left out rather than sent empty.
        if(StringUtils.isNotEmpty(appVer))
            this.params.put(PARAMS_APP_CURRENT_VERSION, appVer);
    }

    @Override
    public void parseResponse(Object obj) {
        // Replies that are not a JSONObject, for example a JSONArray, are a programming error for
        // this action and are thrown instead of being turned into a fail result.
        if (!(obj instanceof JSONObject)) {
            throw new IllegalStateException(this.getClass().getSimpleName()
                    + " should return " + JSONObject.class.getName() + " result");
        }
        JSONObject jsonObject = (JSONObject) obj;
        try {
            // A reply without rtn_code calls no listener method and merges nothing.
            if (jsonObject.has("rtn_code")) {
                // getInt throws JSONException when the value can't be read as an int, and that
                // exception lands in the catch below.
                switch (jsonObject.getInt("rtn_code")) {
                    case 1:
                        Result result = new Gson().fromJson(jsonObject.toString(), Result.class);
                        if (resultReceivedListener != null) {
                            resultReceivedListener.resultSuccess(result);
                        }
                        // The listener is told before the result is stored, so both paths hand the
                        // same object to the listener and to mergeResult.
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
                        handleCommonStatusCode(jsonObject);
                        break;
                }
            }
        } catch (JSONException e) {
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
            // A parse failure is stored as a JsonParsingFailResult but is not passed to the
            // listener.
            mergeResult(new JsonParsingFailResult());
        }
    }

    @Override
    protected void mergeResult(Object obj) {
        // Each call overwrites the inherited result field, so only the latest merged object is
        // kept.
        result = obj;
    }

    @Override
    public String getIntentAction() {
        // Returning null gives this request no intent action name.
        return null;
    }

    /**
     * return data
     */
    public static class Result implements Serializable {
        public int getRtn_code() {
            return rtn_code;
        }

        public void setRtn_code(int rtn_code) {
            this.rtn_code = rtn_code;
        }

        private int rtn_code;
        private String rtn_msg;
        /**
         * Gson fills this from the reply's "data" member using the Settings.Result.DataBean type.
         */
        private Settings.Result.DataBean data;

        public String getRtn_msg() {
            return rtn_msg;
        }

        public void setRtn_msg(String rtn_msg) {
            this.rtn_msg = rtn_msg;
        }

        public Settings.Result.DataBean getData() {
            return data;
        }

        public void setData(Settings.Result.DataBean data) {
            this.data = data;
        }
    }
}
