/*
 * Defines a GET request for the v1 tasks/outpatient action and the Gson model its success body is
 * read into. The constructor passes the method, params and listeners to AbstractRequest and adds a
 * language parameter. Once a response arrives, parseResponse reads rtn_code and branches: 1 maps
 * the whole JSON into Result, -1 builds a fail result through an inherited helper, and other codes
 * go to the inherited common handler. In the 1 and -1 branches the listener, if set, is called
 * first, and then mergeResult stores the same object in the inherited result field; a JSON read
 * error stores a JsonParsingFailResult instead. The nested beans mirror the body: Result holds a
 * DataBean, which holds detail info with a progress-number list, a location and an owner.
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

/**
 * 首頁client
 */
public class HomeGetTaskOutpatient extends AbstractRequest {
    /**
     * Log tag holding the fully qualified class name, used when a JSON read error is logged in
     * parseResponse.
     */
    private static final String TAG = HomeGetTaskOutpatient.class.getName();

    public static final String PARAMS_UUID = "uuid";

    /**
     * Handed with ACTION_NAME to the base constructor, next to the GET method, so changing either
     * changes the version or action that AbstractRequest receives.
     */
    private static final String API_VERSION = "v1";
    private static final String ACTION_NAME = "tasks/outpatient";


    /**
     * Builds a GET request; the literal false and the two constants go straight to the
     * AbstractRequest constructor, and either listener argument may be null because parseResponse
     * checks resultReceivedListener before each call.
     */
    public HomeGetTaskOutpatient(Context context, ArrayMap<String, String> params, ResultReceivedListener resultReceivedListener
            , ProcessStateListener processStateListener) {
        super(context, IRequest.Method.GET, params, resultReceivedListener, processStateListener, false, API_VERSION, ACTION_NAME);

        // ArrayMap.put replaces any existing "_lan" entry, so a language value already present in
        // the request params is overwritten by getLangs().
        this.params.put("_lan", getLangs());
    }


    @Override
    public String getIntentAction() {
        // Same constant string for every instance; any code that matches on it must use this exact
        // text.
        return "org.pelnolia.receiver.action.home_get_task_outpatient";
    }

    @Override
    public void parseResponse(Object response) {
        // Anything other than a JSONObject, null included, fails fast; this IllegalStateException
        // is not a JSONException, so the catch below lets it leave the method.
        if (!(response instanceof JSONObject)) {
            throw new IllegalStateException("HomeGetTaskOutpatient should return " + JSONObject.class.getName() + " result");
        }

        JSONObject root = (JSONObject) response;
        try {
            // A body without rtn_code falls through with no listener call and no mergeResult call,
            // so result keeps whatever it held before.
            if (root.has("rtn_code")) {
                // getInt accepts a number or a numeric string, so "1" reads as 1; a non-numeric
                // value such as "ok" throws JSONException and is handled below as a parsing
                // failure.
                int return_code = root.getInt("rtn_code");
                switch (return_code) {
                    // For a body like {"rtn_code":1,"rtn_msg":"...","data":{...}}, Gson maps the
                    // whole root, not only data, into Result by field name, so the top-level keys
                    // fill rtn_code, rtn_msg and data, and absent keys leave null or false.
                    case 1:
                        //success
                        Result result = new Gson().fromJson(root.toString(), Result.class);
                        // The listener receives the new object before mergeResult runs, so reading
                        // the stored result inside resultSuccess still gives the previous value.
                        if (resultReceivedListener != null) {
                            resultReceivedListener.resultSuccess(result);
                        }
                        // Stores the same Result instance that the listener was given.
                        mergeResult(result);
                        break;
                    // A -1 code turns the body into a FailResult through the inherited
                    // parseRtnMsgToFailResult; the listener-then-store order matches the success
                    // branch.
                    case -1:
                        //fail
                        FailResult failResult = parseRtnMsgToFailResult(root);
                        if (resultReceivedListener != null) {
                            resultReceivedListener.resultFail(failResult);
                        }
                        mergeResult(failResult);
                        break;
                    // Codes other than 1 and -1, such as 0, go to the inherited
                    // handleCommonStatusCode; this method makes no listener call and no
                    // mergeResult call of its own for them.
                    default:
                        handleCommonStatusCode(root);
                        break;
                }
            }
        } catch (JSONException e) {
            // A JSON read error is logged with its full stack trace and recorded as a
            // JsonParsingFailResult, without any listener call.
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
            mergeResult(new JsonParsingFailResult());
        }
    }

    @Override
    protected void mergeResult(Object result) {
        // Overwrites rather than combines: the last value passed in wins, whether a Result, a
        // FailResult or a JsonParsingFailResult, so the stored object's type depends on which
        // branch ran.
        this.result = result;
    }

    /**
     * Gson fills this class through its fields, so each field name must equal its JSON key, and
     * renaming a field without an annotation leaves it at its default. Serializable here and on
     * every nested bean lets the whole tree go through Java serialization, which would fail on any
     * non-serializable member.
     */
    public static class Result implements Serializable {

        /**
         * Copy of the code already checked in parseResponse; a Result built by the success branch
         * holds 1 here.
         */
        private int rtn_code;
        /**
         * Message text from the top-level rtn_msg key, or null when that key is absent.
         */
        private String rtn_msg;
        /**
         * Null when the body has no data key.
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
         * Payload of the task. Each nested bean is null when its key is absent, so callers of
         * getOwner, getLocation or getOutpatient_detail_info must handle null.
         */
        public static class DataBean implements Serializable {

            /**
             * Read from data.meta_owner_id; OwnerBean has a field of the same name read from
             * data.owner.meta_owner_id, and Gson fills the two independently.
             */
            private String meta_owner_id;
            private String title;
            private String description;
            private OutpatientDetailInfoBean outpatient_detail_info;
            private LocationBean location;
            private OwnerBean owner;

            public String getMeta_owner_id() {
                return meta_owner_id;
            }

            public void setMeta_owner_id(String meta_owner_id) {
                this.meta_owner_id = meta_owner_id;
            }

            public OwnerBean getOwner() {
                return owner;
            }

            public void setOwner(OwnerBean owner) {
                this.owner = owner;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public OutpatientDetailInfoBean getOutpatient_detail_info() {
                return outpatient_detail_info;
            }

            public void setOutpatient_detail_info(OutpatientDetailInfoBean outpatient_detail_info) {
                this.outpatient_detail_info = outpatient_detail_info;
            }

            public LocationBean getLocation() {
                return location;
            }

            public void setLocation(LocationBean location) {
                this.location = location;
            }

            /**
             * Every time, number and code is kept as a String exactly as the JSON gives it, so
             * mapping checks no format; the booleans are primitives that default to false when
             * their keys are missing.
             */
            public static class OutpatientDetailInfoBean implements Serializable {

                private String costname;
                private String chartname;
                private String regaccount;
                private String arrivetime;
                private String roomlocation;
                private String roomno;
                private String drname;
                private String nowregno;
                private String regno;
                private String drno;
                private String constname;
                private String timedivisionno;
                private String divisionno;
                private String startseetime;
                private String date;
                private String meta_suggesting_time;
                private String suggesting_time;
                private String suggesting_time_memo;
                private String division_doctor;
                private String meta_doctor_id;
                private String meta_division_id;
                /**
                 * Bound to the JSON key is_cancelable through the field name; Gson does not go
                 * through the isIs_cancelable accessor.
                 */
                private boolean is_cancelable;
                private String cancel_question;
                private boolean is_substituted;
                private String substitution_message;
                private String opening_time;
                private String appointment_number;
                private String outpatient_status_code;
                private String outpatient_status_description;
                private String current_progress_number;
                private String memo;
                private String coverdrname;
                /**
                 * Unlike its snake_case neighbours, this flag binds to the JSON key isVideoODP
                 * because that is the field name; its accessors are isVideoODP and setVideoODP.
                 */
                private boolean isVideoODP;

                /**
                 * Null rather than empty when progress_numbers is absent; for a JSON array Gson
                 * builds the list itself.
                 */
                private List<ProgressNumbersBean> progress_numbers;

                public String getCostname() {
                    return costname;
                }

                public void setCostname(String costname) {
                    this.costname = costname;
                }

                public String getChartname() {
                    return chartname;
                }

                public void setChartname(String chartname) {
                    this.chartname = chartname;
                }

                public String getRegaccount() {
                    return regaccount;
                }

                public void setRegaccount(String regaccount) {
                    this.regaccount = regaccount;
                }

                public String getArrivetime() {
                    return arrivetime;
                }

                public void setArrivetime(String arrivetime) {
                    this.arrivetime = arrivetime;
                }

                public String getRoomlocation() {
                    return roomlocation;
                }

                public void setRoomlocation(String roomlocation) {
                    this.roomlocation = roomlocation;
                }

                public String getRoomno() {
                    return roomno;
                }

                public void setRoomno(String roomno) {
                    this.roomno = roomno;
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

                public String getRegno() {
                    return regno;
                }

                public void setRegno(String regno) {
                    this.regno = regno;
                }

                public String getDrno() {
                    return drno;
                }

                public void setDrno(String drno) {
                    this.drno = drno;
                }

                public String getConstname() {
                    return constname;
                }

                public void setConstname(String constname) {
                    this.constname = constname;
                }

                public String getTimedivisionno() {
                    return timedivisionno;
                }

                public void setTimedivisionno(String timedivisionno) {
                    this.timedivisionno = timedivisionno;
                }

                public String getDivisionno() {
                    return divisionno;
                }

                public void setDivisionno(String divisionno) {
                    this.divisionno = divisionno;
                }

                public String getStartseetime() {
                    return startseetime;
                }

                public void setStartseetime(String startseetime) {
                    this.startseetime = startseetime;
                }

                public String getDate() {
                    return date;
                }

                public void setDate(String date) {
                    this.date = date;
                }

                public String getMeta_suggesting_time() {
                    return meta_suggesting_time;
                }

                public void setMeta_suggesting_time(String meta_suggesting_time) {
                    this.meta_suggesting_time = meta_suggesting_time;
                }

                public String getSuggesting_time() {
                    return suggesting_time;
                }

                public void setSuggesting_time(String suggesting_time) {
                    this.suggesting_time = suggesting_time;
                }

                public String getSuggesting_time_memo() {
                    return suggesting_time_memo;
                }

                public void setSuggesting_time_memo(String suggesting_time_memo) {
                    this.suggesting_time_memo = suggesting_time_memo;
                }

                public String getDivision_doctor() {
                    return division_doctor;
                }

                public void setDivision_doctor(String division_doctor) {
                    this.division_doctor = division_doctor;
                }

                public String getMeta_doctor_id() {
                    return meta_doctor_id;
                }

                public void setMeta_doctor_id(String meta_doctor_id) {
                    this.meta_doctor_id = meta_doctor_id;
                }

                public String getMeta_division_id() {
                    return meta_division_id;
                }

                public void setMeta_division_id(String meta_division_id) {
                    this.meta_division_id = meta_division_id;
                }

                public boolean isIs_cancelable() {
                    return is_cancelable;
                }

                public void setIs_cancelable(boolean is_cancelable) {
                    this.is_cancelable = is_cancelable;
                }

                public String getCancel_question() {
                    return cancel_question;
                }

                public void setCancel_question(String cancel_question) {
                    this.cancel_question = cancel_question;
                }

                public boolean isIs_substituted() {
                    return is_substituted;
                }

                public void setIs_substituted(boolean is_substituted) {
                    this.is_substituted = is_substituted;
                }

                public String getSubstitution_message() {
                    return substitution_message;
                }

                public void setSubstitution_message(String substitution_message) {
                    this.substitution_message = substitution_message;
                }

                public String getOpening_time() {
                    return opening_time;
                }

                public void setOpening_time(String opening_time) {
                    this.opening_time = opening_time;
                }

                public String getAppointment_number() {
                    return appointment_number;
                }

                public void setAppointment_number(String appointment_number) {
                    this.appointment_number = appointment_number;
                }

                public String getOutpatient_status_code() {
                    return outpatient_status_code;
                }

                public void setOutpatient_status_code(String outpatient_status_code) {
                    this.outpatient_status_code = outpatient_status_code;
                }

                public String getOutpatient_status_description() {
                    return outpatient_status_description;
                }

                public void setOutpatient_status_description(String outpatient_status_description) {
                    this.outpatient_status_description = outpatient_status_description;
                }

                public String getCurrent_progress_number() {
                    return current_progress_number;
                }

                public void setCurrent_progress_number(String current_progress_number) {
                    this.current_progress_number = current_progress_number;
                }

                public String getMemo() {
                    return memo;
                }

                public void setMemo(String memo) {
                    this.memo = memo;
                }

                public String getCoverdrname() {
                    return coverdrname;
                }

                public void setCoverdrname(String coverdrname) {
                    this.coverdrname = coverdrname;
                }

                public List<ProgressNumbersBean> getProgress_numbers() {
                    return progress_numbers;
                }

                public void setProgress_numbers(List<ProgressNumbersBean> progress_numbers) {
                    this.progress_numbers = progress_numbers;
                }

                /**
                 * Returns the primitive field, which stays false unless the body sets isVideoODP
                 * to true.
                 */
                public boolean isVideoODP() {
                    return isVideoODP;
                }

                public void setVideoODP(boolean videoODP) {
                    isVideoODP = videoODP;
                }

                /**
                 * One entry of progress_numbers; its three flags default to false, and number and
                 * status stay null when their keys are missing.
                 */
                public static class ProgressNumbersBean implements Serializable {
                    private String number;
                    private boolean is_owner;
                    private boolean is_check_in;
                    private boolean is_waiting;
                    private String status;

                    public String getStatus() {
                        return status;
                    }

                    public void setStatus(String status) {
                        this.status = status;
                    }

                    public String getNumber() {
                        return number;
                    }

                    public void setNumber(String number) {
                        this.number = number;
                    }

                    public boolean isIs_owner() {
                        return is_owner;
                    }

                    public void setIs_owner(boolean is_owner) {
                        this.is_owner = is_owner;
                    }

                    public boolean isIs_check_in() {
                        return is_check_in;
                    }

                    public void setIs_check_in(boolean is_check_in) {
                        this.is_check_in = is_check_in;
                    }

                    public boolean isIs_waiting() {
                        return is_waiting;
                    }

                    public void setIs_waiting(boolean is_waiting) {
                        this.is_waiting = is_waiting;
                    }
                }
            }

            /**
             * Owner block read from data.owner; both fields are Strings and stay null when absent.
             */
            public static class OwnerBean implements Serializable {
                private String meta_owner_id;
                private String owner_name;

                public String getMeta_owner_id() {
                    return meta_owner_id;
                }

                public void setMeta_owner_id(String meta_owner_id) {
                    this.meta_owner_id = meta_owner_id;
                }

                public String getOwner_name() {
                    return owner_name;
                }

                public void setOwner_name(String owner_name) {
                    this.owner_name = owner_name;
                }
            }

            /**
             * Latitude and longitude are kept as Strings, so callers must parse them before any
             * numeric use; a missing key leaves the field null.
             */
            public static class LocationBean implements Serializable {

                private String meta_hospital_branch_id;
                private String meta_latitude;
                private String meta_longitude;
                private String hospital_branch;
                private String branch_room;

                public String getMeta_hospital_branch_id() {
                    return meta_hospital_branch_id;
                }

                public void setMeta_hospital_branch_id(String meta_hospital_branch_id) {
                    this.meta_hospital_branch_id = meta_hospital_branch_id;
                }

                public String getMeta_latitude() {
                    return meta_latitude;
                }

                public void setMeta_latitude(String meta_latitude) {
                    this.meta_latitude = meta_latitude;
                }

                public String getMeta_longitude() {
                    return meta_longitude;
                }

                public void setMeta_longitude(String meta_longitude) {
                    this.meta_longitude = meta_longitude;
                }

                public String getHospital_branch() {
                    return hospital_branch;
                }

                public void setHospital_branch(String hospital_branch) {
                    this.hospital_branch = hospital_branch;
                }

                public String getBranch_room() {
                    return branch_room;
                }

                public void setBranch_room(String branch_room) {
                    this.branch_room = branch_room;
                }
            }
        }
    }
}
