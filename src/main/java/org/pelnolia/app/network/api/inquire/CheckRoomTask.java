/*
 * Requests the "lab/checkroom" action (API v1) and maps the JSON reply onto Result, whose data
 * wraps a list of counter entries. Callers fill the params map, including the hospital id under
 * PARAMS_Favorite_Hospital_ID, and the constructor adds "_lan". parseResponse switches on
 * rtn_code. Codes 1 and -2 both go through Gson to resultSuccess. Code -1 becomes a FailResult.
 * Any other code goes to the shared status handler. Each handled path then stores its object
 * through mergeResult, which keeps only the latest one.
 */
package org.pelnolia.app.network.api.inquire;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.util.DebugLog;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 檢驗項目待檢人數
 * 地址  lab/checkroom
 */
public class CheckRoomTask extends AbstractRequest {
    private static final String TAG = CheckRoomTask.class.getName() ;

    private static final String ACTION_NAME = "lab/checkroom";
    private static final String API_VERSION = "v1";

    /**
     * The constructor does not add this key; callers put the hospital id into the params map under
     * it.
     */
    public static final String PARAMS_Favorite_Hospital_ID = "favorite_hospital_id";


    public CheckRoomTask(Context context, IRequest.Method method, ArrayMap<String, String> params,
                         ResultReceivedListener listener, ProcessStateListener processStateListener) {
        // The request is not cancelable, and its HTTP method comes from the caller.
        super(context, method, params, listener, processStateListener, false, API_VERSION, ACTION_NAME);
        this.params.put("_lan",getLangs());
    }


    //return from server
    public static class Result implements Serializable
    {
        private  int rtn_code	;//返回码	1
        private String rtn_msg  ; //返回消息
        /**
         * Gson fills this from the reply's "data" object. Its only field, datas, is read from a
         * JSON array.
         */
        private  Data data;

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

        public class Data implements Serializable
        {
            private  List<DataBean> datas ;

            public List<DataBean> getDatas() {
                return datas;
            }

            public void setDatas(List<DataBean> datas) {
                this.datas = datas;
            }


        }

        /**
         * An entry holds a counter, a number and an availability flag. It is Parcelable for
         * passing between Android components and Serializable to travel inside Result.
         */
        public static class DataBean implements Parcelable, Serializable {
            private String counter;//	窗口
            private String  number;
            private boolean   isAvailable  ;//用于管理 专用
            /**
             * Creates a new Parcelable class instance.
             *
             * @param in Parcel containing existing class instance.
             */
            protected DataBean(Parcel in) {
                counter = in.readString();
                number = in.readString();
                // A nonzero byte reads as true. writeToParcel writes 1 for true and 0 for false,
                // so the flag survives the round trip.
                isAvailable = in.readByte() != 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The write order, counter, then number, then the flag byte, must match the reads
                // in the Parcel constructor. Otherwise the values shift into the wrong fields.
                dest.writeString(counter);
                dest.writeString(number);
                dest.writeByte((byte) (isAvailable ? 1 : 0));
            }

            /**
             * Describe the kinds of special objects contained in the marshaled
             * representation of this instance. Note that this does not mean
             * <em>all</em> objects in the instance: it only needs to take care
             * of the Parcelable class of objects, and should ignore all others.
             *
             * @return a bitmask indicating the set of special object types in
             * the marshaled representation.
             */
            @Override
            public int describeContents() {
                // Zero means no file descriptors are written into the parcel.
                return 0;
            }

            /**
             * Android looks up this static CREATOR by name to rebuild DataBean objects and arrays
             * from a Parcel.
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

            public boolean isAvailable() {
                return isAvailable;
            }

            public void setAvailable(boolean available) {
                isAvailable = available;
            }
        }
    }

    //jsonObject for parse
    @Override
    protected void parseResponse(Object obj) {
        if (!(obj instanceof JSONObject)) {
            // A reply that is not a JSONObject is thrown as an IllegalStateException instead of
            // reaching the listener.
            throw new IllegalStateException("CheckRoomTask should return " + JSONObject.class.getName() + " result");
        }
        JSONObject jsonObject = (JSONObject) obj;
        try {
            // If rtn_code is absent, no listener method is called and no result is merged.
            if (jsonObject.has("rtn_code")) {
                switch (jsonObject.getInt("rtn_code")) {
                    // Code -2 shares the success path with 1. The listener receives a Result
                    // either way and can read rtn_code from it to tell them apart.
                    case -2:
                    case 1:
                        Result result = new Gson().fromJson(jsonObject.toString(), Result.class);
                        if (resultReceivedListener != null) {
                            resultReceivedListener.resultSuccess(result);
                        }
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
                        // Other codes are passed to the shared status handler instead of this
                        // task's listener callbacks.
                        handleCommonStatusCode(jsonObject);
                        break;
                }
            }
        } catch (JSONException e) {
            // JSON errors, such as a rtn_code that can't be read as an int, are logged by message
            // only and stored as a JsonParsingFailResult without a listener call.
            DebugLog.e(TAG, e.toString());
            mergeResult(new JsonParsingFailResult());
        }
    }

    @Override
    protected void mergeResult(Object obj) {
        // Each call replaces the inherited result field with the given object.
        result = obj;
    }
    @Override
    public String getIntentAction() {
        // This request has no intent action.
        return null;
    }
}
