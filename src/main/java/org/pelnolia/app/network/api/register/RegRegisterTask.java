/*
 * Submits an online registration and maps the reply onto Result, which holds the registration
 * record in one DataBean. The caller supplies the method, version, action and POST flag. The
 * PARAMS_ keys name the values the caller puts in params, and the constructor adds _lan.
 * parseResponse sends every reply carrying an rtn_code to the listener as a success and then
 * stores it through mergeResult. DataBean is Parcelable, with 15 string fields written and read in
 * one fixed order.
 */
package org.pelnolia.app.network.api.register;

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

/**
 * 線上掛號
 */

public class RegRegisterTask extends AbstractRequest {

    //app post參數
    public static final String PARAMS_Favorite_Hospital_ID = "favorite_hospital_id";
    /**
     * Like PARAMS_Favorite_Hospital_ID above, these are only key names. The class never reads
     * them, so the caller must fill params with them.
     */
    public static final String PARAMS_U_ID  = "u_id";
    public static final String PARAMS_ROOM_NO = "roomno";
    public static final String PARAMS_SEEDATE = "seedate";
    public static final String PARAMS_TIMEDIVISION_NO = "timedivisionno";
    public static final String PARAMS_REGISTER_ID ="registerid";
    public static final String PARAMS_DRNO ="drno";

    /**
     * Tag used when parseResponse logs a JSONException stack trace.
     */
    private static final String TAG = RegRegisterTask.class.getName();


    /**
     * This class defines no action or version constants, so the caller must supply apiVersion and
     * actionName. After super runs, the constructor puts _lan into this.params, replacing any
     * entry already there.
     */
    public RegRegisterTask(Context context,
                           IRequest.Method method,
                           ArrayMap<String, String> params,
                           ResultReceivedListener resultReceivedListener,
                           ProcessStateListener processStateListener,
                           boolean usePost,
                           String apiVersion,
                           String actionName) {
        super(context, method, params, resultReceivedListener, processStateListener, usePost, apiVersion, actionName);
        this.params.put("_lan", getLangs());
    }

    @Override
    protected void parseResponse(Object object) {
        if (object instanceof JSONObject) {
            final JSONObject r = (JSONObject) object;
            try {
                if (r.has("rtn_code")) {
                    // The value is discarded. A non-numeric rtn_code throws JSONException into the
                    // catch; any numeric code continues to the success path.
                    r.getInt("rtn_code");
                    // The null start is always replaced. r.toString() is JSON object text, so Gson
                    // returns a Result even when only rtn_code is present.
                    Result result = null;
                    result = new Gson().fromJson(r.toString(), Result.class);

                    // invoke callback.
                    if (resultReceivedListener != null) {
                        // Runs before mergeResult, so this.result still holds the earlier value
                        // during the callback. Failing codes also arrive here, and the listener
                        // must check getRtn_code(), rtn_msg and rtn_msg_title.
                        resultReceivedListener.resultSuccess(result);
                    }

                    mergeResult(result);

                }

            } catch (JSONException e) {
                // The listener is not told about a parse failure; only the stored result becomes a
                // JsonParsingFailResult.
                DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
                FailResult failResult = new JsonParsingFailResult();
                mergeResult(failResult);
            }
        } else {
            // Any reply that is not a JSONObject ends here with an IllegalStateException.
            throw new IllegalStateException(
                    "Settings should return " + JSONObject.class.getName() + " result");
        }

    }

    /**
     * Stores the outcome as it is, replacing any earlier one. The value is a Result or a
     * FailResult, so code that reads it needs a type check.
     */
    @Override
    protected void mergeResult(Object result) {
        this.result = result;
    }

    /**
     * Returns null, so no intent action is tied to this request.
     */
    @Override
    public String getIntentAction() {
        return null;
    }

    /**
     * Gson target for the reply. Field names must equal the JSON keys. data is a single record
     * rather than a list, and rtn_msg_title comes alongside rtn_msg.
     */
    public static class Result {

        private int rtn_code;
        private String rtn_msg;
        private String rtn_msg_title;
        /**
         * Null when the reply has no data key, so callers must check it before reading any field.
         */
        private DataBean data;

        public String getRtn_msg_title() {
            return rtn_msg_title;
        }

        public void setRtn_msg_title(String rtn_msg_title) {
            this.rtn_msg_title = rtn_msg_title;
        }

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
         * One registration record. Every value is kept as the String received, so times and
         * numbers need parsing by the caller.
         */
        public static class DataBean implements Parcelable {

            private String chartno;
            private String chartname;
            private String drno;
            private String deptname;
            private String drname;
            private String seedate;
            private String startseetime;
            private String roomno;
            private String regno;
            private String roomlocation;
            private String timedivisionno;
            private String uuid;
            private String arrivetime;
            private String regaccount;
            private String description;

            public String getArrivetime() {
                return arrivetime;
            }

            public void setArrivetime(String arrivetime) {
                this.arrivetime = arrivetime;
            }

            public String getUuid() {
                return uuid;
            }

            public void setUuid(String uuid) {
                this.uuid = uuid;
            }

            public String getTimedivisionno() {
                return timedivisionno;
            }

            public void setTimedivisionno(String timedivisionno) {
                this.timedivisionno = timedivisionno;
            }
            public String getChartno() {
                return chartno;
            }

            public void setChartno(String chartno) {
                this.chartno = chartno;
            }

            public String getChartname() {
                return chartname;
            }

            public void setChartname(String chartname) {
                this.chartname = chartname;
            }

            public String getDrno() {
                return drno;
            }

            public void setDrno(String drno) {
                this.drno = drno;
            }

            public String getDeptname() {
                return deptname;
            }

            public void setDeptname(String deptname) {
                this.deptname = deptname;
            }

            public String getDrname() {
                return drname;
            }

            public void setDrname(String drname) {
                this.drname = drname;
            }

            public String getSeedate() {
                return seedate;
            }

            public void setSeedate(String seedate) {
                this.seedate = seedate;
            }

            public String getStartseetime() {
                return startseetime;
            }

            public void setStartseetime(String startseetime) {
                this.startseetime = startseetime;
            }

            public String getRoomno() {
                return roomno;
            }

            public void setRoomno(String roomno) {
                this.roomno = roomno;
            }

            public String getRegno() {
                return regno;
            }

            public void setRegno(String regno) {
                this.regno = regno;
            }

            public String getRoomlocation() {
                return roomlocation;
            }

            public void setRoomlocation(String roomlocation) {
                this.roomlocation = roomlocation;
            }

            public String getRegaccount() {
                return regaccount;
            }

            public void setRegaccount(String regaccount) {
                this.regaccount = regaccount;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            /**
             * Reads 15 strings in exactly writeToParcel's order. A Parcel carries no field names,
             * so a reordered or added read shifts every later field.
             */
            protected DataBean(Parcel in) {
                chartno = in.readString();
                chartname = in.readString();
                drno = in.readString();
                deptname = in.readString();
                drname = in.readString();
                seedate = in.readString();
                startseetime = in.readString();
                roomno = in.readString();
                regno = in.readString();
                roomlocation = in.readString();
                timedivisionno = in.readString();
                uuid = in.readString();
                arrivetime = in.readString();
                regaccount = in.readString();
                description = in.readString();
            }

            /**
             * Parcelable requires this static CREATOR to rebuild instances. createFromParcel uses
             * the constructor above, and newArray returns an array of nulls of the given size.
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
             * Returns 0 because no file descriptors are written into the parcel.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Writes all 15 fields in the constructor's order and ignores flags. A new field must
             * be added here and in the constructor at the same position.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(chartno);
                dest.writeString(chartname);
                dest.writeString(drno);
                dest.writeString(deptname);
                dest.writeString(drname);
                dest.writeString(seedate);
                dest.writeString(startseetime);
                dest.writeString(roomno);
                dest.writeString(regno);
                dest.writeString(roomlocation);
                dest.writeString(timedivisionno);
                dest.writeString(uuid);
                dest.writeString(arrivetime);
                dest.writeString(regaccount);
                dest.writeString(description);
            }
        }
    }
}
