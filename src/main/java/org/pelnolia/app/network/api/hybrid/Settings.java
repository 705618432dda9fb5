/*
 * Fetches the app's settings with a GET request and binds the JSON reply into one Serializable
 * Result. Its DataBean carries a bean per feature, plus sqlite and local_html package info,
 * app_version and bulletin. The constructor copies the caller's parameters and then a language
 * value into params, after handing the base class an empty ArrayMap. parseResponse routes rtn_code
 * 1 to resultSuccess, -1 to resultFail and any other code to handleCommonStatusCode. mergeResult
 * is overridden to store each object it is given directly in result.
 */
package org.pelnolia.app.network.api.hybrid;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.util.DebugLog;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取得APP設定：功能開關、網頁連結、sqlite / local_html 更新資訊
 */
public class Settings extends AbstractRequest {

    private static final String TAG = Settings.class.getName();

    /**
     * Passed with API_VERSION to the base constructor; both are fixed for every Settings request.
     */
    private static final String ACTION_NAME = "settings";
    private static final String API_VERSION = "v1";

    /**
     * Takes any Map, so callers holding a Map or an ArrayMap both fit; the pairs are copied into
     * the ArrayMap the base class sends as the query string.
     */
    public Settings(Context context, Map<String, String> params,
                    ResultReceivedListener resultReceivedListener,
                    ProcessStateListener processStateListener) {
        // GET with no json_array entry: the caller's pairs and _lan are put into params one by
        // one.
        super(context, IRequest.Method.GET, new ArrayMap<String, String>(), resultReceivedListener, processStateListener, false, API_VERSION, ACTION_NAME);
        // this.params is the inherited field, which the parameter of the same name shadows. The
        // caller's map must not be null, because putAll reads its entries.
        this.params.putAll(params);
        // _lan is put after putAll, so getLangs() replaces any _lan the caller supplied.
        this.params.put("_lan", getLangs());
    }

    @Override
    public void parseResponse(Object obj) {
        // A non-JSONObject throws at once, reaching neither the listener nor mergeResult.
        // getSimpleName uses the runtime class, so a subclass's own name appears in the message.
        if (!(obj instanceof JSONObject)) {
            throw new IllegalStateException(this.getClass().getSimpleName()
                    + " should return " + JSONObject.class.getName() + " result");
        }
        JSONObject jsonObject = (JSONObject) obj;
        try {
            // A reply without rtn_code is ignored: no listener call, no mergeResult and no
            // handleCommonStatusCode.
            if (jsonObject.has("rtn_code")) {
                // getInt also accepts a numeric string; a non-numeric value throws JSONException
                // and ends in JsonParsingFailResult.
                switch (jsonObject.getInt("rtn_code")) {
                    case 1:
                        // Gson binds the whole reply by field name and ignores undeclared keys.
                        // For example, {"rtn_code":1,"data":{"faq":{"flag":true,"name":"FAQ"}}}
                        // gives getData().getFaq().getUrl() as null and getCtMriReservation() as
                        // null.
                        Result result = new Gson().fromJson(jsonObject.toString(), Result.class);
                        if (resultReceivedListener != null) {
                            resultReceivedListener.resultSuccess(result);
                        }
                        mergeResult(result);
                        break;
                    // Only -1 is turned into a FailResult here. Codes such as 0 or -2 go to
                    // handleCommonStatusCode instead, and this method then calls neither the
                    // listener nor mergeResult.
                    case -1:
                        FailResult failResult = parseRtnMsgToFailResult(jsonObject);
                        // The listener is optional; with none, the failure still reaches
                        // mergeResult.
                        if (resultReceivedListener != null) {
                            resultReceivedListener.resultFail(failResult);
                        }
                        mergeResult(failResult);
                        break;
                    default:
                        // Only this branch leaves the outcome to handleCommonStatusCode; what gets
                        // reported is decided there.
                        handleCommonStatusCode(jsonObject);
                        break;
                }
            }
        } catch (JSONException e) {
            // A JSONException, for example from getInt on a non-numeric rtn_code, is logged and
            // answered with JsonParsingFailResult.
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
            mergeResult(new JsonParsingFailResult());
        }
    }

    /**
     * Stores obj in result as is, so each call replaces whatever the previous one stored.
     * parseResponse itself makes at most one such call per reply.
     */
    @Override
    protected void mergeResult(Object obj) {
        result = obj;
    }

    @Override
    public String getIntentAction() {
        return null;
    }

    /**
     * return data. Gson binds by field name, so every field name below is the JSON key.
     */
    public static class Result implements Serializable {

        /**
         * Result and every nested bean implement Serializable and hold only primitives, Strings,
         * Lists and other such beans, so Java serialization can write the whole tree. None
         * declares serialVersionUID, so the runtime computes one from each class's shape.
         */
        private int rtn_code;
        /**
         * This is the only object Gson reads under data. If the reply has no data key, getData()
         * returns null, and every feature lookup must check for that first.
         */
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        /**
         * Also the "data" of AppVer, which fills only app_version and bulletin.
         */
        public static class DataBean implements Serializable {

            /**
             * A JSON array of fun_id/url objects; Gson makes it an ArrayList, or null when
             * webview_functions is absent.
             */
            private List<WebviewFunctionsBean> webview_functions;
            /**
             * sqlite and local_html have identical fields yet use two classes. The JSON key each
             * binds to comes from the field name here, not from the class.
             */
            private SqliteBean sqlite;
            private LocalHtmlBean local_html;
            private SatisfactionSurveyBean satisfaction_survey;
            private SpecialRegisterBean special_register;
            private CheckToccBean check_tocc;
            private Covid19ExmReport covid19_exm_report;
            /**
             * videoODP and covidvideoODP keep their mixed case because the JSON keys must match
             * exactly; a lower-cased field would stay null.
             */
            private VideoODPBean videoODP;
            private MedicalExperience medical_experience;
            private CancerReservation cancerreservation;
            private EmpTempAndTocc emptempandtocc;
            private QueryTpmiBean querytpmi;
            /**
             * The field is named anesthesiaBean, so Gson reads the JSON key anesthesiaBean, not
             * anesthesia.
             */
            private AnesthesiaBean anesthesiaBean;
            private PayFuncBean payfunc;
            private CovidVideoODPBean covidvideoODP;
            private CheckInBean checkin;
            private InHospitalInfo inhospitalinfo;
            private PreEvaluation preevaluation;
            private DirectorWords directorwords;
            private chartRecordSurvey chartrecordsurvey;
            private PreventiveExam preventiveexam;
            private FAQ faq;
            private Strengtheninginfo strengtheninginfo;
            private ShuttleReservation shuttlereservation;
            // 住院申請
            private HospitalizationApplication admissionReservation;
            // 門診繳費紀錄
            private OutpatientPaymentRecords outpatientPaymentRecords;
            // CT/MRI 預約
            private CtMriReservation ctMriReservation;
            // 乳房超音波預約
            private BreastUsReservation breastUsReservation;
            private AppVersionBean app_version;
            private BulletinBean bulletin;

            /**
             * Getters return the stored objects themselves, so a caller that changes a returned
             * list changes this bean too.
             */
            public List<WebviewFunctionsBean> getWebview_functions() {
                return webview_functions;
            }

            public SqliteBean getSqlite() {
                return sqlite;
            }

            public LocalHtmlBean getLocal_html() {
                return local_html;
            }

            public SatisfactionSurveyBean getSatisfaction_survey() {
                return satisfaction_survey;
            }

            public SpecialRegisterBean getSpecial_register() {
                return special_register;
            }

            public CheckToccBean getCheck_tocc() {
                return check_tocc;
            }

            public Covid19ExmReport getCovid19_exm_report() {
                return covid19_exm_report;
            }

            public VideoODPBean getVideoODP() {
                return videoODP;
            }

            public MedicalExperience getMedical_experience() {
                return medical_experience;
            }

            public CancerReservation getCancerreservation() {
                return cancerreservation;
            }

            public EmpTempAndTocc getEmptempandtocc() {
                return emptempandtocc;
            }

            public QueryTpmiBean getQuerytpmi() {
                return querytpmi;
            }

            public AnesthesiaBean getAnesthesiaBean() {
                return anesthesiaBean;
            }

            public PayFuncBean getPayfunc() {
                return payfunc;
            }

            public CovidVideoODPBean getCovidvideoODP() {
                return covidvideoODP;
            }

            public CheckInBean getCheckin() {
                return checkin;
            }

            public InHospitalInfo getInhospitalinfo() {
                return inhospitalinfo;
            }

            public PreEvaluation getPreevaluation() {
                return preevaluation;
            }

            public DirectorWords getDirectorwords() {
                return directorwords;
            }

            public chartRecordSurvey getChartrecordsurvey() {
                return chartrecordsurvey;
            }

            public PreventiveExam getPreventiveexam() {
                return preventiveexam;
            }

            public FAQ getFaq() {
                return faq;
            }

            public Strengtheninginfo getStrengtheninginfo() {
                return strengtheninginfo;
            }

            public ShuttleReservation getShuttlereservation() {
                return shuttlereservation;
            }

            public HospitalizationApplication getAdmissionReservation() {
                return admissionReservation;
            }

            public OutpatientPaymentRecords getOutpatientPaymentRecords() {
                return outpatientPaymentRecords;
            }

            public CtMriReservation getCtMriReservation() {
                return ctMriReservation;
            }

            public BreastUsReservation getBreastUsReservation() {
                return breastUsReservation;
            }

            public AppVersionBean getApp_version() {
                return app_version;
            }

            public BulletinBean getBulletin() {
                return bulletin;
            }

            /**
             * fun_id : payment / privacy_policy
             */
            public static class WebviewFunctionsBean implements Serializable {
                /**
                 * Nothing here limits fun_id to the listed values; any string the reply carries is
                 * kept.
                 */
                private String fun_id;
                private String url;

                public String getFun_id() {
                    return fun_id;
                }

                public String getUrl() {
                    return url;
                }
            }

            /**
             * checksum is the md5 (hex) of the zip at download_url.
             */
            public static class SqliteBean implements Serializable {
                /**
                 * is_update is a JSON boolean; if the key is absent, it stays false.
                 */
                private boolean is_update;
                private String download_url;
                private String checksum;
                /**
                 * version is kept as a string exactly as sent; no numeric comparison is done here.
                 */
                private String version;

                public boolean isIs_update() {
                    return is_update;
                }

                public String getDownload_url() {
                    return download_url;
                }

                public String getChecksum() {
                    return checksum;
                }

                public String getVersion() {
                    return version;
                }
            }

            /**
             * Same fields and defaults as SqliteBean, filled from the local_html key.
             */
            public static class LocalHtmlBean implements Serializable {
                private boolean is_update;
                private String download_url;
                private String checksum;
                private String version;

                public boolean isIs_update() {
                    return is_update;
                }

                public String getDownload_url() {
                    return download_url;
                }

                public String getChecksum() {
                    return checksum;
                }

                public String getVersion() {
                    return version;
                }
            }

            public static class SatisfactionSurveyBean implements Serializable {
                /**
                 * flag defaults to false when its key is absent, so a bean present without flag
                 * returns false from isFlag().
                 */
                private boolean flag;
                /**
                 * startdate and enddate are kept as raw strings; nothing here parses or orders
                 * them.
                 */
                private String startdate;
                private String enddate;

                public boolean isFlag() {
                    return flag;
                }

                public String getStartdate() {
                    return startdate;
                }

                public String getEnddate() {
                    return enddate;
                }
            }

            public static class SpecialRegisterBean implements Serializable {
                /**
                 * As with every flag below, a missing flag key leaves false and a missing url
                 * leaves null.
                 */
                private boolean flag;
                private String url;

                public boolean isFlag() {
                    return flag;
                }

                public String getUrl() {
                    return url;
                }
            }

            public static class CheckToccBean implements Serializable {
                private boolean flag;
                /**
                 * booking_url and query_url are independent keys; one may be set while the other
                 * is null.
                 */
                private String booking_url;
                private String query_url;

                public boolean isFlag() {
                    return flag;
                }

                public String getBooking_url() {
                    return booking_url;
                }

                public String getQuery_url() {
                    return query_url;
                }
            }

            /**
             * Same flag-plus-url shape as SpecialRegisterBean, EmpTempAndTocc and QueryTpmiBean;
             * each class is bound only through its DataBean field name.
             */
            public static class Covid19ExmReport implements Serializable {
                private boolean flag;
                private String url;

                public boolean isFlag() {
                    return flag;
                }

                public String getUrl() {
                    return url;
                }
            }

            public static class VideoODPBean implements Serializable {
                private boolean flag;
                private String booking_url;
                private String query_url;
                /**
                 * name is read from the reply along with both URLs; nothing here supplies a
                 * default when it is missing.
                 */
                private String name;

                public boolean isFlag() {
                    return flag;
                }

                public String getBooking_url() {
                    return booking_url;
                }

                public String getQuery_url() {
                    return query_url;
                }

                public String getName() {
                    return name;
                }
            }

            public static class MedicalExperience implements Serializable {
                private boolean flag;
                private String url;
                /**
                 * divisionno is a list of strings bound from a JSON array. When the key is absent
                 * it is null, while an empty array gives an empty list, and the two cases differ.
                 */
                private List<String> divisionno;

                public boolean isFlag() {
                    return flag;
                }

                public String getUrl() {
                    return url;
                }

                public List<String> getDivisionno() {
                    return divisionno;
                }
            }

            /**
             * Same shape as MedicalExperience, bound from the cancerreservation key.
             */
            public static class CancerReservation implements Serializable {
                private boolean flag;
                private String url;
                private List<String> divisionno;

                public boolean isFlag() {
                    return flag;
                }

                public String getUrl() {
                    return url;
                }

                public List<String> getDivisionno() {
                    return divisionno;
                }
            }

            public static class EmpTempAndTocc implements Serializable {
                private boolean flag;
                private String url;

                public boolean isFlag() {
                    return flag;
                }

                public String getUrl() {
                    return url;
                }
            }

            public static class QueryTpmiBean implements Serializable {
                private boolean flag;
                private String url;

                public boolean isFlag() {
                    return flag;
                }

                public String getUrl() {
                    return url;
                }
            }

            public static class AnesthesiaBean implements Serializable {
                private boolean flag;
                /**
                 * url, name and divisionno may each be absent independently; only flag has a
                 * non-null default.
                 */
                private String url;
                private String name;
                private List<String> divisionno;

                public boolean isFlag() {
                    return flag;
                }

                public String getUrl() {
                    return url;
                }

                public String getName() {
                    return name;
                }

                public List<String> getDivisionno() {
                    return divisionno;
                }
            }

            /**
             * Carries no url or name, only flag and divisionno; Gson ignores any such keys in the
             * payfunc object.
             */
            public static class PayFuncBean implements Serializable {
                private boolean flag;
                private List<String> divisionno;

                public boolean isFlag() {
                    return flag;
                }

                public List<String> getDivisionno() {
                    return divisionno;
                }
            }

            /**
             * Distinct from VideoODPBean: it is read from covidvideoODP and has a single url
             * instead of booking_url and query_url.
             */
            public static class CovidVideoODPBean implements Serializable {
                private boolean flag;
                private String url;
                private String name;
                private List<String> divisionno;

                public boolean isFlag() {
                    return flag;
                }

                public String getUrl() {
                    return url;
                }

                public String getName() {
                    return name;
                }

                public List<String> getDivisionno() {
                    return divisionno;
                }
            }

            /**
             * No url field, so a url key under checkin is dropped during binding.
             */
            public static class CheckInBean implements Serializable {
                private boolean flag;
                private String name;
                private List<String> divisionno;

                public boolean isFlag() {
                    return flag;
                }

                public String getName() {
                    return name;
                }

                public List<String> getDivisionno() {
                    return divisionno;
                }
            }

            public static class InHospitalInfo implements Serializable {
                private boolean flag;
                private String name;
                private List<String> divisionno;

                public boolean isFlag() {
                    return flag;
                }

                public String getName() {
                    return name;
                }

                public List<String> getDivisionno() {
                    return divisionno;
                }
            }

            public static class PreEvaluation implements Serializable {
                private boolean flag;
                private String url;
                private String name;
                private List<String> divisionno;

                public boolean isFlag() {
                    return flag;
                }

                public String getUrl() {
                    return url;
                }

                public String getName() {
                    return name;
                }

                public List<String> getDivisionno() {
                    return divisionno;
                }
            }

            public static class DirectorWords implements Serializable {
                private boolean flag;
                private String url;
                private List<String> divisionno;

                public boolean isFlag() {
                    return flag;
                }

                public String getUrl() {
                    return url;
                }

                public List<String> getDivisionno() {
                    return divisionno;
                }
            }

            public static class chartRecordSurvey implements Serializable {
                private boolean flag;
                private String url;
                private List<String> divisionno;

                public boolean isFlag() {
                    return flag;
                }

                public String getUrl() {
                    return url;
                }

                public List<String> getDivisionno() {
                    return divisionno;
                }
            }

            /**
             * The field order here differs from the other beans but has no effect, because Gson
             * matches by name, not position.
             */
            public static class PreventiveExam implements Serializable {
                private boolean flag;
                private String name;
                private String url;
                private List<String> divisionno;

                public boolean isFlag() {
                    return flag;
                }

                public String getName() {
                    return name;
                }

                public String getUrl() {
                    return url;
                }

                public List<String> getDivisionno() {
                    return divisionno;
                }
            }

            public static class FAQ implements Serializable {
                private boolean flag;
                private String name;
                private String url;
                private List<String> divisionno;

                public boolean isFlag() {
                    return flag;
                }

                public String getName() {
                    return name;
                }

                public String getUrl() {
                    return url;
                }

                public List<String> getDivisionno() {
                    return divisionno;
                }
            }

            public static class Strengtheninginfo implements Serializable {
                private boolean flag;
                private String name;
                private String url;
                private List<String> divisionno;

                public boolean isFlag() {
                    return flag;
                }

                public String getName() {
                    return name;
                }

                public String getUrl() {
                    return url;
                }

                public List<String> getDivisionno() {
                    return divisionno;
                }
            }

            /**
             * Same four fields as FAQ and Strengtheninginfo, each bound from its own key.
             */
            public static class ShuttleReservation implements Serializable {
                private boolean flag;
                private String name;
                private String url;
                private List<String> divisionno;

                public boolean isFlag() {
                    return flag;
                }

                public String getName() {
                    return name;
                }

                public String getUrl() {
                    return url;
                }

                public List<String> getDivisionno() {
                    return divisionno;
                }
            }

            public static class HospitalizationApplication implements Serializable {
                private boolean flag;
                private String name;
                private List<String> divisionno;

                public boolean isFlag() {
                    return flag;
                }

                public String getName() {
                    return name;
                }

                public List<String> getDivisionno() {
                    return divisionno;
                }
            }

            /**
             * Only flag, name and divisionno, like HospitalizationApplication and
             * CtMriReservation.
             */
            public static class OutpatientPaymentRecords implements Serializable {
                private boolean flag;
                private String name;
                private List<String> divisionno;

                public boolean isFlag() {
                    return flag;
                }

                public String getName() {
                    return name;
                }

                public List<String> getDivisionno() {
                    return divisionno;
                }
            }

            public static class CtMriReservation implements Serializable {
                private boolean flag;
                private String name;
                private List<String> divisionno;

                public boolean isFlag() {
                    return flag;
                }

                public String getName() {
                    return name;
                }

                public List<String> getDivisionno() {
                    return divisionno;
                }
            }

            /**
             * Same flag, name and divisionno defaults as the other reservation beans.
             */
            public static class BreastUsReservation implements Serializable {
                private boolean flag;
                private String name;
                private List<String> divisionno;

                public boolean isFlag() {
                    return flag;
                }

                public String getName() {
                    return name;
                }

                public List<String> getDivisionno() {
                    return divisionno;
                }
            }

            /**
             * latest_version : "x.y.z"; a null announcement means no update dialog.
             */
            public static class AppVersionBean implements Serializable {
                private String latest_version;
                /**
                 * When the key is absent, isIs_forced_update() returns false.
                 */
                private boolean is_forced_update;
                private AnnouncementBean announcement;

                public String getLatest_version() {
                    return latest_version;
                }

                public boolean isIs_forced_update() {
                    return is_forced_update;
                }

                public AnnouncementBean getAnnouncement() {
                    return announcement;
                }

                /**
                 * Read from the announcement object nested inside app_version.
                 */
                public static class AnnouncementBean implements Serializable {
                    /**
                     * Kept as sent; either is null if its key is missing.
                     */
                    private String title;
                    private String message;

                    public String getTitle() {
                        return title;
                    }

                    public String getMessage() {
                        return message;
                    }
                }
            }

            /**
             * A null bulletin means no bulletin dialog.
             */
            public static class BulletinBean implements Serializable {
                private String title;
                private String message;
                /**
                 * details_url may be null while title and message are set, since each key binds on
                 * its own.
                 */
                private String details_url;

                public String getTitle() {
                    return title;
                }

                public String getMessage() {
                    return message;
                }

                public String getDetails_url() {
                    return details_url;
                }
            }
        }
    }
}
