/*
 * Loads the medical departments for the user's favourite hospital and hands them to a
 * FindDivisionView as titled sections. callDeptAPI checks connectivity, builds a GET request whose
 * only parameter is the hospital code from getFavoriteHospital, and executes it. The success
 * callback reports pediatric departments through findPediatricsItem, groups the departments into
 * SectionModel entries, stores them in sectionModelArrayList and signals resultHandler, which
 * pushes that field to the view on the main thread. The request's execute start and end callbacks
 * show and hide progress, and having no network shows a dialog instead of calling the API.
 */
package org.pelnolia.app.registration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.network.api.register.GetFindDivisionTask;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.NetworkUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;

public class FindDivisionPresenter {
    private static final String TAG = FindDivisionPresenter.class.getName();
    private final String API_VERSION = "v1";
    private final String ACTION_NAME = "reg/dept";

    private FindDivisionView findDivisionView;
    private Context mContext;
    /**
     * Written by the success callback and read by resultHandler when it handles API_RESULT, so the
     * handler always shows the most recently built sections.
     */
    private ArrayList<SectionModel> sectionModelArrayList;

    /**
     * Message code shared by the success callback and resultHandler.
     */
    private final int API_RESULT = 10;
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case API_RESULT:
                    if(sectionModelArrayList != null) {
                        findDivisionView.upDateSectionRecyclerView(sectionModelArrayList);
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };


    FindDivisionPresenter(final FindDivisionView findDivisionView, Context mContext) {
        this.mContext = mContext;
        this.findDivisionView = findDivisionView;
    }

    // 取得看診科別
    @SuppressLint("NewApi")
    void callDeptAPI() {

        // Without a connection no request is built, and only the no-network dialog is shown.
        if(NetworkUtils.isNetworkConnected(mContext)) {
            ArrayMap<String, String> data = new ArrayMap<>();
            data.put("favorite_hospital_id", getFavoriteHospital());
            GetFindDivisionTask task = new GetFindDivisionTask(mContext, IRequest.Method.GET, data, new AbstractRequest.ResultReceivedListener() {

                @Override
                public void resultSuccess(Object object) {
                    // Serializing the untyped result object back to JSON and parsing it again
                    // turns it into the typed Result class.
                    Gson gson = new Gson();
                    String json = gson.toJson(object);
                    GetFindDivisionTask.Result result = gson.fromJson(json, GetFindDivisionTask.Result.class);
                    // Only rtn_code 1 is handled; any other code leaves the view unchanged.
                    if (result.getRtn_code() == 1) {

                        List<GetFindDivisionTask.Result.Data> mixList = new ArrayList<>();
                        List<GetFindDivisionTask.Result.Data> innerList = new ArrayList<>();
                        List<GetFindDivisionTask.Result.Data> outerList = new ArrayList<>();
                        List<GetFindDivisionTask.Result.Data> otherList = new ArrayList<>();
                        mixList = new ArrayList<>(result.getData().getDatas());

                        //sdk版本Build.VERSION_CODES.N(24)以上
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // On API 24 and above every department, in any group, whose name
                            // equals either pediatric name is reported to the view first; the list
                            // is then sorted by group ID and grouped by group name.
                            Map<String, List<GetFindDivisionTask.Result.Data>> grouped = new LinkedHashMap<>();

                            //尋找兒科
                            mixList.stream()
                                    .filter(dept -> dept.getDeptName().equals("小兒科"))
                                    .forEach(dept -> findDivisionView.findPediatricsItem(dept));

                            //尋找兒童醫學部
                            mixList.stream()
                                    .filter(dept -> dept.getDeptName().equals("兒童醫學部"))
                                    .forEach(dept -> findDivisionView.findPediatricsItem(dept));

                            //1.)將列表裡的內容先排序 2.)再將列表裡的內容依照GroupName再分類成組
                            grouped = mixList.stream()
                                    .sorted(Comparator.comparing(GetFindDivisionTask.Result.Data::getDeptGroupID))
                                    .collect(Collectors.groupingBy(GetFindDivisionTask.Result.Data::getDeptGroupName, LinkedHashMap::new, Collectors.toList()));


                            // The LinkedHashMap keeps groups in the order they first appear in the
                            // sorted stream, so sections follow ascending group ID. For example,
                            // items with group IDs 2, 1, 2 give the ID 1 group first, then one
                            // section holding both ID 2 items. Two IDs sharing one name fall into
                            // one section.
                            sectionModelArrayList = new ArrayList<>();
                            for (Map.Entry<String, List<GetFindDivisionTask.Result.Data>> item : grouped.entrySet()) {
                                sectionModelArrayList.add(new SectionModel(item.getKey(), item.getValue()));
                            }

                            resultHandler.sendEmptyMessage(API_RESULT);

                        } else {
                            // Below API 24 a plain loop keeps only the three named groups, in the
                            // order each first appears in the response. Departments of any other
                            // group are left out, and pediatric names are looked for only inside
                            // the third group.
                            LinkedHashMap<String, List<GetFindDivisionTask.Result.Data>> groupBy = new LinkedHashMap();

                            //資料分層
                            for (int i = 0; i < result.getData().getDatas().size(); i++) {

                                //將資料分成內科, 外科, 其他
                                if (result.getData().getDatas().get(i).getDeptGroupName().equals("內科系")) {

                                    innerList.add(result.getData().getDatas().get(i));
                                    // Putting the same list again under an existing key does not
                                    // change LinkedHashMap order, so the section order is set by
                                    // each group's first department.
                                    groupBy.put(result.getData().getDatas().get(i).getDeptGroupName(), innerList);

                                } else if (result.getData().getDatas().get(i).getDeptGroupName().equals("外科系")) {

                                    outerList.add(result.getData().getDatas().get(i));
                                    groupBy.put(result.getData().getDatas().get(i).getDeptGroupName(), outerList);

                                } else if (result.getData().getDatas().get(i).getDeptGroupName().equals("其他專科")) {

                                    Log.d(TAG, "result.getData().getDatas().get(i).getDeptName():" + result.getData().getDatas().get(i).getDeptName());

                                    //在其他專科內, 篩選小兒科, 兒童醫學部
                                    if (result.getData().getDatas().get(i).getDeptName().equals("小兒科") || result.getData().getDatas().get(i).getDeptName().equals("兒童醫學部")) {
                                        //find pediatrics
                                        findDivisionView.findPediatricsItem(result.getData().getDatas().get(i));
                                    }

                                    otherList.add(result.getData().getDatas().get(i));
                                    groupBy.put(result.getData().getDatas().get(i).getDeptGroupName(), otherList);

                                }
                            }

                            sectionModelArrayList = new ArrayList<>();
                            for (Map.Entry<String, List<GetFindDivisionTask.Result.Data>> entry : groupBy.entrySet()) {
                                sectionModelArrayList.add(new SectionModel(entry.getKey(), entry.getValue()));
                            }

                            resultHandler.sendEmptyMessage(API_RESULT);
                        }
                    }
                }

                // Failure callbacks leave the view as it is; only the progress shown by
                // executeStart and executeEnd reflects the attempt.
                @Override
                public void resultFail(Object object) {
                }

                @Override
                public void initConnectionFail() {
                }

                @Override
                public void sessionTimeout(Object object) {
                }

                @Override
                public void certificateVerifyFail() {
                }

                @Override
                public void jsonParsingFail(int rst, String msg) {
                }

                @Override
                public void errorStatusCode(int rst) {
                }
            }, new AbstractRequest.ProcessStateListener() {
                @Override
                public void connectStart() {
                }

                @Override
                public void connectEnd() {
                }

                @Override
                public void executeStart() {
                    findDivisionView.startProcess();
                }

                @Override
                public void executeEnd() {
                    findDivisionView.closeProcess();
                }
            }, false, API_VERSION, ACTION_NAME);

            try {
                // execute can throw UnsupportedEncodingException, which is only logged, so the
                // view gets neither sections nor an error in that case.
                task.execute();
            } catch (UnsupportedEncodingException e) {
                DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
            }

        } else {            // 若呼叫api時無網路連接, 則跳出錯誤dialog訊息
            findDivisionView.showNoNetworkDialog();
        }

    }


    // 將 favorite hospital id 轉換成院區代碼
    private String getFavoriteHospital() {
        // Maps the stored index "0" to "3" onto the codes A, C, D and E; for example "2" becomes
        // "D". Any other stored value is sent unchanged.
        String ret = SharedPreferencesUtils.getFavoriteHospital(mContext);
        switch (ret) {
            case "0":
                ret = "A";
                break;
            case "1":
                ret = "C";
                break;
            case "2":
                ret = "D";
                break;
            case "3":
                ret = "E";
                break;
        }
        return ret;
    }
}
