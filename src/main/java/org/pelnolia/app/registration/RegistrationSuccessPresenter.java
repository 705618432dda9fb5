/*
 * Saves patient and registration records to the local database on worker threads, sends the
 * cancel-registration request, and sets, updates or cancels local visit reminders. Worker threads
 * and network listeners never call the view directly: they post codes to resultHandler, which runs
 * on the main looper and calls the matching RegistrationSuccessView method. Reminders are keyed by
 * the registration uuid. insertRegRemind stores a row whose creation timestamp also serves as the
 * alarm request code. updateRegRemind and cancelReminder read that code back by uuid, so for a
 * given uuid they depend on an earlier insertRegRemind.
 */
package org.pelnolia.app.registration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.db.LocalDBHelper;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.network.api.member.User;
import org.pelnolia.app.network.api.register.CancelRegisterTask;
import org.pelnolia.app.network.api.register.RegDoctorSchedule;
import org.pelnolia.app.network.api.register.RegRegisterTask;
import org.pelnolia.app.util.AlarmPermissionCallback;
import org.pelnolia.app.util.AlarmPermissionHelper;
import org.pelnolia.app.util.DateUtils;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.DivisionUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.widget.localnotification.NotificationScheduler;

@SuppressLint("HandlerLeak")
public class RegistrationSuccessPresenter {
    /**
     * Version and action path handed to each request task together with its parameter map.
     */
    private final String API_VERSION = "v1";
    private final String ACTION_QUERY_NAME = "reg/queryregister"; //查詢掛號資料
    private final String ACTION_CANCEL_NAME = "reg/cancelregister"; //取消掛號

    /**
     * Message codes read by resultHandler's switch; each must stay distinct or one outcome would
     * be sent to the wrong view callback.
     */
    private final int INSERT_DB_SUCCESS = 5;
    private final int INSERT_PATIENT_DB_SUCCESS = 6;
    private final int CANCEL_REG_API_SUCCESS = 8;
    private final int CANCEL_REG_API_ERROR = 9;
    private final int CANCEL_REG = 7;

    /**
     * Keys for the uuid and account fields of the cancel request's parameter map.
     */
    private final String REG_UUID = "uuid";
    private final String REG_ACCOUNT = "regaccount";
    private final String DRREGDATA = "dr_reg";
    private final String REGDATA = "reg_data";

    /**
     * Used for the database helper and the network tasks; the reminder methods use the Context
     * passed to them instead.
     */
    private Context mContext;
    private RegistrationSuccessView registrationSuccessView;

    RegistrationSuccessPresenter(RegistrationSuccessView registrationSuccessView, Context context) {
        this.mContext = context;
        this.registrationSuccessView = registrationSuccessView;
    }

    /**
     * Builds a patient bean with only id and name set, inserts it on a new thread, then posts
     * INSERT_PATIENT_DB_SUCCESS so insertPatientDBSuccess runs on the main thread.
     */
    void insertPatient(String id, String name) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                LocalDBHelper localDBHelper = new LocalDBHelper(mContext);

                User.Result.DataBean dataBean = new User.Result.DataBean();

                dataBean.setId(id);

                dataBean.setName(name);

                localDBHelper.insertPatientData(dataBean);

                // Sent only after insertPatientData returns; if the insert throws, the thread ends
                // and the view gets no callback.
                resultHandler.sendEmptyMessage(INSERT_PATIENT_DB_SUCCESS);

            }
        }).start();
    }

    /**
     * Writes the registration row and then the insertRegLocalDelData row on a new thread, in that
     * order, and posts INSERT_DB_SUCCESS only after both calls return.
     */
    void insertRegistrationData(RegDoctorSchedule.Result.DataBean dataBean, String patientID,
                                RegRegisterTask.Result.DataBean regDataBean) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                LocalDBHelper localDBHelper = new LocalDBHelper(mContext);

                localDBHelper.insertRegistrationData(dataBean, patientID, regDataBean);
                localDBHelper.insertRegLocalDelData(dataBean, patientID, regDataBean);

                resultHandler.sendEmptyMessage(INSERT_DB_SUCCESS);
            }
        }).start();
    }

    /**
     * Bound to the main looper, so messages sent from any thread are handled on the UI thread
     * before they reach the view; the class-level HandlerLeak suppression covers this anonymous
     * Handler, which keeps a reference to the presenter.
     */
    private Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case INSERT_DB_SUCCESS:
                    registrationSuccessView.insertRegDBSuccess();

                    break;

                case INSERT_PATIENT_DB_SUCCESS:
                    registrationSuccessView.insertPatientDBSuccess();
                    break;

                // obj holds rtn_msg_title for results that came back from the server; the failure
                // listeners send empty messages, so obj and the string passed to cancelRegError
                // are null for them.
                case CANCEL_REG_API_SUCCESS:
                    registrationSuccessView.cancelRegSuccess((String) msg.obj);

                    break;

                case CANCEL_REG_API_ERROR:
                    registrationSuccessView.cancelRegError((String) msg.obj);
                    break;
                // Accepted but ignored, so a CANCEL_REG message does not reach the default branch.
                case CANCEL_REG:
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
    /**
     * Posts the user id and the hospital id derived from the schedule's division number. On
     * success it looks for the returned record whose doctor, registration number and date match
     * regDataBean and whose time slot matches dataBean. The scan stops at the first match and
     * changes no state.
     */
    private void queryRegisterAPI(String id, RegDoctorSchedule.Result.DataBean dataBean, RegRegisterTask.Result.DataBean regDataBean) {
        try {

            ArrayMap<String, String> paramMap = new ArrayMap<>();

            paramMap.put("u_id", id);
            paramMap.put("favorite_hospital_id", DivisionUtils.parserDivisionCode(dataBean.getDivisionno()));

            new QueryRegisterTask(mContext, IRequest.Method.POST, paramMap, new AbstractRequest.ResultReceivedListener() {
                @Override
                public void resultSuccess(Object result) {

                    // Serialising the untyped result and parsing it again turns it into the typed
                    // Result class.
                    QueryRegisterTask.Result queryResult = new Gson().fromJson(new Gson().toJson(result), QueryRegisterTask.Result.class);
                    // A missing or empty regdata list skips the scan.
                    if (queryResult != null &&
                            queryResult.getData().getRegdata() != null &&
                            !queryResult.getData().getRegdata().isEmpty()) {
                        for (int i = 0; i < queryResult.getData().getRegdata().size(); i++) {
                            if (queryResult.getData().getRegdata().get(i).getDrno().equals(regDataBean.getDrno())
                                    && queryResult.getData().getRegdata().get(i).getRegno().equals(regDataBean.getRegno())
                                    && queryResult.getData().getRegdata().get(i).getSeedate().equals(regDataBean.getSeedate())
                                    && queryResult.getData().getRegdata().get(i).getTimedivisionno().equals(dataBean.getTimedivisionno())) {
                                // 找到相同的掛號資料，目前不做其他處理
                                break;
                            }
                        }
                    }
                }



                @Override
                public void jsonParsingFail(int status, String responseString) {

                }
                @Override
                public void certificateVerifyFail() {

                }
                @Override
                public void initConnectionFail() {

                }
                @Override
                public void errorStatusCode(int status) {

                }
                @Override
                public void sessionTimeout(Object result) {

                }
                @Override
                public void resultFail(Object result) {

                }

            }, null, true, API_VERSION, ACTION_QUERY_NAME).execute();

        } catch (UnsupportedEncodingException e) {
            // An encoding failure while building the request is only logged; no listener or view
            // method is called.
            DebugLog.v("UnsupportedEncodingException", ExceptionUtils.getStackTrace(e));
        }
    }
    /**
     * The uuid, account, date and doctor come from the registration result, while the time slot
     * and hospital come from the schedule entry. Parsing, connection, certificate, status, session
     * and result failures are reported to the view through cancelRegError.
     */
    void cancelRegisterAPI(String id, RegDoctorSchedule.Result.DataBean dataBean, RegRegisterTask.Result.DataBean regDataBean) {
        try {

            ArrayMap<String, String> paramMap = new ArrayMap<>();

            paramMap.put("u_id", id);

            // The uuid, account, visit date and doctor number come from the registration result;
            // the time slot comes from the schedule entry.
            paramMap.put(REG_UUID, regDataBean.getUuid());
            paramMap.put(REG_ACCOUNT, regDataBean.getRegaccount());
            paramMap.put("seedate", regDataBean.getSeedate());
            paramMap.put("drno", regDataBean.getDrno());
            paramMap.put("timedivisionno", dataBean.getTimedivisionno());
            // Derived from the division number in the same way as in the query request.
            paramMap.put("favorite_hospital_id", DivisionUtils.parserDivisionCode(dataBean.getDivisionno()));

            DebugLog.v("ryn", new Gson().toJson(paramMap));

            new CancelRegisterTask(mContext, IRequest.Method.POST, paramMap, new AbstractRequest.ResultReceivedListener() {
                @Override
                public void resultSuccess(Object o) {
                    // Serialising and parsing again turns the untyped result into
                    // CancelRegisterTask.Result.
                    CancelRegisterTask.Result result = new Gson().fromJson(new Gson().toJson(o), CancelRegisterTask.Result.class);
                    DebugLog.v("ryn", new Gson().toJson(result));
                    Message message = new Message();
                    // The server's title is attached on both branches, so the view can show the
                    // server's wording whether or not the cancel succeeded.
                    message.obj = result.getRtn_msg_title();

                    // Only rtn_code 1 counts as success; any other code, for example 0 or 2, goes
                    // to cancelRegError.
                    if (result.getRtn_code() == 1) {
                        message.what = CANCEL_REG_API_SUCCESS;
                        resultHandler.sendMessage(message);
                    } else {
                        message.what = CANCEL_REG_API_ERROR;
                        resultHandler.sendMessage(message);
                    }
                }

                @Override
                public void jsonParsingFail(int i, String s) {
                    // Transport and parsing failures carry no text, so cancelRegError receives
                    // null here and in the listener methods below.
                    resultHandler.sendEmptyMessage(CANCEL_REG_API_ERROR);
                }
                @Override
                public void certificateVerifyFail() {
                    resultHandler.sendEmptyMessage(CANCEL_REG_API_ERROR);
                }
                @Override
                public void initConnectionFail() {
                    resultHandler.sendEmptyMessage(CANCEL_REG_API_ERROR);
                }
                @Override
                public void errorStatusCode(int i) {
                    resultHandler.sendEmptyMessage(CANCEL_REG_API_ERROR);
                }
                @Override
                public void sessionTimeout(Object o) {
                    resultHandler.sendEmptyMessage(CANCEL_REG_API_ERROR);
                }
                @Override
                public void resultFail(Object o) {
                    resultHandler.sendEmptyMessage(CANCEL_REG_API_ERROR);
                }

            }, null, true, API_VERSION, ACTION_CANCEL_NAME).execute();

        } catch (UnsupportedEncodingException e) {
            // Only logged; the view gets neither cancelRegSuccess nor cancelRegError.
            DebugLog.v("UnsupportedEncodingException", ExceptionUtils.getStackTrace(e));
        }

    }
    // 取消掛號 (空實作)
    void cancelRegistration(String id, RegDoctorSchedule.Result.DataBean dataBean, RegRegisterTask.Result.DataBean regDataBean) {
    }

    // 儲存通知事件到本地端
    void insertRegRemind(Context packageContext, Class<?> cls, RegDoctorSchedule.Result.DataBean dataBean,
                         RegRegisterTask.Result.DataBean regDataBean, RemindType remindType) {
        // Formatted to the second, this timestamp is stored as the creation time and passed to
        // setRegRemind as the request code. Two inserts within the same second therefore get the
        // same code.
        String sysTime = DateUtils.DATE_FORMAT_DAY_TO_SEC.format(new Date());
        LocalDBHelper localDBHelper = new LocalDBHelper(packageContext);
        // Saved before the alarm is set, so that updateRegRemind and cancelReminder can later find
        // the request code by uuid.
        localDBHelper.insertLocalNotifySettings(regDataBean.getUuid(), sysTime, remindType, regDataBean.getSeedate());
        setRegRemind(packageContext, cls, dataBean, regDataBean, remindType, sysTime);
    }

    // 更新通知事件到本地端
    void updateRegRemind(Context packageContext, Class<?> cls, RegDoctorSchedule.Result.DataBean dataBean,
                         RegRegisterTask.Result.DataBean regDataBean, RemindType remindType, String regDate, String createDate) {
        // Updates the stored dates and remind type, then reads the request code back so the new
        // alarm uses the code created by insertRegRemind.
        LocalDBHelper localDBHelper = new LocalDBHelper(packageContext);
        localDBHelper.updateLocalNotifySettings(regDataBean.getUuid(), regDate, createDate, remindType);
        // Needs a row saved earlier by insertRegRemind for this uuid; the lookup result is used
        // without a check.
        String requestCode = localDBHelper.getRemindRequestCodeByUuid(regDataBean.getUuid()).getRequestCode();
        setRegRemind(packageContext, cls, dataBean, regDataBean, remindType, requestCode);
    }

    // 刪除本地端通知事件
    void cancelReminder(Context packageContext, Class<?> cls, RegDoctorSchedule.Result.DataBean dataBean,
                        RegRegisterTask.Result.DataBean regDataBean) {
        // Looks up the request code saved for this uuid and cancels with it. The settings row in
        // the local database is left in place.
        LocalDBHelper localDBHelper = new LocalDBHelper(packageContext);
        NotificationScheduler.cancelReminder(packageContext,
                cls, localDBHelper.getRemindRequestCodeByUuid(regDataBean.getUuid()).getRequestCode());
    }

    // 設置本地端通知事件
    private void setRegRemind(Context packageContext, Class<?> cls, RegDoctorSchedule.Result.DataBean dataBean,
                              RegRegisterTask.Result.DataBean regDataBean, RemindType remindType, String requestCode) {
        // Title is the chart name, then the formatted visit date, then a fixed suffix; the body
        // text is fixed.
        String notificationTitle = regDataBean.getChartname() + DateUtils.parserDateFormat(dataBean.getSeedate()) + " 要看診";
        String notificationContent = "當天請攜帶健保卡前往診間插卡報到喔！";

        // 檢查權限並設置提醒
        if (registrationSuccessView instanceof AlarmPermissionCallback) {
            ((AlarmPermissionCallback) registrationSuccessView).setReminderWithPermissionHandling(
                packageContext,
                cls,
                dataBean.getSeedate(),
                dataBean.getTimedivisionno(),
                remindType,
                notificationTitle,
                notificationContent,
                requestCode);
        } else {
            // 如果Activity沒有實現AlarmPermissionCallback接口，使用工具類
            AlarmPermissionHelper.setRegReminderWithPermissionCheck(
                packageContext,
                cls,
                dataBean.getSeedate(),
                dataBean.getTimedivisionno(),
                remindType,
                notificationTitle,
                notificationContent,
                requestCode);
        }
    }
    /**
     * Returns true when the id equals the signed-in user id from SharedPreferences. Otherwise it
     * returns whether the local database holds a patient with this id, so the logged-in user
     * counts as known without a patient row.
     */
    boolean checkPatientID(String id){
        // The helper is created even when the SharedPreferences check alone gives the answer.
        LocalDBHelper localDBHelper = new LocalDBHelper(mContext);
        if (SharedPreferencesUtils.getUserId(mContext)!=null && SharedPreferencesUtils.getUserId(mContext).equals(id))
            return true;
        else {
            return localDBHelper.selectCheckPatientById(id) != null;
        }
    }
}
