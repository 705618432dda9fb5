/*
 * Fetches department records for a hospital, using the caller's method, auth flag, API version and
 * action name, and sends the device language as "_lan". parseResponse routes each reply by
 * rtn_code. Codes 1 and -2 give a Result with a list of Data records through resultSuccess. Code
 * -1 gives a FailResult through resultFail. Other codes go to handleCommonStatusCode, and an
 * unreadable code merges a JsonParsingFailResult. This class overrides mergeResult and getLangs:
 * every merge just stores the object in the inherited result field, and "_lan" is built from the
 * first configured locale.
 */
package org.pelnolia.app.network.api.register;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.util.DebugLog;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFindDivisionTask extends AbstractRequest {

    private static final String TAG = GetFindDivisionTask.class.getName();

    public static final String PARAMS_Favorite_Hospital_ID   = "favorite_hospital_id";

    public GetFindDivisionTask(Context context, IRequest.Method pMethod,
                               final ArrayMap<String, String> pParams, ResultReceivedListener pResultReceivedListener,
                               ProcessStateListener pProcessStateListener, boolean pConsumeAuth, String pApiVersion,
                               String pActionName) {
        super(context, pMethod, pParams, pResultReceivedListener, pProcessStateListener,
                pConsumeAuth, pApiVersion, pActionName);
        // getLangs here is this class's override, so the value has the language-country form built
        // below.
        params.put("_lan", getLangs());
    }

    @Override
    protected void parseResponse(Object pResponse) {
        if (!(pResponse instanceof JSONObject)) {
            throw new IllegalStateException("Settings should return " + JSONObject.class.getName() + " result");
        }

        JSONObject response = (JSONObject) pResponse;
        try {
            if (response.has("rtn_code")) {
                int status = response.getInt("rtn_code");
                switch (status) {
                    // -2 is handled like 1 and reaches resultSuccess, so the listener reads
                    // getRtn_code to tell them apart. If the reply has no data key, getData() is
                    // null.
                    case -2:
                    case 1:
                        Result result = new Gson().fromJson(response.toString(), Result.class);
                        if (resultReceivedListener != null) {
                            resultReceivedListener.resultSuccess(result);
                        }
                        mergeResult(result);
                        break;
                    // -1 is the one code turned into a failure: parseRtnMsgToFailResult builds the
                    // FailResult from the reply, and it goes to resultFail.
                    case -1:
                        FailResult data = parseRtnMsgToFailResult(response);
                        if (resultReceivedListener != null) {
                            resultReceivedListener.resultFail(data);
                        }
                        mergeResult(data);
                        break;
                    default:
                        handleCommonStatusCode(response);
                }
            }
        } catch (JSONException e) {
            // Logs the stack trace and merges a fixed fail result; the listener is not called.
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
            mergeResult(new JsonParsingFailResult());
        }
    }

    @Override
    protected void mergeResult(Object pResult) {
        this.result = pResult;
    }

    @Override
    public String getLangs() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        return String.format("%1$s-%2$s", locale.getLanguage(), locale.getCountry());
    }

    @Override
    public String getIntentAction() {
        return null;
    }

    /**
     * Has no rtn_msg_title field, so Gson skips that key if the reply contains it.
     */
    public static class Result {

        private int rtn_code;
        private String rtn_msg;
        private DataBean data;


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

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        /**
         * Wraps the "datas" array, and Gson maps each element to a Data.
         */
        public static class DataBean {

            private List<Data> datas;

            public List<Data> getDatas() {
                return datas;
            }

            public void setDatas(List<Data> datas) {
                this.datas = datas;
            }

        }

        /**
         * Four department strings. Both writeToParcel and the Parcel constructor use the order
         * deptName, deptGroupID, deptGroupName, deptID, which differs from the argument order of
         * the other constructors.
         */
        public static class Data implements Parcelable {

            public static final Creator<Data> CREATOR = new Creator<Data>() {
                @Override
                public Data createFromParcel(Parcel in) {
                    return new Data(in);
                }

                @Override
                public Data[] newArray(int size) {
                    return new Data[size];
                }
            };
            private String deptName;
            private String deptGroupID;
            private String deptGroupName;
            private String deptID;

            /**
             * Leaves all four fields null.
             */
            public Data(){

            }

            /**
             * With this form, deptGroupID and deptGroupName stay null.
             */
            public Data(String deptID, String deptName){
                this.deptID = deptID;
                this.deptName = deptName;
            }

            public Data(String deptID, String deptName, String deptGroupID, String deptGroupName){
                this.deptID = deptID;
                this.deptName = deptName;
                this.deptGroupID = deptGroupID;
                this.deptGroupName = deptGroupName;
            }

            /**
             * Must read in exactly the order writeToParcel writes. Changing only one side swaps
             * values; for example, deptID would get deptName's value.
             */
            public Data(Parcel in) {
                deptName = in.readString();
                deptGroupID = in.readString();
                deptGroupName = in.readString();
                deptID = in.readString();
            }

            public String getDeptName() {
                return deptName;
            }

            public void setDeptName(String deptName) {
                this.deptName = deptName;
            }

            public String getDeptGroupID() {
                return deptGroupID;
            }

            public void setDeptGroupID(String deptGroupID) {
                this.deptGroupID = deptGroupID;
            }

            public String getDeptGroupName() {
                return deptGroupName;
            }

            public void setDeptGroupName(String deptGroupName) {
                this.deptGroupName = deptGroupName;
            }

            public String getDeptID() {
                return deptID;
            }

            public void setDeptID(String deptID) {
                this.deptID = deptID;
            }

            /**
             * Returns 0 because only strings are written, with no file descriptors.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(deptName);
                dest.writeString(deptGroupID);
                dest.writeString(deptGroupName);
                dest.writeString(deptID);
            }
        }
    }
}
