/*
 * Drives the first-visit registration screen. It turns patient data and a chosen doctor schedule
 * slot into a POST request, maps the server's return code onto view calls, and loads city and
 * region lists from the local database off the main thread. Results of both database queries come
 * back through a main-looper Handler keyed by message type, so the view's list callbacks run on
 * the UI thread. Every method uses the view and context given to the constructor, and the
 * presenter keeps both for its whole life.
 */
package org.pelnolia.app.registration;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.db.CathayHospitalDBHelper;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.network.api.register.FirstRegRegisterTask;
import org.pelnolia.app.network.api.register.RegDoctorSchedule;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.NetworkUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;

/**
 * "初診健保掛號" Presenter Class
 */
public class FirstRegistrationPresenter {

    private static final String TAG = FirstRegistrationPresenter.class.getName();
    private final String API_VERSION = "v1";
    private final String ACTION_NAME = "reg/insertfirstreg";
    private FirstRegistrationView firstRegistrationView;
    private Context mContext;

    /**
     * Message codes: the worker threads in queryCity and queryRegion set one of these as what, and
     * the handler below uses it to choose which view callback receives the list.
     */
    private final int GET_CITY_CURSOR = 1;
    private final int GET_REGION_CURSOR = 2;
    /**
     * Bound to the main looper so messages sent from the query threads are handled on the UI
     * thread. The unchecked casts rely on each sender putting a List<String> in obj.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_CITY_CURSOR:
                    firstRegistrationView.getCityList((List<String>) msg.obj);
                    break;
                case GET_REGION_CURSOR:
                    firstRegistrationView.getRegionList((List<String>) msg.obj);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }

    };

    FirstRegistrationPresenter(FirstRegistrationView firstRegistrationView, Context context) {
        this.firstRegistrationView = firstRegistrationView;
        this.mContext = context;
    }

    /**
     * Builds the request body from the patient form and the schedule slot, then starts the
     * register task. When NetworkUtils reports no connection, the method returns without sending
     * anything or calling the view.
     */
    void callFirstRegistrationAPI(FirstRegistrationData firstRegistrationData,
                                  RegDoctorSchedule.Result.DataBean schedData) {
        if (NetworkUtils.isNetworkConnected(mContext)) {
            String u_id = firstRegistrationData.getU_id();
            String name = firstRegistrationData.getName();
            String btd = firstRegistrationData.getBirthday();
            String sex = firstRegistrationData.getSex();
            String addressPhone = firstRegistrationData.getAddressphone();
            String phone = firstRegistrationData.getPhone();
            String address = firstRegistrationData.getAdderss();
            String bloodType = firstRegistrationData.getBloodtype();
            String secretLevel = firstRegistrationData.getSecretlevel();

            String dr_no = schedData.getDrno();
            String timedivisionno = schedData.getTimedivisionno();
            String seedate = schedData.getSeedate();
            String roomno = schedData.getRoomno();

            // Keys are the parameter names sent in the POST body, so changing a key changes the
            // request the server receives.
            ArrayMap<String, String> mapParams = new ArrayMap<>();

            mapParams.put("u_id", u_id);
            mapParams.put("name", name);
            mapParams.put("birthday", btd);
            mapParams.put("sex", sex);
            mapParams.put("addressphone", addressPhone);
            mapParams.put("phone", phone);
            mapParams.put("adderss", address);
            mapParams.put("bloodtype", bloodType);
            mapParams.put("secretlevel", secretLevel);

            mapParams.put("favorite_hospital_id", getFavoriteHospital());
            mapParams.put("drno", dr_no);
            mapParams.put("timedivisionno", timedivisionno);
            mapParams.put("seedate", seedate);
            mapParams.put("roomno", roomno);
            // Falls back to an empty string when no user id is stored, so the registerid key is
            // always present in the map.
            mapParams.put("registerid", SharedPreferencesUtils.getUserId(mContext) != null ?
                    SharedPreferencesUtils.getUserId(mContext) : "");

            try {
                AbstractRequest.ResultReceivedListener listener = new AbstractRequest.ResultReceivedListener() {
                    @Override
                    public void resultSuccess(Object Result) {
                        // Serialises whatever object the listener delivers and parses it back as
                        // FirstRegRegisterTask.Result, which gives typed access to the return
                        // code, message and data.
                        FirstRegRegisterTask.Result result = new Gson().fromJson(new Gson().toJson(Result), FirstRegRegisterTask.Result.class);

                        // Return codes choose the view reaction. 1 passes the data to
                        // registrationSuccess. 3, -1 and -8 show the full-registration error with
                        // a label pointing to other clinic times. -2, -4, -5 and -11 show it with
                        // an acknowledge label. 2, -3, -6, -7, -12, -13, -14 and -16 show a plain
                        // dialog. Any other code leaves the view unchanged.
                        switch (result.getRtn_code()) {
                            case 1:
                                firstRegistrationView.registrationSuccess(result.getData());
                                break;
                            case 3:
                            case -1:
                                firstRegistrationView.showErrorRegFull(result.getRtn_msg(), "看其他門診時間");
                                break;

                            case -2:
                            case -4:
                            case -5:
                            case -11:
                                firstRegistrationView.showErrorRegFull(result.getRtn_msg(), "我知道了");
                                break;

                            case 2:
                            case -3:
                            case -6:
                            case -7:
                            case -12:
                            case -13:
                            case -14:
                            case -16:
                                firstRegistrationView.showDialog(result.getRtn_msg());
                                break;
                            case -8:
                                firstRegistrationView.showErrorRegFull(result.getRtn_msg(), "看其他門診時間");
                                break;
                        }
                    }

                    @Override
                    public void resultFail(Object Result) {

                    }

                    @Override
                    public void sessionTimeout(Object Result) {

                    }

                    @Override
                    public void errorStatusCode(int statusCode) {

                    }

                    @Override
                    public void certificateVerifyFail() {

                    }

                    @Override
                    public void jsonParsingFail(int statusCode, String message) {

                    }

                    @Override
                    public void initConnectionFail() {

                    }
                };
                FirstRegRegisterTask task = new FirstRegRegisterTask(mContext, IRequest.Method.POST, mapParams, listener, null, true, API_VERSION, ACTION_NAME);
                task.execute();
            } catch (UnsupportedEncodingException e) {
                DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
            }
        }
    }

    /**
     * Reads the city list on a new background thread and hands it to the view through mHandler.
     * Each call starts its own thread and creates its own database helper.
     */
    void queryCity() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                CathayHospitalDBHelper cathayHospitalDBHelper = new CathayHospitalDBHelper(mContext);

                Message msg = new Message();
                msg.what = GET_CITY_CURSOR;
                msg.obj = cathayHospitalDBHelper.getCityList();
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Same pattern as queryCity, but filtered by the given city name. The parameter is final so
     * the anonymous Runnable can capture it.
     */
    void queryRegion(final String city) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                CathayHospitalDBHelper cathayHospitalDBHelper = new CathayHospitalDBHelper(mContext);

                Message msg = new Message();
                msg.what = GET_REGION_CURSOR;
                msg.obj = cathayHospitalDBHelper.getRegionListByCityName(city);
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Maps the stored favourite-hospital preference to the value sent as favorite_hospital_id: "0"
     * becomes "A", "1" becomes "C", "2" becomes "D" and "3" becomes "E". Any other stored value is
     * returned unchanged; for example, "5" is sent as "5".
     */
    private String getFavoriteHospital() {
        String hosName = "";
        hosName = SharedPreferencesUtils.getFavoriteHospital(mContext);
        switch (hosName) {
            case "0":
                hosName = "A";
                break;
            case "1":
                hosName = "C";
                break;
            case "2":
                hosName = "D";
                break;
            case "3":
                hosName = "E";
                break;
        }
        return hosName;
    }
}
