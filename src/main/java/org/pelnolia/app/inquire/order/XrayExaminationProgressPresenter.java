/*
 * Fetches the room queue data for one hospital and hands it to XrayExaminationProgressView.
 * callCheckRoomAPI sends a GET CheckRoomTask carrying the hospital id. On success it converts the
 * response into WindowProgressModel items stored in windowData, and then posts API_OK. The Handler
 * receives that message and passes windowData to the view on the thread that created the
 * presenter. windowData is shared between the request callback and the Handler and holds the last
 * successful result.
 */
package org.pelnolia.app.inquire.order;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.network.api.inquire.CheckRoomTask;
import org.pelnolia.app.util.NetworkUtils;

class XrayExaminationProgressPresenter {

    private final static String TAG = XrayExaminationProgressPresenter.class.getName();
    /**
     * The only message code this class sends. Every reporting callback uses it, whatever the
     * outcome.
     */
    private static final int API_OK = 10;
    private Context mContext;
    private XrayExaminationProgressView xrayExaminationProgressView;
    List<CheckRoomTask.Result.DataBean> xrayCounterList;
    ArrayList<WindowProgressModel> windowData = new ArrayList<>();

    /**
     * A Handler built with no arguments is bound to the looper of the thread that creates the
     * presenter. That is the main thread when the fragment's onCreateView creates it, so the view
     * is updated on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case API_OK:
                    xrayExaminationProgressView.loadRoomProgressInfo(windowData);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    public XrayExaminationProgressPresenter(XrayExaminationProgressView xrayExaminationProgressView, Context context) {
        this.mContext = context;
        this.xrayExaminationProgressView = xrayExaminationProgressView;
    }


    /**
     * Offline it returns without sending a request or a message. If building the request throws
     * UnsupportedEncodingException, the error is only printed and the view is never called.
     */
    void callCheckRoomAPI(String favoriteId) {
        if (NetworkUtils.isNetworkConnected(mContext)) {
            ArrayMap<String, String> bodyParams = new ArrayMap<String, String>();
            bodyParams.put("favorite_hospital_id", favoriteId);
            try {
                CheckRoomTask request = new CheckRoomTask(mContext,
                        IRequest.Method.GET,
                        bodyParams,
                        new AbstractRequest.ResultReceivedListener() {
                            @Override
                            public void resultSuccess(Object result) {
                                Gson gson = new Gson();
                                // Turns the callback's generic object back into JSON and parses
                                // that into the typed Result class.
                                CheckRoomTask.Result rtn_result = gson.fromJson(gson.toJson(result),
                                        CheckRoomTask.Result.class);


                                // When rtn_code is not 1, windowData keeps its previous value,
                                // which is empty before any success. API_OK is still sent, so the
                                // view is still called and can drop its overlay.
                                if (rtn_result.getRtn_code() == 1) {
                                    // A fresh list is built each time, so a success replaces the
                                    // earlier counters entirely.
                                    xrayCounterList = new ArrayList<>();
                                    xrayCounterList.addAll(rtn_result.getData().getDatas());
                                    windowData = getList(xrayCounterList);
                                }
                                mHandler.sendEmptyMessage(API_OK);

                            }

                            // Connection, result, status code and parsing failures also send API_OK,
                            // so the view is still called and can drop its overlay.
                            @Override
                            public void initConnectionFail() {
                                mHandler.sendEmptyMessage(API_OK);
                            }

                            @Override
                            public void resultFail(Object result) {
                                mHandler.sendEmptyMessage(API_OK);
                            }

                            @Override
                            public void errorStatusCode(int statusCode) {
                                mHandler.sendEmptyMessage(API_OK);
                            }

                            @Override
                            public void jsonParsingFail(int statusCode, String content) {
                                mHandler.sendEmptyMessage(API_OK);
                            }

                            // Certificate failures and session timeouts post no message, so the
                            // view is not called for them.
                            @Override
                            public void certificateVerifyFail() {

                            }

                            @Override
                            public void sessionTimeout(Object result) {
                            }
                        }, null);

                request.execute();

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Makes one model per DataBean, in the same order, copying counter, number and availability.
     * The first two constructor arguments are always null and false. For example, three counters
     * give three grid cells, and an empty list gives an empty grid.
     */
    private ArrayList<WindowProgressModel> getList(List<CheckRoomTask.Result.DataBean> list) {
        ArrayList<WindowProgressModel> arrayList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            arrayList.add(new WindowProgressModel(null, false, list.get(i).getCounter(), list.get(i).getNumber(), list.get(i).isAvailable()));
        }
        return arrayList;
    }

    boolean checkNetwork(){
        if(NetworkUtils.isNetworkConnected(mContext)){
            return true;
        }else
            return false;
    }

}
