/*
 * Sends a question to the health bot through a HealthBotAsk request and passes the outcome to a
 * HealthBotView. askHealthBot checks connectivity, shows loading, builds the request parameters
 * and runs the request. Each listener callback posts a message to mHandler, which hides loading
 * and then shows the result or an error.
 */
package org.pelnolia.app.healthBot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.healthBot.HealthBotAsk;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.NetworkUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;

public class HealthBotPresenter {
    //Main parameters
    private HealthBotView healthBotView;
    /**
     * Used for the connectivity check, the preferences lookup and building the request.
     */
    private Context mContext;
    /**
     * A success message carries its result in obj. The handler reads errorMessage when it runs.
     */
    private HealthBotAsk.Result askResult;
    /**
     * Each failure path sets this text just before it sends ERROR_RESULT.
     */
    private String errorMessage;

    //Define handler result
    private final int
            ASK_BOT_RESULT = 10,
            ERROR_RESULT = 12;

    /**
     * The handler is bound to the main looper, so view callbacks run on the UI thread whichever
     * thread the listener fires on.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case ASK_BOT_RESULT:
                    if (healthBotView != null) {
                        healthBotView.hideLoading();
                        // A null result shows a generic retry toast instead of an answer.
                        HealthBotAsk.Result botResult = (HealthBotAsk.Result) msg.obj;
                        if(botResult!=null){
                            healthBotView.showBotResponse(botResult);
                        }else{
                            healthBotView.showError("查詢失敗，請再試一次");
                        }
                    }
                    break;
                case ERROR_RESULT:
                    if (healthBotView != null) {
                        healthBotView.hideLoading();
                        // Falls back to a network-failure text when no message was set.
                        healthBotView.showError(errorMessage != null ? errorMessage : "網路連線失敗");
                    }
                    break;
                default:
                    // Any other message code goes to the base Handler.
                    super.handleMessage(msg);
            }
        }
    };

    public HealthBotPresenter(HealthBotView healthBotView, Context mContext) {
        this.healthBotView = healthBotView;
        this.mContext = mContext;
    }

    public void askHealthBot(String question){
        // When offline, the error is posted before showLoading, so no overlay is added for this
        // question.
        if (!NetworkUtils.isNetworkConnected(mContext)) {
            errorMessage = "請檢查網路連線";
            mHandler.sendEmptyMessage(ERROR_RESULT);
            return;
        }
        if (healthBotView != null) {
            healthBotView.showLoading();
        }

        //Check Authorization Key (log only whether it is set, never its value)
        String authKey = SharedPreferencesUtils.getAuthorizationKey(mContext);
        DebugLog.v("HealthBotPresenter", "Authorization Key set: " + (authKey != null && !authKey.isEmpty()));

        ArrayMap<String, String> params = new ArrayMap<>();
        // The request carries a single "question" parameter.
        params.put("question", question);

        try {
            @SuppressLint("StaticFieldLeak")
            HealthBotAsk hbRequest = new HealthBotAsk(mContext, params, new AbstractRequest.ResultReceivedListener() {
                @Override
                public void resultSuccess(Object result) {
                    // The cast result is stored and logged as JSON, and the message carries the
                    // original object.
                    askResult = (HealthBotAsk.Result) result;
                    DebugLog.v("HealthBotPresenter", "Ask result: " + new Gson().toJson(askResult));
                    mHandler.sendMessage(mHandler.obtainMessage(ASK_BOT_RESULT, result));
                }

                @Override
                public void resultFail(Object result) {
                    askResult = null;
                    errorMessage = "查無資料";
                    mHandler.sendEmptyMessage(ERROR_RESULT);
                }

                @Override
                public void initConnectionFail() {
                    errorMessage = "網路連線失敗";
                    mHandler.sendEmptyMessage(ERROR_RESULT);
                }

                @Override
                public void certificateVerifyFail() {
                    errorMessage = "憑證驗證失敗";
                    mHandler.sendEmptyMessage(ERROR_RESULT);
                }

                @Override
                public void errorStatusCode(int responseCode) {
                    errorMessage = "伺服器錯誤: " + responseCode;
                    mHandler.sendEmptyMessage(ERROR_RESULT);
                }

                @Override
                public void jsonParsingFail(int responseCode, String json) {
                    errorMessage = "資料解析失敗";
                    mHandler.sendEmptyMessage(ERROR_RESULT);
                }

                @Override
                public void sessionTimeout(Object result) {
                    errorMessage = "連線逾時";
                    mHandler.sendEmptyMessage(ERROR_RESULT);
                }
            }, null);
            // Starts the request. Its outcome arrives only through the listener above.
            hbRequest.execute();
        } catch (UnsupportedEncodingException e) {
            // Loading has already been shown at this point, so the ERROR_RESULT message also hides
            // it.
            DebugLog.e("HealthBotPresenter", e.getMessage());
            errorMessage = "編碼錯誤";
            mHandler.sendEmptyMessage(ERROR_RESULT);
        }

    }
}
