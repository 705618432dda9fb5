/*
 * Sends a POST request for the "v2" "tasks" action and turns the JSON reply into a tree of
 * Gson-mapped beans. The constructor passes the caller's parameter map, both listeners and the
 * version and action names to AbstractRequest, then adds a language entry to the inherited params
 * map. When a reply arrives, parseResponse branches on its numeric rtn_code: 1 maps the whole
 * reply onto Result, -1 builds a failure through the superclass, and other codes go to the
 * superclass's common handler. The chosen outcome is stored in the inherited result field through
 * mergeResult. Every nested bean implements Serializable, so the whole Result tree can be written
 * with Java serialization.
 */
package org.pelnolia.app.network.api.home;

import android.content.Context;
import android.os.Parcel;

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
 * 取得首頁任務清單
 */

public class HomeGetTasks extends AbstractRequest {
    /**
     * Tag for both DebugLog calls in parseResponse; it is the fully qualified class name, so it
     * changes if the class is moved or renamed.
     */
    private static final String TAG = HomeGetTasks.class.getName();
    /**
     * These two values go unchanged to the superclass constructor as the version and action of the
     * call; nothing in this class reads them again, so changing them changes only what the
     * superclass is asked to call.
     */
    private static final String API_VERSION = "v2";
    private static final String ACTION_NAME = "tasks";
    /**
     * Public key constants for callers that fill the params map before constructing the request;
     * this class never reads them itself and only adds "_lan".
     */
    public static final String PARAMS_ID = "ID";
    public static final String PARAMS_DEVICE_ID = "device_id";
    /**
     * The constant's name and its value differ: an entry put under PARAMS_MRN is sent under the
     * key "family_id".
     */
    public static final String PARAMS_MRN = "family_id";

    /**
     * The caller's map goes to the superclass first, and "_lan" is written afterwards into the
     * inherited params field. Any "_lan" value the caller supplied therefore ends up replaced by
     * getLangs(). The listener arguments may be null; parseResponse checks resultReceivedListener
     * for null before each call.
     */
    public HomeGetTasks(Context context, ArrayMap<String, String> params, ResultReceivedListener mResultListener, ProcessStateListener listener) {
        super(context, IRequest.Method.POST, params, mResultListener, listener, true, API_VERSION, ACTION_NAME);
        this.params.put("_lan", getLangs());
    }

    /**
     * Accepts only a JSONObject. Any other reply, including null (instanceof is false for null),
     * throws IllegalStateException before anything is logged, any listener runs or any result is
     * stored.
     */
    @Override
    public void parseResponse(Object response) {
        if (!(response instanceof JSONObject)) {
            throw new IllegalStateException("HomeGetTasks should return " + JSONObject.class.getName() + " result");
        } else {
            JSONObject jsonObject = (JSONObject) response;
            // The reply is logged at verbose level before any key is read, so replies that later
            // fail parsing still appear in the log.
            DebugLog.v(TAG, new Gson().toJson(jsonObject));

            try {
                // A reply with no rtn_code key skips every branch. No listener is called and
                // mergeResult is not reached, so this.result keeps whatever value it held before
                // this call.
                if(jsonObject.has("rtn_code")){ //json 有無 rtn_code
                    // getInt throws JSONException when the value cannot be read as an int, for
                    // example "abc". That lands in the catch below, which stores a
                    // JsonParsingFailResult and calls no listener.
                    int rtnCode = jsonObject.getInt("rtn_code");
                    switch (rtnCode) {
                        case 1: //成功
                            // The whole reply, not just its data member, is re-serialized and
                            // mapped onto Result, so Result's top-level field names must match the
                            // reply's keys (rtn_code, rtn_msg, data). Fields with no matching key
                            // stay null, or 0 for ints. A structure that does not fit the beans
                            // raises a Gson exception, which is not a JSONException, so it is not
                            // caught here and leaves this method.
                            Gson gson = new Gson();
                            Result result = gson.fromJson(jsonObject.toString(), Result.class);
                            // The listener is called before mergeResult, so code inside
                            // resultSuccess that reads the stored result still sees the previous
                            // value. With a null listener the callback is skipped, but the parsed
                            // Result is still stored.
                            if (resultReceivedListener != null) resultReceivedListener.resultSuccess(result);
                            mergeResult(result);
                            break;

                        case -1: //失敗
                            // The failure object is built by the superclass from the same
                            // JSONObject. As in the success branch, the listener is called first
                            // and the result is stored second.
                            FailResult failResult = parseRtnMsgToFailResult(jsonObject);
                            if (resultReceivedListener != null) resultReceivedListener.resultFail(failResult);
                            mergeResult(failResult);
                            break;

                        default:
                            // Any code other than 1 and -1, for example 0 or -2, is handled by the
                            // superclass. This method calls no listener and no mergeResult for
                            // such codes.
                            handleCommonStatusCode(jsonObject);
                            break;
                    }
                }


            } catch (JSONException e) {
                // Only JSONException is caught here. After logging the stack trace, a
                // JsonParsingFailResult replaces the stored result, and resultReceivedListener is
                // not told.
                DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
                mergeResult(new JsonParsingFailResult());
            }
        }
    }

    /**
     * Replaces rather than combines: each call overwrites this.result, so after two replies only
     * the second outcome remains.
     */
    @Override
    protected void mergeResult(Object result) {
        this.result = result;
    }

    /**
     * Returns the same fixed action string for every instance; anything that identifies this
     * request by its action must use exactly this literal.
     */
    @Override
    public String getIntentAction() {
        return "org.pelnolia.receiver.action.home_get_tasks";
    }


    /**
     * Gson fills this class by reflection on field names, so rtn_code, rtn_msg and data must keep
     * names identical to the JSON keys; the getters and setters take no part in parsing. When
     * parseResponse creates a Result, rtn_code is 1, because that is the only branch that builds
     * one.
     */
    public static class Result implements Serializable {

        private int rtn_code;
        /**
         * Copied from the reply as text; on the success path nothing in this class reads it.
         */
        private String rtn_msg;
        /**
         * Null when the reply carries no "data" object, so callers must check it before calling
         * getDatas.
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
         * Java serialization of a Result walks into every field, so each nested bean must be
         * Serializable; a single bean type in the tree without it would make writing the whole
         * Result fail with NotSerializableException. The task list may arrive under either the
         * "datas" or the "tasks" key, and both are mapped.
         */
        public static class DataBean implements Serializable {
            private List<TasksBean> datas;
            /**
             * Has no setter and is filled only by Gson; it is returned only when datas is null.
             */
            private List<TasksBean> tasks;

            /**
             * Returns datas whenever it is non-null, even when it is empty. For example, with
             * datas = [] and tasks holding 3 entries, the result is the empty list. Returns tasks
             * when datas is null, and null when both keys were absent.
             */
            public List<TasksBean> getDatas() {
                if(datas != null){
                    return datas;
                }else {
                    return tasks;
                }
            }

            /**
             * Sets only datas. Because getDatas prefers datas, a non-null list set here hides
             * whatever tasks holds, and setting null makes getDatas fall back to tasks.
             */
            public void setDatas(List<TasksBean> datas) {
                this.datas = datas;
            }

            /**
             * One task entry. Each object-typed field below is null when its key is missing from
             * the entry, and nothing here checks which sub-objects are present against
             * meta_task_type. Gson's String handling also accepts JSON numbers and booleans and
             * stores their text, so a numeric value such as 12 arrives as "12".
             */
            public static class TasksBean implements Serializable {

                /**
                 * These timing values are raw strings with no enforced format, so ordering or
                 * comparing tasks by them requires parsing by the caller.
                 */
                private String seedate;
                private String arrivetime;
                /**
                 * Kept as a String, not a number, so sorting by it compares text: "10" sorts
                 * before "9".
                 */
                private String priority;
                private ExaminationInfoBean examination_info;
                private InspectionReportInfoBean inspection_report_info;
                private String chartname;
                private String startseetime;
                private String meta_task_type;
                private String meta_task_date;
                private String meta_task_uuid;
                /**
                 * Null when the entry has no "owner" object; the owner id inside it is also a
                 * String.
                 */
                private OwnerBean owner;
                private String title;
                private String description;
                private OutpatientInfoBean outpatient_info;
                private LocationBean location;
                private PaymentBean payment;
                /**
                 * The JSON keys for these two fields mix spelling styles ("medicineTask_info",
                 * "prescriptionsreminder_info"). Because Gson maps by field name, the fields must
                 * stay spelled exactly like this or the sub-objects silently stay null.
                 */
                private MedicineTaskInfoBean medicineTask_info;
                private PrescriptionsReminderBean prescriptionsreminder_info;
                private AdmissionInfoBean admission_info;
                private PreOrderInfoBean pre_order_info;

                public String getPriority() {
                    return priority;
                }

                public void setPriority(String priority) {
                    this.priority = priority;
                }

                public String getSeedate() {
                    return seedate;
                }

                public void setSeedate(String seedate) {
                    this.seedate = seedate;
                }

                public String getArrivetime() {
                    return arrivetime;
                }

                public void setArrivetime(String arrivetime) {
                    this.arrivetime = arrivetime;
                }

                public ExaminationInfoBean getExamination_info() {
                    return examination_info;
                }

                public void setExamination_info(ExaminationInfoBean examination_info) {
                    this.examination_info = examination_info;
                }

                public InspectionReportInfoBean getInspection_report_info() {
                    return inspection_report_info;
                }

                public void setInspection_report_info(InspectionReportInfoBean inspection_report_info) {
                    this.inspection_report_info = inspection_report_info;
                }

                public String getChartname() {
                    return chartname;
                }

                public void setChartname(String chartname) {
                    this.chartname = chartname;
                }

                public String getStartseetime() {
                    return startseetime;
                }

                public void setStartseetime(String startseetime) {
                    this.startseetime = startseetime;
                }

                public String getMeta_task_type() {
                    return meta_task_type;
                }

                public void setMeta_task_type(String meta_task_type) {
                    this.meta_task_type = meta_task_type;
                }

                public String getMeta_task_date() {
                    return meta_task_date;
                }

                public void setMeta_task_date(String meta_task_date) {
                    this.meta_task_date = meta_task_date;
                }

                public String getMeta_task_uuid() {
                    return meta_task_uuid;
                }

                public void setMeta_task_uuid(String meta_task_uuid) {
                    this.meta_task_uuid = meta_task_uuid;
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

                public OutpatientInfoBean getOutpatient_info() {
                    return outpatient_info;
                }

                public void setOutpatient_info(OutpatientInfoBean outpatient_info) {
                    this.outpatient_info = outpatient_info;
                }

                public LocationBean getLocation() {
                    return location;
                }

                public void setLocation(LocationBean location) {
                    this.location = location;
                }

                public PaymentBean getPayment() {
                    return payment;
                }

                public void setPayment(PaymentBean payment) {
                    this.payment = payment;
                }

                public MedicineTaskInfoBean getMedicineTask_info() {
                    return medicineTask_info;
                }

                public void setMedicineTask_info(MedicineTaskInfoBean medicineTask_info) {
                    this.medicineTask_info = medicineTask_info;
                }

                public PrescriptionsReminderBean getPrescriptionsreminder_info() {
                    return prescriptionsreminder_info;
                }

                public void setPrescriptionsreminder_info(PrescriptionsReminderBean prescriptionsreminder_info) {
                    this.prescriptionsreminder_info = prescriptionsreminder_info;
                }

                public AdmissionInfoBean getAdmission_info() {
                    return admission_info;
                }

                public void setAdmission_info(AdmissionInfoBean admission_info) {
                    this.admission_info = admission_info;
                }

                public PreOrderInfoBean getPre_order_info() {
                    return pre_order_info;
                }

                public void setPre_order_info(PreOrderInfoBean pre_order_info) {
                    this.pre_order_info = pre_order_info;
                }

                /**
                 * Every value is text, so dates, times and type numbers are neither validated nor
                 * parsed in this class.
                 */
                public static class ExaminationInfoBean implements Serializable {

                    private String examination_date;
                    private String examination_time;
                    private String examination_type_name;
                    /**
                     * The same idea of a division number appears in several beans under different
                     * keys (divisionno, divisionNo, division_no), and each field must match its
                     * own bean's key as written.
                     */
                    private String divisionno;
                    private String resourcelocation;
                    private String examination_type_no;

                    public String getExamination_date() {
                        return examination_date;
                    }

                    public void setExamination_date(String examination_date) {
                        this.examination_date = examination_date;
                    }

                    public String getExamination_time() {
                        return examination_time;
                    }

                    public void setExamination_time(String examination_time) {
                        this.examination_time = examination_time;
                    }

                    public String getExamination_type_name() {
                        return examination_type_name;
                    }

                    public void setExamination_type_name(String examination_type_name) {
                        this.examination_type_name = examination_type_name;
                    }

                    public String getDivisionno() {
                        return divisionno;
                    }

                    public void setDivisionno(String divisionno) {
                        this.divisionno = divisionno;
                    }

                    public String getResourcelocation() {
                        return resourcelocation;
                    }

                    public void setResourcelocation(String resourcelocation) {
                        this.resourcelocation = resourcelocation;
                    }

                    public String getExamination_type_no() {
                        return examination_type_no;
                    }

                    public void setExamination_type_no(String examination_type_no) {
                        this.examination_type_no = examination_type_no;
                    }
                }

                /**
                 * All eleven values are strings. A JSON true or false under isregistered is stored
                 * as the text "true" or "false", so callers compare text rather than test a
                 * boolean.
                 */
                public static class InspectionReportInfoBean implements Serializable {

                    private String report_completed_date;
                    private String report_completed_time;
                    private String report_completed_type;
                    private String costno;
                    private String costname;
                    private String drname;
                    private String drno;
                    private String divisionno;
                    private String isregistered;
                    private String regtime;
                    /**
                     * Independent of the task's meta_task_uuid; the two are separate keys at
                     * different nesting levels.
                     */
                    private String uuid;

                    public String getReport_completed_date() {
                        return report_completed_date;
                    }

                    public void setReport_completed_date(String report_completed_date) {
                        this.report_completed_date = report_completed_date;
                    }

                    public String getReport_completed_time() {
                        return report_completed_time;
                    }

                    public void setReport_completed_time(String report_completed_time) {
                        this.report_completed_time = report_completed_time;
                    }

                    public String getReport_completed_type() {
                        return report_completed_type;
                    }

                    public void setReport_completed_type(String report_completed_type) {
                        this.report_completed_type = report_completed_type;
                    }

                    public String getCostno() {
                        return costno;
                    }

                    public void setCostno(String costno) {
                        this.costno = costno;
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

                    public String getDrno() {
                        return drno;
                    }

                    public void setDrno(String drno) {
                        this.drno = drno;
                    }

                    public String getDivisionno() {
                        return divisionno;
                    }

                    public void setDivisionno(String divisionno) {
                        this.divisionno = divisionno;
                    }

                    public String getIsregistered() {
                        return isregistered;
                    }

                    public void setIsregistered(String isregistered) {
                        this.isregistered = isregistered;
                    }

                    public String getRegtime() {
                        return regtime;
                    }

                    public void setRegtime(String regtime) {
                        this.regtime = regtime;
                    }

                    public String getUuid() {
                        return uuid;
                    }

                    public void setUuid(String uuid) {
                        this.uuid = uuid;
                    }
                }

                /**
                 * Both values are plain strings copied from the "owner" object; no lookup or check
                 * is done here.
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
                 * Mixes types: most values are strings, but is_substituted, isCheckin and
                 * isVideoODP are booleans and outpatient_status_code is an int. Missing keys
                 * therefore read as false or 0 rather than null, and a missing status cannot be
                 * told apart from a status of 0.
                 */
                public static class OutpatientInfoBean implements Serializable {

                    private String regno;
                    private String nowregno;
                    private String divisionno;
                    private String timedivisionno;
                    private String roomlocation;
                    private String roomno;
                    private String costname;
                    private String costno;
                    private String regaccount;
                    private String drname;
                    /**
                     * Exposed as isIs_substituted and setIs_substituted; Gson uses the field name
                     * is_substituted regardless of these accessor names.
                     */
                    private boolean is_substituted;
                    private String substitution_message;
                    private String appointment_number;
                    private int outpatient_status_code;
                    private String outpatient_status_description;
                    private String current_progress_number;
                    private String coverdrname;
                    /**
                     * Gson reads these from the keys "isCheckin" and "isVideoODP" because it maps
                     * field names. The accessors isCheckin and setCheckin drop or keep the prefix
                     * inconsistently, which matters only to Java callers and not to parsing.
                     */
                    private boolean isCheckin;
                    private boolean isVideoODP;

                    public String getRegno() {
                        return regno;
                    }

                    public void setRegno(String regno) {
                        this.regno = regno;
                    }

                    public String getNowregno() {
                        return nowregno;
                    }

                    public void setNowregno(String nowregno) {
                        this.nowregno = nowregno;
                    }

                    public String getDivisionno() {
                        return divisionno;
                    }

                    public void setDivisionno(String divisionno) {
                        this.divisionno = divisionno;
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

                    public String getAppointment_number() {
                        return appointment_number;
                    }

                    public void setAppointment_number(String appointment_number) {
                        this.appointment_number = appointment_number;
                    }

                    public int getOutpatient_status_code() {
                        return outpatient_status_code;
                    }

                    public void setOutpatient_status_code(int outpatient_status_code) {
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

                    public String getTimedivisionno() {
                        return timedivisionno;
                    }

                    public void setTimedivisionno(String timedivisionno) {
                        this.timedivisionno = timedivisionno;
                    }

                    public String getCoverdrname() {
                        return coverdrname;
                    }

                    public void setCoverdrname(String coverdrname) {
                        this.coverdrname = coverdrname;
                    }

                    public String getRegaccount() {
                        return regaccount;
                    }

                    public void setRegaccount(String regaccount) {
                        this.regaccount = regaccount;
                    }

                    public boolean isCheckin() {
                        return isCheckin;
                    }

                    public void setCheckin(boolean checkin) {
                        isCheckin = checkin;
                    }

                    public boolean isVideoODP() {
                        return isVideoODP;
                    }

                    public void setVideoODP(boolean videoODP) {
                        isVideoODP = videoODP;
                    }

                    public String getCostno() {
                        return costno;
                    }

                    public void setCostno(String costno) {
                        this.costno = costno;
                    }
                }

                /**
                 * Coordinates are stored as strings, so any numeric use must parse them first and
                 * handle null or non-numeric text.
                 */
                public static class LocationBean implements Serializable{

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

                /**
                 * Describes the payment state of a task; only status_code is numeric.
                 */
                public static class PaymentBean implements Serializable {

                    private String description;
                    /**
                     * A primitive int, so a reply without "status_code" yields 0 and is
                     * indistinguishable from an explicit 0.
                     */
                    private int status_code;
                    private String apply_serial_number;

                    public int getStatus_code() {
                        return status_code;
                    }

                    public void setStatus_code(int status_code) {
                        this.status_code = status_code;
                    }

                    public String getDescription() {
                        return description;
                    }

                    public void setDescription(String description) {
                        this.description = description;
                    }

                    public String getApply_serial_number() {
                        return apply_serial_number;
                    }

                    public void setApply_serial_number(String apply_serial_number) {
                        this.apply_serial_number = apply_serial_number;
                    }
                }

                /**
                 * Unlike the other beans, its fields are public, so they can be changed without
                 * the setters. Field names double as JSON keys, including the capitalised
                 * "TaskCount" and "MedicineList".
                 */
                public static class MedicineTaskInfoBean implements Serializable{

                    /**
                     * A String, not a boolean: Gson stores a JSON true as the text "true", so
                     * callers must compare strings.
                     */
                    public String isNotification;
                    public String TaskCount;
                    /**
                     * Null when "MedicineList" is absent, or an empty list when the key holds [].
                     */
                    public List<MedHistoryBean> MedicineList;
                    public String patientName;
                    public String patientID;

                    public String getIsNotification() {
                        return isNotification;
                    }

                    public void setIsNotification(String isNotification) {
                        this.isNotification = isNotification;
                    }

                    /**
                     * getNotificationCount and setNotificationCount are aliases for TaskCount;
                     * there is no separate notification-count field, so writing through either
                     * pair changes what both getters return.
                     */
                    public String getNotificationCount() {
                        return TaskCount;
                    }

                    public void setNotificationCount(String notificationCount) {
                        this.TaskCount = notificationCount;
                    }

                    public List<MedHistoryBean> getMedicineList() {
                        return MedicineList;
                    }

                    public void setMedicineList(List<MedHistoryBean> medicineList) {
                        this.MedicineList = medicineList;
                    }

                    public String getTaskCount() {
                        return TaskCount;
                    }

                    public void setTaskCount(String taskCount) {
                        this.TaskCount = taskCount;
                    }

                    public String getPatientName() {
                        return patientName;
                    }

                    public void setPatientName(String patientName) {
                        this.patientName = patientName;
                    }

                    public String getPatientID() {
                        return patientID;
                    }

                    public void setPatientID(String patientID) {
                        this.patientID = patientID;
                    }

                    /**
                     * One entry of MedicineList. Its only constructor takes a Parcel, so Gson has
                     * no no-argument constructor to call. Gson then allocates each entry without
                     * running any constructor, and fields with no matching key stay null.
                     */
                    public static class MedHistoryBean implements Serializable{

                        private String uuid;
                        private String isNotification;
                        private String divisionNo;
                        private String medicineNumber;
                        private String isdc;
                        private String finishDate;
                        private String haveRefPrescription;
                        private String patientName;
                        /**
                         * Filled from the key "json" as a plain string; nothing in this class
                         * parses its contents.
                         */
                        private String json;

                        public String getUuid() {
                            return uuid;
                        }

                        public void setUuid(String uuid) {
                            this.uuid = uuid;
                        }

                        public String getMedicineNumber() {
                            return medicineNumber;
                        }

                        public void setMedicineNumber(String medicineNumber) {
                            this.medicineNumber = medicineNumber;
                        }

                        public String getFinishDate() {
                            return finishDate;
                        }

                        public void setFinishDate(String finishDate) {
                            this.finishDate = finishDate;
                        }

                        public String getIsdc() {
                            return isdc;
                        }

                        public void setIsdc(String isdc) {
                            this.isdc = isdc;
                        }

                        public String getJson() {
                            return json;
                        }

                        public void setJson(String json) {
                            this.json = json;
                        }

                        public String getPatientName() {
                            return patientName;
                        }

                        public void setPatientName(String patientName) {
                            this.patientName = patientName;
                        }

                        public String getDivisionNo() {
                            return divisionNo;
                        }

                        public void setDivisionNo(String divisionNo) {
                            this.divisionNo = divisionNo;
                        }

                        public String getIsNotification() {
                            return isNotification;
                        }

                        public void setIsNotification(String isNotification) {
                            this.isNotification = isNotification;
                        }

                        public String getHaveRefPrescription() {
                            return haveRefPrescription;
                        }

                        public void setHaveRefPrescription(String haveRefPrescription) {
                            this.haveRefPrescription = haveRefPrescription;
                        }

                        /**
                         * Reads nine strings in a fixed order: uuid, medicineNumber, finishDate,
                         * isdc, json, patientName, divisionNo, isNotification,
                         * haveRefPrescription. Parcel values carry no keys, so whatever wrote the
                         * Parcel must have used exactly this order; swapping two writes would
                         * silently exchange those two fields. This order differs from the field
                         * declaration order.
                         */
                        protected MedHistoryBean(Parcel in) {
                            uuid = in.readString();
                            medicineNumber = in.readString();
                            finishDate = in.readString();
                            isdc = in.readString();
                            json = in.readString();
                            patientName = in.readString();
                            divisionNo = in.readString();
                            isNotification = in.readString();
                            haveRefPrescription = in.readString();
                        }

                    }
                }

                /**
                 * Uses camelCase keys such as costName and drNo, unlike the snake_case or
                 * lower-case keys of the neighbouring beans, so this object's JSON must use those
                 * exact spellings. Start and end are each split into a date, a time and a separate
                 * code string, all kept as text.
                 */
                public static class PrescriptionsReminderBean implements Serializable{

                    private String costName;
                    private String costNo;
                    private String drName;
                    private String drNo;
                    private String endDate;
                    private String endTime;
                    private String endTimeCode;
                    private String medicineNumber;
                    private String startDate;
                    private String startTime;
                    private String startTimeCode;
                    /**
                     * Mapped from the key "u_id" with its underscore; renaming the field would
                     * leave it null.
                     */
                    private String u_id;
                    private String chartName;
                    private String divisionNo;

                    public String getMedicineNumber() {
                        return medicineNumber;
                    }

                    public void setMedicineNumber(String medicineNumber) {
                        this.medicineNumber = medicineNumber;
                    }

                    public String getCostName() {
                        return costName;
                    }

                    public void setCostName(String costName) {
                        this.costName = costName;
                    }

                    public String getCostNo() {
                        return costNo;
                    }

                    public void setCostNo(String costNo) {
                        this.costNo = costNo;
                    }

                    public String getDrName() {
                        return drName;
                    }

                    public void setDrName(String drName) {
                        this.drName = drName;
                    }

                    public String getDrNo() {
                        return drNo;
                    }

                    public void setDrNo(String drNo) {
                        this.drNo = drNo;
                    }

                    public String getEndDate() {
                        return endDate;
                    }

                    public void setEndDate(String endDate) {
                        this.endDate = endDate;
                    }

                    public String getEndTime() {
                        return endTime;
                    }

                    public void setEndTime(String endTime) {
                        this.endTime = endTime;
                    }

                    public String getEndTimeCode() {
                        return endTimeCode;
                    }

                    public void setEndTimeCode(String endTimeCode) {
                        this.endTimeCode = endTimeCode;
                    }

                    public String getStartDate() {
                        return startDate;
                    }

                    public void setStartDate(String startDate) {
                        this.startDate = startDate;
                    }

                    public String getStartTime() {
                        return startTime;
                    }

                    public void setStartTime(String startTime) {
                        this.startTime = startTime;
                    }

                    public String getStartTimeCode() {
                        return startTimeCode;
                    }

                    public void setStartTimeCode(String startTimeCode) {
                        this.startTimeCode = startTimeCode;
                    }

                    public String getChartName() {
                        return chartName;
                    }

                    public void setChartName(String chartName) {
                        this.chartName = chartName;
                    }

                    public String getU_id() {
                        return u_id;
                    }

                    public void setU_id(String u_id) {
                        this.u_id = u_id;
                    }

                    public String getDivisionNo() {
                        return divisionNo;
                    }

                    public void setDivisionNo(String divisionNo) {
                        this.divisionNo = divisionNo;
                    }
                }

                /**
                 * The arrangement and update moments are each kept as separate date and time
                 * strings, so any combined timestamp has to be built by the caller.
                 */
                public static class AdmissionInfoBean implements Serializable{
                    private String division_no;
                    private String msg_no;
                    private String bed_rank;
                    private String arrange_date;
                    private String arrange_time;
                    private String reply_status;
                    private String update_date;
                    private String update_time;
                    /**
                     * A nested object that is null when the reply has no "contact" key, so callers
                     * must check it before reading its phone or ext.
                     */
                    private ContactBean contact;
                    private String reply_notice;

                    public String getDivision_no() {
                        return division_no;
                    }

                    public void setDivision_no(String division_no) {
                        this.division_no = division_no;
                    }

                    public String getMsg_no() {
                        return msg_no;
                    }

                    public void setMsg_no(String msg_no) {
                        this.msg_no = msg_no;
                    }

                    public String getBed_rank() {
                        return bed_rank;
                    }

                    public void setBed_rank(String bed_rank) {
                        this.bed_rank = bed_rank;
                    }

                    public String getArrange_date() {
                        return arrange_date;
                    }

                    public void setArrange_date(String arrange_date) {
                        this.arrange_date = arrange_date;
                    }

                    public String getArrange_time() {
                        return arrange_time;
                    }

                    public void setArrange_time(String arrange_time) {
                        this.arrange_time = arrange_time;
                    }

                    public String getReply_status() {
                        return reply_status;
                    }

                    public void setReply_status(String reply_status) {
                        this.reply_status = reply_status;
                    }

                    public String getUpdate_date() {
                        return update_date;
                    }

                    public void setUpdate_date(String update_date) {
                        this.update_date = update_date;
                    }

                    public String getUpdate_time() {
                        return update_time;
                    }

                    public void setUpdate_time(String update_time) {
                        this.update_time = update_time;
                    }

                    public ContactBean getContact() {
                        return contact;
                    }

                    public void setContact(ContactBean contact) {
                        this.contact = contact;
                    }

                    public String getReply_notice() {
                        return reply_notice;
                    }

                    public void setReply_notice(String reply_notice) {
                        this.reply_notice = reply_notice;
                    }

                    /**
                     * Must also be Serializable, because it sits inside AdmissionInfoBean in the
                     * serialized tree.
                     */
                    public static class ContactBean implements Serializable{

                        private String phone;
                        /**
                         * Holds a JSON array of strings next to the single phone string; an absent
                         * key gives null, not an empty list.
                         */
                        private List<String> ext;

                        public String getPhone() {
                            return phone;
                        }

                        public void setPhone(String phone) {
                            this.phone = phone;
                        }

                        public List<String> getExt() {
                            return ext;
                        }

                        public void setExt(List<String> ext) {
                            this.ext = ext;
                        }
                    }
                }

                /**
                 * Nine string fields, each matched by Gson to a key of the same name. Declaration
                 * and accessor order do not affect mapping.
                 */
                public static class PreOrderInfoBean implements Serializable{

                    private String card_type;
                    private String order_name;
                    /**
                     * Note the spellings "exe_place" and "exec_cost_name": each must match the
                     * server's key exactly as written, or the field stays null.
                     */
                    private String exe_place;
                    private String chartno;
                    private String card_type_title;
                    private String order_no;
                    private String exec_cost_name;
                    private String print_memo;
                    private String request_no;

                    public String getRequest_no() {
                        return request_no;
                    }

                    public void setRequest_no(String request_no) {
                        this.request_no = request_no;
                    }

                    public String getOrder_name() {
                        return order_name;
                    }

                    public void setOrder_name(String order_name) {
                        this.order_name = order_name;
                    }

                    public String getChartno() {
                        return chartno;
                    }

                    public void setChartno(String chartno) {
                        this.chartno = chartno;
                    }

                    public String getCard_type_title() {
                        return card_type_title;
                    }

                    public void setCard_type_title(String card_type_title) {
                        this.card_type_title = card_type_title;
                    }

                    public String getOrder_no() {
                        return order_no;
                    }

                    public void setOrder_no(String order_no) {
                        this.order_no = order_no;
                    }

                    public String getCard_type() {
                        return card_type;
                    }

                    public void setCard_type(String card_type) {
                        this.card_type = card_type;
                    }

                    public String getExec_cost_name() {
                        return exec_cost_name;
                    }

                    public void setExec_cost_name(String exec_cost_name) {
                        this.exec_cost_name = exec_cost_name;
                    }

                    public String getExe_place() {
                        return exe_place;
                    }

                    public void setExe_place(String exe_place) {
                        this.exe_place = exe_place;
                    }

                    public String getPrint_memo() {
                        return print_memo;
                    }

                    public void setPrint_memo(String print_memo) {
                        this.print_memo = print_memo;
                    }
                }


            }
        }
    }
}
