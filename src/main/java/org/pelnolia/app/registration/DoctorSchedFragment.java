/*
 * Shows one doctor's upcoming clinic sessions, grouped by branch, and lets the user pick one to
 * continue registration. onCreate reads the doctor, a history flag and an optional patient from
 * the arguments. onCreateView builds the presenter, which calls back into setInitData to fill the
 * header and start the schedule load. Results come back through the view callbacks: sections for
 * the adapter, a no-schedule dialog, or a dental notice. Tapping a session or the intro text puts
 * another fragment in this one's parent container and adds the change to the back stack, so back
 * returns here.
 */
package org.pelnolia.app.registration;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Calendar;

import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.login.BranchModel;
import org.pelnolia.app.network.api.register.RegDoctorSchedule;
import org.pelnolia.app.registration.swipeableweekview.WeekViewSwipeable;
import org.pelnolia.app.util.Utility;
import org.pelnolia.app.widget.dialog.DialogTools;

public class DoctorSchedFragment extends StateFragment implements DoctorSchedView{

    private static final String TAG = DoctorSchedFragment.class.getName();
    private SwipeRefreshLayout swipeRefreshLayout;
    private DoctorSchedPresenter doctorSchedPresenter;
    private DoctorDataModel doctorDataModel;
    private ImageView ivProfileDoctor;
    private Toolbar toolBar;
    private TextView tvStartTime;
    private TextView tvintro;
    private TextView tvDivisionNumber;
    private TextView tvDoctorName;
    private TextView tvHint;
    private RecyclerView recyclerView;
    private ArrayList<DoctorSchedModel> doctorSchedModels = new ArrayList<>();
    private DoctorSchedRecyclerViewAdapter schedAdapter;
    private ArrayList<SectionModel> doctorSchedModelList;
    private BranchModel branchModel;
    private boolean isRegHistory;
    /**
     * Optional patient passed in under the same key this fragment later uses for the chosen
     * session; only its patient name and ID are read.
     */
    private RegDoctorSchedule.Result.DataBean registrationData;
    private final int REQUEST_CODE = 11;

    public DoctorSchedFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the doctor stays null, so setInitData skips the header text and the
        // schedule request.
        if (getArguments() != null) {
            doctorDataModel = getArguments().getParcelable("registration_doctor");
            isRegHistory = getArguments().getBoolean("is_history", false);
            registrationData = getArguments().getParcelable("seleted_patient");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_doctor_sched, container, false);
        doctorSchedPresenter = new DoctorSchedPresenter(this, context);
        toolBar = view.findViewById(R.id.toolbar);
        tvStartTime = view.findViewById(R.id.tv_start_time);
        tvintro = view.findViewById(R.id.tv_intro);
        tvDivisionNumber = view.findViewById(R.id.tv_division_number);
        tvDoctorName = view.findViewById(R.id.tv_doctor_name);
        tvHint = view.findViewById(R.id.tv_hint);
        recyclerView = view.findViewById(R.id.rv_hosp_opd_sched);
        ivProfileDoctor = view.findViewById(R.id.iv_profile_doctor);
        // Runs before the adapter exists. The load it starts reports back through the presenter's
        // main-looper Handler, whose queued messages are handled only after this method returns,
        // so the adapter set up below is in place when upDateDoctorSchedRecyclerView runs.
        doctorSchedPresenter.setInitData();
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        doctorSchedModelList = new ArrayList<>();
        schedAdapter = new DoctorSchedRecyclerViewAdapter(context, doctorSchedModelList);
        recyclerView.setAdapter(schedAdapter);
        // Each session row hands back its schedule bean, which becomes the registration target.
        schedAdapter.setOnItemClickListener(new ItemOpdSchedRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, RegDoctorSchedule.Result.DataBean bean) {
                registrationClick(bean);
            }
        });
        tvintro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("registration_doctor", doctorDataModel);
                DoctorIntroFragment doctorIntroFragment = new DoctorIntroFragment();
                doctorIntroFragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // Replaces whatever fragment sits in this view's parent container rather than a
                // fixed container ID; the back-stack entry lets back return to the schedule.
                fragmentTransaction.replace(((ViewGroup) getView().getParent()).getId(), doctorIntroFragment, "doctor_intro_fragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the whole schedule. The spinner is hidden after 500 ms whether or not
                // the response has arrived.
                doctorSchedPresenter.callRegDoctorScheduleAPI(doctorDataModel);
                // Hide the refresh indicator after a short delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 500);
            }
        });

        swipeRefreshLayout.setEnabled(true);
        return view;
    }

    private void setStartTime() {
        Calendar calendar = Calendar.getInstance();
        // The first text comes from today plus 30 days and the weekday text from one day after
        // that, so from day D the message shows D+30, then D+31 with its weekday.
        calendar.add(Calendar.DATE, 30); //下個月
        String month = WeekViewSwipeable.DF_WEEK_DISPLAY_2.format(calendar.getTime());
        calendar.add(Calendar.DATE, 1);
        String weekDayText = getString(R.string.date_week,
                WeekViewSwipeable.DF_WEEK_DISPLAY_2.format(calendar.getTime()),
                WeekViewSwipeable.getDayOfWeekText(calendar.get(Calendar.DAY_OF_WEEK)));
        tvStartTime.setText(getString(R.string.reg_start_time, month, weekDayText));
    }

    /**
     * Go to patient registration.
     */
    private void registrationClick(RegDoctorSchedule.Result.DataBean item) {
        getFragmentManager().findFragmentByTag("check_registration_fragment");
        // default patient data
        Bundle bundle = new Bundle();
        // When a patient was passed in, the chosen bean is changed in place to carry that
        // patient's name and ID, so the check screen opens with that patient as the default.
        if(registrationData != null) {
            item.setPatientName(registrationData.getPatientName());
            item.setPatientID(registrationData.getPatientID());
        }

        bundle.putBoolean("is_history",isRegHistory);
        // The chosen session goes under the same key this fragment read its optional patient from,
        // so the next screen receives it as the selected patient.
        bundle.putParcelable("seleted_patient", item);
        bundle.putParcelable("registration_doctor", doctorDataModel);
        CheckRegistrationFragment checkRegistrationFragment = new CheckRegistrationFragment();
        checkRegistrationFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // Same container swap as the intro link: the check screen takes this fragment's place, and
        // back returns here.
        fragmentTransaction.replace(((ViewGroup) getView().getParent()).getId(), checkRegistrationFragment, "check_registration_fragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including a return from the back stack. It makes this toolbar the
        // activity's action bar with empty titles and an up arrow that pops the back stack.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity appcompActivity = (AppCompatActivity)context;
            appcompActivity.setSupportActionBar(toolBar);
            TextView toolbarTitle = toolBar.findViewById(R.id.title);
            toolbarTitle.setText("");
            appcompActivity.getSupportActionBar().setTitle("");
            appcompActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            appcompActivity.getSupportActionBar().setHomeButtonEnabled(true);

            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            ((MainActivity) context).hideBottomNavigation();
        }
    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    public void onBackPressed() {
        // Pops one entry, returning to the screen that added this fragment with addToBackStack;
        // the no-schedule dialog also uses it.
        getFragmentManager().popBackStack();
    }

    @Override
    public void setInitData() {
        // Default error image for a doctor with no sex code or no data; the switch below can
        // override it.
        RequestOptions options = new RequestOptions();
        options.error(R.drawable.ic_profile_new_user);

        if(doctorDataModel != null) {
            tvDivisionNumber.setText(doctorDataModel.getCostName());
            tvDoctorName.setText(doctorDataModel.getDrName());
            tvHint.setText(doctorDataModel.getMedicalEP());

            doctorSchedPresenter.callRegDoctorScheduleAPI(doctorDataModel);

            if (doctorDataModel.getEmpsex() != null) {
                // Only the images depend on the code. M and F pick the male and female doctor
                // images on error, any other value picks the generic profile image, and the
                // placeholder is the generic image in every case.
                switch (doctorDataModel.getEmpsex()) {
                    case "M":
                        options.placeholder(R.drawable.ic_profile_new_user);
                        options.error(R.drawable.ic_profile_doctor_m);
                        break;
                    case "F":
                        options.placeholder(R.drawable.ic_profile_new_user);
                        options.error(R.drawable.ic_profile_doctor_f);
                        break;
                    default:
                        options.placeholder(R.drawable.ic_profile_new_user);
                        options.error(R.drawable.ic_profile_new_user);
                        break;
                }
            }
        }
        setStartTime();
        // The photo location comes from the doctor data. The placeholder shows while it loads, and
        // the error image chosen above shows on failure.
        Glide.with(context)
                .load(Utility.getDoctorPhoto(context, doctorDataModel))
                .apply(options)
                .fitCenter()
                .into(ivProfileDoctor);
    }

    @Override
    public void upDateDoctorSchedRecyclerView(ArrayList<SectionModel> sectionModelArrayList) {
        // Keeps the presenter's new list as the current one and passes that same list to the
        // adapter.
        doctorSchedModelList = sectionModelArrayList;
        schedAdapter.updateDoctorSchedAdapter(doctorSchedModelList);
    }

    @Override
    public void showNoSchedDialog() {
        // The message says no clinic time was found and asks the user to choose another doctor;
        // dismissing it pops back to the previous screen.
        DialogTools.showNoRecordIKnowDialog(getFragmentManager(),
                "查無門診時間，請改掛其他醫師", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
    }

    @Override
    public void showDentalDialog(BranchModel branchModel, String infoMessage) {
        // Keeps the branch the presenter looked up, then shows the branch's dental notice in a
        // dialog titled as a dental reservation, with an acknowledge button.
        this.branchModel = branchModel;
        DialogTools.showCustomDialog(getContext(), getFragmentManager(), "牙科預約", infoMessage,"我知道了", true, false);
    }

}
