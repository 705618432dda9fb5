/*
 * Queries the v1 "paybill/list" action with a POST whose only parameter set here is "json_array",
 * a JSON object string built from the patient id, birthday and favorite hospital id. parseResponse
 * reads rtn_code from the reply. Code -2 is a failure. Code -1 counts as success only when
 * data.list is present. Code 1 is always parsed as success. Other codes go to the base class.
 * mergeResult is overridden to just store the object in the inherited result field, so each parse
 * path leaves exactly one value there.
 */
package org.pelnolia.app.network.api.payment;

import android.content.Context;

import androidx.annotation.NonNull;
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

public class PaybillListTask extends AbstractRequest {

    private static final String API_VERSION = "v1";
    private static final String ACTION_NAME = "paybill/list";

    private static final String TAG = PaybillListTask.class.getName();

    /**
     * A new task of query paybill
     *
     * @param context                the Context of this task
     * @param uId                    patient id
     * @param birthday               patient birthday
     * @param favoriteHospitalId     favorite hospital id
     * @param resultReceivedListener task result received listener
     * @param processStateListener   task state listener
     */
    public PaybillListTask(@NonNull Context context, String uId, String birthday, String favoriteHospitalId,
                           ResultReceivedListener resultReceivedListener, ProcessStateListener processStateListener) {
        // An empty map is handed to the superclass, so json_array is the only entry this class
        // adds; no "_lan" entry is put, unlike the message tasks.
        super(context, IRequest.Method.POST, new ArrayMap<String, String>(), resultReceivedListener, processStateListener, true, true,
                API_VERSION, ACTION_NAME);

        try {
            // Android's JSONObject.put removes the key when given a null value, so a null uId,
            // birthday or hospital id leaves that key out of the JSON, e.g.
            // {"Birthday":"x","favorite_hospital_id":"y"} when uId is null.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("u_id", uId);
            jsonObject.put("Birthday", birthday);
            jsonObject.put("favorite_hospital_id", favoriteHospitalId);
            // Only reached when every put succeeds; after a JSONException the key is never set and
            // construction still completes.
            this.params.put("json_array", jsonObject.toString());
        } catch (JSONException e) {
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
        }
    }

    @Override
    public void parseResponse(Object response) {
        if (!(response instanceof JSONObject)) {
            throw new IllegalStateException(PaybillListTask.this.getClass().getSimpleName() + " should return "
                    + JSONObject.class.getName() + " result");
        }

        JSONObject rspns = (JSONObject) response;
        try {
            if (rspns.has("rtn_code")) {
                int returnCode = rspns.getInt("rtn_code");
                switch (returnCode) {
                    // -2 is always a failure, with the FailResult built from the reply's message
                    // fields.
                    case -2:
                        FailResult fail = parseRtnMsgToFailResult(rspns);
                        if (resultReceivedListener != null) {
                            resultReceivedListener.resultFail(fail);
                        }
                        mergeResult(fail);
                        break;

                    case -1:
                        // A -1 code still counts as success when the list came back
                        Gson gson = new Gson();
                        // For -1 the reply is parsed first so the list check can decide the
                        // outcome. For example, {"rtn_code":-1,"data":{"list":[]}} succeeds with
                        // an empty list, while {"rtn_code":-1} or a reply with data but no list
                        // becomes a FailResult.
                        Result result = gson.fromJson(rspns.toString(), Result.class);
                        if (result.getData() != null && result.getData().getList() != null) {
                            if (resultReceivedListener != null) {
                                resultReceivedListener.resultSuccess(result);
                            }
                            mergeResult(result);
                        } else {
                            // fail was declared under case -2, but its scope is the whole switch
                            // block, so it is assigned here before use.
                            fail = parseRtnMsgToFailResult(rspns);
                            if (resultReceivedListener != null) {
                                resultReceivedListener.resultFail(fail);
                            }
                            mergeResult(fail);
                        }
                        break;

                    case 1:
                        // gson and result were declared in the -1 case and are reused here, since
                        // they share the switch block's scope.
                        gson = new Gson();
                        // Code 1 skips the list check, so the listener may receive a Result whose
                        // data or list is null.
                        result = gson.fromJson(rspns.toString(), Result.class);
                        if (resultReceivedListener != null) {
                            resultReceivedListener.resultSuccess(result);
                        }
                        mergeResult(result);
                        break;

                    default:
                        handleCommonStatusCode(rspns);
                }
            }
        } catch (JSONException e) {
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
            // A JSON error only logs and merges JsonParsingFailResult; no listener method is
            // called.
            mergeResult(new JsonParsingFailResult());
        }
    }


    @Override
    protected void mergeResult(Object object) {
        // Replaces the base behaviour with a plain assignment, so the value from the last call is
        // kept.
        result = object;
    }

    @Override
    public String getIntentAction() {
        return null;
    }

    public static class Result implements Serializable {

        private int rtn_code;
        /**
         * Present only in this reply type; Gson fills it from "rtn_msg_title" and leaves it null
         * when the key is absent.
         */
        private String rtn_msg_title;
        private String rtn_msg;
        private DataBean data;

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

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        /**
         * Wraps the reply's "data" object, whose "list" array becomes the list of PaybillItem
         * entries.
         */
        public static class DataBean implements Serializable {
            private List<PaybillItem> list;

            public List<PaybillItem> getList() {
                return list;
            }

            public void setList(List<PaybillItem> list) {
                this.list = list;
            }
        }
    }

    /**
     * One row of the "list" array; every field is a String, and Gson stores a numeric JSON value
     * such as a pay amount as its text.
     */
    public static class PaybillItem implements Serializable {

        private String seq;
        private String in_date;
        private String time_division;
        private String cost_name;
        private String dr_name;
        private String pay_amount;

        public String getSeq() {
            return seq;
        }

        public void setSeq(String seq) {
            this.seq = seq;
        }

        public String getIn_date() {
            return in_date;
        }

        public void setIn_date(String in_date) {
            this.in_date = in_date;
        }

        public String getTime_division() {
            return time_division;
        }

        public void setTime_division(String time_division) {
            this.time_division = time_division;
        }

        public String getCost_name() {
            return cost_name;
        }

        public void setCost_name(String cost_name) {
            this.cost_name = cost_name;
        }

        public String getDr_name() {
            return dr_name;
        }

        public void setDr_name(String dr_name) {
            this.dr_name = dr_name;
        }

        public String getPay_amount() {
            return pay_amount;
        }

        public void setPay_amount(String pay_amount) {
            this.pay_amount = pay_amount;
        }
    }
}
