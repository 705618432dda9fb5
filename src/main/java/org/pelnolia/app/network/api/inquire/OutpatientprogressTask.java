/*
 * Describes a request for the outpatientprogress action and the Serializable beans shaped like its
 * reply. The constructor hands the HTTP method, params, listeners, public flag, API version and
 * action straight to AbstractRequest, then adds a _lan language entry to the inherited params map.
 * The reply tree runs Result → DataBean → a progresslist of ProgressBean rows, and each row can
 * carry a progress_numbers list of ProgressNumbersBean. Every value below Result's rtn_code is
 * kept as a String, so no numeric parsing happens in these beans.
 */
package org.pelnolia.app.network.api.inquire;

import android.content.Context;

import androidx.collection.ArrayMap;

import java.io.Serializable;
import java.util.List;

import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;

/**
 * 取得門診進度
 */
class OutpatientprogressTask extends AbstractRequest {

    /**
     * Action path for this request. The constructor takes the action as an argument, so this
     * constant only takes effect where a caller passes it in.
     */
    public static final String ACTION_NAME = "outpatientprogress";

    public static final String API_VERSION="v1";
    private static final String TAG = OutpatientprogressTask.class.getName();
    /**
     * Key strings for the params map. Nothing in this class reads them back.
     */
    public static final String PARAMS_Favorite_Hospital_ID = "favorite_hospital_id";
    public static final String PARAMS_COSTNO = "costno";
    public static final String PARAMS_TIMEDIVISION_NO="timedivisionno";


    /**
     * The arguments pass through unchanged. _lan is put only after super returns, so it lands in
     * whatever map the base class keeps as params. ArrayMap.put replaces any _lan value the caller
     * already supplied.
     */
    public OutpatientprogressTask(Context context, IRequest.Method method, ArrayMap<String, String> params,
                                  ResultReceivedListener resultReceivedListener,
                                  ProcessStateListener processStateListener, boolean isPublic, String apiVer, String action) {

        super(context, method, params,
                resultReceivedListener, processStateListener, isPublic, apiVer, action);

        this.params.put("_lan", getLangs());


    }

    @Override
    protected void parseResponse(Object result) {

    }

    /**
     * outpatientprogress return result
     */
    public static class Result implements Serializable {

        /**
         * Status code of the reply. The sibling requests in this package treat 1 as success and -1
         * as failure.
         */
        private int rtn_code;
        private String rtn_msg;
        /**
         * Stays null until setData is called or a mapper fills it.
         */
        private DataBean data;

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

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        /**
         * Payload wrapper. progresslist stays null until it is set, so readers must check before
         * iterating.
         */
        public static class DataBean implements Serializable{


            private List<ProgressBean> progresslist;

            public List<ProgressBean> getProgresslist() {
                return progresslist;
            }

            public void setProgresslist(List<ProgressBean> progresslist) {
                this.progresslist = progresslist;
            }

        }

        /**
         * One entry of a ProgressBean's progress_numbers list, pairing a number with its status.
         * Both are raw strings.
         */
        public static class ProgressNumbersBean  implements Serializable {

            public String getNumber() {
                return number;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            private String number;
                private String status;




        }

        /**
         * One row of progress data. Serializable, like every class nested in Result, so the whole
         * Result tree can be serialized. That holds only if the List implementations put into it
         * are serializable too.
         */
        public static class ProgressBean implements Serializable{
            public String getNowregno() {
                return nowregno;
            }

            public void setNowregno(String nowregno) {
                this.nowregno = nowregno;
            }

            public String getRoomno() {
                return roomno;
            }

            public void setRoomno(String roomno) {
                this.roomno = roomno;
            }

            private String nowregno;
            private String roomno;
            private String costno;
            private String drno;
            private String drname;
            private String aveseeduration;
            private String drsex;
            private String drimagepath;
            /**
             * Typed as the List interface. The concrete list chosen by whoever fills it decides
             * whether serialization succeeds.
             */
            private List<ProgressNumbersBean> progress_numbers;

            public String getCostno() {
                return costno;
            }

            public void setCostno(String costno) {
                this.costno = costno;
            }

            public String getDrno() {
                return drno;
            }

            public void setDrno(String drno) {
                this.drno = drno;
            }

            public String getDrname() {
                return drname;
            }

            public void setDrname(String drname) {
                this.drname = drname;
            }

            public String getAveseeduration() {
                return aveseeduration;
            }

            public void setAveseeduration(String aveseeduration) {
                this.aveseeduration = aveseeduration;
            }

            public String getDrsex() {
                return drsex;
            }

            public void setDrsex(String drsex) {
                this.drsex = drsex;
            }

            public String getDrimagepath() {
                return drimagepath;
            }

            public void setDrimagepath(String drimagepath) {
                this.drimagepath = drimagepath;
            }

            public List<ProgressNumbersBean> getProgress_numbers() {
                return progress_numbers;
            }

            public void setProgress_numbers(List<ProgressNumbersBean> progress_numbers) {
                this.progress_numbers = progress_numbers;
            }


        }
    }

    /**
     * Returns null, so this request names no intent action.
     */
    @Override
    public String getIntentAction() {
        return null;
    }
}
