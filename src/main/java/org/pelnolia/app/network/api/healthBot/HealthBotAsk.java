/*
 * Sends a question to the hedu-bot/ask action as a POST, adds the app language under "_lan", and
 * turns the JSON reply into either a Result or a FailResult. parseResponse reads rtn_code to
 * choose the branch, hands the outcome to the listener when one is set, and then stores it through
 * mergeResult in the inherited result field. A reply without rtn_code is ignored, and an rtn_code
 * that cannot be read as an int becomes a JsonParsingFailResult.
 */
package org.pelnolia.app.network.api.healthBot;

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

public class HealthBotAsk extends AbstractRequest {
    private static String TAG = HealthBotAsk.class.getName();
    private static final String ACTION_NAME = "hedu-bot/ask";

    /**
     * Public key for the question entry; this class only names it and never puts it into params
     * itself.
     */
    public static final String PARAMS_QUESTION = "question";

    private static final String API_VERSION = "v1";

    public HealthBotAsk(Context context, ArrayMap<String, String> params, ResultReceivedListener resultReceivedListener,
                        ProcessStateListener stateListener) {
        super(context, IRequest.Method.POST, params, resultReceivedListener, stateListener, true, API_VERSION, ACTION_NAME);
        // Runs after super, so it writes into the params field set up there; any "_lan" entry
        // already in that map is replaced.
        this.params.put("_lan", getLangs());
    }

    @Override
    protected void parseResponse(Object o) {
        // Any other payload type throws instead of producing a fail result, so callers get an
        // exception rather than a listener callback.
        if (!(o instanceof JSONObject)) {
            throw new IllegalStateException(HealthBotAsk.class.getSimpleName() + " should return " + JSONObject.class.getName() + " result");
        }

        JSONObject responseJSON = (JSONObject) o;
        DebugLog.v(TAG, "HealthBot API Response: " + responseJSON.toString());

        try {
            // With no rtn_code key, nothing is reported or stored, and result keeps its earlier
            // value.
            if (responseJSON.has("rtn_code")) {
                int internalCode = responseJSON.getInt("rtn_code");
                // Three codes count as success here, so rtn_code 0 still yields a Result; any
                // other value, such as -2, becomes a FailResult built by parseRtnMsgToFailResult.
                if (internalCode == -1 || internalCode == 0 || internalCode == 1) {
                    final Result result = new Gson().fromJson(responseJSON.toString(), Result.class);
                    if (resultReceivedListener != null) resultReceivedListener.resultSuccess(result);
                    // The listener is called before mergeResult, so result still holds its old
                    // value while resultSuccess runs.
                    mergeResult(result);
                } else {
                    FailResult failResult = parseRtnMsgToFailResult(responseJSON);
                    if (resultReceivedListener != null) resultReceivedListener.resultFail(failResult);
                    mergeResult(failResult);
                }
            }
        } catch (JSONException e) {
            // Reached when getInt cannot read rtn_code as a number; the listener is not told, and
            // only result changes.
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
            mergeResult(new JsonParsingFailResult());
        }
    }

    /**
     * Replaces rather than merges, so the last outcome stored wins.
     */
    @Override protected void mergeResult(Object o) {
        this.result = o;
    }

    @Override
    public java.lang.String getIntentAction() {
        return null;
    }

    public static class Result implements Serializable {

        private int rtn_code;
        private String rtn_title;
        private String rtn_msg;
        private Data data;

        public int getRtnCode() { return rtn_code; }
        public void setRtn_code(int rtn_code) { this.rtn_code = rtn_code; }
        public String getRtn_title() { return rtn_title; }
        public void setRtn_title(String rtn_title) { this.rtn_title = rtn_title; }
        public String getRtn_msg() { return rtn_msg; }
        public void setRtn_msg(String rtn_msg) { this.rtn_msg = rtn_msg; }
        public Data getData() { return data; }
        public void setData(Data data) { this.data = data; }
        public String getAnswer() {
            return data != null ? data.getAnswer() : null;
        }
        public List<Source> getSources() {
            return data != null ? data.getSources() : null;
        }

        public static class Data implements Serializable {
            private String answer;
            private List<Source> sources;

            public String getAnswer() { return answer; }
            public void setAnswer(String answer) { this.answer = answer; }
            public List<Source> getSources() { return sources; }
            public void setSources(List<Source> sources) { this.sources = sources; }
        }

        public static class Source implements Serializable {
            private String file_name;

            public String getFile_name() { return file_name; }
            public void setFile_name(String file_name) { this.file_name = file_name; }
        }
    }
}
