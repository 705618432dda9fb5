/*
 * A screen where the user picks an exam room, a date and a time slot for the patient order passed
 * in its arguments, then hands the choices to ExamineConfirmFragment. onCreate reads the order and
 * its resource list, and onCreateView builds resourceMap, preselects the first room and asks the
 * presenter for that room's days. getDateList handles a day result by selecting the first date and
 * requesting its times, and getTimeList handles a time result by selecting the first slot and
 * removing the loading overlay. A choice made in a SingleChooseDialogFragment comes back through a
 * fragment result listener and reruns the chain from that level down. The selection lives in
 * fields that are saved and restored through StateFragment, and the confirm button is enabled only
 * while no field shows its prompt text.
 */
package org.pelnolia.app.xray;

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

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.api.ctmri.QueryPatientOrderTask;
import org.pelnolia.app.network.api.ctmri.QueryScheduleListDayTask;
import org.pelnolia.app.network.api.ctmri.QueryScheduleListTimeTask;
import org.pelnolia.app.util.DateUtils;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.widget.LoadingFragment;
import org.pelnolia.app.widget.dialog.SingleChooseDialogFragment;

public class RoomAndTimeFragment extends StateFragment implements RoomAndTimeView {

    private final int REQUEST_LOCATION_CODE_OK = 111;
    private final int REQUEST_PICK_DATE_CODE_OK = 222;
    private final int REQUEST_PICK_TIME_CODE_OK = 333;
    /**
     * Position of the current choice in each dialog list, passed to the dialog as the preselected
     * item; getDateList and getTimeList reset theirs to 0 when they refill.
     */
    private int LocationIndex = 0;
    private int DateIndex = 0;
    private int TimeIndex = 0;

    /**
     * Replaced with the values of resourceMap each time the location field is tapped.
     */
    private ArrayList<String> locationList = new ArrayList(){{
        add("1");
        add("2");

    }};
    /**
     * Final but refilled in place by getDateList, in dateMap insertion order, so a dialog position
     * also indexes dateMap's keys.
     */
    private final ArrayList<String> DateList = new ArrayList(){{
        add("20240327");
        add("20240328");
        add("20240329");
        add("20240330");
    }};
    /**
     * Refilled in place by getTimeList in timeMap order, so a dialog position also indexes
     * timeMap's keys.
     */
    private final ArrayList<String> TimeList = new ArrayList(){{
        add("0830");
        add("0930");
        add("1030");
        add("1130");
    }};

    /**
     * Each key is given to the dialog and also used to register the matching result listener, so
     * both sides must use the same string.
     */
    private static final String REQUEST_KEY_LOCATION = "selection_location";
    private static final String REQUEST_KEY_DATE = "selection_Date";
    private static final String REQUEST_KEY_TIME= "selection_Time";
    private static final String REQUEST_KEY_PRE_DATE_SELECTED= "pre_date_selected";
    private static final String REQUEST_KEY_PRE_TIME_SELECTED= "pre_time_selected";

    /**
     * Bundle keys for the values that onSaveState writes and onRestoreState reads back.
     */
    private static final String STATE_DATE_INDEX = "date_index";
    private static final String STATE_TIME_INDEX = "time_index";
    private static final String STATE_LOCATION_INDEX ="location_index";
    private static final String STATE_RESOURCE_NO = "resource_no";
    private static final String STATE_RESOURCE_LOCATION_NAME = "resource_location_name";
    private static final String STATE_SCH_DATE = "sch_date";
    private static final String STATE_SCH_DATE_FORMAT = "sch_date_format";
    private static final String STATE_SCH_TIME_NO = "sch_time_no";
    private static final String STATE_SCH_TIME = "sch_time";

    private Button btnConfirm, btnCancel;
    private AutoCompleteTextView actvLocation, actvDate, actvTime;
    private RoomAndTimePresenter presenter;
    /**
     * Insertion-ordered so that keySet().toArray()[position] is the key behind the value at that
     * position in the dialog list; resourceMap maps resource number to label, dateMap raw day to
     * display text, timeMap schedule number to display time.
     */
    private LinkedHashMap<String, String> resourceMap, dateMap, timeMap;
    private List<QueryPatientOrderTask.Result.resourceBean> resource;
    /**
     * First character of the order's request number, sent with both schedule queries.
     */
    private String division ;
    private QueryPatientOrderTask.Result patientOrderResult;
    private String resourceNo;
    /**
     * Raw day key of the chosen date; a non-null value also marks that a selection already exists,
     * which onResume, onCreateView and initViews check.
     */
    private String schDate;
    private String schTimeNo;
    private String resourceLocationName;
    private String schTime;
    private String scDateFormatted;
    private Toolbar toolBar;
    private LoadingFragment loadingFragment;

    /**
     * Without arguments, patientOrderResult and resource stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            patientOrderResult = getArguments().getParcelable("patient_info");
            DebugLog.d("xray", "result_room: " + new Gson().toJson(patientOrderResult));
            resource = patientOrderResult.getData().getResource();
        }
    }

    /**
     * The result listeners are registered here because they are bound to getViewLifecycleOwner,
     * which exists only once the view is created.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupResultListeners();
    }
    /**
     * The overlay is added only on the first resume that has rooms to query and no date chosen
     * yet; loadingFragment is never reset, so a later resume does not add another.
     */
    @Override
    public void onResume() {
        super.onResume();
        if ((loadingFragment == null) && (schDate == null) && (resource != null && !resource.isEmpty())) {
            preExecute();
        }

        if (context instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) context;
            appCompatActivity.setSupportActionBar(toolBar);
            TextView tvTitle = toolBar.findViewById(R.id.title);
            String title = "請選擇檢查室及時間";
            tvTitle.setText(title);
            appCompatActivity.getSupportActionBar().setTitle("");
            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            appCompatActivity.getSupportActionBar().setHomeButtonEnabled(true);
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toolbar's up arrow pops the back stack, as the cancel button does.
                    getFragmentManager().popBackStack();
                }
            });
        }
        // Rechecked here because the fields may have been filled while this fragment was not
        // resumed.
        checkFieldsForEmptyValues();
    }

    /**
     * Wires the four fields and two buttons; the first schedule query is started from here, not
     * from onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.d("xray", "onCreateView");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_room_and_time, container, false);
        initViews(view);

        presenter = new RoomAndTimePresenter(this, context);
        // A selection already exists, either restored from state or kept while
        // ExamineConfirmFragment was on top, so the fields are refilled from the fields' values
        // without a new query.
        if (schDate != null) {
            actvLocation.setText(resourceLocationName);
            actvDate.setText(scDateFormatted);
            actvDate.setEnabled(true);
            actvTime.setText(schTime);
            actvTime.setEnabled(true);
            checkFieldsForEmptyValues();
        } else if (!resource.isEmpty()) {
            actvLocation.setText(resourceMap.get(resource.get(0).getResourceno()));
            resourceNo = resource.get(0).getResourceno();
            resourceLocationName = resourceMap.get(resourceNo);
            presenter.callQueryScheduleListDayTask(division, patientOrderResult.getData().getExamtypeno(), resourceNo);
        }

        actvLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentManager fm = getActivity().getSupportFragmentManager();
                // The list is rebuilt from resourceMap each time, so dialog position i matches the
                // i-th key used by the location listener.
                locationList.clear();
                locationList = new ArrayList<>(resourceMap.values());
                SingleChooseDialogFragment singleChooseDialogFragment = SingleChooseDialogFragment.newInstance(locationList, REQUEST_KEY_LOCATION, LocationIndex);
                singleChooseDialogFragment.show(fm, "SelectionDialog");

            }
        });
        actvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // The dialog shows DateList with the current DateIndex preselected; its choice
                // returns through the REQUEST_KEY_DATE listener.
                SingleChooseDialogFragment singleChooseDialogFragment = SingleChooseDialogFragment.newInstance(DateList, REQUEST_KEY_DATE, DateIndex);
                singleChooseDialogFragment.show(fm, "SelectionDialog");
            }
        });

        actvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                SingleChooseDialogFragment singleChooseDialogFragment = SingleChooseDialogFragment.newInstance(TimeList, REQUEST_KEY_TIME, TimeIndex);
                singleChooseDialogFragment.show(fm, "SelectionDialog");
            }
        });

        // Packs the order and every selected value into a Bundle for ExamineConfirmFragment, which
        // takes this fragment's container; addToBackStack lets back return here with the fields
        // still set.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("patient_info", patientOrderResult);
                bundle.putString("sch_date", schDate);
                bundle.putString("sch_date_format", scDateFormatted);
                bundle.putString("sch_time_no", schTimeNo);
                bundle.putString("resource_no", resourceNo);
                bundle.putString("resource_location_name", resourceLocationName);
                bundle.putString("sch_time", schTime);

                ExamineConfirmFragment examineConfirmFragment = new ExamineConfirmFragment();
                examineConfirmFragment.setArguments(bundle);

                // The container id is taken from this view's parent, so the new fragment takes
                // this one's place in whatever container holds it.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(((ViewGroup)(getView().getParent())).getId(), examineConfirmFragment, "ExamineConfirmFragment")
                        .addToBackStack(null)
                        .commit();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        return view;
    }

    /**
     * Also builds resourceMap and division, which onCreateView needs before it can preselect a
     * room.
     */
    private void initViews(View view) {
        btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        btnCancel = view.findViewById(R.id.btn_cancel);

        actvLocation = (AutoCompleteTextView) view.findViewById(R.id.actv_location);
        actvTime = (AutoCompleteTextView) view.findViewById(R.id.actv_time);
        actvDate = (AutoCompleteTextView) view.findViewById(R.id.actv_date);
        toolBar = (Toolbar) view.findViewById(R.id.toolbar);

        // Date and time stay disabled until a value exists for them, so the user cannot open a
        // dialog before its list is loaded.
        if (schDate == null) {
            actvDate.setEnabled(false);
        }
        if (schTime == null) {
            actvTime.setEnabled(false);
        }

        // Label is resourcename and resourcelocation joined by an underscore, e.g. name "CT" and
        // location "B1" give "CT_B1"; a repeated resource number keeps its first position but the
        // later label.
        resourceMap = new LinkedHashMap<>();
        for(int i = 0; i< resource.size(); i++) {
            QueryPatientOrderTask.Result.resourceBean r = resource.get(i);
            resourceMap.put(r.getResourceno(), r.getResourcename() + "_" + r.getResourcelocation());
        }

        DebugLog.d("xray", "resourceMap: " + new Gson().toJson(resourceMap));
        // e.g. a request number "A123" gives "A"; an empty request number would throw here.
        division = patientOrderResult.getData().getRequestno().substring(0,1);
        DebugLog.d("xray", "division: " + division);
    }

    /**
     * Brings back the selected values and dialog indexes only; the maps and lists are not part of
     * the saved state.
     */
    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        resourceNo = savedInstanceState.getString(STATE_RESOURCE_NO);
        resourceLocationName = savedInstanceState.getString(STATE_RESOURCE_LOCATION_NAME);
        schDate = savedInstanceState.getString(STATE_SCH_DATE);
        scDateFormatted = savedInstanceState.getString(STATE_SCH_DATE_FORMAT);
        schTimeNo = savedInstanceState.getString(STATE_SCH_TIME_NO);
        schTime = savedInstanceState.getString(STATE_SCH_TIME);
        LocationIndex = savedInstanceState.getInt(STATE_LOCATION_INDEX, 0);
        DateIndex = savedInstanceState.getInt(STATE_DATE_INDEX, 0);
        TimeIndex = savedInstanceState.getInt(STATE_TIME_INDEX, 0);

    }

    /**
     * Writes the same keys onRestoreState reads, including null strings for parts not chosen yet.
     */
    @Override
    protected void onSaveState(Bundle outState) {
        outState.putString(STATE_RESOURCE_NO, resourceNo);
        outState.putString(STATE_RESOURCE_LOCATION_NAME, resourceLocationName);
        outState.putString(STATE_SCH_DATE, schDate);
        outState.putString(STATE_SCH_DATE_FORMAT, scDateFormatted);
        outState.putString(STATE_SCH_TIME_NO, schTimeNo);
        outState.putString(STATE_SCH_TIME, schTime);
        outState.putInt(STATE_LOCATION_INDEX, LocationIndex);
        outState.putInt(STATE_DATE_INDEX, DateIndex);
        outState.putInt(STATE_TIME_INDEX, TimeIndex);
    }

    /**
     * Rebuilds dateMap on every call. On an empty result it returns with dateMap empty, DateList
     * left as it was, the date and time fields reset to their prompts and the overlay removed.
     */
    @Override
    public void getDateList(QueryScheduleListDayTask.Result result) {
        DebugLog.d("xray", "showSelectionDateDialog");
        DebugLog.d("xray", "result: " + new Gson().toJson(result));

        dateMap = new LinkedHashMap<>();

        if (result.getData().getDatas().isEmpty()) {
            actvDate.setEnabled(false);
            actvDate.setText("請選擇日期");
            actvTime.setEnabled(false);
            actvTime.setText("請選擇時間");
            closeLoadingFragment();
            checkFieldsForEmptyValues();
            return;
        }

        for(int i = 0; i< result.getData().getDatas().size(); i++) {
            QueryScheduleListDayTask.Result.DayData day =  result.getData().getDatas().get(i);

            // Value is the DateUtils-converted day followed by its week label in parentheses,
            // built with the format "%s(%s)".
            dateMap.put(day.getDay(),
                    String.format("%s(%s)",
                            DateUtils.parserSlashDateFormat(day.day),
                            DateUtils.parserWeek(String.valueOf(day.getWeek()))));

        }
        // Cleared and refilled in dateMap order, so DateList.get(0) and the first key describe the
        // same day.
        DateList.clear();
        DateIndex = 0;
        DateList.addAll(dateMap.values());
        actvDate.setText(DateList.get(0));
        // The first inserted key becomes the default date, and its display text is kept for the
        // confirm screen.
        schDate = dateMap.keySet().toArray()[0].toString();
        scDateFormatted = dateMap.get(schDate);
        actvDate.setEnabled(true);
        // Time is disabled and reset to its prompt until the time query for the new date answers,
        // so the confirm button stays off in between.
        actvTime.setEnabled(false);
        actvTime.setText("請選擇時間");

        // The overlay is not closed here; it stays up until getTimeList closes it, covering both
        // queries.
        presenter.callQueryScheduleListTimeTask(division, patientOrderResult.getData().getExamtypeno(), resourceNo, dateMap.keySet().toArray()[0].toString());
    }

    /**
     * Keyed by schedule number. On an empty result it returns early, with the overlay removed and
     * the time field reset to its prompt.
     */
    @Override
    public void getTimeList(QueryScheduleListTimeTask.Result result) {
        DebugLog.d("xray", "showSelectionTimeDialog");
        DebugLog.d("xray", "result: " + new Gson().toJson(result));
        timeMap = new LinkedHashMap<>();


        if (result.getData().getDatas().isEmpty()) {
            actvTime.setEnabled(false);
            actvTime.setText("請選擇時間");
            checkFieldsForEmptyValues();
            closeLoadingFragment();
            return;
        }

        for(int i = 0; i< result.getData().getDatas().size(); i++) {
            QueryScheduleListTimeTask.Result.TimeData day =  result.getData().getDatas().get(i);
            // Keyed by schedule number; the value is the slot time converted by DateUtils.
            timeMap.put(day.getSchno(), DateUtils.parserStartSeeTimeFormat(day.getTime()));
        }

        TimeList.clear();
        TimeIndex = 0;
        TimeList.addAll(timeMap.values());

        // The first slot becomes the default, with its schedule number in schTimeNo and its
        // display text in schTime.
        actvTime.setText(TimeList.get(0));
        schTimeNo = timeMap.keySet().toArray()[0].toString();
        schTime = timeMap.get(schTimeNo);
        actvTime.setEnabled(true);
        // Closes the overlay that has stayed up since the day query, then rechecks the confirm
        // button.
        closeLoadingFragment();
        checkFieldsForEmptyValues();
    }

    /**
     * Each listener reads "select_result" (the chosen text) and "select_result_index" (its
     * position, 0 if missing) and maps the position back to a key through the map's insertion
     * order.
     */
    private void setupResultListeners() {
        // A new room reruns the day query, which resets date and time to the first values offered
        // for that room.
        getActivity().getSupportFragmentManager().setFragmentResultListener(REQUEST_KEY_LOCATION, getViewLifecycleOwner(), (requestKey, bundle) -> {
            // Retrieve the result from the bundle
            String result = bundle.getString("select_result");
            int position = bundle.getInt("select_result_index", 0);

            // Log the received result in the Fragment
            DebugLog.d("xray", "Fragment - Result received: " + result);
            DebugLog.d("xray", "Fragment - Position received: " + position);

            LocationIndex = position;
            actvLocation.setText(result);

            String key = resourceMap.keySet().toArray()[position].toString();
            DebugLog.d("xray", "key: " + key);
            resourceNo = key;
            resourceLocationName = resourceMap.get(key);

            presenter.callQueryScheduleListDayTask(division, patientOrderResult.getData().getExamtypeno(), resourceNo);
        });
        // A new date reruns the time query; schTime and schTimeNo change only when getTimeList
        // handles the answer.
        getActivity().getSupportFragmentManager().setFragmentResultListener(REQUEST_KEY_DATE, getViewLifecycleOwner(), (requestKey, bundle) -> {
            // Retrieve the result from the bundle
            String result = bundle.getString("select_result");
            int position = bundle.getInt("select_result_index", 0);

            // Log the received result in the Fragment
            DebugLog.d("xray", "Fragment - Result received: " + result);
            DebugLog.d("xray", "Fragment - Position received: " + position);

            DateIndex = position;
            actvDate.setText(result);

            String key = dateMap.keySet().toArray()[position].toString();
            DebugLog.d("xray", "key: " + key);
            schDate = key;
            scDateFormatted = dateMap.get(schDate);

            presenter.callQueryScheduleListTimeTask(division, patientOrderResult.getData().getExamtypeno(), resourceNo, key);
        });
        // Time is the last level, so no query follows; only the confirm button is rechecked.
        getActivity().getSupportFragmentManager().setFragmentResultListener(REQUEST_KEY_TIME, getViewLifecycleOwner(), (requestKey, bundle) -> {
            // Retrieve the result from the bundle
            String result = bundle.getString("select_result");
            int position = bundle.getInt("select_result_index", 0);

            // Log the received result in the Fragment
            DebugLog.d("xray", "Fragment - Result received: " + result);
            DebugLog.d("xray", "Fragment - Position received: " + position);

            TimeIndex = position;
            actvTime.setText(result);


            String key = timeMap.keySet().toArray()[position].toString();
            schTime = timeMap.get(key);
            DebugLog.d("xray", "key: " + key);

            schTimeNo = key;

            checkFieldsForEmptyValues();
        });
    }

    @Override
    public void showFailDialog() {
    }

    /**
     * The button is on only when none of the three fields shows its exact prompt string; any other
     * text counts as a choice.
     */
    private void checkFieldsForEmptyValues(){
        DebugLog.d("xray", "checkFieldsForEmptyValues");
        String s_location = this.actvLocation.getText().toString();
        String s_Date = this.actvDate.getText().toString();
        String s_Time = this.actvTime.getText().toString();

        if(s_location.equals("請選擇檢查室") || s_Date.equals("請選擇日期") || s_Time.equals("請選擇時間") ){
            this.btnConfirm.setEnabled(false);
        } else {
            this.btnConfirm.setEnabled(true);
        }
    }

    /**
     * Added to the tab container with commitAllowingStateLoss so the transaction also runs after
     * state has been saved; the reference is kept for closeLoadingFragment and the onResume check.
     */
    private void preExecute() {
        loadingFragment = new LoadingFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.tab_x_ray_container, loadingFragment, "loading_fragment");
        transaction.commitAllowingStateLoss();
    }
    /**
     * Removes the overlay only while it is visible; the reference is kept, so onResume will not
     * add it again for this instance.
     */
    private void closeLoadingFragment(){
        if (loadingFragment != null && loadingFragment.isVisible()) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(loadingFragment);
            transaction.commitAllowingStateLoss();
        }
    }

}
