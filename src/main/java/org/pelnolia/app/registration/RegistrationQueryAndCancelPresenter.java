/*
 * Drives the registration search. Local database reads run on new threads and network queries run
 * through request tasks with callbacks; each result reaches the view through a main-looper
 * Handler, keyed by message code. History goes DB_RESULT to upDateAdapter(List). A register query
 * that returns records goes API_RESULT to the three-argument upDateAdapter. An empty or failed
 * query sends API_RESULT_ERROR with the keyword, which the view answers by calling
 * queryPatientName, whose DB_Patient_RESULT reaches upDateAdapter(DoctorDataModel). Results travel
 * in the shared fields result, registrationRecordList, regDataList, historyPatientList and
 * queryText; worker threads or request callbacks write them, and the handler reads them when it
 * runs.
 */
package org.pelnolia.app.registration;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.db.LocalDBHelper;
import org.pelnolia.app.myAccount.PatientProfile;
import org.pelnolia.app.myAccount.RegistrationRecord;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.network.api.member.User;
import org.pelnolia.app.util.DateUtils;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.DivisionUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;

public class RegistrationQueryAndCancelPresenter {

    private Context mContext;
    private final String TAG = RegistrationQueryAndCancelPresenter.class.getName();

    private final String API_VERSION = "v1";
    private final String ACTION_NAME = "reg/queryregister";
    private RegistrationQueryAndCancelView registrationQueryAndCancelView;
    /**
     * Records built from the last successful register query, set just before API_RESULT is sent.
     */
    private List<RegistrationRecord> registrationRecordList;
    /**
     * History list for the screen: a header string, then the signed-in user's profile, then the
     * other stored profiles. Each queryHistory call rebuilds it.
     */
    private List<Object> historyPatientList;
    /**
     * uuids that the local database marks as hidden from the home page; refreshed on every record
     * build.
     */
    private List<String> notShowList;
    private QueryRegisterTask.Result result;
    /**
     * Raw RegData of the last successful query, kept without the regaccount de-duplication applied
     * to the records.
     */
    private List<QueryRegisterTask.Result.RegData> regDataList;
    /**
     * Message codes for mHandler; each one maps to a single view callback.
     */
    private final int API_RESULT = 10;
    private final int DB_RESULT = 11;
    private final int API_RESULT_ERROR = 12;
    private final int DB_Patient_RESULT = 13;
    private String queryText;
    /**
     * Bound to the main looper, so view callbacks run on the UI thread whichever thread sent the
     * message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // 整理資料後撈取紀錄完成，更新畫面
                case API_RESULT:
                    if(result != null) {
                        // Passes fields set in resultSuccess just before this message was sent.
                        // queryText is the keyword that produced these records.
                        registrationQueryAndCancelView.upDateAdapter(queryText, registrationRecordList, regDataList);
                    }
                    break;
                // 撈取DB資料，更新畫面
                case DB_RESULT:
                    registrationQueryAndCancelView.upDateAdapter(historyPatientList);
                    break;
                // API error
                case API_RESULT_ERROR:
                    // msg.obj carries the keyword that failed, so the view can retry it against
                    // local history.
                    registrationQueryAndCancelView.queryRegisterAPIError((String) msg.obj);
                    break;
                case DB_Patient_RESULT:
                    // msg.obj may be null when local history has no match; the view then shows a
                    // single false entry.
                    registrationQueryAndCancelView.upDateAdapter((DoctorDataModel) msg.obj);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    RegistrationQueryAndCancelPresenter(RegistrationQueryAndCancelView registrationQueryAndCancelView, Context mContext){
        this.registrationQueryAndCancelView = registrationQueryAndCancelView;
        this.mContext = mContext;
    }

    void bindView(View view) {
        // Delegates straight back to the view, which owns the widgets.
        registrationQueryAndCancelView.bindView(view);
    }

    // 從本機資料庫撈取家人、常用就醫人
    void queryHistory() {
        // The database is read on a new thread, and the finished list is posted to the main looper
        // as DB_RESULT.
        new Thread(new Runnable() {
            @Override
            public void run() {
                historyPatientList = new ArrayList<>();
                LocalDBHelper localDBHelper = new LocalDBHelper(mContext);
                // Without a stored user id, an empty string is passed as the owner key.
                List<PatientProfile> patientProfileSet = localDBHelper.selectPatientData(SharedPreferencesUtils.getUserId(mContext) == null ? "" : SharedPreferencesUtils.getUserId(mContext));
                if (SharedPreferencesUtils.getUserId(mContext) != null) {
                    // historyPatientList was just created empty, so this check finds nothing.
                    // Whenever a user id exists, the signed-in user's profile is placed at index
                    // 0.
                    if (!hasMyself((ArrayList<Object>) historyPatientList)) {
                        historyPatientList.add(0, new PatientProfile(SharedPreferencesUtils.getUserId(mContext), SharedPreferencesUtils.getUserName(mContext)));
                    }
                }
                // The header goes in front of the self entry: for user id A1 and stored profiles
                // [A1, B2] the list becomes [header, A1 self, B2].
                historyPatientList.add(0, "您可能會想找");
                for (int x = 0; x < patientProfileSet.size(); x++) {
                    // Skips the stored profile that matches the signed-in user, so the self entry
                    // is not listed twice. With no user id, equals(null) is false and every
                    // profile is kept.
                    if (!patientProfileSet.get(x).getPatientId().equals(SharedPreferencesUtils.getUserId(mContext))) {
                        historyPatientList.add(patientProfileSet.get(x));
                    }
                }
                mHandler.sendEmptyMessage(DB_RESULT);
            }
        }).start();
    }

    void queryPatientName(String queryID) {
        // Looks up local registration history for the keyword on a new thread and posts the
        // result, possibly null, as DB_Patient_RESULT.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocalDBHelper localDBHelper = new LocalDBHelper(mContext);
                DoctorDataModel doctorDataModel = localDBHelper.selectRegHistoryByID(queryID);
                Message message = new Message();
                message.what = DB_Patient_RESULT;
                message.obj = doctorDataModel;
                mHandler.sendMessage(message);
            }
        }).start();
    }

    // 查詢ID是否存在
    public void queryUserAPI(final String id){
        try {
            // Unlike the register query, this request sends the stored favorite hospital and a
            // fixed is_family flag.
            ArrayMap<String, String> body = new ArrayMap<>();
            body.put("u_id", id);
            body.put("favorite_hospital_id", SharedPreferencesUtils.getFavoriteHospital(mContext));
            body.put("is_family", "false");
            User user = new User(mContext, body, new AbstractRequest.ResultReceivedListener() {
                @Override
                public void resultSuccess(Object result) {
                    User.Result user = new Gson().fromJson(new Gson().toJson(result), User.Result.class);

                    // Codes 1 and 2 chain into the register query using the id returned by the
                    // service, not the typed one. Any other code falls back to local history with
                    // the original id.
                    switch (user.getRtn_code()) {
                        case 1:
                        case 2:
                            queryQueryRegisterAPI(user.getData().getId());
                            break;
                        default:
                            // 查無此ID，改從DB撈資料
                            Message message = new Message();
                            message.what = API_RESULT_ERROR;
                            message.obj = id;
                            mHandler.sendMessage(message);
                            break;
                    }
                }

                @Override
                public void resultFail(Object result) {
                    // API error
                    Message message = new Message();
                    message.what = API_RESULT_ERROR;
                    message.obj = id;
                    mHandler.sendMessage(message);
                }

                @Override
                public void errorStatusCode(int errorCode) {

                }

                @Override
                public void initConnectionFail() {

                }

                @Override
                public void certificateVerifyFail() {

                }

                @Override
                public void jsonParsingFail(int errorCode, String rtn_message) {

                }

                @Override
                public void sessionTimeout(Object result) {

                }
            }, null);
            user.execute();

        } catch (UnsupportedEncodingException e) {
            DebugLog.v("UnsupportedEncodingException", ExceptionUtils.getStackTrace(e));
        }
    }

    void queryQueryRegisterAPI(String searchKeyword) {
        try {
            ArrayMap<String, String> body = new ArrayMap<>();
            // queryText is set before the request so the handler hands results over with this
            // keyword; the success path sets it again just before posting.
            queryText = searchKeyword;
            body.put("u_id", searchKeyword);
            // ALL is sent as the hospital filter here, where queryUserAPI sends the stored
            // favorite.
            body.put("favorite_hospital_id", "ALL");
            QueryRegisterTask queryRegisterTask = new QueryRegisterTask(
                    mContext,
                    IRequest.Method.POST,
                    body,
                    new AbstractRequest.ResultReceivedListener() {
                        @Override
                        public void resultSuccess(Object result) {
                            // The untyped result is round-tripped through Gson JSON to map it onto
                            // QueryRegisterTask.Result.
                            RegistrationQueryAndCancelPresenter.this.result = new Gson().fromJson(new Gson().toJson(result), QueryRegisterTask.Result.class);
                            // Only rtn_code 1 with at least one regdata entry counts as a hit.
                            // Every other outcome, including an empty list, falls back to local
                            // history.
                            if (RegistrationQueryAndCancelPresenter.this.result.getRtn_code() == 1 && RegistrationQueryAndCancelPresenter.this.result.getData().getRegdata().size() != 0) {
                                // The raw list is kept whole for the view's uuid lookup, while the
                                // records sent with it are de-duplicated.
                                regDataList = RegistrationQueryAndCancelPresenter.this.result.getData().getRegdata();
                                registrationRecordList = getRegistrationRecordList(RegistrationQueryAndCancelPresenter.this.result.getData(), searchKeyword);
                                if (registrationRecordList != null) {
                                    queryText = searchKeyword;
                                    mHandler.sendEmptyMessage(API_RESULT);
                                }
                            } else {
                                // 不打API，直接從DB撈資料
                                Message message = new Message();
                                message.what = API_RESULT_ERROR;
                                message.obj = searchKeyword;
                                mHandler.sendMessage(message);
                            }
                        }

                        @Override
                        public void resultFail(Object result) {
                            // 病歷號(身分證)查就醫紀錄，API error
                            Message message = new Message();
                            message.what = API_RESULT_ERROR;
                            message.obj = searchKeyword;
                            mHandler.sendMessage(message);
                        }

                        @Override
                        public void errorStatusCode(int errorCode) {
                            // Status, connection, certificate, parsing and session failures all
                            // post the same fallback message; obtainMessage reuses a pooled
                            // Message.
                            mHandler.obtainMessage(API_RESULT_ERROR, searchKeyword).sendToTarget();
                        }

                        @Override
                        public void initConnectionFail() {
                            mHandler.obtainMessage(API_RESULT_ERROR, searchKeyword).sendToTarget();
                        }

                        @Override
                        public void certificateVerifyFail() {
                            mHandler.obtainMessage(API_RESULT_ERROR, searchKeyword).sendToTarget();
                        }

                        @Override
                        public void jsonParsingFail(int errorCode, String rtn_message) {
                            mHandler.obtainMessage(API_RESULT_ERROR, searchKeyword).sendToTarget();
                        }

                        @Override
                        public void sessionTimeout(Object result) {
                            mHandler.obtainMessage(API_RESULT_ERROR, searchKeyword).sendToTarget();
                        }
                    },
                    null,
                    true,
                    API_VERSION,
                    ACTION_NAME
            );
            queryRegisterTask.execute();
        } catch (UnsupportedEncodingException e) {
            DebugLog.v("UnsupportedEncodingException", ExceptionUtils.getStackTrace(e));
        }
    }

    private List<RegistrationRecord> getRegistrationRecordList(QueryRegisterTask.Result.Data data, String searchKeyword) {
        List<RegistrationRecord> registrationRecordList = new ArrayList<>();
        Context context = mContext;
        LocalDBHelper localDBHelper = new LocalDBHelper(context);
        // A record whose uuid is in this list gets its flag set true; the list is also kept in
        // notShowList.
        notShowList = localDBHelper.queryNotShowInHomepage();

        List<String> patientIdSet = localDBHelper.selectPatientId();
        // True when the keyword is the signed-in user's id or any stored patient id; the same
        // value is set on every record built here.
        boolean isMyselfOrFamily = SharedPreferencesUtils.getUserId(mContext) != null && (SharedPreferencesUtils.getUserId(mContext).equals(searchKeyword) || patientIdSet.contains(searchKeyword));

        List<QueryRegisterTask.Result.RegData> regDataList = data.getRegdata();

        // 同一掛號帳號只保留第一筆
        List<String> checkRegister = new ArrayList<>();
        for (int i = 0; i < regDataList.size(); i++) {
            if (!checkRegister.contains(regDataList.get(i).getRegaccount())) {
                // The date is shown slash-formatted, followed by the weekday text in parentheses.
                String data_seedate = String.format("%s (%s)", DateUtils.parserDateFormatSlash(regDataList.get(i).getSeedate()), DateUtils.parserDayOfWeekText(regDataList.get(i).getSeedate()));
                String data_division = DivisionUtils.parserDivision(regDataList.get(i).getDivisionno());
                // Department first, then the doctor name with the 醫師 suffix.
                String data_doctor = String.format("%s %s醫師", regDataList.get(i).getDeptname(), regDataList.get(i).getDrname());
                String data_chartname = regDataList.get(i).getChartname();
                String data_uuid = regDataList.get(i).getUuid();
                boolean data_result = notShowList.contains(regDataList.get(i).getUuid());
                registrationRecordList.add(new RegistrationRecord(data_seedate, data_division, data_doctor, data_chartname, data_uuid, data_result, isMyselfOrFamily));
                checkRegister.add(regDataList.get(i).getRegaccount());
            }
        }
        return registrationRecordList;
    }

    private String getFavoriteHospital() {
        String favoriteHospital = SharedPreferencesUtils.getFavoriteHospital(mContext);
        // Stored codes 0 to 3 map to the letters A, C, D and E; any other value is returned
        // unchanged.
        switch (favoriteHospital) {
            case "0":
                return "A";
            case "1":
                return "C";
            case "2":
                return "D";
            case "3":
                return "E";
            default:
                return favoriteHospital;
        }
    }

    /**
     * Casts every element to PatientProfile, so it must run before the header string is added.
     * Returns true on the first profile whose id equals the signed-in user's id.
     */
    private boolean hasMyself(ArrayList<Object> familyList){
        for(int x = 0; x < familyList.size(); x++){
            if(((PatientProfile)familyList.get(x)).getPatientId().equals(SharedPreferencesUtils.getUserId(mContext))){
                return true;
            }
        }
        return false;
    }
}
