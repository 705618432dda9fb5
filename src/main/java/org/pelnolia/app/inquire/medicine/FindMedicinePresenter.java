/*
 * Loads medicine search results and search history for a FindMedicineView, and records and clears
 * that history. Network callbacks and a background history thread never touch the view. Instead
 * they post messages to a main-looper Handler, which routes each message code to one view method.
 * Searches run only when a network is available, and most failure paths post an empty list.
 * Inserts and clears of the local table run on the calling thread.
 */
package org.pelnolia.app.inquire.medicine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.pelnolia.app.db.LocalDBHelper;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.inquire.QueryMedicine;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.NetworkUtils;

public class FindMedicinePresenter {

    private Context mContext;
    private FindMedicineView findMedicineView;
    /**
     * Shared by the network callback, the history thread and the handler. The handler uses the
     * list carried by each message.
     */
    List<QueryMedicine.Result.DataBean> medicineList;
    /**
     * These message codes only need to differ from each other so the handler's switch can tell
     * results, history and clear apart.
     */
    private final int API_RESULT = 10;
    private final int LoadEverMedicine = 1;
    private final int ClearEverMedicine = 2;
    /**
     * Binding to the main looper lets handleMessage update views whichever thread posted the
     * message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case API_RESULT:
                    // A null search payload is dropped. The history case passes its list through
                    // unchecked.
                    if (msg.obj != null) {
                        findMedicineView.updateMedicineAdapter((List<QueryMedicine.Result.DataBean>) msg.obj);
                    }
                    break;
                case LoadEverMedicine:
                    findMedicineView.LoadEverMedicineAdapter((List<QueryMedicine.Result.DataBean>) msg.obj);
                    break;
                case ClearEverMedicine:
                    findMedicineView.clearEverMedicineTable();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }

        }
    };

    public FindMedicinePresenter(FindMedicineView findMedicineView, Context context) {
        this.findMedicineView = findMedicineView;
        this.mContext = context;
    }

    public void callQueryMedicineAPI(String medicineName) {
        // With no network, no request is made and no message is posted, so the view keeps its
        // current contents.
        if (NetworkUtils.isNetworkConnected(mContext)) {

            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("keyword", medicineName);

            try {
                new QueryMedicine(mContext, params, new AbstractRequest.ResultReceivedListener() {
                    @Override
                    public void jsonParsingFail(int i, String s) {
                        // Parse failures, error status codes, connection failures and resultFail
                        // all post an empty list, which the view shows as the not-found state.
                        mHandler.obtainMessage(API_RESULT, new ArrayList<QueryMedicine.Result.DataBean>()).sendToTarget();
                    }

                    @Override
                    public void certificateVerifyFail() {

                    }

                    @Override
                    public void resultSuccess(Object object) {

                        Gson gson = new Gson();
                        // The untyped response object is serialized to JSON and parsed back, which
                        // turns it into a typed Result.
                        QueryMedicine.Result result = gson.fromJson(gson.toJson(object), QueryMedicine.Result.class);

                        // Only rtn_code 1 shows data. Any other code posts no message at all.
                        if (result.getRtn_code() == 1) {
                            List<QueryMedicine.Result.DataBean> list = new ArrayList<>();
                            for (int i = 0; i < result.getData().getDatas().size(); i++)
                                list.add(result.getData().getDatas().get(i));
                            medicineList = list;

                            mHandler.obtainMessage(API_RESULT, list).sendToTarget();

                        }
                    }

                    @Override
                    public void errorStatusCode(int i) {
                        mHandler.obtainMessage(API_RESULT, new ArrayList<QueryMedicine.Result.DataBean>()).sendToTarget();
                    }

                    @Override
                    public void sessionTimeout(Object object) {

                    }

                    @Override
                    public void resultFail(Object object) {

                        List<QueryMedicine.Result.DataBean> list = new ArrayList<>();
                        medicineList = list;
                        mHandler.obtainMessage(API_RESULT, list).sendToTarget();
                    }

                    @Override
                    public void initConnectionFail() {
                        mHandler.obtainMessage(API_RESULT, new ArrayList<QueryMedicine.Result.DataBean>()).sendToTarget();
                    }
                }, null).execute();
            } catch (UnsupportedEncodingException e) {
                // If building the request throws, the error is only logged and no message is
                // posted.
                DebugLog.e(e.getClass().getSimpleName(), e.getMessage());
            }
        }
    }

    public void queryEverMedcineInfo() {

        // The database read runs on a new thread, and its list reaches the view through the
        // LoadEverMedicine message.
        new Thread(new Runnable() {
            @Override
            public void run() {

                LocalDBHelper localDBHelper = new LocalDBHelper(mContext);
                List<QueryMedicine.Result.DataBean> everList = localDBHelper.getEverMedicine();
                medicineList = everList;

                mHandler.obtainMessage(LoadEverMedicine, everList).sendToTarget();
            }
        }).start();
    }

    public void insertMedcineInfo(QueryMedicine.Result.DataBean medicineInfo) {
        // The insert runs synchronously on the caller's thread, which is the main thread when
        // called from an item tap.
        LocalDBHelper localDBHelper = new LocalDBHelper(mContext);
        localDBHelper.insertMedicineInfo(medicineInfo);
    }

    public void clearEverMedicine() {
        LocalDBHelper localDBHelper = new LocalDBHelper(mContext);
        localDBHelper.clearMedicineInfo();
        // The message is posted only after clearMedicineInfo returns, so the view empties after
        // the table is cleared.
        mHandler.sendEmptyMessage(ClearEverMedicine);

    }
}
