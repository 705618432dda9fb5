/*
 * Fetches details for an examination type from the lab/examination_related action, using the
 * request method and parameters chosen by the caller and adding the app language under "_lan".
 * parseResponse treats rtn_code -2 and -1 as failure, treats 1 as success parsed by Gson into
 * Result, and hands any other code to handleCommonStatusCode. Result.Data holds an exam type name
 * and instructions, and can travel both as a Serializable and as a Parcelable.
 */
package org.pelnolia.app.network.api.home;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.io.Serializable;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.util.DebugLog;
import org.json.JSONObject;

public class ExaminationRelated extends AbstractRequest {
    private static final String TAG = ExaminationRelated.class.getName();

    private static final String ACTION_NAME = "lab/examination_related";
    /**
     * Public keys for caller-supplied parameters; this class never inserts them itself.
     */
    public static final String PARAMS_DIVNO = "divno";
    public static final String PARAMS_EXAMTYPENO = "examtypeNo";

    private static final String API_VERSION = "v1";

    public ExaminationRelated(Context context, IRequest.Method method , ArrayMap<String, String> params, ResultReceivedListener resultReceivedListener,
                              ProcessStateListener stateListener) {
        // Unlike the admission tasks, the method is not fixed to POST but taken from the caller.
        super(context, method, params, resultReceivedListener, stateListener, false, API_VERSION, ACTION_NAME);
        // Written after super returns, so it replaces any "_lan" the caller already put in the
        // map.
        this.params.put("_lan", getLangs());
    }

    @Override
    protected void parseResponse(Object o) {
        if (!(o instanceof JSONObject)) {
            throw new IllegalStateException(ExaminationRelated.class.getSimpleName() + " should return " + JSONObject.class.getName() + " result");
        }

        final JSONObject  responseJSON = (JSONObject) o;

        try {
            if (responseJSON.has("rtn_code")) {
                int internalCode = responseJSON.getInt("rtn_code");
                // Both negative codes share one failure path.
                if (internalCode == -2 || internalCode == -1) {
                    FailResult failResult = parseRtnMsgToFailResult(responseJSON);

                    if (resultReceivedListener != null) resultReceivedListener.resultFail(failResult);
                    mergeResult(failResult);
                } else if (internalCode == 1) {
                    final Result result = new Gson().fromJson(responseJSON.toString(), Result.class);

                    if (resultReceivedListener != null) resultReceivedListener.resultSuccess(result);
                    mergeResult(result);
                } else {
                    // Codes such as 0 or 2 are left to the superclass; this method calls neither
                    // the listener nor mergeResult for them.
                    handleCommonStatusCode(responseJSON);
                }
            }
        } catch (Exception e) {
            // Catches every Exception, not only JSONException, so a Gson error or an exception
            // thrown by a listener callback also ends here. For example, if resultSuccess throws,
            // mergeResult(result) is skipped and a JsonParsingFailResult is stored instead.
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
            mergeResult(new JsonParsingFailResult());
        }
    }

    @Override
    public String getIntentAction() {
        return null;
    }

    public static class Result implements Serializable {

        private int rtn_code;
        private String rtn_msg;
        private Data data;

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

        public Data getData() {
            return data;
        }

        public void setData(Data data) {
            this.data = data;
        }

        /**
         * Gson fills the fields when parsing a reply, while the Parcel constructor and
         * writeToParcel let the same object be written to and rebuilt from a Parcel.
         */
        public static class Data implements Parcelable, Serializable {

            private String examtypeName;
            private String instructions;

            /**
             * Reads the fields in the order writeToParcel writes them, name first and then
             * instructions; changing one order without the other swaps the two values.
             */
            protected Data(Parcel in) {
                this.examtypeName = in.readString();
                this.instructions = in.readString();

            }

            /**
             * Android looks up this public static field named CREATOR to rebuild Data from a
             * Parcel, so it must keep this name.
             */
            public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
                @Override
                public Data createFromParcel(Parcel source) {
                    return new Data(source);
                }

                @Override
                public Data[] newArray(int size) {
                    return new Data[size];
                }
            };

            public String getExamtypeName() {
                return examtypeName;
            }

            public void setExamtypeName(String examtypeName) {
                this.examtypeName = examtypeName;
            }

            public String getInstructions() {
                return instructions;
            }

            public void setInstructions(String instructions) {
                this.instructions = instructions;
            }

            @Override
            public int describeContents() {
                // 0 means the parcel holds no special objects such as file descriptors.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.examtypeName);
                dest.writeString(this.instructions);
            }
        }
    }

}
