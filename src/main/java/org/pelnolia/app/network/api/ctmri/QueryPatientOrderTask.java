/*
 * Builds the CT/MRI patient-order query and turns its JSON reply into a Parcelable Result. The
 * constructor copies favorite_hospital_id, u_id and barcodeno from postBodyData into a JSON object
 * and stores its text in params, after giving the base class Method.POST, the v1 version and the
 * action name. parseResponse checks rtn_code. It binds codes 1 and -1 with Gson into Result and
 * any other code into a FailResult, reporting each to the optional listener first and then to
 * mergeResult. Result, Data and resourceBean each pair a Parcel constructor with writeToParcel, so
 * the whole tree survives a Parcel round trip.
 */
package org.pelnolia.app.network.api.ctmri;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.util.DebugLog;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CT/MRI 預約：以院區、身分證與條碼查詢檢查單
 */
public class QueryPatientOrderTask extends AbstractRequest {

    private static final String TAG = QueryPatientOrderTask.class.getName();

    private static final String ACTION_NAME = "risbooking/QueryPatientOrder";
    private static final String API_VERSION = "v1";

    /**
     * Each PARAMS_ key is used twice: to read the caller's postBodyData and as the JSON body key.
     * Callers must therefore fill postBodyData under these exact strings.
     */
    public static final String PARAMS_FAVORITE_HOSPITAL_ID = "favorite_hospital_id";
    public static final String PARAMS_U_ID = "u_id";
    public static final String PARAMS_BARCODE_NO = "barcodeno";

    public QueryPatientOrderTask(Context context, ArrayMap<String, String> postBodyData, ResultReceivedListener resultReceivedListener, ProcessStateListener processStateListener) {
        // The body is sent as one "json_array" params entry holding the JSON text.
        super(context, IRequest.Method.POST, new ArrayMap<String, String>(), resultReceivedListener, processStateListener, true, true, API_VERSION, ACTION_NAME);

        // Android's org.json put removes the key when the value is null, so any key missing from
        // postBodyData is left out of the body rather than sent as null.
        try {
            JSONObject bodyObject = new JSONObject();
            bodyObject.put(PARAMS_FAVORITE_HOSPITAL_ID, postBodyData.get(PARAMS_FAVORITE_HOSPITAL_ID));
            bodyObject.put(PARAMS_U_ID, postBodyData.get(PARAMS_U_ID));
            bodyObject.put(PARAMS_BARCODE_NO, postBodyData.get(PARAMS_BARCODE_NO));
            params.put("json_array", bodyObject.toString());
        } catch (JSONException je) {
            // A failure is only logged; params then has no json_array entry, and construction
            // still completes.
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(je));
        }
    }

    @Override
    public String getIntentAction() {
        return null;
    }

    @Override
    protected void parseResponse(Object parseObject) {
        // Anything other than a JSONObject skips both the listener and mergeResult and throws from
        // the else branch.
        if (parseObject instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) parseObject;
            DebugLog.v(TAG, jsonObject.toString());

            try {
                // A reply without rtn_code falls through silently, with no listener call and no
                // mergeResult.
                if (jsonObject.has("rtn_code")) {
                    // getInt also accepts a numeric string such as "1". It throws JSONException
                    // for a non-numeric value, which the catch below turns into
                    // JsonParsingFailResult.
                    switch (jsonObject.getInt("rtn_code")) {

                        case 1:
                        // -1 (查無資料) also goes to resultSuccess; the caller shows rtn_msg in a dialog.
                        case -1:
                            // Gson fills Result by field name from the whole reply and ignores
                            // keys with no matching field. Absent keys stay 0 or null, so a reply
                            // without a data key makes getData() return null. Gson skips the
                            // static CREATOR fields.
                            Result result = new Gson().fromJson(jsonObject.toString(), Result.class);
                            // resultReceivedListener is optional; when it is null, the result
                            // still reaches mergeResult.
                            if (resultReceivedListener != null)
                                resultReceivedListener.resultSuccess(result);
                            mergeResult(result);
                            break;

                        default:
                            // Every code other than 1 and -1, for example 0 or -2, is converted by
                            // parseRtnMsgToFailResult and reported through resultFail.
                            FailResult failResult = parseRtnMsgToFailResult(jsonObject);
                            if (resultReceivedListener != null)
                                resultReceivedListener.resultFail(failResult);
                            mergeResult(failResult);
                            break;
                    }
                }
            } catch (Exception e) {
                // Catches any Exception, including one thrown from a listener callback, so a
                // listener may already have been called by the time JsonParsingFailResult is
                // merged.
                DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
                mergeResult(new JsonParsingFailResult());
            }
        } else {
            throw new IllegalStateException("QueryPatientOrderTask should return " + JSONObject.class.getName() + " result");
        }
    }

    /**
     * Passed between fragments as the "patient_info" Parcelable. The read order in each Parcel
     * constructor must match its writeToParcel.
     */
    public static class Result implements Parcelable {

        /**
         * Field names must equal the reply's JSON keys; a renamed field is silently left 0 or
         * null.
         */
        private int rtn_code;
        private String rtn_msg_title;
        private String rtn_msg;
        private Data data;

        public int getRtn_code() {
            return rtn_code;
        }

        public String getRtn_msg() {
            return rtn_msg;
        }

        public Data getData() {
            return data;
        }

        protected Result(Parcel in) {
            rtn_code = in.readInt();
            rtn_msg_title = in.readString();
            rtn_msg = in.readString();
            // readParcelable with Data's class loader mirrors writeParcelable below, which also
            // records the class, so a null data round-trips as null.
            data = in.readParcelable(Data.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            // Returns 0 because none of the fields is a file descriptor.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(rtn_code);
            dest.writeString(rtn_msg_title);
            dest.writeString(rtn_msg);
            dest.writeParcelable(data, flags);
        }

        /**
         * Android looks up this static CREATOR by name when unparceling; Gson ignores it because
         * it is static.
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
         * examtypeno : "CT" / "MRI"; the first letter of requestno is the hospital (A/C/D/E).
         */
        public static class Data implements Parcelable {

            private String examtypeno;
            private String examtypename;
            private String chartname;
            private String orderno;
            private String requestno;
            private String examno;
            private String sourcefrom;
            private String cellphone;
            /**
             * Gson fills this List with an ArrayList of resourceBean built from the JSON resource
             * array; when the key is absent, the list stays null.
             */
            private List<resourceBean> resource;

            protected Data(Parcel in) {
                examtypeno = in.readString();
                examtypename = in.readString();
                chartname = in.readString();
                orderno = in.readString();
                requestno = in.readString();
                examno = in.readString();
                sourcefrom = in.readString();
                cellphone = in.readString();
                // createTypedArrayList returns null when writeTypedList wrote a null list, so a
                // missing resource stays null after a Parcel round trip rather than becoming
                // empty.
                resource = in.createTypedArrayList(resourceBean.CREATOR);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(examtypeno);
                dest.writeString(examtypename);
                dest.writeString(chartname);
                dest.writeString(orderno);
                dest.writeString(requestno);
                dest.writeString(examno);
                dest.writeString(sourcefrom);
                dest.writeString(cellphone);
                dest.writeTypedList(resource);
            }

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

            public String getExamtypeno() {
                return examtypeno;
            }

            public String getExamtypename() {
                return examtypename;
            }

            public String getChartname() {
                return chartname;
            }

            public String getOrderno() {
                return orderno;
            }

            public String getRequestno() {
                return requestno;
            }

            public String getExamno() {
                return examno;
            }

            public String getSourcefrom() {
                return sourcefrom;
            }

            public String getCellphone() {
                return cellphone;
            }

            public List<resourceBean> getResource() {
                return resource;
            }
        }

        /**
         * 檢查儀器 / 地點
         */
        public static class resourceBean implements Parcelable {

            /**
             * Field names are the JSON keys of each element of the resource array.
             */
            private String resourceno;
            private String resourcename;
            private String resourcelocation;

            protected resourceBean(Parcel in) {
                resourceno = in.readString();
                resourcename = in.readString();
                resourcelocation = in.readString();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(resourceno);
                dest.writeString(resourcename);
                dest.writeString(resourcelocation);
            }

            public static final Creator<resourceBean> CREATOR = new Creator<resourceBean>() {
                @Override
                public resourceBean createFromParcel(Parcel in) {
                    return new resourceBean(in);
                }

                @Override
                public resourceBean[] newArray(int size) {
                    return new resourceBean[size];
                }
            };

            public String getResourceno() {
                return resourceno;
            }

            public String getResourcename() {
                return resourcename;
            }

            public String getResourcelocation() {
                return resourcelocation;
            }
        }
    }
}
