/*
 * Sends a first-visit registration whose method, auth flag, API version and action name all come
 * from the caller, and adds the device language as "_lan". parseResponse turns every reply that
 * has an rtn_code, whatever its value, into a RegRegisterTask.Result. That Result goes to
 * resultSuccess and is then merged. An rtn_code that can't be read as an int merges a
 * JsonParsingFailResult instead. The nested Result and DataBean hold a registration reply, and
 * DataBean can be written to and read from an Android Parcel.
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

public class FirstRegRegisterTask extends AbstractRequest {

    private static final String TAG = FirstRegRegisterTask.class.getName();

    public static final String PARAMS_REGISTER_ID           = "registerid"; //身分證號
    public static final String PARAMS_DRNO                  = "drno"; //所掛醫師
    public static final String PARAMS_TIMEDIVISION_NO       = "timedivisionno"; //看診時段 timedivisionno
    public static final String PARAMS_U_ID                  = "u_id";
    public static final String PARAMS_Favorite_Hospital_ID  = "favorite_hospital_id";
    public static final String PARAMS_U_NAME                = "name";
    public static final String PARAMS_U_SEX                 = "sex";
    public static final String PARAMS_U_BIRTHDAY            = "birthday";
    public static final String PARAMS_U_PHONE               = "phone";
    public static final String PARAMS_U_BLOODTYPE           = "bloodtype";
    public static final String PARAMS_U_ADDERSS             = "adderss";
    public static final String PARAMS_U_ADDRESSPHONE        = "addressphone";
    public static final String PARAMS_U_SECRETLEVEL         = "secretlevel";
    public static final String PARAMS_SEEDATE               = "seedate"; // 看診時間
    public static final String PARAMS_ROOM_NO               = "roomno";


    /**
     * Passes all arguments through unchanged; "_lan" is added only after the superclass
     * constructor returns.
     */
    public FirstRegRegisterTask(Context context, IRequest.Method pMethod,
                                final ArrayMap<String, String> pParams, ResultReceivedListener pResultReceivedListener,
                                ProcessStateListener pProcessStateListener, boolean pConsumeAuth, String pApiVersion,
                                String pActionName) {
        super(context, pMethod, pParams, pResultReceivedListener, pProcessStateListener,
                pConsumeAuth, pApiVersion, pActionName);
        params.put("_lan", getLangs());
    }

    @Override
    protected void parseResponse(Object pResponse) {
        // A reply of any other type is thrown as an IllegalStateException instead of being
        // reported to the listener.
        if (!(pResponse instanceof JSONObject)) {
            throw new IllegalStateException("Settings should return " + JSONObject.class.getName() + " result");
        }

        JSONObject response = (JSONObject) pResponse;
        try {
            // A reply without rtn_code gets no listener callback and no merge.
            if (response.has("rtn_code")) {
                // Every case of the switch shares one branch, so this value matters only because
                // getInt must succeed. A value such as "abc" throws JSONException, and control
                // goes to the catch.
                int rtnCode = response.getInt("rtn_code");
                switch (rtnCode) {
                    // Case 1 shares its branch with default, so codes such as 1, 0 or -1 all reach
                    // resultSuccess. The listener has to check the code itself.
                    case 1:
                    default:
                        // The reply is parsed into RegRegisterTask.Result, not into this file's
                        // nested Result, and the same object is both delivered and merged.
                        RegRegisterTask.Result result = new Gson().fromJson(response.toString(), RegRegisterTask.Result.class);
                        if (resultReceivedListener != null) {
                            resultReceivedListener.resultSuccess(result);
                        }
                        mergeResult(result);
                        break;
                }
            }
        } catch (JSONException e) {
            // Logs the stack trace and merges a fixed fail result without calling the listener.
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
            mergeResult(new JsonParsingFailResult());
        }
    }

    @Override
    public String getIntentAction() {
        return null;
    }

    /**
     * Holds a registration reply: status code, message, title, and a data block typed as
     * RegRegisterTask.Result.DataBean.
     */
    public static class Result {

        private int rtn_code;
        private String rtn_msg;
        private String rtn_msg_title;

        /**
         * Stays null when the reply has no data key.
         */
        private RegRegisterTask.Result.DataBean data;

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

        public RegRegisterTask.Result.DataBean getData() {
            return data;
        }

        public void setData(RegRegisterTask.Result.DataBean data) {
            this.data = data;
        }


        /**
         * Eleven string fields that go into and out of a Parcel in one fixed order.
         */
        public static class DataBean implements Parcelable {

            /**
             * Reads the eleven strings in exactly the order writeToParcel writes them, chartno
             * first and description last. Adding or reordering a field on only one side shifts
             * every later value; for example, roomno would get regno's value.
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
                description = in.readString();
            }

            /**
             * createFromParcel builds a RegRegisterTask.Result.DataBean from the parcel. newArray
             * returns an array of that type with the requested length, every slot null.
             */
            public static final Creator<RegRegisterTask.Result.DataBean> CREATOR = new Creator<RegRegisterTask.Result.DataBean>() {
                @Override
                public RegRegisterTask.Result.DataBean createFromParcel(Parcel in) {
                    return new RegRegisterTask.Result.DataBean(in);
                }

                @Override
                public RegRegisterTask.Result.DataBean[] newArray(int size) {
                    return new RegRegisterTask.Result.DataBean[size];
                }
            };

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

            /**
             * Gson fills these by matching field names to JSON keys, and a missing key leaves the
             * field null.
             */
            private String chartno;
            private String chartname;
            private String drno;
            private String deptname;
            private String drname;
            private String seedate;
            private String startseetime;
            private String roomno;
            private String regno;
            //room location
            private String roomlocation;
            private String description;

            public String getRoomlocation() {
                return roomlocation;
            }

            public void setRoomlocation(String roomlocation) {
                this.roomlocation = roomlocation;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            /**
             * Returns 0 because only strings are written, with no file descriptors.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * A null field is written as null, and readString returns it as null.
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
                dest.writeString(description);
            }
        }
    }



}
