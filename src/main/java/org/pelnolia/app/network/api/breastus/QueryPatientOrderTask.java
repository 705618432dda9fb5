/*
 * Looks up a patient order by sending division_no and barcode_no as a JSON string in the
 * json_array form parameter, then parses the reply into a Parcelable Result. The constructor
 * builds the request and parseResponse handles the reply. The same rtn_code rule applies: 1 is
 * success, any other number is failure, and a missing code is ignored. Result and its nested Data
 * use hand-written Parcel code, so each Parcel constructor must read fields in the same order that
 * writeToParcel writes them.
 */
package org.pelnolia.app.network.api.breastus;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.util.DebugLog;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryPatientOrderTask extends AbstractRequest {

    private static final String TAG = QueryPatientOrderTask.class.getName();

    private static final String ACTION_NAME = "breast-us-booking/QueryPatientOrder";
    private static final String API_VERSION = "v1";

    public static final String PARAMS_DIVISION_NO = "division_no";
    /**
     * Both values are looked up in postBodyData under these same names; a missing one is simply
     * left out of the JSON body.
     */
    public static final String PARAMS_BARCODE_NO = "barcode_no";

    public QueryPatientOrderTask(Context context, ArrayMap<String, String> postBodyData, ResultReceivedListener resultReceivedListener, ProcessStateListener processStateListener) {
        // The request starts with an empty params map; the constructor body fills it right after
        // super returns.
        super(context, IRequest.Method.POST, new ArrayMap<String, String>(), resultReceivedListener, processStateListener, true, true, API_VERSION, ACTION_NAME);

        try {
            JSONObject bodyObject = new JSONObject();
            bodyObject.put(PARAMS_DIVISION_NO, postBodyData.get(PARAMS_DIVISION_NO));
            bodyObject.put(PARAMS_BARCODE_NO, postBodyData.get(PARAMS_BARCODE_NO));
            params.put("json_array", bodyObject.toString());
        } catch (JSONException je) {
            // Only logged, so a body that failed to build leaves json_array unset and the request
            // still exists.
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(je));
        }
    }

    @Override
    public String getIntentAction() {
        return null;
    }

    @Override
    protected void parseResponse(Object parseObject) {
        // Non-JSONObject replies throw in the else branch, which sits outside the try and is
        // therefore not converted into a parsing failure.
        if (parseObject instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) parseObject;
            DebugLog.v(TAG, jsonObject.toString());

            try {
                if (jsonObject.has("rtn_code")) {
                    switch (jsonObject.getInt("rtn_code")) {

                        case 1:
                            // Result has no no-argument constructor, so Gson fills its fields
                            // without running the Parcel constructor. Unknown keys are ignored,
                            // and absent ones keep 0 or null.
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
                DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
                // This also catches exceptions thrown by the listener callbacks. In that case the
                // listener has already been told, yet the merged outcome is a parsing failure.
                mergeResult(new JsonParsingFailResult());
            }
        } else {
            throw new IllegalStateException("QueryPatientOrderTask should return " + JSONObject.class.getName() + " result");
        }
    }

    /**
     * Parcelable lets the result be carried in a Bundle or Intent. The JSON mapping and the Parcel
     * layout are separate, so a new field needs its declaration plus matching lines in both the
     * Parcel constructor and writeToParcel.
     */
    public static class Result implements Parcelable {

        private int rtn_code;
        private String rtn_msg_title;
        private String rtn_msg;
        private Data data;

        public int getRtn_code() {
            return rtn_code;
        }

        public String getRtn_msg_title() {
            return rtn_msg_title;
        }

        public String getRtn_msg() {
            return rtn_msg;
        }

        public Data getData() {
            return data;
        }

        /**
         * Reads in exactly the order writeToParcel writes: int code, title, message, then Data.
         * Swapping any two would misassign values or misread the rest of the stream.
         */
        protected Result(Parcel in) {
            rtn_code = in.readInt();
            rtn_msg_title = in.readString();
            rtn_msg = in.readString();
            // Data's class loader lets the Parcel instantiate the nested class from the name that
            // writeParcelable recorded; a null data written earlier reads back as null.
            data = in.readParcelable(Data.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(rtn_code);
            dest.writeString(rtn_msg_title);
            dest.writeString(rtn_msg);
            // writeParcelable stores Data's class name ahead of its contents and accepts null,
            // matching the readParcelable call in the Parcel constructor.
            dest.writeParcelable(data, flags);
        }

        /**
         * Android finds this field by name when unparceling, so it must stay public static final
         * and be called CREATOR.
         */
        public static final Creator<Result> CREATOR = new Creator<Result>() {
            @Override
            public Result createFromParcel(Parcel in) {
                return new Result(in);
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };

        /**
         * Holds ten order fields, all strings; the Parcel code copies them in declaration order.
         */
        public static class Data implements Parcelable {

            private String division_no;
            private String request_no;
            private String exam_no;
            private String exam_type_name;
            private String chart_name;
            private String chart_no;
            private String cellphone;
            private String order_no;
            private String tr_room_no;
            private String dig_date;

            /**
             * These ten reads must follow the same sequence as the writes in writeToParcel. For
             * example, moving cellphone after order_no on one side only would swap those two
             * values after a round trip.
             */
            protected Data(Parcel in) {
                division_no = in.readString();
                request_no = in.readString();
                exam_no = in.readString();
                exam_type_name = in.readString();
                chart_name = in.readString();
                chart_no = in.readString();
                cellphone = in.readString();
                order_no = in.readString();
                tr_room_no = in.readString();
                dig_date = in.readString();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(division_no);
                dest.writeString(request_no);
                dest.writeString(exam_no);
                dest.writeString(exam_type_name);
                dest.writeString(chart_name);
                dest.writeString(chart_no);
                dest.writeString(cellphone);
                dest.writeString(order_no);
                dest.writeString(tr_room_no);
                dest.writeString(dig_date);
            }

            /**
             * Same lookup-by-name rule as Result.CREATOR; without it the readParcelable call in
             * Result could not rebuild Data.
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

            public String getDivisionNo() {
                return division_no;
            }

            public String getRequestNo() {
                return request_no;
            }

            public String getExamNo() {
                return exam_no;
            }

            public String getExamTypeName() {
                return exam_type_name;
            }

            public String getChartName() {
                return chart_name;
            }

            public String getChartNo() {
                return chart_no;
            }

            public String getCellphone() {
                return cellphone;
            }

            public String getOrderNo() {
                return order_no;
            }

            public String getTrRoomNo() {
                return tr_room_no;
            }

            public String getDigDate() {
                return dig_date;
            }
        }
    }
}
