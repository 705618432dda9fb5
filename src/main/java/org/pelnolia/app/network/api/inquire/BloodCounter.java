/*
 * Queries the "lab/blood" action (API v1) and maps the JSON reply onto Result. The reply's data
 * can carry a list of counter entries and a set of time and reading strings. The caller's params
 * are sent with an added "_lan" entry. parseResponse treats rtn_code 1 and -2 alike as success:
 * Gson maps the reply to Result and hands it to the listener. Code -1 becomes a FailResult from
 * the reply message. Other codes go to the shared status handler. Each handled outcome ends in
 * mergeResult, which keeps the latest object in the inherited result field.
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
 * 指定科別待檢查人數
 * 路由： lab/blood
 */
public class BloodCounter extends AbstractRequest {
    private static final String TAG = BloodCounter.class.getName() ;

    private static final String ACTION_NAME = "lab/blood";
    private static final String API_VERSION = "v1";

    /**
     * The public key lets callers put the division number into the params map; the constructor
     * does not add it.
     */
    public static final String PARAMS_DIVNO = "divno";

    public BloodCounter(Context context, IRequest.Method method, ArrayMap<String, String> params,
                        ResultReceivedListener listener, ProcessStateListener processStateListener) {
        // Fixed as non-cancelable, while the HTTP method is taken from the caller.
        super(context, method, params, listener, processStateListener, false, API_VERSION, ACTION_NAME);
        this.params.put("_lan",getLangs());
    }

    /**
     * 1、-2:成功   -1：失败
     */
    public static class Result implements Serializable
    {

            /**
             * Per the class comment, codes 1 and -2 mean success and -1 means failure;
             * parseResponse follows that split.
             */
            private  int rtn_code	;//返回码	1
            private String rtn_msg  ; //返回消息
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


            /**
             * Gson fills this from the reply's "data" object: datas from a JSON array of counter
             * entries, and the remaining strings from their same-named keys.
             */
            public class Data implements Serializable {

                private  List<DataBean> datas ;
                private String checkTime ;// 时间
                private String  beforeMealBT ;//餐前血糖
                private String  afterMealBT ; //餐后血糖
                private String  specialBT  ; //随机血糖
                private String modifyDate; // modify date
                private String modifyTime; // modify time

                public String getCheckTime() {
                    return checkTime;
                }

                public void setCheckTime(String checkTime) {
                    this.checkTime = checkTime;
                }

                public String getBeforeMealBT() {
                    return beforeMealBT;
                }

                public void setBeforeMealBT(String beforeMealBT) {
                    this.beforeMealBT = beforeMealBT;
                }

                public String getAfterMealBT() {
                    return afterMealBT;
                }

                public void setAfterMealBT(String afterMealBT) {
                    this.afterMealBT = afterMealBT;
                }

                public String getSpecialBT() {
                    return specialBT;
                }

                public void setSpecialBT(String specialBT) {
                    this.specialBT = specialBT;
                }

                public String getModifyDate() {
                    return modifyDate;
                }

                public void setModifyDate(String modifyDate) {
                    this.modifyDate = modifyDate;
                }

                public String getModifyTime() {
                    return modifyTime;
                }

                public void setModifyTime(String modifyTime) {
                    this.modifyTime = modifyTime;
                }

                public List<DataBean> getDatas() {
                    return datas;
                }

                public void setDatas(List<DataBean> datas) {
                    this.datas = datas;
                }

            }

           /**
            * Each entry has a counter, a number and an availability flag, and can be sent through
            * a Parcel or serialized along with Result.
            */
           public static class DataBean implements Parcelable, Serializable {
        private String counter;//	窗口
        private String  number;
        private  boolean   isAvailable  ;//用于管理 专用
        /**
         * Creates a new Parcelable class instance.
         *
         * @param in Parcel containing existing class instance.
         */
        protected DataBean(Parcel in) {
            counter = in.readString();
            number = in.readString();
            // The flag is read back from one byte, so any nonzero byte means true. For example,
            // true is written as 1 and 1 != 0 gives true again, while 0 gives false.
            isAvailable = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(counter);
            dest.writeString(number);
            // The byte is written after the two strings, the same position the Parcel constructor
            // reads it from.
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
            return 0;
        }

        /**
         * Android finds this static CREATOR by name when it rebuilds DataBean objects or arrays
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

        /**
         * The setter takes "available" while the getter is isAvailable(), so both refer to the
         * single isAvailable field.
         */
        public void setAvailable(boolean available) {
            isAvailable = available;
        }
    }
}


    //jsonObject for parse
    @Override
    protected void parseResponse(Object obj) {
        if (!(obj instanceof JSONObject)) {
            // Any reply that is not a JSONObject is a programming error for this action and is
            // thrown rather than reported.
            throw new IllegalStateException("BloodCounter should return " + JSONObject.class.getName() + " result");
        }
        JSONObject jsonObject = (JSONObject) obj;
        try {
            // Without rtn_code nothing is parsed, the listener is not called and no result is
            // merged.
            if (jsonObject.has("rtn_code")) {
                switch (jsonObject.getInt("rtn_code")) {
                    // Code -2 falls through to the same Gson parse and resultSuccess call as code
                    // 1, so callers have to check rtn_code on the Result themselves to tell the
                    // two apart.
                    case -2:
                    case 1:
                        Result result = new Gson().fromJson(jsonObject.toString(), Result.class);
                        if (resultReceivedListener != null) {
                            resultReceivedListener.resultSuccess(result);
                        }
                        mergeResult(result);
                        break;
                    case -1:
                    // The FailResult is built from the reply's message fields by the inherited
                    // helper, then passed to the listener and stored.
                    FailResult failResult = parseRtnMsgToFailResult(jsonObject);
                    if (resultReceivedListener != null) {
                        resultReceivedListener.resultFail(failResult);
                    }
                    mergeResult(failResult);
                    break;

                default:
                    // Codes other than 1, -2 and -1 are left to the shared status handler.
                    handleCommonStatusCode(jsonObject);
            }
        }
        } catch (JSONException e) {
            // Only the exception's toString is logged here, not its stack trace.
            DebugLog.e(TAG, e.toString());
            // A bad rtn_code value is stored as a JsonParsingFailResult without notifying the
            // listener.
            mergeResult(new JsonParsingFailResult());
        }
    }

    @Override
    protected void mergeResult(Object obj) {
        // The latest merged object replaces any earlier one in the inherited result field.
        result = obj;
    }

    @Override
    public String getIntentAction() {
        // Null means the request has no intent action.
        return null;
    }
}
