/*
 * Requests medicine/receive (API v1) and turns the JSON reply into a Result of counter entries,
 * each with a counter name, a number string and an availability flag. The caller chooses the HTTP
 * method. Only the public flag, version and action are fixed, and unlike the other requests in
 * this package no _lan entry is added. parseResponse maps both -2 and 1 with Gson into Result and
 * reports them through resultSuccess. It turns -1 into a FailResult through resultFail and leaves
 * other codes to handleCommonStatusCode. mergeResult just overwrites the inherited result field.
 */
package org.pelnolia.app.network.api.inquire;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.util.DebugLog;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Api v1
 * <p>
 * BaseUrl :
 * medicine/receive
 * <p>
 * Method :
 * GET
 */
public class ReceiveMedicine extends AbstractRequest {

    public ReceiveMedicine(Context context, IRequest.Method method, ArrayMap<String, String> params, ResultReceivedListener resultReceivedListener,
                           ProcessStateListener processStateListener) {
        // The HTTP method is taken from the argument. Params are passed on without any language
        // entry.
        super(context, method, params, resultReceivedListener, processStateListener, false, API_VERSION, ACTION_NAME);
    }

    private static final String ACTION_NAME = "medicine/receive";
    private static final String API_VERSION = "v1";
    private static final String TAG = ReceiveMedicine.class.getName();

    /**
     * Params key for the division number.
     */
    public static final String PARAMS_DIVNO = "divno";


    @Override
    protected void parseResponse(Object result) {

        // A non-JSONObject result throws IllegalStateException, which the JSONException handler
        // below does not catch.
        if (!(result instanceof JSONObject)) {
            throw new IllegalStateException("ReceiveMedicine should return " + JSONObject.class.getName() + " result");
        }

        int rtn_code;
        JSONObject response = (JSONObject) result;
        try {

            // Without rtn_code nothing is reported or stored.
            if (response.has("rtn_code")) {

                rtn_code = response.getInt("rtn_code");

                // -2 goes down the same success path as 1, so a listener must read getRtn_code()
                // from the Result to tell the two apart.
                switch (rtn_code) {

                    // -2 is parsed as a regular result
                    case -2:

                        Gson gson_success = new Gson();
                        Result data_result = gson_success.fromJson(response.toString(), Result.class);
                        if (resultReceivedListener != null) {
                            resultReceivedListener.resultSuccess(data_result);
                        }

                        mergeResult(data_result);
                        break;

                    //失敗
                    case -1:

                        //錯誤共通處理
                        FailResult f_result = parseRtnMsgToFailResult(response);
                        // The listener is called only when one was supplied. mergeResult runs
                        // either way, so the FailResult is always stored.
                        if (resultReceivedListener != null) {
                            resultReceivedListener.resultFail(f_result);
                        }

                        mergeResult(f_result);
                        break;

                    //成功
                    case 1:

                        // Same Gson mapping as the -2 branch. For example,
                        // {"rtn_code":1,"data":{"datas":[{"counter":"A","number":"91","is_available":true}]}}
                        // gives one DataBean whose isAvailable() is true.
                        Result data_result_1 = new Gson().fromJson(response.toString(), Result.class);
                        if (resultReceivedListener != null) {
                            resultReceivedListener.resultSuccess(data_result_1);
                        }
                        mergeResult(data_result_1);
                        break;

                    // Codes other than -2, -1 and 1 go to the base class handler without a
                    // listener call or a stored result here.
                    default:

                        //handle common status code
                        if (handleCommonStatusCode(response)) {
                            return;
                        }

                }

            }
        } catch (JSONException e) {
            // Only the exception's toString is logged, not its stack trace. The listener is not
            // notified, and a JsonParsingFailResult is stored.
            DebugLog.e(TAG, e.toString());
            mergeResult(new JsonParsingFailResult());
        }

    }

    @Override
    protected void mergeResult(Object result) {
        // Overwrites the previous result instead of combining with it.
        this.result = result;
    }

    @Override
    public String getIntentAction() {
        return null;
    }


    public static class Result implements Serializable {
        /**
         * rtn_code : 1
         * rtn_msg : 成功
         * data : {"datas":[{"counter":"東2配藥機","number":"91","is_available":true},{"counter":"大陸南","number":"09","is_available":false},{"counter":"大陸西","number":"03","is_available":false},{"counter":"大陸勞工","number":"78","is_available":false},{"counter":"大陸軍公教","number":"03","is_available":false},{"counter":"大陸地大配藥","number":" ","is_available":false}]}
         */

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
         * A non-static inner class tied to its enclosing Result. datas is null until it is set or
         * filled by Gson.
         */
        public class Data implements Serializable {


            private List<DataBean> datas;

            public List<DataBean> getDatas() {
                return datas;
            }

            public void setDatas(List<DataBean> datas) {
                this.datas = datas;
            }
        }

        /**
         * One counter entry. Its only declared constructor is protected and takes a Parcel, so
         * entries come from Gson or from CREATOR rather than from a public no-arg constructor.
         */
        public static class DataBean implements Parcelable, Serializable {
            /**
             * counter : 東2配藥機
             * number : 91
             * is_available : true
             */

            private String counter;
            private String number;
            /**
             * Maps the JSON key is_available onto isAvailable. Without it, Gson would look for a
             * key named isAvailable and the flag would keep its default of false.
             */
            @SerializedName("is_available")
            private boolean isAvailable;


            protected DataBean(Parcel in) {
                this.counter = in.readString();
                this.number = in.readString();
                // The boolean travels as one byte, and any nonzero value reads as true, matching
                // the 1/0 written in writeToParcel.
                this.isAvailable = in.readByte() != 0;
            }

            /**
             * Required by Android to rebuild DataBean objects and arrays from a Parcel.
             */
            public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
                @Override
                public DataBean createFromParcel(Parcel in) {
                    return new DataBean(in);
                }

                @Override
                public DataBean[] newArray(int size) {
                    return new DataBean[size];
                }
            };

            public String getCounter() {
                return counter;
            }

            public void setCounter(String counter) {
                this.counter = counter;
            }

            public String getNumber() {
                return number;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            /**
             * Boolean accessors follow the is/set naming style, so the getter is isAvailable and
             * the setter is setAvailable.
             */
            public boolean isAvailable() {
                return isAvailable;
            }

            public void setAvailable(boolean available) {
                isAvailable = available;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The order must stay counter, number, availability byte to match
                // DataBean(Parcel).
                dest.writeString(this.counter);
                dest.writeString(this.number);
                // A Parcel is written here without a boolean-specific call, so true becomes 1 and
                // false becomes 0.
                dest.writeByte((byte) (this.isAvailable ? 1 : 0));
            }
        }
    }
}
