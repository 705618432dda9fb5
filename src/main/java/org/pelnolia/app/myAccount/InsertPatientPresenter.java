/*
 * Runs the add-patient request and turns its outcome into InsertPatientView callbacks.
 * insertPatientAPI builds the form parameters, including a hospital id mapped from saved
 * preferences, and executes a User request. A success code stores the returned data in the local
 * database, then posts it. A failure is converted to a FailResult and posted. Every view callback
 * goes through a main-looper Handler, so the view is updated on the UI thread.
 */
package org.pelnolia.app.myAccount;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.db.LocalDBHelper;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.member.User;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.NetworkUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;

public class InsertPatientPresenter {
    private static final String TAG = InsertPatientPresenter.class.getName();
    private InsertPatientView insertPatientView;
    private Context mContext;

    /**
     * Message codes shared by the posting callbacks and the handler's switch.
     */
    private final int DB_RESULT = 11;
    private final int DB_ERR_RESULT = 12;

    /**
     * Bound to the main looper, so view methods run on the UI thread whichever thread posts the
     * message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DB_RESULT:
                    // For DB_RESULT, msg.obj must be a User.Result.DataBean; its id and name fill
                    // the success dialog.
                    insertPatientView.insertDBSuccess(((User.Result.DataBean) msg.obj).getId(), ((User.Result.DataBean) msg.obj).getName());
                    break;
                case DB_ERR_RESULT:
                    insertPatientView.insertDBError((AbstractRequest.FailResult) msg.obj);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    InsertPatientPresenter(InsertPatientView view, Context context) {
        this.insertPatientView = view;
        this.mContext = context;
    }

    void insertPatientAPI(String patientId, String patientBirthday) {
        // With no network the method returns silently, and the view gets no callback at all.
        if (!NetworkUtils.isNetworkConnected(mContext))
            return;
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("u_id", patientId);
        params.put("_is_auth", "true");
        // Sends the mapped hospital id, not the raw stored preference.
        params.put("favorite_hospital_id", getFavoriteHospital());
        params.put("Birthday", patientBirthday);
        params.put("is_family", "true");

        try {
            new User(mContext, params, new AbstractRequest.ResultReceivedListener() {
                @Override
                public void resultSuccess(Object object) {
                    Gson gson = new Gson();
                    // Round-trips the untyped result through Gson JSON to get a typed User.Result.
                    User.Result result = gson.fromJson(gson.toJson(object), User.Result.class);
                    // rtn_code 1 means success; the local insert finishes before the message is
                    // posted, so a later table query sees the new row.
                    if (result.getRtn_code() == 1) {
                        new LocalDBHelper(mContext).insertPatientData(result.getData());
                        Message messsage = new Message();
                        messsage.what = DB_RESULT;
                        messsage.obj = result.getData();
                        mHandler.sendMessage(messsage);
                    } else
                        mHandler.obtainMessage(DB_ERR_RESULT, new AbstractRequest.FailResult(result.getRtn_msg_title(), result.getRtn_msg()) { }).sendToTarget();
                }

                @Override
                public void resultFail(Object object) {
                    Gson gson = new Gson();
                    // The failure payload is converted the same way, then posted for
                    // insertDBError.
                    AbstractRequest.FailResult result = gson.fromJson(gson.toJson(object), AbstractRequest.FailResult.class);
                    Message messsage = new Message();
                    messsage.what = DB_ERR_RESULT;
                    messsage.obj = result;
                    mHandler.sendMessage(messsage);
                }

                // The session timeout, status code, certificate, connection and parsing outcomes
                // below post nothing, so the view gets no callback for them.
                @Override
                public void sessionTimeout(Object object) {

                }

                @Override
                public void errorStatusCode(int code) {

                }

                @Override
                public void certificateVerifyFail() {

                }

                @Override
                public void initConnectionFail() {

                }

                @Override
                public void jsonParsingFail(int line, String msg) {

                }
            }, new AbstractRequest.ProcessStateListener() {
                // The progress hooks are left empty, so the request runs with no progress shown.
                @Override
                public void connectStart() {

                }

                @Override
                public void executeStart() {

                }

                @Override
                public void executeEnd() {

                }

                @Override
                public void connectEnd() {

                }
            }).execute();
        } catch (UnsupportedEncodingException e) {
            // An encoding failure while building the request is only logged; the view is not told.
            DebugLog.v(TAG, ExceptionUtils.getStackTrace(e));
        }
    }

    // Maps the stored favorite hospital index to the hospital id sent to the server
    private String getFavoriteHospital() {
        String favoriteHospital = SharedPreferencesUtils.getFavoriteHospital(mContext);
        // Example: a stored "2" returns "D"; a value other than "0" to "3" passes through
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
}
