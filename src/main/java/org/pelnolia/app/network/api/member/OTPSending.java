/*
 * Sends the caller's parameters as a POST to the v1 "otp/sending" action and turns the JSON reply
 * into a FailResult or a Result. The constructor passes the params, both listeners, the version
 * and the action name to AbstractRequest, then adds the language and a fixed type. parseResponse
 * switches on rtn_code, calls resultReceivedListener for the handled codes and stores the outcome
 * through mergeResult.
 */
package org.pelnolia.app.network.api.member;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.io.Serializable;

import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.json.JSONException;
import org.json.JSONObject;

public class OTPSending extends AbstractRequest {
    private static final String TAG = OTPSending.class.getName();

    private static final String API_VERSION = "v1";
    private static final String ACTION_NAME = "otp/sending";

    /**
     * Keys callers use when filling the params map; the type key stays private because the
     * constructor sets it on every request.
     */
    public static final String PARAMS_U_ID = "u_id";
    public static final String PARAMS_PHONE_KEY = "phone_key";

    private static final String PARAMS_TYPE = "type";

    public OTPSending(final Context context, final ArrayMap<String, String> params, final ResultReceivedListener resultReceivedListener, final ProcessStateListener processStateListener) {
        super(context, IRequest.Method.POST, params, resultReceivedListener, processStateListener, true, API_VERSION, ACTION_NAME);

        // Both entries are put after super returns, so they go into the inherited params; each
        // send carries type "app_login".
        this.params.put("_lan", getLangs());
        this.params.put(PARAMS_TYPE, "app_login");
    }

    @Override
    public void parseResponse(Object response) {
        if (!(response instanceof JSONObject)) {
            throw new IllegalStateException(String.format("%s should return %s result", getClass().getSimpleName(), JSONObject.class.getName()));
        }

        JSONObject jsonObject = (JSONObject) response;

        try {
            // A reply without rtn_code is ignored: no listener method runs and result keeps its
            // old value. getInt throws JSONException when the value cannot be read as an int,
            // which ends in the catch below.
            if (jsonObject.has("rtn_code")) {
                int returnCode = jsonObject.getInt("rtn_code");

                switch (returnCode) {
                    // For rtn_code -1 or -2 the reply's message becomes a FailResult, and the
                    // listener is told before the same object is stored.
                    case -1:
                    case -2: {
                        final FailResult failResult = parseRtnMsgToFailResult(jsonObject);
                        if(null != resultReceivedListener) {
                            resultReceivedListener.resultFail(failResult);
                        }
                        mergeResult(failResult);
                        break;
                    }

                    case 1: {
                        // Gson fills Result by field name from the whole reply, so
                        // {"rtn_code":1,"data":{"serial_no":"A"}} gives getData().getSerial_no()
                        // equal to "A".
                        final Result result = new Gson().fromJson(jsonObject.toString(), Result.class);

                        if(null != resultReceivedListener) {
                            resultReceivedListener.resultSuccess(result);
                        }
                        mergeResult(result);
                        break;
                    }
                    // Every other code goes to the shared handler, and this class calls no
                    // listener method for it.
                    default: {
                        handleCommonStatusCode(jsonObject);
                    }
                }
            }

        } catch (JSONException e) {
            mergeResult(new JsonParsingFailResult());
        }
    }

    /**
     * Field names must match the reply's JSON keys for Gson to fill them, so renaming a field
     * loses that value; DataBean is Serializable too, because Result holds one.
     */
    public static class Result implements Serializable {
        private int rtn_code;
        private String rtn_msg_title;
        private String rtn_msg;
        private DataBean data;

        public int getRtn_code() {
            return rtn_code;
        }

        public void setRtn_code(int rtn_code) {
            this.rtn_code = rtn_code;
        }

        public String getRtn_msg_title() {
            return rtn_msg_title;
        }

        public void setRtn_msg_title(String rtn_msg_title) {
            this.rtn_msg_title = rtn_msg_title;
        }

        public String getRtn_msg() {
            return rtn_msg;
        }

        public void setRtn_msg(String rtn_msg) {
            this.rtn_msg = rtn_msg;
        }

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        public static class DataBean implements Serializable {
            private String serial_no;
            private String text_msg;

            public String getSerial_no() {
                return serial_no;
            }

            public void setSerial_no(String serial_no) {
                this.serial_no = serial_no;
            }

            public String getText_msg() {
                return text_msg;
            }

            public void setText_msg(String text_msg) {
                this.text_msg = text_msg;
            }
        }
    }

    @Override
    protected void mergeResult(Object result) {
        // Replaces any earlier value instead of combining with it.
        this.result = result;
    }

    @Override
    public String getIntentAction() {
        return null;
    }
}
