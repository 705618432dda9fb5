/*
 * Loads the live consultation progress for one hospital department, groups the entries into clinic
 * sessions, and hands the groups to a ConsultingProgressStatusView. callRegProgressAPI sends the
 * list request on a new thread. When it is called with a selected entry, it also sets which
 * entries are expanded and chains into callRegProgressDetail, which merges that doctor's detail
 * into the same groups. Both paths store the groups in hospProgressModels and then send API_RESULT
 * to resultHandler. That handler runs on the main looper and passes the stored list to the view. A
 * response whose rtn_code is not 1 sends no message, so the view keeps whatever it last showed.
 */
package org.pelnolia.app.inquire.order;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.pelnolia.app.home.ScheduleNumberData;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.network.api.inquire.RegProgressTask;
import org.pelnolia.app.network.api.register.GetFindDivisionTask;
import org.pelnolia.app.network.api.register.RegProgressDetailTask;
import org.pelnolia.app.util.DebugLog;

public class ConsultingProgressStatusPresenter {
    private static final String TAG = ConsultingProgressStatusPresenter.class.getName();

    /**
     * Message code that makes resultHandler push hospProgressModels to the view; each successful
     * path ends by sending it, after the field has been assigned.
     */
    private final int API_RESULT = 10;
    /**
     * resultHandler accepts this code but does nothing with it, and nothing in this class sends
     * it.
     */
    private final int API_REQUEST_DETAIL = 11;

    private ConsultingProgressStatusView consultingProgressStatusView;
    private Context mContext;

    /**
     * Session groups built by the latest successful response and read by resultHandler on the main
     * thread; each response replaces the whole list rather than editing the previous one.
     */
    private List<ConsultingProgressModel> hospProgressModels;

    /**
     * The context is passed to every request task; the view receives the grouped result on the
     * main thread.
     */
    ConsultingProgressStatusPresenter(ConsultingProgressStatusView consultingProgressStatusView, Context mContext) {
        this.consultingProgressStatusView = consultingProgressStatusView;
        this.mContext = mContext;
    }

    /**
     * A null model only refreshes the list; a non-null model is the entry the user tapped, and its
     * expanded state is flipped before its detail is fetched.
     */
    void callRegProgressAPI(String hospitalCode, GetFindDivisionTask.Result.Data divisionData, RegProgressTask.Result.Progress model){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The department is identified by divisionData's dept ID sent as "costno",
                // alongside the hospital code.
                ArrayMap<String, String> parameters = new ArrayMap<>();
                parameters.put("favorite_hospital_id", hospitalCode);
                parameters.put("costno", divisionData.getDeptID());

                try {
                    new RegProgressTask(mContext, IRequest.Method.GET, parameters, new AbstractRequest.ResultReceivedListener() {
                        public void resultSuccess(Object result) {
                            // The listener delivers an untyped object, so it is written back to
                            // JSON and read again as RegProgressTask.Result to get typed getters.
                            RegProgressTask.Result response = new Gson().fromJson(new Gson().toJson(result), RegProgressTask.Result.class);
                            // The field is reset to an empty list before the rtn_code check, so a
                            // failed response leaves it empty even though no message is sent.
                            hospProgressModels = new ArrayList<>();
                            if (response.getRtn_code() == 1) {
                                List<RegProgressTask.Result.Progress> noonDiagnosis = new ArrayList<>();   //午安診
                                List<RegProgressTask.Result.Progress> afternoonDiagnosis = new ArrayList<>(); //下午診
                                List<RegProgressTask.Result.Progress> nightDiagnosis = new ArrayList<>();   //夜間診
                                List<RegProgressTask.Result.Progress> morningDiagnosis = new ArrayList<>();   //上午診
                                List<RegProgressTask.Result.Progress> earlyDiagnosis = new ArrayList<>();   //早安診

                                // Entries are bucketed by timedivisionno, and codes not named in
                                // the switch are dropped; for example, codes "5", "6", "5" put two
                                // entries in the morning bucket and one in the noon bucket.
                                for (int i = 0; i < response.getData().getProgresslist().size(); i++) {
                                    switch (response.getData().getProgresslist().get(i).getTimedivisionno()) {
                                        case "1":
                                        case "5":
                                            morningDiagnosis.add(response.getData().getProgresslist().get(i));
                                            break;

                                        case "2":
                                        case "7":
                                            afternoonDiagnosis.add(response.getData().getProgresslist().get(i));
                                            break;

                                        case "4":
                                            earlyDiagnosis.add(response.getData().getProgresslist().get(i));
                                            break;

                                        case "9":
                                        case "3":
                                            nightDiagnosis.add(response.getData().getProgresslist().get(i));
                                            break;

                                        case "6":
                                            noonDiagnosis.add(response.getData().getProgresslist().get(i));
                                            break;
                                    }
                                }

                                // The order of these checks fixes the display order (08:00, 09:00,
                                // 12:00, 14:00, 18:00), and empty buckets add no group; the
                                // example above yields [上午診 with 2, 午安診 with 1].
                                if (!earlyDiagnosis.isEmpty()) {
                                    hospProgressModels.add(new ConsultingProgressModel("早安診", "08:00" + " 開診", earlyDiagnosis));
                                }

                                if (!morningDiagnosis.isEmpty()) {
                                    hospProgressModels.add(new ConsultingProgressModel("上午診", "09:00" + " 開診", morningDiagnosis));
                                }

                                if (!noonDiagnosis.isEmpty()) {
                                    hospProgressModels.add(new ConsultingProgressModel("午安診", "12:00" + " 開診", noonDiagnosis));
                                }

                                if (!afternoonDiagnosis.isEmpty()) {
                                    hospProgressModels.add(new ConsultingProgressModel("下午診", "14:00" + " 開診", afternoonDiagnosis));
                                }

                                if (!nightDiagnosis.isEmpty()) {
                                    hospProgressModels.add(new ConsultingProgressModel("夜間診", "18:00" + " 開診", nightDiagnosis));
                                }

                                if (model != null) {
                                    // toggle the selected doctor's entry and collapse all others
                                    for (int i = 0; i < hospProgressModels.size(); i++) {
                                        for (int k = 0; k < hospProgressModels.get(i).getDataBeanArrayList().size(); k++) {
                                            if (hospProgressModels.get(i).getDataBeanArrayList().get(k).getDrno().equals(model.getDrno())
                                                    && hospProgressModels.get(i).getDataBeanArrayList().get(k).getTimedivisionno().equals(model.getTimedivisionno())) {
                                                // The flag is taken from the tapped model, not from
                                                // the fresh entry, because the list was just rebuilt
                                                // from the server; tapping an expanded row therefore
                                                // leaves every row collapsed.
                                                if (model.isExpand()) {
                                                    hospProgressModels.get(i).getDataBeanArrayList().get(k).setExpand(false);
                                                } else {
                                                    hospProgressModels.get(i).getDataBeanArrayList().get(k).setExpand(true);
                                                }
                                            } else {
                                                hospProgressModels.get(i).getDataBeanArrayList().get(k).setExpand(false);
                                            }
                                        }
                                    }

                                    // The view is not notified here; callRegProgressDetail sends
                                    // API_RESULT after it has filled in the detail for the tapped
                                    // doctor.
                                    callRegProgressDetail(hospProgressModels, hospitalCode, model);
                                } else {
                                    // Plain refresh path: the grouped list is shown with every
                                    // entry collapsed.
                                    resultHandler.sendEmptyMessage(API_RESULT);
                                }
                            }
                        }

                        public void sessionTimeout(Object json) {
                        }

                        public void jsonParsingFail(int statusCode, String json) {}

                        public void initConnectionFail() {}

                        public void errorStatusCode(int statusCode) {}

                        public void resultFail(Object result) {}

                        public void certificateVerifyFail() {}
                    }, null, false, "v1", "regprogress").execute();

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs on its own thread and edits the given groups in place, then publishes them; it needs
     * model's timedivisionno and roomno, and it matches entries by drno and timedivisionno.
     */
    void callRegProgressDetail(List<ConsultingProgressModel> consultingProgressModelList, String hospitalCode, RegProgressTask.Result.Progress model) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayMap<String, String> parameters = new ArrayMap<>();
                parameters.put("favorite_hospital_id", hospitalCode);
                parameters.put("timedivisionno", model.getTimedivisionno());
                parameters.put("roomno", model.getRoomno());

                try {
                    new RegProgressDetailTask(mContext, IRequest.Method.GET, parameters, new AbstractRequest.ResultReceivedListener() {
                        public void resultSuccess(Object result) {
                            // Same JSON round trip as the list request, to turn the untyped result
                            // into RegProgressDetailTask.Result.
                            RegProgressDetailTask.Result response = new Gson().fromJson(new Gson().toJson(result), RegProgressDetailTask.Result.class);

                            for(int i = 0; i < consultingProgressModelList.size();i++) {
                                for (int k = 0; k < consultingProgressModelList.get(i).getDataBeanArrayList().size(); k++) {
                                    // Matches on drno and timedivisionno, and the break stops at
                                    // the first match within each group.
                                    if(consultingProgressModelList.get(i).getDataBeanArrayList().get(k).getDrno().equals(model.getDrno())
                                            && consultingProgressModelList.get(i).getDataBeanArrayList().get(k).getTimedivisionno().equals(model.getTimedivisionno())) {
                                        // On success, the entry gets the average consultation
                                        // duration and its progress numbers converted to
                                        // ScheduleNumberData.
                                        if (response.getRtn_code() == 1) {
                                            consultingProgressModelList.get(i).getDataBeanArrayList().get(k).setAveseeduration(response.getAveseeduration());
                                            consultingProgressModelList.get(i).getDataBeanArrayList().get(k).setProgress_numbers(parseScheduleNumber(response.getProgress_numbers()));
                                        } else {
                                           // On failure, the server's rtn_msg is stored in the
                                           // duration field, so the message shows where the
                                           // duration would.
                                           consultingProgressModelList.get(i).getDataBeanArrayList().get(k).setAveseeduration( response.getRtn_msg());
                                        }
                                        break;
                                    }
                                }
                            }

                            DebugLog.v("kai", new Gson().toJson(consultingProgressModelList));
                            // The edited list is stored before the message is sent, because
                            // resultHandler reads the field rather than the message.
                            hospProgressModels = consultingProgressModelList;
                            resultHandler.sendEmptyMessage(API_RESULT);
                        }

                        public void sessionTimeout(Object json) {
                        }

                        public void jsonParsingFail(int statusCode, String json) {}

                        public void initConnectionFail() {}

                        public void errorStatusCode(int statusCode) {}

                        public void resultFail(Object result) {}

                        public void certificateVerifyFail() {}
                    }, new AbstractRequest.ProcessStateListener() {
                        @Override
                        public void connectStart() {
                        }

                        @Override
                        public void connectEnd() {

                        }

                        @Override
                        public void executeStart() {

                        }

                        @Override
                        public void executeEnd() {
                        }
                    }, false, "v1", "regprogress/detail").execute();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Converts the numbers one to one in their original order, keeping each number with the status
     * type from getScheduleNumberType.
     */
    private ArrayList<ScheduleNumberData> parseScheduleNumber(List<RegProgressDetailTask.Result.ProgressNumbersBean> scheduleNumberArray) {
        ArrayList<ScheduleNumberData> localScheduleNumberList = new ArrayList<>();

        for (RegProgressDetailTask.Result.ProgressNumbersBean each : scheduleNumberArray) {
            localScheduleNumberList.add(new ScheduleNumberData(each.getNumber(), getScheduleNumberType(each)));
        }

        return localScheduleNumberList;
    }

    /**
     * Status "1" maps to ON, "2" to NOW, "3" to ME and "4" to LATE; any other value, for example
     * "0", stays OFF.
     */
    private ScheduleNumberData.ScheduleNumberType getScheduleNumberType(RegProgressDetailTask.Result.ProgressNumbersBean item) {
        ScheduleNumberData.ScheduleNumberType type = ScheduleNumberData.ScheduleNumberType.OFF;
        if(item.getStatus().equals("1")) {
            type = ScheduleNumberData.ScheduleNumberType.ON;
        } else if (item.getStatus().equals("2")) {
            type = ScheduleNumberData.ScheduleNumberType.NOW;
        } else if (item.getStatus().equals("3")) {
            type = ScheduleNumberData.ScheduleNumberType.ME;
        } else if (item.getStatus().equals("4")) {
            type = ScheduleNumberData.ScheduleNumberType.LATE;
        }

        return type;
    }

    /**
     * Bound to the main looper so that the view update runs on the UI thread, whatever thread the
     * request callbacks come from.
     */
    private Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case API_RESULT:
                    // The view gets the list object itself, not a copy.
                    if(hospProgressModels != null) {
                        consultingProgressStatusView.upDateDoctorSchedRecyclerView(hospProgressModels);
                    }
                    break;

                case API_REQUEST_DETAIL:
                    break;

                // Unknown codes fall back to Handler's default handling.
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
}
