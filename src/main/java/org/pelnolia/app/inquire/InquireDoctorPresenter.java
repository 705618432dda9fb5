/*
 * Loads the departments for the doctor-inquiry tab, grouped into sections by department group, and
 * hands them to an InquireDoctorView. getDivision reads them from the local database on a new
 * thread. call_Dept_API requests them from the server, passing the saved favourite hospital as a
 * code. Both paths store the grouped list in the volatile sectionModelArrayList and then post
 * API_RESULT to a Handler on the main looper, which passes the list to the view on the UI thread.
 */
package org.pelnolia.app.inquire;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.db.CathayHospitalDBHelper;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.network.api.register.GetFindDivisionTask;
import org.pelnolia.app.registration.SectionModel;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.NetworkUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;

public class InquireDoctorPresenter {
    private static final String TAG = InquireDoctorPresenter.class.getName();

    private Context mcontext;
    private InquireDoctorView inquireDoctorView;
    /**
     * Version and action path passed to GetFindDivisionTask to pick the department endpoint.
     */
    private final String API_VERSION = "v1";
    private final String ACTION_NAME = "reg/dept";


    /**
     * Message code posted by both loaders; the handler acts only on this value.
     */
    private final int API_RESULT = 10;


    /**
     * Written by the worker thread or the network callback and read on the main thread; volatile
     * makes the latest assignment visible there. Each load replaces the whole list instead of
     * changing it.
     */
    private volatile ArrayList<SectionModel> sectionModelArrayList;

    InquireDoctorPresenter(InquireDoctorView inquireDoctorView, Context context) {
        this.mcontext = context;
        this.inquireDoctorView = inquireDoctorView;
    }


    //將儲存的醫院序號轉為醫院代號
    private String getFavoriteHospital() {
        String favoriteHspital = SharedPreferencesUtils.getFavoriteHospital(mcontext);
        // Turns the stored index into a hospital code, e.g. "2" becomes "D"; any value other than
        // "0" to "3" is returned as it is.
        switch (favoriteHspital) {
            case "0":
                favoriteHspital = "A";
                break;
            case "1":
                favoriteHspital = "C";
                break;
            case "2":
                favoriteHspital = "D";
                break;
            case "3":
                favoriteHspital = "E";
                break;
        }

        return favoriteHspital;
    }


    void getDivision() {
        // The database read runs off the main thread, and its only way back is the handler
        // message.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                CathayHospitalDBHelper cathayHospitalDBHelper = new CathayHospitalDBHelper(mcontext);

                List<GetFindDivisionTask.Result.Data> divisionDatas = cathayHospitalDBHelper.selectDivision(mcontext);

                // LinkedHashMap keeps groups in the order they first appear: rows with groups X,
                // Y, X give section X with two rows, then Y with one.
                LinkedHashMap<String, List<GetFindDivisionTask.Result.Data>> map = new LinkedHashMap<>();

                for (GetFindDivisionTask.Result.Data data : divisionDatas) {
                    List<GetFindDivisionTask.Result.Data> locations = map.get(data.getDeptGroupName());
                    if (locations == null) {
                        locations = new ArrayList<>();
                        locations.add(data);
                        map.put(data.getDeptGroupName(), locations);
                    } else {
                        locations.add(data);
                    }
                }

                ArrayList<SectionModel> sections = new ArrayList<>();

                for (Map.Entry<String, List<GetFindDivisionTask.Result.Data>> entry : map.entrySet()) {
                    sections.add(new SectionModel(entry.getKey(), entry.getValue()));
                }

                // The list is published before the message is sent, so the handler finds it when
                // it runs.
                sectionModelArrayList = sections;

                mHandler.sendEmptyMessage(API_RESULT);
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();


    }

    void call_Dept_API() {

        // Without a network no request is made; the view shows a dialog whose retry calls this
        // method again.
        if (NetworkUtils.isNetworkConnected(mcontext)) {

            final ArrayMap<String, String> params = new ArrayMap<>();
            params.put("favorite_hospital_id", getFavoriteHospital());


            GetFindDivisionTask task = new GetFindDivisionTask(mcontext, IRequest.Method.GET,
                    params,
                    new AbstractRequest.ResultReceivedListener() {
                        @Override
                        public void resultSuccess(Object object) {
                            Gson gson = new Gson();
                            // The response object is turned back into JSON and parsed into the
                            // typed Result.
                            GetFindDivisionTask.Result historyResult =
                                    gson.fromJson(new Gson().toJson(object), GetFindDivisionTask.Result.class);
                            // Only rtn_code 1 leads to an update; any other code leaves the shown
                            // list as it is.
                            if (historyResult.getRtn_code() == 1) {

                                LinkedHashMap<String, List<GetFindDivisionTask.Result.Data>> map = new LinkedHashMap<>();

                                List<GetFindDivisionTask.Result.Data> list = new ArrayList<>();

                                List<GetFindDivisionTask.Result.Data> list1 = new ArrayList<>();
                                List<GetFindDivisionTask.Result.Data> list2 = new ArrayList<>();

                                // Only the three named groups are kept, each in its own list, and
                                // rows of any other group are dropped. Putting an existing key
                                // again does not move it, so the sections follow the order in
                                // which each group first appears.
                                for (int i = 0; i < historyResult.getData().getDatas().size(); i++) {

                                    //內科
                                    if (historyResult.getData().getDatas().get(i).getDeptGroupName().equals("內科系")) {
                                        list.add(historyResult.getData().getDatas().get(i));
                                        map.put(historyResult.getData().getDatas().get(i).getDeptGroupName(), list);
                                    } else if (historyResult.getData().getDatas().get(i).getDeptGroupName().equals("外科系")) {
                                        list1.add(historyResult.getData().getDatas().get(i));
                                        map.put(historyResult.getData().getDatas().get(i).getDeptGroupName(), list1);

                                    } else if (historyResult.getData().getDatas().get(i).getDeptGroupName().equals("其他專科")) {
                                        list2.add(historyResult.getData().getDatas().get(i));
                                        map.put(historyResult.getData().getDatas().get(i).getDeptGroupName(), list2);

                                    }
                                }

                                ArrayList<SectionModel> sections = new ArrayList<>();

                                for (Map.Entry<String, List<GetFindDivisionTask.Result.Data>> entry : map.entrySet()) {
                                    sections.add(new SectionModel(entry.getKey(), entry.getValue()));
                                }

                                sectionModelArrayList = sections;

                                mHandler.sendEmptyMessage(API_RESULT);
                            }
                        }

                        @Override
                        public void resultFail(Object object) {

                        }

                        @Override
                        public void jsonParsingFail(int statusCode, String message) {

                        }

                        @Override
                        public void initConnectionFail() {

                        }

                        @Override
                        public void certificateVerifyFail() {

                        }

                        @Override
                        public void errorStatusCode(int errorStatusCode) {

                        }

                        @Override
                        public void sessionTimeout(Object object) {

                        }
                    },
                    null, false, API_VERSION, ACTION_NAME);

            try {
                // execute may throw UnsupportedEncodingException, which is only logged, so the
                // view gets no callback.
                task.execute();
            } catch (UnsupportedEncodingException e) {
                DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
            }
        } else {
            //無網路時提示，由使用者選擇是否進行重試
            inquireDoctorView.showNoNetworkDialog();
        }


    }


    /**
     * Bound to the main looper so upDateSectionRecyclerView runs on the UI thread, whichever
     * thread did the load.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case API_RESULT:
                    // Still null until a load has finished.
                    if (sectionModelArrayList != null) {

                        inquireDoctorView.upDateSectionRecyclerView(sectionModelArrayList);

                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
}
