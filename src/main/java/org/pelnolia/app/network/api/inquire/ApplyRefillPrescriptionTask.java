/*
 * Sends the "oph" action (API v1) that asks whether a refill prescription can be applied for, and
 * maps the JSON reply onto Result and its parcelable Data. The caller supplies the query values
 * under the public PARAMS_* keys, and the constructor only adds the "_lan" language entry.
 * parseResponse reads rtn_code and picks a path. On code 1 Gson maps the whole reply onto Result
 * and hands it to the listener. On code -1 a FailResult is built from the reply's message. Any
 * other code goes to the shared status handler. Each handled path stores its object through
 * mergeResult.
 */
package org.pelnolia.app.network.api.inquire;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 掛眼科慢箋時請求：通過藥局號碼，卡號，Openid，生日，就診科別檢查是否可以申領自動慢箋
 */
public class ApplyRefillPrescriptionTask extends AbstractRequest {
    private static final String TAG = ApplyRefillPrescriptionTask.class.getName();

    private static final String ACTION_NAME = "oph";
    private static final String API_VERSION = "v1";

    /**
     * These key names are public so callers can put birthday, user id, booking date, treatment
     * code and hospital id into the params map before building the task; this class never fills
     * them itself.
     */
    public static final String PARAMS_BIRTHDAY = "birthday";
    public static final String PARAMS_U_ID = "u_id";
    public static final String PARAMS_BOOKING_DATE = "bookingdate";
    public static final String PARAMS_TERM_TREAT_CODE = "term_treat_code";
    public static final String PARAMS_Favorite_Hospital_ID = "favorite_hospital_id";


    public ApplyRefillPrescriptionTask(Context context, IRequest.Method method, ArrayMap<String, String> params,
                                       ResultReceivedListener resultReceivedListener, ProcessStateListener processStateListener, boolean cancelable) {
        // Unlike the fixed-GET requests, the HTTP method and cancelability come from the caller.
        super(context, method, params, resultReceivedListener, processStateListener, cancelable, API_VERSION, ACTION_NAME);
        this.params.put("_lan", getLangs());
    }

    /**
     * Gson fills these fields by matching their names to the reply's keys, so renaming a field
     * without a matching annotation would leave it at its default (0 or null).
     */
    public static class Result implements Serializable{

        /**
         * rtn_code : 1
         * rtn_msg_title :
         * rtn_msg :
         * data : {"costno":"69813E09","costname":"","accumulatetimes":"0","drugnotenoz":"0","bookingdate":""}
         */

        private int rtn_code;
        private String rtn_msg_title;
        private String rtn_msg;
        /**
         * Gson fills this from the reply's "data" object, which holds the five string fields of
         * Data.
         */
        private Data data;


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

        public Data getData() {
            return data;
        }

        public void setData(Data data) {
            this.data = data;
        }

        /**
         * Data is both Parcelable, so it can be passed between Android components in an Intent or
         * Bundle, and Serializable, so it can travel as part of the Serializable Result.
         */
        public static class Data implements Parcelable, Serializable{
            /**
             * costno : 69813E09
             * costname :
             * accumulatetimes : 0
             * drugnotenoz : 0
             * bookingdate :
             */

            private String costno;
            private String costname;
            private String accumulatetimes;
            private String drugnotenoz;
            private String bookingdate;

            /**
             * The fields are read in the same order writeToParcel writes them, costno through
             * bookingdate. Adding, removing or reordering a field in one method without the other
             * would shift every later value.
             */
            protected Data(Parcel in) {
                costno = in.readString();
                costname = in.readString();
                accumulatetimes = in.readString();
                drugnotenoz = in.readString();
                bookingdate = in.readString();
            }

            public String getCostno() {
                return costno;
            }

            public void setCostno(String costno) {
                this.costno = costno;
            }

            public String getCostname() {
                return costname;
            }

            public void setCostname(String costname) {
                this.costname = costname;
            }

            public String getAccumulatetimes() {
                return accumulatetimes;
            }

            public void setAccumulatetimes(String accumulatetimes) {
                this.accumulatetimes = accumulatetimes;
            }

            public String getDrugnotenoz() {
                return drugnotenoz;
            }

            public void setDrugnotenoz(String drugnotenoz) {
                this.drugnotenoz = drugnotenoz;
            }

            public String getBookingdate() {
                return bookingdate;
            }

            public void setBookingdate(String bookingdate) {
                this.bookingdate = bookingdate;
            }

            @Override
            public int describeContents() {
                // Zero means the parcel holds no file descriptors.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The write order here must stay in step with the reads in the Parcel constructor.
                dest.writeString(costno);
                dest.writeString(costname);
                dest.writeString(accumulatetimes);
                dest.writeString(drugnotenoz);
                dest.writeString(bookingdate);
            }

            /**
             * Android looks up this static CREATOR field by name to rebuild Data objects and
             * arrays from a Parcel.
             */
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
        }
    }

    @Override
    protected void parseResponse(Object obj) {
        // Non-JSONObject replies are thrown as an IllegalStateException rather than reported
        // through the listener.
        if (!(obj instanceof JSONObject)) {
            throw new IllegalStateException("Settings should return " + JSONObject.class.getName() + " result");
        }
        JSONObject jsonObject = (JSONObject) obj;
        try {
            // A reply with no rtn_code calls no listener method and stores no result.
            if (jsonObject.has("rtn_code")) {
                switch (jsonObject.getInt("rtn_code")) {
                    case 1:
                        // Gson parses the whole reply string, so rtn_msg_title, rtn_msg and data
                        // are all filled from that one pass.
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
                        // Codes other than 1 and -1 are handed to the shared handler and do not
                        // reach this task's listener from here.
                        handleCommonStatusCode(jsonObject);
                        break;
                }
            }
        } catch (JSONException e) {
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
            // A bad rtn_code value is logged with its full stack trace and stored as a
            // JsonParsingFailResult without calling the listener.
            mergeResult(new JsonParsingFailResult());
        }
    }

    @Override
    public String getIntentAction() {
        // No intent action is associated with this request.
        return null;
    }

}
