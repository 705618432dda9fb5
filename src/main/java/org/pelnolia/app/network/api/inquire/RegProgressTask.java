/*
 * Describes the regprogress request and parses its JSON reply into a Result whose Data holds a
 * list of Progress rows. Each row carries doctor, room, cost and status strings plus an isExpand
 * flag. The constructor passes every argument to AbstractRequest and then adds _lan to params.
 * parseResponse sends -1 to resultFail as a FailResult, maps 1 with Gson into Result for
 * resultSuccess, and leaves other codes to handleCommonStatusCode. Both handled branches store
 * their object with mergeResult, which this class inherits unchanged. Progress is Parcelable and
 * Serializable, but only its strings and isExpand go through a Parcel.
 */
package org.pelnolia.app.network.api.inquire;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.home.ScheduleNumberData;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.util.DebugLog;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取得看診進度
 */

public class RegProgressTask extends AbstractRequest {
    /**
     * Action and version values for callers to pass in. The constructor itself takes both as
     * arguments and does not read these constants.
     */
    public static final String ACTION_NAME = "regprogress";
    public static final String API_VERSION = "v1";
    private static final String TAG = RegProgressTask.class.getName();
    /**
     * Key strings for the params map.
     */
    public static final String PARAMS_FAVORITE_HOSPITAL_ID = "favorite_hospital_id";
    public static final String PARAMS_COSTNO = "costno";
    public static final String PARAMS_TIMEDIVISION_NO = "timedivisionno";

    /**
     * The method, public flag, version and action all come from the caller. Only the language
     * entry is added here.
     */
    public RegProgressTask(Context context, IRequest.Method method, ArrayMap<String, String> params,
                           ResultReceivedListener resultReceivedListener,
                           ProcessStateListener processStateListener, boolean isPublic, String apiVer, String action) {

        super(context, method, params,
                resultReceivedListener, processStateListener, isPublic, apiVer, action);
        // Added after super has stored params, so it replaces any _lan the caller set.
        this.params.put("_lan", getLangs());
    }

    @Override
    protected void parseResponse(Object result) {
        // Input that is not a JSONObject throws IllegalStateException. The catch below handles
        // only JSONException.
        if (!(result instanceof JSONObject)) {
            throw new IllegalStateException("Settings should return " + JSONObject.class.getName() + " result");
        }

        int rtn_code;
        JSONObject response = (JSONObject) result;
        try {

            // A reply lacking rtn_code leaves result untouched and calls no listener.
            if (response.has("rtn_code")) {

                rtn_code = response.getInt("rtn_code");

                // Only -1 and 1 are handled here. Any other code, including -99 and -2, goes to
                // default.
                switch (rtn_code) {

                    //失敗
                    case -1:

                        //錯誤共通處理
                        FailResult f_result = parseRtnMsgToFailResult(response);
                        // The listener is optional. The FailResult is stored whether or not a
                        // listener exists.
                        if (resultReceivedListener != null) {
                            resultReceivedListener.resultFail(f_result);
                        }

                        mergeResult(f_result);
                        break;

                    //成功
                    case 1:

                        // Gson maps fields by name. For example,
                        // {"rtn_code":1,"data":{"progresslist":[{"drname":"X","nowregno":"12"}]}}
                        // gives getData().getProgresslist().get(0).getNowregno() equal to "12".
                        // isExpand stays false unless the JSON holds a key with that exact name.
                        Gson gson_success = new Gson();
                        Result data_result = gson_success.fromJson(response.toString(), Result.class);

                        if (resultReceivedListener != null) {
                            resultReceivedListener.resultSuccess(data_result);
                        }

                        mergeResult(data_result);
                        break;

                    // Codes other than -1 and 1 are left to the base class. No listener call or
                    // mergeResult happens in this branch.
                    default:

                        //handle common status code
                        if (handleCommonStatusCode(response)) {
                            return;
                        }

                }

            }
        } catch (JSONException e) {
            // Logs the full stack trace and stores a JsonParsingFailResult without notifying the
            // listener.
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
            mergeResult(new JsonParsingFailResult());
        }

    }

    /**
     * No intent action is tied to this request.
     */
    @Override
    public String getIntentAction() {
        return null;
    }

    /**
     * The Gson target for a successful reply. data holds the progress list.
     */
    public static class Result implements Serializable {

        private int rtn_code;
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
         * A non-static inner class. progresslist stays null until it is set or filled by Gson.
         */
        public class Data implements Serializable {

            private List<Progress> progresslist;

            public List<Progress> getProgresslist() {
                return progresslist;
            }

            public void setProgresslist(List<Progress> progresslist) {
                this.progresslist = progresslist;
            }

        }

        /**
         * One progress row. It is Parcelable for Android IPC and Serializable for Java
         * serialization, but the two carry different field sets.
         */
        public static class Progress implements Parcelable, Serializable {
            private String drsex;
            private String drimagepath;
            private String drno;
            private String timedivisionno;
            private String roomno;
            private String costname;
            private String drname;
            private String nowregno;
            private String room_status_description;
            private String aveseeduration;
            // not written to the parcel
            private ArrayList<ScheduleNumberData> progress_numbers;
            /**
             * Has a setter and is parceled as a byte, so a value set by a caller survives a Parcel
             * round trip.
             */
            private boolean isExpand;

            /**
             * The read order follows writeToParcel, not the field declaration order: drno is read
             * before drsex. progress_numbers is never read, so a Progress rebuilt from a Parcel
             * has it null.
             */
            protected Progress(Parcel in) {
                drno = in.readString();
                drsex = in.readString();
                drimagepath = in.readString();
                timedivisionno = in.readString();
                roomno = in.readString();
                costname = in.readString();
                drname = in.readString();
                nowregno = in.readString();
                room_status_description = in.readString();
                aveseeduration = in.readString();
                isExpand = in.readByte() != 0;
            }

            /**
             * Android uses this public static CREATOR to rebuild Progress objects and arrays from
             * a Parcel.
             */
            public static final Creator<Progress> CREATOR = new Creator<Progress>() {
                @Override
                public Progress createFromParcel(Parcel in) {
                    return new Progress(in);
                }

                @Override
                public Progress[] newArray(int size) {
                    return new Progress[size];
                }
            };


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

            public String getAveseeduration() {
                return aveseeduration;
            }

            public void setAveseeduration(String aveseeduration) {
                this.aveseeduration = aveseeduration;
            }

            public String getDrno() {
                return drno;
            }

            public void setDrno(String drno) {
                this.drno = drno;
            }

            public String getTimedivisionno() {
                return timedivisionno;
            }

            public void setTimedivisionno(String timedivisionno) {
                this.timedivisionno = timedivisionno;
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

            public String getDrname() {
                return drname;
            }

            public void setDrname(String drname) {
                this.drname = drname;
            }

            public String getNowregno() {
                return nowregno;
            }

            public void setNowregno(String nowregno) {
                this.nowregno = nowregno;
            }


            public String getRoom_status_description() {
                return room_status_description;
            }

            public void setRoom_status_description(String room_status_description) {
                this.room_status_description = room_status_description;
            }

            public boolean isExpand() {
                return isExpand;
            }

            public void setExpand(boolean expand) {
                isExpand = expand;
            }

            /**
             * Returns the stored list itself, not a copy. It may be null, for example after a
             * Parcel round trip.
             */
            public ArrayList<ScheduleNumberData> getProgress_numbers() {
                return progress_numbers;
            }

            public void setProgress_numbers(ArrayList<ScheduleNumberData> progress_numbers) {
                this.progress_numbers = progress_numbers;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // This write order must stay in step with Progress(Parcel). Inserting a field in
                // one place without the other shifts every later value into the wrong field.
                dest.writeString(this.drno);
                dest.writeString(this.drsex);
                dest.writeString(this.drimagepath);
                dest.writeString(this.timedivisionno);
                dest.writeString(this.roomno);
                dest.writeString(this.costname);
                dest.writeString(this.drname);
                dest.writeString(this.nowregno);
                dest.writeString(this.room_status_description);
                dest.writeString(this.aveseeduration);
                // Written last as 1 or 0 and read back last as nonzero-means-true.
                dest.writeByte((byte) (this.isExpand ? 1 : 0));
            }


        }
    }
}
