/*
 * Displays one department's outpatient timetable: a swipeable strip of 31 days from today, a
 * branch selector, and a list of doctor sessions for the chosen day grouped into time-of-day
 * sections. The department arrives as a parcelable argument, and its ID becomes the cost code sent
 * with each schedule request after its first character is swapped for the selected branch's
 * letter. Each response is kept whole in hospSchedMainList and re-bucketed locally whenever a
 * different day is tapped, so changing the day needs no new request. Tapping a doctor row looks
 * the doctor up in the local database and replaces this fragment with the registration
 * confirmation screen, on the back stack.
 */
package org.pelnolia.app.registration;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.db.CathayHospitalDBHelper;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.data_model.RegistrationStatus;
import org.pelnolia.app.network.api.register.GetFindDivisionTask;
import org.pelnolia.app.network.api.register.RegDoctorSchedule;
import org.pelnolia.app.registration.swipeableweekview.CircleView;
import org.pelnolia.app.registration.swipeableweekview.WeekViewAdapter;
import org.pelnolia.app.registration.swipeableweekview.WeekViewSwipeable;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.FirebaseAnalyitcsUtils;
import org.pelnolia.app.util.NetworkUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.widget.LoadingFragment;
import org.pelnolia.app.widget.dialog.DialogTools;

/**
 * Both selector positions are saved and restored through the StateFragment hooks, so a rebuilt
 * view reopens on the same day and branch.
 */
public class DivisionDetailFragment extends StateFragment {
    /**
     * Key under which callers put the department parcelable; onCreate reads only TAG_DIVISION.
     */
    public static final String TAG_DIVISION_NAME = "division_name";
    public static final String TAG_DIVISION = "division";
    private static final String TAG = DivisionDetailFragment.class.getName();
    private static final String INSTANCE_STATE_CALENDAR_SELECTED_POS = "calendar_selected_pos";
    private static final String INSTANCE_STATE_SPINNER_SELECTED_POS = "spinner_selected_pos";
    private WeekViewSwipeable wvs;
    private TextView openTime;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private HospSchedRecyclerViewAdapter schedAdapter;
    private LinearLayout scheduleLayout;
    private LinearLayout emptyScheduleLayout;
    private TextView tvNoSchedule;
    private GetFindDivisionTask.Result.Data divisionData;
    private String divisionName;
    private String divisionNo;
    private String costNo;
    private DoctorDataModel doctorDataModel;
    private List<String> hospList = new ArrayList<>();
    /**
     * Section list bound to the RecyclerView; checkRegDoctorScheduleAPIResult clears and refills
     * this same list object in place and returns it.
     */
    private ArrayList<HospSchedModel> hospSchedModels = new ArrayList<>();
    private ArrayAdapter<String> spinnerAdapter;
    private Spinner spinLocation;
    private LoadingFragment loadingFragment;
    private Toolbar toolBar;
    /**
     * Raw records from the last successful schedule response, kept so that a day change can be
     * re-bucketed without another request.
     */
    private List<RegDoctorSchedule.Result.DataBean> hospSchedMainList;
    /**
     * Consumes the spinner's first selection callback, which fires after setSelection in
     * onCreateView, so that the initial load is not requested twice.
     */
    private Boolean isFirstLoad = true;
    /**
     * Despite its label, this holds the calendar page index: onPageSelected and the circle click
     * handler both write it, and the scroll-idle handler compares it with the page of the
     * highlighted circle.
     */
    private int calendarNowDow; //紀錄星期幾
    /**
     * Offset in days from today of the selected circle: 0 is today, and
     * checkRegDoctorScheduleAPIResult adds it to the current date to pick the records to show.
     */
    private int calendarSelectedPos; //選取的月曆到哪天
    /**
     * -1 means no branch chosen yet, which makes onCreateView fall back to the favorite hospital
     * stored in preferences.
     */
    private int spinnerSelectedPos = -1; /*選取的醫院的 Idx*/

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // costNo starts as the department ID and has its first character rewritten per branch
        // later on; divisionName feeds the toolbar title in onResume.
        if (getArguments() != null) {
            divisionData = getArguments().getParcelable(TAG_DIVISION);
            divisionName = divisionData.getDeptName();
            divisionNo = divisionData.getDeptID();
            costNo = divisionData.getDeptID();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_division_detail, container, false);

        toolBar = view.findViewById(R.id.toolbar);

        openTime = view.findViewById(R.id.tv_open_time);
        wvs = view.findViewById(R.id.calendar_component);
        spinLocation = view.findViewById(R.id.spin_location);
        recyclerView = view.findViewById(R.id.rv_hosp_opd_sched);

        scheduleLayout = view.findViewById(R.id.ll_schedule);
        emptyScheduleLayout = view.findViewById(R.id.ll_no_schedule);
        tvNoSchedule = view.findViewById(R.id.tv_no_schedule);

        // Each of the 31 entries marks one day as selectable (true) and sets its circle colour;
        // the click handler ignores indexes outside this list.
        List<Boolean> dateRecord = new ArrayList<>(Arrays.asList(
                true, true, true, true, true, true, true, true, true, true,
                true, true, true, true, true, true, true, true, true, true,
                true, true, true, true, true, true, true, true, true, true,
                true));
        // The anonymous adapter tracks the highlighted circle (preCV), its index and its page, so
        // the previous highlight can be undone and redrawn after paging.
        WeekViewAdapter<Boolean> adapter = new WeekViewAdapter<Boolean>(dateRecord) {
            CircleView preCV = null;
            int preIndex = -1;
            int prePage = -1;

            // Selectable days are light yellow and others pinkish grey; the selected day is
            // repainted warm yellow in the click handler.
            @Override
            public int getFillColor(int position) {
                return ContextCompat.getColor(context, get(position) ? R.color.light_yellow : R.color.pinkish_grey);
            }

            @Override
            protected CircleView getCircleView(CircleView cv, final int index, final int page) {
                cv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks that arrive after the fragment is detached are dropped, because
                        // getResources() needs an attached fragment.
                        if (!isAdded())
                            return;

                        if (index >= 0 && index < dateRecord.size()) {
                            // Restores the previously selected circle to its normal colour, taken
                            // from its own selectable flag, before highlighting the new one.
                            if (null != preCV) {
                                preCV.setFillColor(getResources().getColor(get(preIndex) ? R.color.light_yellow : R.color.pinkish_grey));
                                preCV.setTextTypefaceByDefault();
                            }

                            cv.setFillColor(getResources().getColor(R.color.warm_yellow));
                            cv.setTextTypefaceByBold();

                            preCV = cv;
                            preIndex = index;
                            prePage = page;

                            // Records the page and day offset for the scroll handler and for the
                            // next schedule response, which renders calendarSelectedPos again.
                            calendarNowDow = page;
                            calendarSelectedPos = index;

                            try {
                                // Re-buckets the cached records for the tapped day and rebinds the
                                // list; no network call happens here.
                                changeDay(index);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                return cv;
            }

            // On first display the saved day offset (0 on a fresh start) is clicked
            // programmatically, which highlights it and renders that day.
            @Override
            public void onFirstLoad() {
                wvs.circleViewPerformClickByPos(calendarSelectedPos);
            }

            @Override
            public void onPageSelected(int position) {
                calendarNowDow = position;
            }

            // State 0 is the idle state of the page scroll.
            @Override
            public void onPageScrollStateChanged(int state) {
                // 0：滑動停止
                if (state == 0) {
                    // Posted so that it runs after the page settles. If the user scrolled back to
                    // the page holding the selection, the circle for that weekday is fetched from
                    // the current page and highlighted again.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (calendarNowDow == prePage) {
                                int dow = wvs.convertPosToDow(preIndex);
                                // convertPosToDow returns 0 for one weekday, which is passed on as
                                // 7. For example, a selected index mapping to 0 asks
                                // getCurrentCircleView for slot 7.
                                preCV = wvs.getCurrentCircleView(dow == 0 ? 7 : dow);
                                preCV.setFillColor(getResources().getColor(R.color.warm_yellow));
                                preCV.setTextTypefaceByBold();
                            }
                        }
                    });
                }
            }
        };
        wvs.setAdapter(adapter);

        // Every request, including refreshes, is sent with today's date as yyyyMMdd, computed once
        // when the view is created; the tapped day is chosen locally from the returned records.
        final String startDate = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());

        // Spinner click listener
        spinnerAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, android.R.id.text1);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinLocation.setAdapter(spinnerAdapter);
        // Changing the branch updates the opening-hours line and reloads the schedule; with no
        // network it shows a dialog whose button pops this fragment off the back stack.
        spinLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //更新 spinner 顏色為選中後顏色
                ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                ((TextView) parent.getChildAt(0)).setTextSize(18);
                // The position is stored before the first-load check so that
                // callDoctorScheduleByHospital still sees the current branch on that skipped
                // callback.
                spinnerSelectedPos = position;
                if (isFirstLoad) {
                    isFirstLoad = false;
                    return;
                }
                if (NetworkUtils.isNetworkConnected(getContext())) {
                    changeHospitalMemo(position);
                    callDoctorScheduleByHospital(startDate);

                } else {
                    DialogTools.showNoNetworkDialog(getFragmentManager(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Spinner Drop down elements
        hospList.clear();
        // Indexes must stay aligned with TransformIdxToId, TransformIdToIdx and
        // changeHospitalMemo: 0 is A, 1 is D, 2 is C, and 3 is E.
        hospList.add("第一院區");
        hospList.add("第二院區");
        hospList.add("第三院區");
        hospList.add("第四診所");
        spinnerAdapter.addAll(hospList);
        spinnerAdapter.notifyDataSetChanged();

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);

        // On a fresh start the stored favorite hospital ID is mapped to a spinner index. For
        // example, "C" gives 2, while any unknown or "A" ID gives 0.
        if (spinnerSelectedPos == -1) {
            spinnerSelectedPos = TransformIdToIdx(SharedPreferencesUtils.getFavoriteHospital(context));
            spinLocation.setSelection(spinnerSelectedPos);
            changeHospitalMemo(spinnerSelectedPos);
        } else {
            spinLocation.setSelection(spinnerSelectedPos);
            changeHospitalMemo(spinnerSelectedPos);
        }

        // Initial load for the selected branch; the matching spinner callback is swallowed by
        // isFirstLoad.
        callDoctorScheduleByHospital(startDate);

        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        // Pull-to-refresh starts a new request and hides the spinner after a fixed 500 ms, whether
        // or not the response has arrived yet.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callDoctorScheduleByHospital(startDate);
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

    /**
     * Rewrites the field costNo for the current branch before the call. For example, costNo
     * "AK110" with spinner index 1 becomes "DK110".
     */
    private void callDoctorScheduleByHospital(String startDate) {
        String TrueCostNo = TransformIdxToId(spinnerSelectedPos);
        costNo = costNoTransform(TrueCostNo, costNo);
        CallregDoctorScheduleAPI(TrueCostNo, startDate, costNo);
    }

    /**
     * Keeps everything after the first character and prefixes the branch letter; costNo must be
     * non-empty, or substring(1) throws.
     */
    private String costNoTransform(String TrueCostNo, String costNo) {
        return TrueCostNo + costNo.substring(1);
    }

    /**
     * Maps a branch letter to a spinner index: "D" is 1, "C" is 2, "E" is 3, and anything else is
     * 0. A null argument would throw from the string switch.
     */
    private int TransformIdToIdx(String costNo) {
        switch (costNo) {
            case "D":
                return 1;
            case "C":
                return 2;
            case "E":
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Inverse of TransformIdToIdx; any index other than 1 to 3, including the unset -1, yields
     * "A".
     */
    private String TransformIdxToId(int spinnerSelectedIdx) {
        switch (spinnerSelectedIdx) {
            case 1:
                return "D";
            case 2:
                return "C";
            case 3:
                return "E";
            default:
                return "A";
        }
    }

    /**
     * Shows the loading overlay, then sends the branch ID, start date and cost code. Every
     * callback path closes the overlay again.
     */
    private void CallregDoctorScheduleAPI(String hospitalId, String startDate, String costNo) {
        preExecute();

        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("favorite_hospital_id", hospitalId);
        params.put("startdate", startDate);
        params.put("costno", costNo);

        RegDoctorSchedule schedule = new RegDoctorSchedule(context, params, new AbstractRequest.ResultReceivedListener() {
            @Override
            public void resultSuccess(Object response) {
                // Assumes a success response always carries a data object; only its record list is
                // checked for null.
                hospSchedMainList = ((RegDoctorSchedule.Result) response).getData().getDatas();
                if (hospSchedMainList != null) {
                    hospSchedModels.clear();

                    try {
                        // Buckets the new records for the currently selected day; changeDay below
                        // performs the same bucketing again on the UI thread before binding.
                        hospSchedModels = checkRegDoctorScheduleAPIResult(hospSchedMainList, calendarSelectedPos);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                changeDay(calendarSelectedPos);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Refreshes the calendar's selectable flags after each successful load.
                    getDateRecord();
                }
                closeLoadingFragment();
            }

            @Override
            public void initConnectionFail() {
                closeLoadingFragment();
                if (isAdded()) {
                    DialogTools.showNoNetworkDialog(getFragmentManager(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
                }
            }

            @Override
            public void errorStatusCode(int which) {
                closeLoadingFragment();
            }

            @Override
            public void resultFail(Object response) {
                closeLoadingFragment();
            }

            @Override
            public void certificateVerifyFail() {
                closeLoadingFragment();
            }

            @Override
            public void jsonParsingFail(int errorType, String errorContext) {
                closeLoadingFragment();
            }

            @Override
            public void sessionTimeout(Object response) {
                closeLoadingFragment();
            }
        }, null);
        // An encoding failure while the request is being built is only printed, so in that case
        // the overlay added by preExecute stays up.
        try {
            schedule.execute();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders day offset index. If no sections are cached, which happens before any data loads or
     * after a row click cleared them, it shows the empty view and stops.
     */
    private void changeDay(int index) throws ParseException {

        // Both locals alias the fields: the null or empty test inspects the current section list,
        // and the list passed on is the cached raw response.
        final List<RegDoctorSchedule.Result.DataBean> hospSchedList = hospSchedMainList;
        final ArrayList<HospSchedModel> sched = hospSchedModels;

        if (sched == null || sched.isEmpty()) {
            showEmptySchedule();
            return;
        }
        // The clear is repeated inside checkRegDoctorScheduleAPIResult, which refills and returns
        // this same list.
        hospSchedModels.clear();
        hospSchedModels = checkRegDoctorScheduleAPIResult(hospSchedList, index);

        ((AppCompatActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Logs the sections as JSON for debugging before a fresh adapter is built over
                // them.
                DebugLog.d(TAG, new Gson().toJson(hospSchedModels));
                schedAdapter = new HospSchedRecyclerViewAdapter(context, hospSchedModels);
                recyclerView.setAdapter(schedAdapter);
                schedAdapter.setOnItemClickListener(new ItemOpdDrRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, HospSchedModel.ItemOpdDrModel regDoctorSchedule) {
                        // Clears the section list before leaving the screen, so a later changeDay
                        // call shows the empty view until new data arrives.
                        hospSchedModels.clear();
                        CathayHospitalDBHelper dbHelper = new CathayHospitalDBHelper(getContext());

                        // The doctor profile comes from the local database, keyed by division
                        // number and doctor number from the clicked record.
                        doctorDataModel = dbHelper.selectDoctorsByDrNo(getContext(),
                                regDoctorSchedule.getDataBean().getDivisionno(),
                                regDoctorSchedule.getDataBean().getDrno());

                        // The analytics event carries the visit date, doctor name and start time,
                        // joined by commas.
                        FirebaseAnalyitcsUtils.addEventLog(context,
                                FirebaseAnalyitcsUtils.TAG_REGISTRATION_01_SEEDATE,
                                String.format("%s,%s,%s", regDoctorSchedule.getDataBean().getSeedate(), regDoctorSchedule.getDataBean().getDrname(), regDoctorSchedule.getDataBean().getStartseetime()));

                        CheckRegistrationFragment fragment = new CheckRegistrationFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("seleted_patient", regDoctorSchedule.getDataBean());
                        bundle.putParcelable("registration_doctor", doctorDataModel);
                        fragment.setArguments(bundle);

                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        // The confirmation screen replaces whatever sits in this fragment's parent
                        // container; adding the transaction to the back stack lets back return
                        // here.
                        fragmentTransaction.replace(((ViewGroup) getView().getParent()).getId(), fragment, "check_registration_fragment");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }
                });

                // The overlay is closed here as well, because a day tap can follow a load whose
                // overlay is still showing.
                recyclerView.getAdapter().notifyDataSetChanged();

                closeLoadingFragment();
            }
        });

    }

    /**
     * Chooses the no-schedule message from the full cost code. Codes of the A branch get a
     * phone-booking notice, C and D dental codes get a dental phone notice, and E codes ask for
     * another date; any other code keeps the previous text.
     */
    private void showEmptySchedule() {
        switch (costNo) {
            case "AK110":
            case "AK130":
            case "AK200":
            case "AK510":
            case "AK520":
            case "AK530":
            case "AK140":
            case "AK300":
                tvNoSchedule.setText("本日無網路掛號醫師，請選擇他日或直接電話預約，請致電(02)5555-0100轉1234再轉100、101");
                break;
            case "CK100":
            case "CK200":
            case "CK300":
                tvNoSchedule.setText("配合牙科人工掛號作業\n請撥打03-5550100分機1234電話預約，謝謝您的配合！");
                break;
            case "DK100":
            case "DK200":
            case "DK300":
                tvNoSchedule.setText("本院牙科不提供網路掛號服務，如需預約掛號\n請致電本院牙科櫃台(02)5555-0200分機1234");
                break;
            case "EK100":
            case "EK200":
            case "EK300":
                tvNoSchedule.setText("沒有醫師安排看診\n請選擇其他日期");
                break;
        }
        scheduleLayout.setVisibility(View.GONE);
        emptyScheduleLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Toolbar setup only runs when the context is an AppCompatActivity, and the final cast
        // also requires that it is MainActivity.
        if (context instanceof AppCompatActivity) {
            ((AppCompatActivity) context).setSupportActionBar(toolBar);

            // The custom title view shows the department name followed by 門診, and the action bar's
            // own title is blanked so the two don't overlap.
            TextView title = toolBar.findViewById(R.id.title);
            title.setText(String.format("%s門診", divisionName));
            ((AppCompatActivity) context).getSupportActionBar().setTitle("");
            ((AppCompatActivity) context).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            (((AppCompatActivity) context)).getSupportActionBar().setHomeButtonEnabled(true);

            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            ((MainActivity) context).hideBottomNavigation();
        }
    }

    /**
     * Setting isFirstLoad again makes the spinner's selection callback after a rebuild skip its
     * reload, as on a first start. This reads the bundle without a null check.
     */
    @Override
    protected void onRestoreState(@Nullable Bundle savedState) {
        isFirstLoad = true;
        calendarSelectedPos = savedState.getInt(INSTANCE_STATE_CALENDAR_SELECTED_POS);
        spinnerSelectedPos = savedState.getInt(INSTANCE_STATE_SPINNER_SELECTED_POS);
    }

    @Override
    protected void onSaveState(@NonNull Bundle outState) {
        outState.putInt(INSTANCE_STATE_CALENDAR_SELECTED_POS, calendarSelectedPos);
        outState.putInt(INSTANCE_STATE_SPINNER_SELECTED_POS, spinnerSelectedPos);
    }

    /**
     * Used by the toolbar's up button and by both no-network dialogs.
     */
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }

    /**
     * Turns raw records into the sections for the day that lies index days after today. A record
     * lands in a bucket only if its seedate equals that date and its time-division code is 1, 2,
     * 3, 4 or 6.
     */
    private ArrayList<HospSchedModel> checkRegDoctorScheduleAPIResult(List<RegDoctorSchedule.Result.DataBean> hospSchedMainList, int index) throws ParseException {
        // 設定日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // Target date is today plus index days; for example, index 3 on 20240110 gives "20240113",
        // which is compared with each record's seedate string.
        Calendar nowTime = Calendar.getInstance();
        nowTime.add(Calendar.DATE, index);

        // Five buckets keyed by time-division code: 1 is morning, 2 afternoon, 3 evening, 4 early
        // morning and 6 noon. Records with any other code are dropped.
        ArrayList<HospSchedModel.ItemOpdDrModel> morning = new ArrayList<>();
        ArrayList<HospSchedModel.ItemOpdDrModel> afternoon = new ArrayList<>();
        ArrayList<HospSchedModel.ItemOpdDrModel> evening = new ArrayList<>();
        ArrayList<HospSchedModel.ItemOpdDrModel> earlyMorning = new ArrayList<>();
        ArrayList<HospSchedModel.ItemOpdDrModel> noon = new ArrayList<>();
        // Clears the shared field list, so the value returned is that same field list, refilled.
        hospSchedModels.clear();

        // With no records the result is an empty list, which callers treat as "show the empty
        // view".
        if (hospSchedMainList == null || hospSchedMainList.isEmpty()) {
            return hospSchedModels;
        }

        // 是否為今天
        boolean isToday = index == 0;

        // A room state of "0" or "3" is open, and its status comes from the fullness code. Any
        // other room state marks the record as STOPPED.
        for (RegDoctorSchedule.Result.DataBean data : hospSchedMainList) {
            // 醫師看診中，初掛，續掛，額滿，停診
            RegistrationStatus status;

            //若停診，狀態設為 STOP
            if (data.getRoomstate().equals("0")
                    || data.getRoomstate().equals("3")) {
                // For today the live fullness field is preferred and falls back to the general one
                // if absent. If both are null, the switch throws a NullPointerException.
                String isfull = isToday ? data.getIsfullCurrent() : data.getIsfull();
                if (isfull == null)
                    isfull = data.getIsfull();

                // Codes 0 to 3 map to registrable, full, follow-up only and first visit only; any
                // unknown code is treated as full.
                switch (isfull) {
                    case "0":
                        status = RegistrationStatus.REGISTERED;
                        break;
                    case "1":
                        status = RegistrationStatus.FULL;
                        break;
                    case "2":
                        status = RegistrationStatus.FOLLOWUP;
                        break;
                    case "3":
                        status = RegistrationStatus.FIRSTVISIT;
                        break;
                    default:
                        status = RegistrationStatus.FULL;
                        break;
                }

            } else {
                status = RegistrationStatus.STOPPED;
            }

            // Only records for the target day are bucketed; records for every other day are
            // skipped but stay cached for later day changes.
            if (data.getSeedate().equals(sdf.format(nowTime.getTime()))) {

                // In each slot block, a slot whose cutoff has passed becomes CLOSED unless it was
                // already STOPPED. Special rooms use their own final time, and regular rooms use a
                // fixed cutoff per slot.
                if (data.getTimedivisionno().equals("1")) { /*1:上午*/

                    // For special rooms the cutoff is the record's final time as HHmmss; if that
                    // is null the cutoff is 0, so on the same day the slot is always closed.
                    if (data.isIsspecialroom()) {
                        if (!isOverTime("special", nowTime, data.getFinaltime()) && !status.equals(RegistrationStatus.STOPPED)) {
                            status = RegistrationStatus.CLOSED;
                        }
                    } else {
                        /*該時段時間已過/HouDate/HouTime*/
                        if (!isOverTime("Morning", nowTime, null) && !status.equals(RegistrationStatus.STOPPED)) {
                            status = RegistrationStatus.CLOSED;
                        }
                    }
                    morning.add(new HospSchedModel.ItemOpdDrModel(data, status));
                }

                // Code 2 is the afternoon slot, checked against the 15:00 cutoff.
                if (data.getTimedivisionno().equals("2")) {

                    if (data.isIsspecialroom()) {
                        if (!isOverTime("special", nowTime, data.getFinaltime()) && !status.equals(RegistrationStatus.STOPPED)) {
                            status = RegistrationStatus.CLOSED;
                        }
                    } else {
                        /*該時段時間已過/HouDate/HouTime*/
                        if (!isOverTime("Afternoon", nowTime, null) && !status.equals(RegistrationStatus.STOPPED)) {
                            status = RegistrationStatus.CLOSED;
                        }
                    }
                    afternoon.add(new HospSchedModel.ItemOpdDrModel(data, status));
                }

                // Code 3 is the evening slot, checked against the 20:00 cutoff.
                if (data.getTimedivisionno().equals("3")) {

                    if (data.isIsspecialroom()) {
                        if (!isOverTime("special", nowTime, data.getFinaltime()) && !status.equals(RegistrationStatus.STOPPED)) {
                            status = RegistrationStatus.CLOSED;
                        }
                    } else {
                        /*該時段時間已過/HouDate/HouTime*/
                        if (!isOverTime("Night", nowTime, null) && !status.equals(RegistrationStatus.STOPPED)) {
                            status = RegistrationStatus.CLOSED;
                        }
                    }
                    evening.add(new HospSchedModel.ItemOpdDrModel(data, status));
                }

                // Code 4 is the early-morning slot, checked against the 08:30 cutoff.
                if (data.getTimedivisionno().equals("4")) {


                    if (data.isIsspecialroom()) {
                        if (!isOverTime("special", nowTime, data.getFinaltime()) && !status.equals(RegistrationStatus.STOPPED)) {
                            status = RegistrationStatus.CLOSED;
                        }
                    } else {
                        /*該時段時間已過/HouDate/HouTime*/
                        if (!isOverTime("EarlyMorning", nowTime, null) && !status.equals(RegistrationStatus.STOPPED)) {
                            status = RegistrationStatus.CLOSED;
                        }
                    }
                    earlyMorning.add(new HospSchedModel.ItemOpdDrModel(data, status));
                }

                // Code 6 is the noon slot, checked against the 13:00 cutoff.
                if (data.getTimedivisionno().equals("6")) {

                    if (data.isIsspecialroom()) {
                        if (!isOverTime("special", nowTime, data.getFinaltime()) && !status.equals(RegistrationStatus.STOPPED)) {
                            status = RegistrationStatus.CLOSED;
                        }
                    } else {
                        /*該時段時間已過/HouDate/HouTime*/
                        if (!isOverTime("Noon", nowTime, null) && !status.equals(RegistrationStatus.STOPPED)) {
                            status = RegistrationStatus.CLOSED;
                        }
                    }
                    noon.add(new HospSchedModel.ItemOpdDrModel(data, status));
                }

            }
        }

        // The division is read from the first record only. For division "005" the early-morning
        // and noon sections are added, giving the order early, morning, noon, afternoon, evening;
        // other divisions get three sections, even when those are empty.
        if (hospSchedMainList.get(0).getDivisionno().equals("005")) {
            hospSchedModels.add(new HospSchedModel("早安診", "07:00 開診", earlyMorning));
        }
        hospSchedModels.add(new HospSchedModel("上午診", "09:00 開診", morning));
        if (hospSchedMainList.get(0).getDivisionno().equals("005")) {
            hospSchedModels.add(new HospSchedModel("午安診", "12:00 開診", noon));
        }
        hospSchedModels.add(new HospSchedModel("下午診", "14:00 開診", afternoon));
        hospSchedModels.add(new HospSchedModel("夜間診", "18:00 開診", evening));


        ((AppCompatActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Visibility is decided from the five buckets: if all are empty the no-schedule
                // view shows, even though the section headers exist.
                if (hospSchedModels == null || hospSchedModels.isEmpty()) {
                    showEmptySchedule();
                } else {
                    if (morning.isEmpty() && afternoon.isEmpty() && evening.isEmpty() && earlyMorning.isEmpty() && noon.isEmpty()) {
                        showEmptySchedule();
                    } else {
                        scheduleLayout.setVisibility(View.VISIBLE);
                        emptyScheduleLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Returns the field list itself, so assigning the result back to hospSchedModels changes
        // nothing.
        return hospSchedModels;
    }

    /**
     * Every one of the 31 days is marked selectable, and the calendar is refreshed on the UI
     * thread only while attached.
     */
    private void getDateRecord() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Calendar nowTime = Calendar.getInstance();
        final SimpleDateFormat finalSdf = new SimpleDateFormat("yyyyMMdd");

        List<Boolean> isSelectable = new ArrayList<>(Arrays.asList(
                true, true, true, true, true, true, true, true, true, true,
                true, true, true, true, true, true, true, true, true, true,
                true, true, true, true, true, true, true, true, true, true,
                true));

        ((AppCompatActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isAdded())
                    return;
                wvs.refreshData(isSelectable);
            }
        });
    }

    /**
     * Whole days from smdate to bdate, truncated toward zero; for example 36 hours gives 1, and an
     * earlier bdate gives a negative count.
     */
    public static int daysBetween(Date smdate, Date bdate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(smdate);
        long time1 = cal.getTimeInMillis();
        cal.setTime(bdate);
        long time2 = cal.getTimeInMillis();
        // Uses raw milliseconds, so a 23-hour span across a daylight-saving change counts as 0
        // days.
        long between_days = (time2 - time1) / (1000 * 3600 * 24);

        // A difference beyond the int range makes parseInt throw NumberFormatException.
        return Integer.parseInt(String.valueOf(between_days));
    }

    /**
     * Returns true while registration is still open: for any day other than today, or for today
     * before the slot's cutoff time. False means the cutoff has passed.
     */
    private static boolean isOverTime(String time, Calendar calendar, String finaltime) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("HHmmss");
        Calendar cal = Calendar.getInstance();
        // The current time is formatted as HHmmss and parsed as an int. For example 08:15:00
        // becomes 81500, which compares directly with constants such as 83000 for 08:30.
        Date now = new Date(System.currentTimeMillis());
        cal.setTime(now);

        // 現在的時間
        String timeNow = format.format(now);

        // An unknown slot name leaves the cutoff at 0, which counts as passed on the same day.
        int timeLine = 0;
        /*需要和哪個時段比較這邊就要設定*/
        switch (time) {
            case "special":
                if (finaltime != null)
                    timeLine = Integer.parseInt(finaltime);
                break;
            case "EarlyMorning": /* 早安 */
                timeLine = 83000;
                break;
            case "Morning": /* 上午 */
                timeLine = 100000;
                break;
            case "Afternoon": /* 下午 */
                timeLine = 150000;
                break;
            case "Noon": /* 午安 */
                timeLine = 130000;
                break;
            case "Night": /* 夜間 */
                timeLine = 200000;
                break;
        }

        // Only month and day-of-month are compared, not the year.
        if (cal.get(Calendar.MONTH) != calendar.get(Calendar.MONTH) || cal.get(Calendar.DATE) != calendar.get(Calendar.DATE)) {
            return true;
        } else {
            // Example at 10:30:00 (103000): Morning gives 100000 - 103000 < 0, so false (closed),
            // while Afternoon gives 150000 - 103000 > 0, so true (open).
            return timeLine - Integer.parseInt(timeNow) > 0;
        }

    }

    /**
     * Sets the registration opening-time line for the branch index; any index outside 0 to 3
     * leaves the text as it was.
     */
    private void changeHospitalMemo(int position) {
        switch (position) {
            case 0:
                openTime.setText(getString(R.string.reg_open_time, "上午", "06:30"));
                break;
            case 1:
                openTime.setText(getString(R.string.reg_open_time, "上午", "07:30"));
                break;
            case 2:
                openTime.setText(getString(R.string.reg_open_time, "上午", "08:00"));
                break;
            case 3:
                openTime.setText(getString(R.string.reg_open_time, "上午", "06:30"));
                break;
        }
    }

    /**
     * Adds a fresh loading overlay to the container with this fragment's ID, after removing any
     * earlier one. commitAllowingStateLoss avoids an exception if the state has already been
     * saved.
     */
    private void preExecute() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (loadingFragment != null)
            ft.remove(loadingFragment);
        loadingFragment = new LoadingFragment();
        ft.add(getId(), loadingFragment, "loading_fragment");
        ft.commitAllowingStateLoss();
    }

    /**
     * Removes the overlay only when it is visible. The reference is kept, so the next preExecute
     * removes it again before adding a new one.
     */
    private void closeLoadingFragment() {
        if (loadingFragment != null && loadingFragment.isVisible()) {
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(loadingFragment);
                ft.commitAllowingStateLoss();
            }
        }
    }
}
