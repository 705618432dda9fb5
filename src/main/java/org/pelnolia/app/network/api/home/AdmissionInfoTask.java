/*
 * Requests a patient's admission details from the admission/info action. The constructor packs the
 * three lookup values into one JSON string, sent as the json_array POST parameter, and
 * parseResponse sorts the reply by rtn_code. Codes -2 and -1 become a FailResult, Gson parses both
 * 1 and 2 into Result, and any other code goes to the inherited handleCommonStatusCode. On each
 * handled branch the outcome goes to the listener, if any, and then to mergeResult. Result mirrors
 * the reply's JSON keys, and AdmissionReserveTask reuses its AdmissionCenterContact type for
 * failed reservations.
 */
package org.pelnolia.app.network.api.home;

import android.content.Context;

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

public class AdmissionInfoTask extends AbstractRequest{

    private static final String TAG = AdmissionInfoTask.class.getName();
    private static final String ACTION_NAME = "admission/info";
    private static final String API_VERSION = "v1";

    public AdmissionInfoTask(Context context, String u_id, String birthday, String barcode, ResultReceivedListener resultReceivedListener, ProcessStateListener stateListener) {
        // Starts from a new empty ArrayMap, so json_array below is the only parameter this class
        // adds.
        super(context, IRequest.Method.POST, new ArrayMap<String, String>(), resultReceivedListener, stateListener, true, true, API_VERSION, ACTION_NAME);
        
        try {
            JSONObject params = new JSONObject();
            params.put("u_id", u_id);
            // This key is capitalised, unlike u_id and barcode; keep that spelling when editing.
            params.put("Birthday", birthday);
            params.put("barcode", barcode);

            // All three values travel as one string, for example
            // {"u_id":"a","Birthday":"b","barcode":"c"}, not as separate parameters.
            this.params.put("json_array", params.toString());
        } catch (JSONException e) {
            // If building the JSON fails, the constructor still completes, but json_array is never
            // added, so no lookup values are set.
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
        }
    }

    @Override
    public void parseResponse(Object o) {
        if (!(o instanceof JSONObject)) {
            throw new IllegalStateException(getClass().getSimpleName() + " should return " + JSONObject.class.getName() + " result");
        }
        
        JSONObject responseJSON = (JSONObject) o;
        DebugLog.d(TAG, "parseResponse: " + responseJSON.toString());

        try {
            if (responseJSON.has("rtn_code")) {
                int internalCode = responseJSON.getInt("rtn_code");
                // Both negative codes take the same failure path.
                if (internalCode == -2 || internalCode == -1) {
                    FailResult failResult = parseRtnMsgToFailResult(responseJSON);
                    if (resultReceivedListener != null) resultReceivedListener.resultFail(failResult);
                    mergeResult(failResult);
                } else if (internalCode == 1) {
                    final Result result = new Gson().fromJson(responseJSON.toString(), Result.class);
                    if (resultReceivedListener != null) resultReceivedListener.resultSuccess(result);
                    mergeResult(result);
                } else if (internalCode == 2) {
                    // Code 2 is handled exactly like 1, so a listener that must tell them apart
                    // has to read getRtn_code() on the Result.
                    final Result result = new Gson().fromJson(responseJSON.toString(), Result.class);
                    if (resultReceivedListener != null) resultReceivedListener.resultSuccess(result);
                    mergeResult(result);
                } else {
                    // Any other code, such as 0, is left to the superclass; this method then calls
                    // neither the listener nor mergeResult itself.
                    handleCommonStatusCode(responseJSON);
                }
            }
        } catch (JSONException e) {
            // Reached when rtn_code cannot be read as an int; the listener is not told, and only
            // result changes.
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
            mergeResult(new JsonParsingFailResult());
        }
    }

    @Override
    protected void mergeResult(Object o) {
        // Overwrites any earlier result; nothing is combined.
        this.result = o;
    }

    @Override
    public String getIntentAction() {
        return null;
    }

    /**
     * Gson fills these fields by matching their names to the reply's JSON keys, so renaming a
     * field stops it from being populated.
     */
    public static class Result implements Serializable{

        /**
         * rtn_code : 1
         * rtn_msg_title :
         * rtn_msg :
         */

        private int rtn_code;
        private String rtn_msg_title;
        private String rtn_msg;
        /**
         * Holds the admission payload and stays null when the reply has no data object.
         */
        private DataBean data;

        public int getRtn_code() {
            return rtn_code;
        }

        public String getRtn_msg_title() {
            return rtn_msg_title;
        }

        public String getRtn_msg() {
            return rtn_msg;
        }

        public DataBean getData() {
            return data;
        }

        public static class DataBean implements Serializable {

            private String division_no;
            private String reserve_notice;
            private AdmissionCenterContact admission_center;
            private String reserve_in_date;
            /**
             * The four bed rank preferences arrive as separate strings rather than as a list.
             */
            private String bed_rank_no1;
            private String bed_rank_no2;
            private String bed_rank_no3;
            private String bed_rank_no4;
            private String mf_same_room_will;
            private List<Contact> contacts;
            /**
             * Each entry pairs a bed rank number with its name.
             */
            private List<BedRankInfo> bed_rank_info;

            public String getDivision_no() {
                return division_no;
            }

            public String getReserve_notice() {
                return reserve_notice;
            }

            public AdmissionCenterContact getAdmission_center() {
                return admission_center;
            }

            public String getReserve_in_date() {
                return reserve_in_date;
            }

            public String getBed_rank_no1() {
                return bed_rank_no1;
            }

            public String getBed_rank_no2() {
                return bed_rank_no2;
            }

            public String getBed_rank_no3() {
                return bed_rank_no3;
            }

            public String getBed_rank_no4() {
                return bed_rank_no4;
            }

            public String getMf_same_room_will() {
                return mf_same_room_will;
            }

            public List<Contact> getContacts() {
                return contacts;
            }

            public List<BedRankInfo> getBed_rank_info() {
                return bed_rank_info;
            }

        }
        /**
         * One phone number with a list of extension strings; AdmissionReserveTask also builds this
         * type from the data of a failed reservation.
         */
        public static class AdmissionCenterContact implements Serializable {


            private String phone;

            private List<String> ext;

            public String getPhone() {
                return phone;
            }

            public List<String> getExt() {
                return ext;
            }
        }

        /**
         * A sequence number paired with a contact phone, both kept as strings.
         */
        public static class Contact implements Serializable {


            private String sequence_no;

            private String contact_phone;

            public String getSequence_no() {
                return sequence_no;
            }

            public String getContact_phone() {
                return contact_phone;
            }
        }

        public static class BedRankInfo implements Serializable {
            private String bed_rank_no;
            private String bed_rank_name;

            public String getBed_rank_no() {
                return bed_rank_no;
            }

            public String getBed_rank_name() {
                return bed_rank_name;
            }
        }
    }

}
