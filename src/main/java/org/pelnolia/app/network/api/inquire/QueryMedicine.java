/*
 * Runs a GET against medicine/query (API v1, public flag false) and turns the JSON reply into
 * either a Result of medicine entries or a FailResult. parseResponse switches on rtn_code. Codes
 * -1 and -99 share one failure path through parseRtnMsgToFailResult, code 1 is mapped by Gson into
 * Result, and other codes go to the base class's handleCommonStatusCode. In the two handled paths
 * the listener, when present, is notified first, and then mergeResult overwrites the inherited
 * result field. DataBean is both Parcelable and Serializable, so one medicine entry can be put
 * into Android Intents or Bundles either way.
 */
package org.pelnolia.app.network.api.inquire;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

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

/**
 * Api v1
 * <p>
 * BaseUrl :
 * medicine/query
 * <p>
 * Method :
 * GET
 */
public class QueryMedicine extends AbstractRequest {

    /**
     * Callers supply only params and listeners. The method, public flag, version and action are
     * fixed here. The static constants can be passed to super even though they are declared below,
     * because static fields are set up before any instance exists.
     */
    public QueryMedicine(Context context, ArrayMap<String, String> params, ResultReceivedListener resultReceivedListener,
                         ProcessStateListener processStateListener) {
        super(context, IRequest.Method.GET, params, resultReceivedListener, processStateListener, false, API_VERSION, ACTION_NAME);

        // Adds the language entry after super has stored params. A caller-supplied _lan value is
        // replaced.
        this.params.put("_lan", getLangs());
    }

    private static final String ACTION_NAME = "medicine/query";
    private static final String API_VERSION = "v1";
    private static String TAG = QueryMedicine.class.getName();

    /**
     * Params key for the search keyword.
     */
    public static final String PARAMS_KEYWORD = "keyword";


    @Override
    protected void parseResponse(Object result) {

        // A non-JSONObject result throws here. The catch below handles only JSONException, so this
        // IllegalStateException reaches the caller of parseResponse.
        if (!(result instanceof JSONObject)) {
            throw new IllegalStateException("QueryMedicine should return " + JSONObject.class.getName() + " result");
        }

        int rtn_code;
        JSONObject response = (JSONObject) result;
        try {

            // A reply without rtn_code falls through silently. No listener call is made and result
            // keeps its previous value.
            if (response.has("rtn_code")) {

                // getInt accepts a number or a numeric string. Anything else throws JSONException,
                // which the catch turns into a JsonParsingFailResult.
                rtn_code = response.getInt("rtn_code");

                // case -1 has no break and falls into case -99, so both codes produce the same
                // FailResult handling.
                switch (rtn_code) {

                    //失敗
                    case -1:

                        //錯誤共通處理
                    case -99:

                        FailResult f_result = parseRtnMsgToFailResult(response);
                        if (resultReceivedListener != null) {
                            resultReceivedListener.resultFail(f_result);
                        }

                        // Stored after the listener call, so the listener runs before result
                        // changes.
                        mergeResult(f_result);
                        break;

                    //成功
                    case 1:

                        // A fresh Gson maps the whole reply by field name. For example,
                        // {"rtn_code":1,"data":{"datas":[{"medicineID":"008525"}]}} yields
                        // getData().getDatas().get(0).getMedicineID() equal to "008525". Keys
                        // absent from the JSON leave their fields null.
                        Gson gson_success = new Gson();
                        Result data_result = gson_success.fromJson(response.toString(), Result.class);

                        if (resultReceivedListener != null) {
                            resultReceivedListener.resultSuccess(data_result);
                        }

                        mergeResult(data_result);
                        break;

                    // Any other code, such as 0 or 2, is left to handleCommonStatusCode in
                    // AbstractRequest. Neither the listener nor mergeResult is called here.
                    default:

                        //handle common status code
                        if (handleCommonStatusCode(response)) {
                            return;
                        }

                }

            }
        } catch (JSONException e) {
            // Logs the full stack trace, then stores a JsonParsingFailResult. The listener is not
            // told about this failure.
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
            mergeResult(new JsonParsingFailResult());
        }

    }

    /**
     * Replaces the stored result with the newest object; earlier values are dropped, not combined.
     */
    @Override
    protected void mergeResult(Object result) {
        this.result = result;
    }

    /**
     * No intent action is associated with this request.
     */
    @Override
    public String getIntentAction() {
        return null;
    }


    public static class Result implements Serializable {

        /**
         * rtn_code : 1
         * rtn_msg : 成功
         * data : {"datas":[{"medicineID":"008525","productName":"BENVIR 250MG TABLET","scientificName":"Entecavir","medicineName":"班五一 恩替卡韋原子錠"},{"medicineID":"007303","productName":"DEMOX 250MG SOFT CAPSULE","scientificName":"Amoxicillin","medicineName":"地莫西 安默西林膠囊 0.25公克"},{"medicineID":"009798","productName":"APO-IRBESARTAN 150MG TABLET","scientificName":"Irbesartan","medicineName":"百樂腦 艾沙坦鉀錠 150毫克"},{"medicineID":"D00103","productName":"STERECOMBIN 100MG/98MG POWDER FOR INJECTION BOTTLE","scientificName":"Ampicillin Sodium and Sulbactam Sodium","medicineName":"史海門 安比原-舒福坦鈉注射劑 100毫克/98毫克粉末"}]}
         */

        private int rtn_code;
        /**
         * Status text that travels with rtn_code.
         */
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
         * A non-static inner class, so each Data belongs to an enclosing Result. datas is null
         * until it is set or filled from JSON.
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
         * One medicine entry. Parcelable is used for Android IPC and Serializable for Java
         * serialization, and both carry the same five strings.
         */
        public static class DataBean implements Parcelable, Serializable {
            /**
             * medicineID : 008525
             * productName : BENVIR 250MG TABLET
             * scientificName : Entecavir
             * medicineName : 班五一 恩替卡韋原子錠
             */

            private String medicineID;
            private String productName;
            private String scientificName;
            private String medicineName;
            /**
             * Absent from the sample above, but Gson maps it by name like the others, and it is
             * parceled last.
             */
            private String contentUrl;

            public String getContentUrl() {
                return contentUrl;
            }

            public void setContentUrl(String contentUrl) {
                this.contentUrl = contentUrl;
            }

            /**
             * Declaring the Parcel constructor removes Java's implicit no-arg constructor, so this
             * one is written out for Gson and for callers that build entries by hand.
             */
            public DataBean() {
            }

            public String getMedicineID() {
                return medicineID;
            }

            public void setMedicineID(String medicineID) {
                this.medicineID = medicineID;
            }

            public String getProductName() {
                return productName;
            }

            public void setProductName(String productName) {
                this.productName = productName;
            }

            public String getScientificName() {
                return scientificName;
            }

            public void setScientificName(String scientificName) {
                this.scientificName = scientificName;
            }

            public String getMedicineName() {
                return medicineName;
            }

            public void setMedicineName(String medicineName) {
                this.medicineName = medicineName;
            }

            @Override
            public int describeContents() {
                // Returns 0 because no file descriptors are written.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The write order must match DataBean(Parcel): medicineID, productName,
                // scientificName, medicineName, contentUrl. A new field has to go in at the same
                // position in both places, or every later string is read into the wrong field.
                dest.writeString(this.medicineID);
                dest.writeString(this.productName);
                dest.writeString(this.scientificName);
                dest.writeString(this.medicineName);
                dest.writeString(this.contentUrl);
            }

            /**
             * Reads the strings back in exactly the order writeToParcel wrote them. writeString
             * and readString round-trip null, so unset fields stay null.
             */
            public DataBean(Parcel in) {
                this.medicineID = in.readString();
                this.productName = in.readString();
                this.scientificName = in.readString();
                this.medicineName = in.readString();
                this.contentUrl = in.readString();
            }

            /**
             * Android looks up this public static CREATOR field to rebuild DataBean objects and
             * arrays from a Parcel.
             */
            public static final Parcelable.Creator<DataBean> CREATOR = new Parcelable.Creator<DataBean>() {
                @Override
                public DataBean createFromParcel(Parcel source) {
                    return new DataBean(source);
                }

                @Override
                public DataBean[] newArray(int size) {
                    return new DataBean[size];
                }
            };
        }
    }
}
