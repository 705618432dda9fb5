/*
 * Loads a hospital's department list from the remote "reg/dept" action and turns it into named
 * sections for the view. call_Dept_API maps a list position to a hospital ID, checks connectivity
 * and runs a GET task. The task's success callback groups the departments by group name, stores
 * the sections in sectionModelArrayList, then signals mHandler. mHandler runs on the main looper
 * and makes the view calls for both results and server errors, reading the list the callback
 * stored. A missing network is reported to the view directly instead.
 */
package org.pelnolia.app.inquire.order;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.network.api.register.GetFindDivisionTask;
import org.pelnolia.app.registration.SectionModel;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.NetworkUtils;

public class ConsultingProgressPresenter {
    private static final String TAG = ConsultingProgressPresenter.class.getName();
    /**
     * Passed with ACTION_NAME to the task to select the remote endpoint.
     */
    private final String API_VERSION = "v1";
    private final String ACTION_NAME = "reg/dept";
    /**
     * Message codes for mHandler; they only need to differ from each other.
     */
    private final int API_RESULT = 10;
    private final int API_RESULT_ERROR = 11;
    private Context mcontext;
    /**
     * Null until the first successful response; replaced as a whole on each success before
     * API_RESULT is sent.
     */
    private ArrayList<SectionModel> sectionModelArrayList;
    private ConsultingProgressView consultingProgressView;

    ConsultingProgressPresenter(ConsultingProgressView consultingProgressView, Context context){
        this.mcontext = context;
        this.consultingProgressView = consultingProgressView;
    }

    /**
     * Bound to the main looper so view updates happen on the UI thread whatever thread the task
     * callback uses.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case API_RESULT:

                    // Guards against an API_RESULT arriving before any list was stored.
                    if (sectionModelArrayList != null) {
                        consultingProgressView.upDateSectionRecyclerView(sectionModelArrayList);

                    }
                    break;
                case API_RESULT_ERROR:

                    // arg1 carries the requested position and obj the server message;
                    // String.valueOf turns a null message into the text "null".
                    consultingProgressView.responseErrorDialog(msg.arg1, String.valueOf(msg.obj));


                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
     /**
      * Position 0 or anything not 1 to 3 falls back to hospital "A" through getHospital_ID.
      */
     void call_Dept_API( int postion) {
         if (NetworkUtils.isNetworkConnected(mcontext)) {

             ArrayMap<String, String> apiParam = new ArrayMap<>();
             apiParam.put("favorite_hospital_id", getHospital_ID(postion));
             GetFindDivisionTask mTask = new GetFindDivisionTask(mcontext, IRequest.Method.GET, apiParam, new AbstractRequest.ResultReceivedListener() {
                 @Override
                 public void sessionTimeout(Object response) {

                 }

                 @Override
                 public void certificateVerifyFail() {

                 }

                 @Override
                 public void resultSuccess(Object response) {

                     // Round-trips the untyped response through Gson to bind it to the typed
                     // Result class.
                     GetFindDivisionTask.Result result = new Gson().fromJson(new Gson().toJson(response), GetFindDivisionTask.Result.class);
                     // Only rtn_code 1 counts as success; any other code goes to the error message
                     // below.
                     if (result.getRtn_code() == 1) {
                         List<GetFindDivisionTask.Result.Data> classA = new ArrayList<>();
                         List<GetFindDivisionTask.Result.Data> classB = new ArrayList<>();
                         List<GetFindDivisionTask.Result.Data> classC = new ArrayList<>();

                         List<GetFindDivisionTask.Result.Data> dataList = new ArrayList(result.getData().getDatas());

                         // Streams and Collectors need API level 24 (N), so older devices take the
                         // manual loop.
                         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                             Map<String, List<GetFindDivisionTask.Result.Data>> orderAPI = new LinkedHashMap<>();
                             // Sorting by group ID first means the LinkedHashMap keys appear in
                             // order of each group's lowest ID, with members sorted inside.
                             // Example: IDs 2 (group X), 1 (group Y), 2 (group X) sort to 1, 2, 2,
                             // giving {Y: [1], X: [2, 2]}.
                             orderAPI = dataList.stream().sorted(Comparator.comparing(row -> row.getDeptGroupID())).collect(Collectors.groupingBy(d -> d.getDeptGroupName(), LinkedHashMap::new,Collectors.toList()));
                             ArrayList<SectionModel> sections = new ArrayList<>();
                             for (Map.Entry<String,List<GetFindDivisionTask.Result.Data>> entry : orderAPI.entrySet()) {
                                 sections.add(new SectionModel(entry.getKey(),entry.getValue()));
                             }
                             sectionModelArrayList = sections;
                             mHandler.sendEmptyMessage(API_RESULT);
                         } else {

                             // Manual grouping keeps server order, and keys appear in the order
                             // each group name is first seen.
                             Map<String, List<GetFindDivisionTask.Result.Data>> orderAPI = new LinkedHashMap<>();
                             for (int i = 0; i < result.getData().getDatas().size(); i++) {
                                 // Only these three group names are kept; items with any other
                                 // group name are left out of the sections.
                                 if (result.getData().getDatas().get(i).getDeptGroupName().equals("內科系")) {
                                     classA.add(result.getData().getDatas().get(i));
                                     // Re-putting the same list for an existing key does not
                                     // change its position in the LinkedHashMap.
                                     orderAPI.put(result.getData().getDatas().get(i).getDeptGroupName(), classA);
                                 } else if (result.getData().getDatas().get(i).getDeptGroupName().equals("外科系")) {
                                     classB.add(result.getData().getDatas().get(i));
                                     orderAPI.put(result.getData().getDatas().get(i).getDeptGroupName(), classB);

                                 } else if (result.getData().getDatas().get(i).getDeptGroupName().equals("其他專科")) {
                                     classC.add(result.getData().getDatas().get(i));
                                     orderAPI.put(result.getData().getDatas().get(i).getDeptGroupName(), classC);
                                 }
                             }
                             ArrayList<SectionModel> sections = new ArrayList<>();
                             for (Map.Entry<String,List<GetFindDivisionTask.Result.Data>> entry : orderAPI.entrySet()) {
                                 sections.add(new SectionModel(entry.getKey(),entry.getValue()));
                             }
                             sectionModelArrayList = sections;
                             mHandler.sendEmptyMessage(API_RESULT);
                         }
                     } else {

                         // obtainMessage reuses a pooled Message already targeted at mHandler.
                         Message message = mHandler.obtainMessage();
                         message.what = API_RESULT_ERROR;
                         message.arg1 = postion;
                         message.obj = result.getRtn_msg();
                         mHandler.sendMessage(message);

                     }

                 }

                 @Override
                 public void resultFail(Object responseBody) {

                 }

                 @Override
                 public void errorStatusCode(int statusCode) {

                 }

                 @Override
                 public void initConnectionFail() {

                 }

                 @Override
                 public void jsonParsingFail(int statusCode, String result) {

                 }


             }, null, false, API_VERSION, ACTION_NAME);

             // An encoding failure is only logged, so the view gets no update or error dialog in
             // that case.
             try {
                 mTask.execute();
             } catch (UnsupportedEncodingException e) {
                 DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
             }
         } else {
             consultingProgressView.showNoNetworkDialog();
         }
     }

    /**
     * Maps 1 to "D", 2 to "C", 3 to "E"; every other value, including 0 and negatives, yields "A".
     */
    private String getHospital_ID(int postion) {

        String hospital_id;
        switch (postion) {

            case 1:
                hospital_id = "D";
                break;
            case 2:
                hospital_id = "C";
                break;
            case 3:
                hospital_id = "E";
                break;

            default:
                hospital_id = "A";
        }
        return hospital_id;
    }
}
