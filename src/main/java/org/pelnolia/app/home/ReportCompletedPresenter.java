/*
 * Looks up a doctor's registration data for a report task on a worker thread and hands it to the
 * ReportCompletedView on the main thread. queryDoctorData starts the thread, which posts a
 * DB_RESULT message to resultHandler. The handler calls queryDBResult only when the lookup
 * returned a doctor, so a missing doctor leaves the view unchanged.
 */
package org.pelnolia.app.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.pelnolia.app.db.CathayHospitalDBHelper;
import org.pelnolia.app.network.api.home.HomeGetTasks;
import org.pelnolia.app.registration.DoctorDataModel;

public class ReportCompletedPresenter {

    private ReportCompletedView reportCompletedView;
    private Context mContext;

    /**
     * Message code that marks a lookup result; handleMessage acts only on this value and passes
     * other codes on to the default handling.
     */
    private final int DB_RESULT = 11;

    ReportCompletedPresenter (ReportCompletedView reportCompletedView, Context context) {
        this.reportCompletedView = reportCompletedView;
        this.mContext = context;
    }

    void queryDoctorData(final HomeGetTasks.Result.DataBean.TasksBean data) {
        // Look up the doctor off the main thread and deliver the result through resultHandler
        new Thread(new Runnable() {
            @Override
            public void run() {
                CathayHospitalDBHelper dbHelper = new CathayHospitalDBHelper(mContext);
                // The lookup is keyed on the division number and doctor number from the task's
                // inspection report info.
                DoctorDataModel doctorDataModel = dbHelper.selectDoctorsByDrNo(mContext, data.getInspection_report_info().getDivisionno(), data.getInspection_report_info().getDrno());

                Message message = new Message();
                message.obj = doctorDataModel;
                message.what = DB_RESULT;
                resultHandler.sendMessage(message);
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DB_RESULT:
                    if (msg.obj != null) {
                        reportCompletedView.queryDBResult((DoctorDataModel) msg.obj);
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
}
