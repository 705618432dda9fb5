/*
 * Builds the GET request for a doctor's schedule and turns its JSON reply into typed objects. The
 * constructor fixes the method, API version and action, and it adds the _lan parameter; the caller
 * supplies the other query values under the PARAMS_ keys. When a reply arrives, parseResponse
 * picks a branch from rtn_code. It maps the JSON with Gson onto Result, whose Data holds a list of
 * DataBean entries, notifies the listener, and then stores the outcome through mergeResult.
 * DataBean is Parcelable, so its constructor and writeToParcel must keep one shared field order.
 */
package org.pelnolia.app.network.api.register;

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
 * 掛號醫生排程
 */

public class RegDoctorSchedule extends AbstractRequest {

    /**
     * Passed to the superclass constructor as actionName and apiVersion. Callers cannot choose a
     * different action or version for this request.
     */
    private static final String ACTION_NAME = "reg/drschedule";
    private static final String API_VERSION = "v3";

    // app 參數
    public static final String PARAMS_DRNO = "drno";
    /**
     * Like PARAMS_DRNO above, these are only key names. Nothing in this class reads or checks
     * them, so the caller must fill the params map with them before construction.
     */
    public static final String PARAMS_COSTNO = "costno";
    public static final String PARAMS_TIMEDIVISIONNO = "timedivisionno";
    public static final String PARAMS_STARTDATE = "startdate";
    public static final String PARAMS_FAVORITE_HOSPITAL_ID = "favorite_hospital_id";

    /**
     * Tag used when parseResponse logs a JSONException stack trace.
     */
    private static final String TAG = RegDoctorSchedule.class.getName();

    /**
     * The method is always GET and usePost is always false, whatever the caller wants. The query
     * values must already be in params, because the constructor only adds _lan on top of them.
     */
    public RegDoctorSchedule(Context context, ArrayMap<String, String> params,
                                    ResultReceivedListener resultReceivedListener,
                                    ProcessStateListener processStateListener) {
        super(context,IRequest.Method.GET,params, resultReceivedListener, processStateListener,
                false, API_VERSION, ACTION_NAME);
        // ArrayMap.put replaces any _lan entry already in this.params, so the value from
        // getLangs() always wins.
        this.params.put("_lan", getLangs());

    }

    /**
     * Accepts only a JSONObject; any other type throws IllegalStateException. A reply without
     * rtn_code falls through silently: the listener is not called, mergeResult is not called, and
     * the stored result keeps its earlier value.
     */
    @Override
    protected void parseResponse(Object object) {

        if (object instanceof JSONObject) {
            final JSONObject r = (JSONObject) object;
            try {
                if (r.has("rtn_code")) {

                    // getInt throws JSONException when rtn_code is not numeric, which sends
                    // control to the catch. For example, {"rtn_code":1,"data":{"datas":[...]}}
                    // takes case 1, while {"rtn_code":"x"} ends in the catch.
                    final int statusCode = r.getInt("rtn_code");
                    switch (statusCode) {
                        case 1:
                            // Only the rtn_code 1 branch logs the reply, and it logs under the
                            // fixed tag devlog rather than TAG.
                            DebugLog.v("devlog", new Gson().toJson(r));

                            // Gson matches JSON keys to Java field names exactly. Keys with no
                            // field are dropped, and missing keys leave null, false or 0. A type
                            // mismatch raises Gson's unchecked JsonSyntaxException, which the
                            // JSONException catch below does not handle.
                            Result result = new Gson().fromJson(r.toString(), Result.class);

                            // invoke callback.
                            if (resultReceivedListener != null) {
                                // The listener runs before mergeResult, so this.result still holds
                                // the previous value during the callback.
                                resultReceivedListener.resultSuccess(result);
                            }

                            mergeResult(result);
                            break;
                        // Builds the failure through the inherited parseRtnMsgToFailResult and
                        // reports it through resultFail instead of resultSuccess.
                        case -1:
                            final FailResult failResult = parseRtnMsgToFailResult(r);

                            // invoke callback.
                            if (resultReceivedListener != null) {
                                resultReceivedListener.resultFail(failResult);
                            }

                            mergeResult(failResult);
                            break;
                        // Handled like case 1: the reply is parsed into a Result and reported
                        // through resultSuccess, only without the log line. Callers can tell the
                        // two cases apart only through getRtn_code().
                        case -2:
                            Result result2 = new Gson().fromJson(r.toString(), Result.class);

                            // invoke callback.
                            if (resultReceivedListener != null) {
                                resultReceivedListener.resultSuccess(result2);
                            }

                            mergeResult(result2);
                            break;
                        // Any other code goes to the inherited handleCommonStatusCode. Neither the
                        // listener nor mergeResult is called from this method in that case.
                        default:
                            handleCommonStatusCode(r);
                            break;
                    }
                }

            } catch (JSONException e) {
                // The listener is not told about a parse failure. Only the stored result changes,
                // to a JsonParsingFailResult.
                DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
                FailResult failResult = new JsonParsingFailResult();
                mergeResult(failResult);
            }
        } else {
            // The caller of parseResponse must hand over an already parsed JSONObject; a raw
            // string or array lands here.
            throw new IllegalStateException(
                    "RegDoctorSchedule should return " + JSONObject.class.getName() + " result");
        }

    }

    /**
     * Returns null, so no intent action is tied to this request.
     */
    @Override
    public String getIntentAction() {
        return null;
    }

    /**
     * Stores the latest outcome as it is and replaces any earlier one. The value may be a Result
     * or a FailResult, so code that reads it needs a type check.
     */
    @Override
    protected void mergeResult(Object result) {
        this.result = result;
    }

    // 回傳結果 ==========================================
    public static class Result implements Serializable {

        /**
         * Result is the Gson target for the whole reply: rtn_code and rtn_msg sit at the top
         * level, and data wraps the entry list. Renaming a field breaks the mapping for its key.
         */
        private int rtn_code;
        private String rtn_msg;

        /**
         * Null when the reply has no data key, so callers must check getData() before calling
         * getDatas().
         */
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
         * Wraps only the datas array. An absent or null array leaves getDatas() returning null
         * rather than an empty list.
         */
        public class Data {
            private List<DataBean> datas;

            public List<DataBean> getDatas() {
                return datas;
            }

            public void setDatas(List<DataBean> datas) {
                this.datas = datas;
            }

        }

        /**
         * One schedule entry. Almost every value stays a String as received, so counts, dates and
         * times need parsing by the caller.
         */
        public static class DataBean implements Parcelable {
            /**
             * Accessed through isExpand() and setExpand(). It is not part of the parcel, so a copy
             * rebuilt from a Parcel starts with false.
             */
            private boolean isExpand;

            private String divisionno;
            private String precount;
            private String memo;
            private String drno;
            private String roomstate;
            private String timedivisionno;
            private String nowregno;
            private String startseetime;
            private String regdepartno;
            private String isfull;
            private String costno;
            private String seedate;
            private String reservelimit;
            /**
             * The capital R matches the key RegCount exactly. The setter assigns the field without
             * this because the parameter name differs in case.
             */
            private String RegCount;
            private String roomno;
            private String costname;
            private String coverdrname;
            private String drname;
            private String isfullCurrent;
            private String coverDrNo;
            private String week;
            private String aveseeduration;
            private String drnosex;
            private String coverdrnosex;
            private String drimagepath;
            private String chartname;
            private String jobtitle;
            private String buttonText;
            /**
             * isspecialroom and finaltime are filled by Gson but are neither written to nor read
             * from the parcel, so a rebuilt copy has false and null for them.
             */
            private boolean isspecialroom;
            private String finaltime;

            /**
             * patientName and patientID have no counterpart in this class's parsing path, but they
             * are carried in the parcel between coverdrnosex and drimagepath.
             */
            private String patientName;
            private String patientID;

            public String getChartname() {
                return chartname;
            }

            public void setChartname(String chartname) {
                this.chartname = chartname;
            }

            public String getDivisionno() {
                return divisionno;
            }

            public void setDivisionno(String divisionno) {
                this.divisionno = divisionno;
            }

            public String getPrecount() {
                return precount;
            }

            public void setPrecount(String precount) {
                this.precount = precount;
            }

            public String getMemo() {
                return memo;
            }

            public void setMemo(String memo) {
                this.memo = memo;
            }

            public String getDrno() {
                return drno;
            }

            public void setDrno(String drno) {
                this.drno = drno;
            }

            public String getRoomstate() {
                return roomstate;
            }

            public void setRoomstate(String roomstate) {
                this.roomstate = roomstate;
            }

            public String getTimedivisionno() {
                return timedivisionno;
            }

            public void setTimedivisionno(String timedivisionno) {
                this.timedivisionno = timedivisionno;
            }

            public String getNowregno() {
                return nowregno;
            }

            public void setNowregno(String nowregno) {
                this.nowregno = nowregno;
            }

            public String getStartseetime() {
                return startseetime;
            }

            public void setStartseetime(String startseetime) {
                this.startseetime = startseetime;
            }

            public String getRegdepartno() {
                return regdepartno;
            }

            public void setRegdepartno(String regdepartno) {
                this.regdepartno = regdepartno;
            }

            public String getIsfull() {
                return isfull;
            }

            public void setIsfull(String isfull) {
                this.isfull = isfull;
            }

            public String getCostno() {
                return costno;
            }

            public void setCostno(String costno) {
                this.costno = costno;
            }

            public String getSeedate() {
                return seedate;
            }

            public void setSeedate(String seedate) {
                this.seedate = seedate;
            }

            public String getReservelimit() {
                return reservelimit;
            }

            public void setReservelimit(String reservelimit) {
                this.reservelimit = reservelimit;
            }

            public String getRegCount() {
                return RegCount;
            }

            public void setRegCount(String regCount) {
                RegCount = regCount;
            }

            public String getRoomno() {
                return roomno;
            }

            public void setRoomno(String roomno) {
                this.roomno = roomno;
            }

            public String getCostname() {
                return costname;
            }

            public void setCostname(String costname) {
                this.costname = costname;
            }

            public String getCoverdrname() {
                return coverdrname;
            }

            public void setCoverdrname(String coverdrname) {
                this.coverdrname = coverdrname;
            }

            public String getDrname() {
                return drname;
            }

            public void setDrname(String drname) {
                this.drname = drname;
            }

            public String getIsfullCurrent() {
                return isfullCurrent;
            }

            public void setIsfullCurrent(String isfullCurrent) {
                this.isfullCurrent = isfullCurrent;
            }

            public String getCoverDrNo() {
                return coverDrNo;
            }

            public void setCoverDrNo(String coverDrNo) {
                this.coverDrNo = coverDrNo;
            }

            public String getWeek() {
                return week;
            }

            public void setWeek(String week) {
                this.week = week;
            }

            public String getAveseeduration() {
                return aveseeduration;
            }

            public void setAveseeduration(String aveseeduration) {
                this.aveseeduration = aveseeduration;
            }

            public String getDrimagepath() {
                return drimagepath;
            }

            public void setDrimagepath(String drimagepath) {
                this.drimagepath = drimagepath;
            }

            public String getPatientName() { return patientName;}
            public void setPatientName(String patientName) { this.patientName = patientName; }

            public String getPatientID() { return patientID;}
            public void setPatientID(String patientID) { this.patientID = patientID; }

            public String getDrnosex() {
                return drnosex;
            }

            public void setDrnosex(String drnosex) {
                this.drnosex = drnosex;
            }

            public String getCoverdrnosex() {
                return coverdrnosex;
            }

            public void setCoverdrnosex(String coverdrnosex) {
                this.coverdrnosex = coverdrnosex;
            }

            /**
             * Reads 30 strings in exactly the order that writeToParcel writes them. A Parcel has
             * no field names, so reordering or inserting a read shifts every later value into the
             * wrong field.
             */
            protected DataBean(Parcel in) {
                divisionno = in.readString();
                precount = in.readString();
                memo = in.readString();
                drno = in.readString();
                roomstate = in.readString();
                timedivisionno = in.readString();
                nowregno = in.readString();
                startseetime = in.readString();
                regdepartno = in.readString();
                isfull = in.readString();
                costno = in.readString();
                seedate = in.readString();
                reservelimit = in.readString();
                RegCount = in.readString();
                roomno = in.readString();
                costname = in.readString();
                coverdrname = in.readString();
                drname = in.readString();
                isfullCurrent = in.readString();
                coverDrNo = in.readString();
                week = in.readString();
                aveseeduration = in.readString();
                drnosex = in.readString();
                coverdrnosex = in.readString();
                patientName = in.readString();
                patientID  = in.readString();
                drimagepath = in.readString();
                chartname = in.readString();
                jobtitle = in.readString();
                buttonText = in.readString();
            }

            public boolean isExpand() {
                return isExpand;
            }

            public void setExpand(boolean expand) {
                isExpand = expand;
            }

            /**
             * Parcelable requires this static CREATOR to rebuild instances. createFromParcel goes
             * through the constructor above, and newArray returns an array of nulls of the given
             * size.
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

            /**
             * The getter keeps the name isIsspecialroom, so code that reads the flag must call it
             * by that name.
             */
            public boolean isIsspecialroom() {
                return isspecialroom;
            }

            public void setIsspecialroom(boolean isspecialroom) {
                this.isspecialroom = isspecialroom;
            }

            public String getFinaltime() {
                return finaltime;
            }

            public void setFinaltime(String finaltime) {
                this.finaltime = finaltime;
            }

            public String getJobtitle() {
                return jobtitle;
            }

            public void setJobtitle(String jobtitle) {
                this.jobtitle = jobtitle;
            }

            public String getButtonText() {
                return buttonText;
            }

            public void setButtonText(String buttonText) {
                this.buttonText = buttonText;
            }

            /**
             * Returns 0 because no file descriptors are written into the parcel.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Writes the same 30 strings in the constructor's order and ignores flags. A new field
             * must be added here and in the constructor at the same position.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(divisionno);
                dest.writeString(precount);
                dest.writeString(memo);
                dest.writeString(drno);
                dest.writeString(roomstate);
                dest.writeString(timedivisionno);
                dest.writeString(nowregno);
                dest.writeString(startseetime);
                dest.writeString(regdepartno);
                dest.writeString(isfull);
                dest.writeString(costno);
                dest.writeString(seedate);
                dest.writeString(reservelimit);
                dest.writeString(RegCount);
                dest.writeString(roomno);
                dest.writeString(costname);
                dest.writeString(coverdrname);
                dest.writeString(drname);
                dest.writeString(isfullCurrent);
                dest.writeString(coverDrNo);
                dest.writeString(week);
                dest.writeString(aveseeduration);
                dest.writeString(drnosex);
                dest.writeString(coverdrnosex);
                dest.writeString(patientName);
                dest.writeString(patientID);
                dest.writeString(drimagepath);
                dest.writeString(chartname);
                dest.writeString(jobtitle);
                dest.writeString(buttonText);
            }
        }
    }
}
