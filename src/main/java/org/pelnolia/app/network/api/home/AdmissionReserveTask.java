/*
 * Submits an admission reservation to the admission/reserve action. The constructor builds one
 * JSON object holding the date, the bed rank preferences, mf_same_room_will and the contact
 * phones, and sends it as the json_array string. parseResponse maps codes -99, -1 and -2 to a
 * ReserveFailResult, which also carries the admission center contact read from the reply's data.
 * It maps 1 to a Result parsed by Gson and passes any other code to handleCommonStatusCode. On
 * each handled branch the listener, if set, sees the outcome before mergeResult stores it.
 */
package org.pelnolia.app.network.api.home;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.util.DebugLog;
import org.json.JSONException;
import org.json.JSONObject;

public class AdmissionReserveTask extends AbstractRequest{

    private static final String TAG = AdmissionReserveTask.class.getName();
    private static final String ACTION_NAME = "admission/reserve";
    private static final String API_VERSION = "v1";


    public AdmissionReserveTask(Context context, String barcode, String reserve_in_date, String bed_rank_no1,
                                String bed_rank_no2, String bed_rank_no3, String bed_rank_no4, String mf_same_room_will,
                                String contact_phone1, String contact_phone2, ResultReceivedListener resultReceivedListener, ProcessStateListener stateListener) {
        // Passes a new empty ArrayMap, so json_array is the only parameter this class adds.
        super(context, IRequest.Method.POST, new ArrayMap<String, String>(), resultReceivedListener, stateListener, true, true, API_VERSION, ACTION_NAME);

        try {
            JSONObject params = new JSONObject();
            params.put("barcode", barcode);
            params.put("reserve_in_date", reserve_in_date);
            params.put("bed_rank_no1", bed_rank_no1);
            // StringUtils.isEmpty is true for null or empty strings, so the second to fourth bed
            // ranks are sent only when given, while bed_rank_no1 is always sent.
            if (!StringUtils.isEmpty(bed_rank_no2)) params.put("bed_rank_no2", bed_rank_no2);
            if (!StringUtils.isEmpty(bed_rank_no3)) params.put("bed_rank_no3", bed_rank_no3);
            if (!StringUtils.isEmpty(bed_rank_no4)) params.put("bed_rank_no4", bed_rank_no4);
            // These keys are put every time, unlike the optional ranks and the second phone.
            params.put("mf_same_room_will", mf_same_room_will);
            params.put("contact_phone1", contact_phone1);
            // contact_phone2 is optional in the same way as the extra bed ranks.
            if (!StringUtils.isEmpty(contact_phone2)) params.put("contact_phone2", contact_phone2);

            this.params.put("json_array", params.toString());

        } catch (JSONException e) {
            // A failure here leaves json_array unset, while the constructor still completes.
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
        }
    }

    @Override
    public void parseResponse(Object o) {
        if (!(o instanceof JSONObject)) {
            throw new IllegalStateException(getClass().getSimpleName() + " should return " + JSONObject.class.getName() + " result");
        }

        JSONObject responseJSON = (JSONObject) o;

        try {
            if (responseJSON.has("rtn_code")) {
                int internalCode = responseJSON.getInt("rtn_code");
                // All three failure codes are treated the same and reported as a
                // ReserveFailResult, never as a plain FailResult.
                if (internalCode == -99 || internalCode == -1 || internalCode == -2) {
                    FailResult failResult = parseRtnMsgToFailResult(responseJSON);
                    // Title and message come from the plain FailResult. The contact is null when
                    // data or data.admission_center is absent; for example, a reply holding only
                    // rtn_code -1 gives a ReserveFailResult with a null admission center.
                    ReserveFailResult reserveFailResult = new ReserveFailResult(failResult.getTitle(), failResult.getMessage(), parseAdmissionCenter(responseJSON));

                    if (resultReceivedListener != null) resultReceivedListener.resultFail(reserveFailResult);
                    mergeResult(reserveFailResult);

                } else if (internalCode == 1) {
                    final Result result = new Gson().fromJson(responseJSON.toString(), Result.class);

                    if (resultReceivedListener != null) resultReceivedListener.resultSuccess(result);
                    mergeResult(result);
                } else {
                    // Other codes, such as 0 or 2, go to the superclass; nothing here calls the
                    // listener or mergeResult for them.
                    handleCommonStatusCode(responseJSON);
                }
            }
        } catch (JSONException e) {
            // Only an rtn_code that cannot be read as an int reaches this catch; the listener is
            // not notified.
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
            mergeResult(new JsonParsingFailResult());
        }
    }

    @Override
    protected void mergeResult(Object o) {
        // Overwrites the stored result.
        this.result = o;
    }

    /**
     * Parses {@link AdmissionInfoTask.Result.AdmissionCenterContact} from [data] of a failed reservation response
     */
    private AdmissionInfoTask.Result.AdmissionCenterContact parseAdmissionCenter(JSONObject responseJSON) {
        // optJSONObject returns null for a missing key or for a value that is not an object, so
        // both lookups fall back to null instead of throwing.
        JSONObject dataJsonObject = responseJSON.optJSONObject("data");
        if (dataJsonObject == null) {
            return null;
        }
        JSONObject admissionCenterObject = dataJsonObject.optJSONObject("admission_center");
        if (admissionCenterObject == null) {
            return null;
        }
        // Gson maps phone and ext by field name, just as for AdmissionInfoTask replies.
        return new Gson().fromJson(admissionCenterObject.toString(), AdmissionInfoTask.Result.AdmissionCenterContact.class);
    }

    @Override
    public String getIntentAction() {
        return null;
    }


    /**
     * A FailResult that also exposes the admission center contact from a failed reservation; that
     * contact may be null.
     */
    public static class ReserveFailResult extends FailResult {
        private final AdmissionInfoTask.Result.AdmissionCenterContact admissionCenter;

        public ReserveFailResult(String title, String message, AdmissionInfoTask.Result.AdmissionCenterContact admissionCenter) {
            super(title, message);

            this.admissionCenter = admissionCenter;
        }

        public AdmissionInfoTask.Result.AdmissionCenterContact getAdmissionCenter() {
            return admissionCenter;
        }
    }

    /**
     * Gson target for a successful reservation; its field names must match the reply's JSON keys.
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

        /**
         * A success message plus two title and URL pairs for inpatient documents.
         */
        public static class DataBean implements Serializable {

            private String success_msg;
            private String inpatient_instructions_title;
            private String inpatient_instructions_url;
            private String inpatient_consent_title;
            private String inpatient_consent_url;

            public String getSuccess_msg() {
                return success_msg;
            }

            public String getInpatient_instructions_title() {
                return inpatient_instructions_title;
            }

            public String getInpatient_instructions_url() {
                return inpatient_instructions_url;
            }

            public String getInpatient_consent_title() {
                return inpatient_consent_title;
            }

            public String getInpatient_consent_url() {
                return inpatient_consent_url;
            }
        }
    }


}
