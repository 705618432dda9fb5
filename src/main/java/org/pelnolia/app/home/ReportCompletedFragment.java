/*
 * Shows a completed inspection report task, passed in as a serialized TasksBean argument, and lets
 * the user go on to registration or hide the card. onCreate reads the bean, onCreateView fills the
 * text views from its inspection report info and wires the register and more buttons, and onResume
 * installs the toolbar as the activity's action bar. When the report info has no uuid, tapping
 * register asks ReportCompletedPresenter for the doctor's data, and the presenter calls
 * queryDBResult on the main thread, which opens DoctorSchedFragment. With a uuid, the tap opens
 * ConsultationScheduleFragment directly. Both screens replace this one in the same container and
 * are added to the back stack.
 */
package org.pelnolia.app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.db.LocalDBHelper;
import org.pelnolia.app.network.api.home.HomeGetTasks;
import org.pelnolia.app.registration.DoctorDataModel;
import org.pelnolia.app.registration.DoctorSchedFragment;
import org.pelnolia.app.util.DateUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.util.ToastUtils;
import org.pelnolia.app.widget.dialog.DialogTools;

/**
 * Implements ReportCompletedView so the presenter can hand back the doctor it looked up for
 * registration.
 */
public class ReportCompletedFragment extends StateFragment implements ReportCompletedView {

    /**
     * Argument key under which the report's uuid is passed to ConsultationScheduleFragment.
     */
    public static final String INTENT_KEY_UUID = "uuid";
    /**
     * Argument key holding the serializable TasksBean this screen displays; the caller puts it
     * into the arguments before the fragment is created.
     */
    public static final String INTENT_KEY_Data = "home_tasks_bean";

    private Toolbar toolBar;
    private TextView tvTitleReportTime;
    private TextView tvReportTip;
    private TextView tvReportTime;
    private TextView tvReportType;
    private TextView tvDrName;
    private TextView tvIsRegistered;
    private TextView tvRegister;
    private ImageView ivMore;

    /**
     * Read from the arguments in onCreate; it stays null when no arguments were supplied, and the
     * text views then keep their layout defaults.
     */
    private HomeGetTasks.Result.DataBean.TasksBean tasksBean;

    /**
     * Created in onCreateView, so the presenter only exists once the view has been built.
     */
    private ReportCompletedPresenter reportCompletedPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read here, before onCreateView, so the bean is ready when the views
        // are filled.
        if (getArguments() != null) {
            tasksBean = (HomeGetTasks.Result.DataBean.TasksBean) getArguments().getSerializable(INTENT_KEY_Data);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_completed, container, false);
        // context comes from StateFragment; the presenter keeps it for its database lookup.
        reportCompletedPresenter = new ReportCompletedPresenter(this, context);
        toolBar = view.findViewById(R.id.toolbar);
        tvTitleReportTime = view.findViewById(R.id.tv_title_report_time);
        tvReportTip = view.findViewById(R.id.tv_report_tip);
        tvReportTime = view.findViewById(R.id.tv_report_time);
        tvReportType = view.findViewById(R.id.tv_report_type);
        tvDrName = view.findViewById(R.id.tv_dr_name);
        tvIsRegistered = view.findViewById(R.id.tv_is_registered);
        tvRegister = view.findViewById(R.id.tv_register);
        ivMore = view.findViewById(R.id.iv_more);
        if (tasksBean != null) {
            // The same completion date string goes through three DateUtils formatters: once inside
            // this title sentence, and below as a slashed date plus weekday text, followed by the
            // formatted completion time.
            tvTitleReportTime.setText(String.format("您 %s 的檢驗報告已完成", DateUtils.parserDateFormat(tasksBean.getInspection_report_info().getReport_completed_date())));
            tvReportTip.setText(tasksBean.getDescription());
            tvReportTime.setText(
                    String.format("%s (%s) %s",
                            DateUtils.parserDateFormatSlash(tasksBean.getInspection_report_info().getReport_completed_date()),
                            DateUtils.parserDayOfWeekText(tasksBean.getInspection_report_info().getReport_completed_date()),
                            DateUtils.parserStartSeeTimeFormat(tasksBean.getInspection_report_info().getReport_completed_time())));
            tvReportType.setText(tasksBean.getInspection_report_info().getReport_completed_type());
            // Joins getCostname and the doctor name, with two spaces between them and the doctor
            // suffix after the name.
            tvDrName.setText(
                    String.format("%s  %s醫師",
                            tasksBean.getInspection_report_info().getCostname(),
                            tasksBean.getInspection_report_info().getDrname())
            );
            tvIsRegistered.setText(tasksBean.getInspection_report_info().getIsregistered());
            // The register view shows the registration time text and also acts as the button for
            // the click handler below.
            tvRegister.setText(tasksBean.getInspection_report_info().getRegtime());
        }
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null uuid selects the lookup path, where the presenter queries the doctor off
                // the main thread and the schedule opens later in queryDBResult. A non-null uuid
                // goes straight to the consultation schedule.
                if (tasksBean.getInspection_report_info().getUuid() == null) {
                    reportCompletedPresenter.queryDoctorData(tasksBean);
                } else {
                    ConsultationScheduleFragment fragment = new ConsultationScheduleFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(INTENT_KEY_UUID, tasksBean.getInspection_report_info().getUuid());
                    fragment.setArguments(bundle);
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // Using the id of this fragment's parent view swaps the new screen into
                    // whichever container hosts this one, and addToBackStack lets the back action
                    // return here.
                    transaction.replace(((ViewGroup)(getView().getParent())).getId() , fragment, "consultation_schedule_fragment");
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });
        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is anchored to the tapped more icon and inflates the delete menu.
                PopupMenu menu = new PopupMenu(context, view);
                menu.getMenuInflater().inflate(R.menu.menu_delete, menu.getMenu());
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_delete:
                                // Confirming only stores the task's meta uuid through
                                // insertHomeIsShowSettings and shows a toast; this screen stays
                                // open afterwards.
                                DialogTools.showDeleteTaskDialog(getFragmentManager(), "刪除後，首頁將不再出現此牌卡", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        LocalDBHelper localDBHelper = new LocalDBHelper(context);
                                        localDBHelper.insertHomeIsShowSettings(tasksBean.getMeta_task_uuid());
                                        ToastUtils.showToast(context, "刪除通知", Toast.LENGTH_SHORT);
                                    }
                                }, null);
                                // Returning true marks the delete item as handled; any other item
                                // id falls through to false.
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                menu.show();
            }
        });
        return view;
    }

    /**
     * Parses a four-digit 24-hour time and prints it with a colon, for example "0930" becomes
     * "09:30".
     */
    private String parserTimeFormat(String timeStr) {
        DateFormat dfStart = new SimpleDateFormat("HHmm");
        DateFormat dfEnd = new SimpleDateFormat("HH:mm");
        Date beginTime = null;
        try {
            beginTime = dfStart.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dfEnd.format(beginTime);
    }

    /**
     * Reformats a yyyyMMdd string as yyyy/MM/dd by parsing it and then formatting the resulting
     * Date.
     */
    private String parserDateFormat(String dateStr) {
        DateFormat dfStart = new SimpleDateFormat("yyyyMMdd");
        DateFormat dfEnd = new SimpleDateFormat("yyyy/MM/dd");
        Date beginTime = null;
        try {
            beginTime = dfStart.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dfEnd.format(beginTime);
    }

    /**
     * Maps Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday, to a single weekday
     * character; any other value yields an empty string.
     */
    private String getWeek(String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(sdf.parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (cal.get(Calendar.DAY_OF_WEEK) == 1) {
            return "日";
        } else if (cal.get(Calendar.DAY_OF_WEEK) == 2) {
            return "一";
        } else if (cal.get(Calendar.DAY_OF_WEEK) == 3) {
            return "二";
        } else if (cal.get(Calendar.DAY_OF_WEEK) == 4) {
            return "三";
        } else if (cal.get(Calendar.DAY_OF_WEEK) == 5) {
            return "四";
        } else if (cal.get(Calendar.DAY_OF_WEEK) == 6) {
            return "五";
        } else if (cal.get(Calendar.DAY_OF_WEEK) == 7) {
            return "六";
        } else {
            return "";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-installed on each resume, so coming back from the back stack makes this fragment's
        // toolbar the action bar again.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            activity.setSupportActionBar(toolBar);
            // The built-in title is blanked so that only the toolbar's own title TextView shows
            // the screen title.
            activity.getSupportActionBar().setTitle("");
            TextView titleText = toolBar.findViewById(R.id.title);
            titleText.setText("檢查報告");
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            ((MainActivity)context).hideBottomNavigation();
        }
    }

    /**
     * Pops the top entry of this fragment's back stack, returning to the screen below it.
     */
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void queryDBResult(DoctorDataModel model) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("registration_doctor", model);
        // Stores "1" through setfromWhichTabIn before DoctorSchedFragment is shown.
        SharedPreferencesUtils.setfromWhichTabIn(context, "1");
        DoctorSchedFragment fragment = new DoctorSchedFragment();
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(((ViewGroup)(getView().getParent())).getId() , fragment, "doctor_sched_fragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Saving and restoring state do nothing, so after recreation the bean comes back only through
     * the fragment arguments.
     */
    @Override
    protected void onSaveState(Bundle bundle) {

    }

    @Override
    protected void onRestoreState(Bundle bundle) {

    }
}
