/*
 * Lets the user pick a day and then a time slot for the order passed in as "patient_info", and
 * hands the choice to BreastUsConfirmFragment. On resume it asks the presenter for the day list.
 * getDateList fills dateMap and auto-selects a day; selectDate then clears the time fields and
 * queries that day's slots, and getTimeList fills timeMap and auto-selects the first slot. Picks
 * made in SingleChooseDialogFragment come back as fragment results that hold a position in the
 * maps. Each query shows a loading overlay that the next callback removes, and Confirm is enabled
 * only while both fields show real values.
 */
package org.pelnolia.app.breastus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.commons.lang3.StringUtils;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.breastus.QueryPatientOrderTask;
import org.pelnolia.app.network.api.breastus.QueryScheduleListDayTask;
import org.pelnolia.app.network.api.breastus.QueryScheduleListTimeTask;
import org.pelnolia.app.util.DateUtils;
import org.pelnolia.app.widget.LoadingFragment;
import org.pelnolia.app.widget.dialog.DialogTools;
import org.pelnolia.app.widget.dialog.SingleChooseDialogFragment;

public class BreastUsDateTimeFragment extends StateFragment implements BreastUsDateTimeView {
    /**
     * Request keys shared with the choice dialogs; the result listeners in setupResultListeners
     * must use the same keys.
     */
    private static final String REQUEST_KEY_DATE = "breast_us_selection_date";
    private static final String REQUEST_KEY_TIME = "breast_us_selection_time";

    /**
     * Bundle keys for the selection only; the day and slot maps are not saved, so they are rebuilt
     * by querying again.
     */
    private static final String STATE_SCH_DATE = "sch_date";
    private static final String STATE_SCH_DATE_FORMAT = "sch_date_format";
    private static final String STATE_TIME_DIVISION_NO = "time_division_no";
    private static final String STATE_SCH_TIME = "sch_time";
    private static final String STATE_DATE_INDEX = "date_index";
    private static final String STATE_TIME_INDEX = "time_index";

    private AutoCompleteTextView actvTime;
    private AutoCompleteTextView actvDate;
    private TextView tvRoom;
    private Button btnConfirm;
    private Button btnCancel;
    private Toolbar toolBar;

    /**
     * Order data from the arguments; its division, room and order numbers go with every schedule
     * query.
     */
    private QueryPatientOrderTask.Result patientOrderResult;
    private String divisionNo;
    private String trRoomNo;
    private String orderNo;
    private String requestNo;

    /**
     * Key is the day string later sent as tr_date, value is the label shown with its weekday.
     * Insertion order matches dateDisplayList, so a dialog position maps straight to a key. Null
     * means the day list has not arrived yet.
     */
    private LinkedHashMap<String, String> dateMap;
    /**
     * Key is the slot's time division number, value is its formatted start time; null while a
     * day's slots are loading.
     */
    private LinkedHashMap<String, String> timeMap;
    private final ArrayList<String> dateDisplayList = new ArrayList<>();
    private final ArrayList<String> timeDisplayList = new ArrayList<>();
    /**
     * Positions of the current choice in the display lists, passed to the dialogs as the
     * preselected item.
     */
    private int dateIndex = 0;
    private int timeIndex = 0;

    /**
     * Selected day key and label, then slot key and label; all four are forwarded to the confirm
     * screen.
     */
    private String schDate;
    private String schDateFormat;
    private String timeDivisionNo;
    private String schTime;

    private BreastUsDateTimePresenter presenter;
    private LoadingFragment loadingFragment;

    public BreastUsDateTimeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a "patient_info" parcel whose data is present, or the reads
        // below throw.
        if (getArguments() != null) {
            patientOrderResult = getArguments().getParcelable("patient_info");
            divisionNo = patientOrderResult.getData().getDivisionNo();
            trRoomNo = patientOrderResult.getData().getTrRoomNo();
            orderNo = patientOrderResult.getData().getOrderNo();
            requestNo = patientOrderResult.getData().getRequestNo();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listeners are tied to the view lifecycle, so each new view sets them again and the
        // old ones are dropped with the old view.
        setupResultListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

        // dateMap is null until the day list arrives, so a return from the confirm screen does not
        // query it again, while a restored instance does.
        if (dateMap == null) {
            preExecute();
            presenter.callQueryScheduleListDayTask(divisionNo, trRoomNo, orderNo);
        }

        // The toolbar is installed as the action bar on every resume, and its back navigation pops
        // this screen just as Cancel does.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            activity.setSupportActionBar(toolBar);
            TextView title = toolBar.findViewById(R.id.title);
            title.setText("請選擇日期及時間");
            activity.getSupportActionBar().setTitle("");
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getFragmentManager().popBackStack();
                }
            });
        }

        // Checked again here because onCreateView may have put restored texts into the fields.
        checkFieldsForEmptyValues();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_breast_us_date_time, container, false);

        initViews(view);

        // Created with each view, so it exists before onResume issues the first query.
        presenter = new BreastUsDateTimePresenter(this, context);

        // A non-null schDate means a selection came back from saved state. Its labels are shown
        // before the lists reload, and the time field stays disabled if no slot had been chosen.
        if (schDate != null) {
            actvDate.setText(schDateFormat);
            actvDate.setEnabled(true);
            actvTime.setText(schTime != null ? schTime : "請選擇時間");
            actvTime.setEnabled(schTime != null);
        }

        actvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until this list has arrived and is non-empty.
                if (dateMap != null && !dateMap.isEmpty()) {
                    // The dialog is shown on the activity's fragment manager, which is where
                    // setupResultListeners waits for its answer.
                    final FragmentManager fm = getActivity().getSupportFragmentManager();
                    SingleChooseDialogFragment dialog =
                            SingleChooseDialogFragment.newInstance(dateDisplayList, REQUEST_KEY_DATE, dateIndex);
                    dialog.show(fm, "SelectionDialog");
                }
            }
        });

        actvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeMap != null && !timeMap.isEmpty()) {
                    final FragmentManager fm = getActivity().getSupportFragmentManager();
                    SingleChooseDialogFragment dialog =
                            SingleChooseDialogFragment.newInstance(timeDisplayList, REQUEST_KEY_TIME, timeIndex);
                    dialog.show(fm, "SelectionDialog");
                }
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the order and the current day and slot selection to the confirm screen as
                // arguments.
                Bundle bundle = new Bundle();
                bundle.putParcelable("patient_info", patientOrderResult);
                bundle.putString("sch_date", schDate);
                bundle.putString("sch_date_format", schDateFormat);
                bundle.putString("time_division_no", timeDivisionNo);
                bundle.putString("sch_time", schTime);

                BreastUsConfirmFragment fragment = new BreastUsConfirmFragment();
                fragment.setArguments(bundle);
                // Replaces whatever fills this view's parent container and adds the change to the
                // back stack, so Back returns here with the fields still holding their values.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(((ViewGroup) getView().getParent()).getId(), fragment, "BreastUsConfirmFragment")
                        .addToBackStack(null)
                        .commit();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        return view;
    }

    private void initViews(View view) {
        btnConfirm = view.findViewById(R.id.btn_confirm);
        btnCancel = view.findViewById(R.id.btn_cancel);
        tvRoom = view.findViewById(R.id.tv_room);
        actvTime = view.findViewById(R.id.actv_time);
        actvDate = view.findViewById(R.id.actv_date);
        toolBar = view.findViewById(R.id.toolbar);

        tvRoom.setText(trRoomNo);

        // Fields start disabled unless a restored selection exists; getDateList and getTimeList
        // enable them once their data arrives.
        if (schDate == null)
            actvDate.setEnabled(false);
        if (schTime == null)
            actvTime.setEnabled(false);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        // Only the selection strings and indices are restored; the maps stay null, so onResume
        // queries the days again.
        schDate = savedInstanceState.getString(STATE_SCH_DATE);
        schDateFormat = savedInstanceState.getString(STATE_SCH_DATE_FORMAT);
        timeDivisionNo = savedInstanceState.getString(STATE_TIME_DIVISION_NO);
        schTime = savedInstanceState.getString(STATE_SCH_TIME);

        dateIndex = savedInstanceState.getInt(STATE_DATE_INDEX, 0);
        timeIndex = savedInstanceState.getInt(STATE_TIME_INDEX, 0);
    }

    @Override
    protected void onSaveState(Bundle outState) {
        outState.putString(STATE_SCH_DATE, schDate);
        outState.putString(STATE_SCH_DATE_FORMAT, schDateFormat);
        outState.putString(STATE_TIME_DIVISION_NO, timeDivisionNo);
        outState.putString(STATE_SCH_TIME, schTime);

        outState.putInt(STATE_DATE_INDEX, dateIndex);
        outState.putInt(STATE_TIME_INDEX, timeIndex);
    }

    @Override
    public void getDateList(QueryScheduleListDayTask.Result result) {
        // Removes the overlay that was shown before the day query.
        closeLoadingFragment();
        // 查詢掛號日期列表
        dateMap = new LinkedHashMap<>();
        // With no days, dateMap stays an empty map: the date field is left as it is, no slot query
        // starts, and onResume does not query again.
        if (result.getData() != null &&
                result.getData().getDatas() != null &&
                !result.getData().getDatas().isEmpty()) {
            for (QueryScheduleListDayTask.Result.DayData data : result.getData().getDatas()) {
                // A repeated day key keeps its first position but takes the later label.
                dateMap.put(data.getDay(),
                        String.format("%s(%s)", DateUtils.parserSlashDateFormat(data.getDay()), DateUtils.parserWeek(String.valueOf(data.getWeek()))));
            }
            dateDisplayList.clear();
            dateDisplayList.addAll(dateMap.values());
            // A restored day that is still offered is chosen again, otherwise the first day is
            // chosen automatically; either choice also starts its time-slot query.
            this.dateIndex = Math.max(new ArrayList<>(dateMap.keySet()).indexOf(this.schDate), 0);
            // The key is fetched through an array because the map has no access by position.
            selectDate(dateMap.keySet().toArray()[this.dateIndex].toString());
        }
    }

    @Override
    public void getTimeList(QueryScheduleListTimeTask.Result result) {
        closeLoadingFragment();
        // 查詢掛號時段列表
        timeMap = new LinkedHashMap<>();
        // This result is for the day chosen last. The first slot is selected automatically and
        // timeIndex is reset to match it.
        if (result.getData() != null &&
                result.getData().getDatas() != null &&
                !result.getData().getDatas().isEmpty()) {
            for (QueryScheduleListTimeTask.Result.TimeData data : result.getData().getDatas()) {
                timeMap.put(data.getTimeDivisionNo(),
                        DateUtils.parserStartSeeTimeFormat(data.getStartTime()));
            }
            timeDisplayList.clear();
            timeDisplayList.addAll(timeMap.values());
            this.timeIndex = 0;
            // The first key in insertion order, that is, the first slot as listed in the result.
            final String divisionNo = timeMap.keySet().iterator().next();
            this.actvTime.setText(timeMap.get(divisionNo));
            this.timeDivisionNo = divisionNo;
            this.schTime = timeMap.get(divisionNo);
            this.actvTime.setEnabled(true);
            checkFieldsForEmptyValues();
        } else {
            timeDisplayList.clear();
            this.actvTime.setText("請選擇時間");
            this.actvTime.setEnabled(false);
            checkFieldsForEmptyValues();
        }
    }

    @Override
    public void showFailDialog(AbstractRequest.FailResult result) {
        // The failure may arrive after the fragment was detached; in that case nothing is shown.
        if (!isAdded()) return;
        closeLoadingFragment();
        // Uses the server's title when it is non-empty, else a default one; dismissing the dialog
        // leaves this screen by popping the back stack.
        DialogTools.showSuggestionAlertIKnowDialog(
                getFragmentManager(),
                StringUtils.isNotEmpty(result.getTitle()) ? result.getTitle() : "查詢失敗",
                result.getMessage(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getFragmentManager().popBackStack();
                    }
                });
    }

    private void setupResultListeners() {
        getActivity().getSupportFragmentManager()
                .setFragmentResultListener(REQUEST_KEY_DATE,
                        getViewLifecycleOwner(),
                        (requestKey, bundle) -> {
                            // The index is a position in dateDisplayList, which has the same order
                            // as dateMap's keys; a missing index reads as 0.
                            final int index = bundle.getInt("select_result_index", 0);
                            // Ignored while the day list is still loading after the view was re-created.
                            if (dateMap == null) return;
                            dateIndex = index;
                            // This local holds a day key, which selectDate stores and sends with
                            // the slot query.
                            final String divisionNo = dateMap.keySet().toArray()[index].toString();
                            selectDate(divisionNo);
                        });

        getActivity().getSupportFragmentManager()
                .setFragmentResultListener(REQUEST_KEY_TIME,
                        getViewLifecycleOwner(),
                        (requestKey, bundle) -> {
                            final int index = bundle.getInt("select_result_index", 0);
                            // Ignored while the time list is still loading after the view was re-created.
                            if (timeMap == null) return;
                            timeIndex = index;
                            // Slot key and label at the chosen position; unlike a date change, no
                            // query follows.
                            this.timeDivisionNo = timeMap.keySet().toArray()[index].toString();
                            this.schTime = timeMap.get(this.timeDivisionNo);
                            this.actvTime.setText(this.schTime);
                            checkFieldsForEmptyValues();
                        });
    }

    /**
     * Stores the chosen day and clears every slot value so Confirm stays off while loading. It
     * then queries that day's slots, which getTimeList later fills in.
     */
    private void selectDate(String schDate) {
        this.schDate = schDate;
        this.schDateFormat = dateMap.get(schDate);
        this.actvDate.setText(schDateFormat);
        this.actvDate.setEnabled(true);
        this.timeDivisionNo = null;
        this.schTime = null;
        this.timeMap = null;
        this.timeDisplayList.clear();
        this.actvTime.setText("請選擇時間");
        this.actvTime.setEnabled(false);
        checkFieldsForEmptyValues();

        preExecute();
        // The order's divisionNo field is sent here, not timeDivisionNo.
        presenter.callQueryScheduleListTimeTask(divisionNo, trRoomNo, orderNo, this.schDate);
    }

    /**
     * Compares the shown text against the placeholder strings rather than checking the selection
     * fields, so any change to a placeholder must also be made here.
     */
    private void checkFieldsForEmptyValues() {
        String s1 = actvDate.getText().toString();
        String s2 = actvTime.getText().toString();

        btnConfirm.setEnabled(!s1.equals("請選擇日期") && !s2.equals("請選擇時間"));
    }

    /**
     * Adds a new LoadingFragment over the tab container. commitAllowingStateLoss lets this run
     * even after state was saved.
     */
    private void preExecute() {
        loadingFragment = new LoadingFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.tab_breast_us_container, loadingFragment, "loading_fragment");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Removes the overlay only if it is currently visible; a null or hidden one is left alone.
     */
    private void closeLoadingFragment() {
        if (loadingFragment != null && loadingFragment.isVisible()) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(loadingFragment);
            transaction.commitAllowingStateLoss();
        }
    }
}
