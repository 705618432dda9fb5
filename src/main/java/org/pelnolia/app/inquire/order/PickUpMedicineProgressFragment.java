/*
 * Shows medicine pick-up progress for one hospital division, chosen from a spinner, together with
 * that division's service hours, acceptance status and a prescription note. The view is bound
 * first, then the presenter is created and drives the screen through the view callbacks: initData
 * fills the spinner and starts the loads, loadMedicineProgressInfo fills a two-column grid and
 * removes the loading overlay, and isMedicineProgressAccept sets the status text and the rows of
 * the hours table. spinnerSelectedPos and isFirstLoad are shared between initData and the spinner
 * callback so that the selection made during setup does not request the same data twice. Each
 * network request is preceded by preExecute, which places a loading overlay that only a progress
 * result removes.
 */
package org.pelnolia.app.inquire.order;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.util.ButtonUtils;
import org.pelnolia.app.util.DateUtils;
import org.pelnolia.app.util.DivisionUtils;
import org.pelnolia.app.util.LayoutUnitUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.widget.LoadingFragment;
import org.pelnolia.app.widget.dialog.DialogTools;

/**
 * Acts as the view for its presenter, as the click listener for the refresh button and the service
 * header, and as the spinner's selection listener.
 */
public class PickUpMedicineProgressFragment extends StateFragment implements PickUpMedicineProgressView, View.OnClickListener, AdapterView.OnItemSelectedListener {
    private Toolbar toolBar;
    private Spinner spinLocation;
    private TableLayout tlPickUpService;
    private TextView tvRefreshTime;
    private TextView tvMonToFri;
    private TextView tvSat;
    private TextView tvPrescription;
    private LinearLayout llSubPickUpService;
    private RecyclerView recyclerView;
    private PickUpMedicineProgressPresenter pickUpMedicineProgressPresenter;
    private TextView tvGetMedcineTitle;
    private TextView tvGetMedicineTime;
    private TableRow trSunHolidayMain;
    private TableRow trSunHoliday;
    private RelativeLayout rlPickUpService;
    private TextView tvServiceStatus;
    private ImageView ivServiceExpand;
    private LoadingFragment loadingFragment;
    private Button btnRefresh;
    private OnItemClickListener itemClickListener;
    /**
     * Stays true until the first spinner callback after a view is created, which it consumes;
     * onCreateView sets it back to true.
     */
    private Boolean isFirstLoad = true;
    /**
     * A value of -1 means no division has been chosen yet, so initData falls back to the favourite
     * hospital; otherwise it holds the spinner index, which outlives view recreation as long as
     * this instance does.
     */
    private int spinnerSelectedPos = -1;
    ArrayAdapter<String> spinnerAdapter;
    List<String> list = new ArrayList<>();


    /**
     * The listener is kept only in a field, not in the fragment's arguments.
     */
    public static PickUpMedicineProgressFragment newInstance(OnItemClickListener itemClickListener) {
        PickUpMedicineProgressFragment fragment = new PickUpMedicineProgressFragment();
        fragment.setItemClickListener(itemClickListener);
        return fragment;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pick_up_medicine_progress, container, false);

        toolBar = root.findViewById(R.id.toolbar);
        spinLocation = root.findViewById(R.id.spin_location);
        tvRefreshTime = root.findViewById(R.id.tv_refresh_time);
        btnRefresh = root.findViewById(R.id.btn_refresh);
        rlPickUpService = root.findViewById(R.id.rl_puck_up_service);
        tvServiceStatus = root.findViewById(R.id.tv_service_status);
        ivServiceExpand = root.findViewById(R.id.iv_service_expand);
        llSubPickUpService = root.findViewById(R.id.ll_sub_puck_up_service);
        tlPickUpService = root.findViewById(R.id.tl_puck_up_service);
        recyclerView = root.findViewById(R.id.sectioned_recycler_view);
        tvMonToFri = root.findViewById(R.id.tv_mon_to_fri);
        tvSat = root.findViewById(R.id.tv_sat);
        tvPrescription = root.findViewById(R.id.tv_prescription);
        tvGetMedcineTitle = root.findViewById(R.id.tv_get_medcine_title);
        tvGetMedicineTime = root.findViewById(R.id.tv_get_medicine_time);
        trSunHoliday = root.findViewById(R.id.tr_sun_holiday);
        trSunHolidayMain = root.findViewById(R.id.tr_sun_holiday_main);
        // A new view has a new spinner, so its first selection callback is skipped again.
        isFirstLoad = true;
        // Shows the loading overlay before the presenter starts any work; loadMedicineProgressInfo
        // is the callback that removes it.
        preExecute();
        btnRefresh.setOnClickListener(this);
        rlPickUpService.setOnClickListener(this);
        // The presenter is created only after every view is bound, because its callbacks, initData
        // among them, write straight into these fields.
        pickUpMedicineProgressPresenter = new PickUpMedicineProgressPresenter(context, this);
        pickUpMedicineProgressPresenter.initData();
        return root;
    }

    /**
     * Reloads only the window progress grid for the current division; the acceptance status, hours
     * and note stay as they are.
     */
    private void refreshData() {
        preExecute();
        pickUpMedicineProgressPresenter.callReceiveMedicineAPI(DivisionUtils.TransformIdxToId(spinnerSelectedPos));
    }

    /**
     * An argument of 3 shows the separate Monday-to-Friday, Saturday and Sunday rows; any other
     * value shows the single combined row. isMedicineProgressAccept passes 3 for status "E" and 2
     * for anything else.
     */
    private void refreshServiceTime(int isExcetpted) {
        if (isExcetpted != 3) {
            //tr_service_all
            tlPickUpService.findViewById(R.id.tr_service_all).setVisibility(View.VISIBLE);
            tlPickUpService.findViewById(R.id.tr_service_mon_to_fri).setVisibility(View.GONE);
            tlPickUpService.findViewById(R.id.tr_service_sat).setVisibility(View.GONE);
            tlPickUpService.findViewById(R.id.tr_service_sun).setVisibility(View.GONE);
        } else {
            //tr_service_mon_to_fri、tr_service_sat、tr_service_sun
            tlPickUpService.findViewById(R.id.tr_service_all).setVisibility(View.GONE);
            tlPickUpService.findViewById(R.id.tr_service_mon_to_fri).setVisibility(View.VISIBLE);
            tlPickUpService.findViewById(R.id.tr_service_sat).setVisibility(View.VISIBLE);
            tlPickUpService.findViewById(R.id.tr_service_sun).setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The toolbar is installed again on every resume, so it is restored after returning from a
        // screen that set its own bar.
        if (this.context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) this.context;
            activity.setSupportActionBar(toolBar);
            activity.getSupportActionBar().setTitle("");
            TextView title = toolBar.findViewById(R.id.title);
            // The action bar's own title is cleared, and the screen title goes in a TextView
            // inside the toolbar layout.
            title.setText("領藥進度");
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            ((MainActivity) context).showBottomNavigation();
        }

    }

    //Initial Data
    @Override
    public void initData(List<String> divisionList) {
        // The adapter starts with no items; the division names are added after the adapter and
        // listener are attached.
        spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
                android.R.id.text1);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinLocation.setAdapter(spinnerAdapter);
        spinLocation.setOnItemSelectedListener(this);
        spinnerAdapter.addAll(divisionList);
        spinnerAdapter.notifyDataSetChanged();
        // On the first creation the favourite hospital id is converted to a spinner index; when
        // the view is rebuilt, the index that was kept is reused. Either way setSelection triggers
        // a single onItemSelected call, which isFirstLoad absorbs.
        if (spinnerSelectedPos == -1) {
            spinnerSelectedPos = DivisionUtils.TransformIdToIdx(SharedPreferencesUtils.getFavoriteHospital(context));
            spinLocation.setSelection(spinnerSelectedPos);
        } else {
            spinLocation.setSelection(spinnerSelectedPos);
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // Lays the progress cards out in two columns with 10dp of spacing between them.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new SpacesItemDecoration(2, Math.round(LayoutUnitUtils.converDpToPx(context, 10))));
        // The first load uses the division at spinnerSelectedPos: the favourite hospital, or the kept choice.
        pickUpMedicineProgressPresenter.callReceiveMedicineAPI(DivisionUtils.TransformIdxToId(spinnerSelectedPos));
        pickUpMedicineProgressPresenter.judgeIsAcceptByTime(DivisionUtils.TransformIdxToId(spinnerSelectedPos));
        refreshRefillingcardServiceTime(DivisionUtils.TransformIdxToId(spinnerSelectedPos));
        refreshPrescriptionMemo(DivisionUtils.TransformIdxToId(spinnerSelectedPos));
        // Stamps the time of this load in the slash date-time format.
        tvRefreshTime.setText(DateUtils.DATE_TIME_FORMAT_SLASH.format(new Date()));
    }

    //Show Progress Info
    @Override
    public void loadMedicineProgressInfo(ArrayList<WindowProgressModel> dataList) {
        // A new adapter is built for every result, so the new list replaces the old rows
        // completely.
        WindowRecyclerViewAdapter windowRecyclerViewAdapter = new WindowRecyclerViewAdapter(dataList);
        recyclerView.setAdapter(windowRecyclerViewAdapter);
        closeLoadingFragment();
    }

    @Override
    public void isMedicineProgressAccept(Boolean isAccept, Object status) {
        if (isAccept) {
            tvServiceStatus.setText("受理中");
            tvServiceStatus.setTextColor(ContextCompat.getColor(context, R.color.green));
        } else {
            tvServiceStatus.setText("未受理");
            tvServiceStatus.setTextColor(ContextCompat.getColor(context, R.color.red));
        }
        // Status is compared through its string form. For example, "E" gives refreshServiceTime(3)
        // and the three per-day rows, while any other value collapses them to one row.
        if (status.toString().equals("E")) {
            refreshServiceTime(3);

        } else {
            refreshServiceTime(2);
        }
    }

    @Override
    public void showDialog(View.OnClickListener onclick) {
        // Shows the no-network dialog; the caller's listener decides what its button does.
        DialogTools.showNoNetworkDialog(getFragmentManager(), onclick);
    }

    /**
     * Nothing is restored from the bundle, so the selected index survives only in the field of a
     * living instance.
     */
    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view; views with any other id are ignored.
        switch (v.getId()) {
            case R.id.btn_refresh:
                // Rapid repeat taps are filtered out, and the refresh time changes only when a
                // reload is actually requested.
                if (!ButtonUtils.isFastDoubleClick()) {
                    refreshData();
                    tvRefreshTime.setText(DateUtils.DATE_TIME_FORMAT_SLASH.format(new Date()));
                }

                break;
            case R.id.rl_puck_up_service:
                // Expands or collapses the service-time sub-panel and flips the arrow icon to
                // match.
                if (llSubPickUpService.getVisibility() == View.VISIBLE) {
                    llSubPickUpService.setVisibility(View.GONE);
                    ivServiceExpand.setImageResource(R.drawable.ic_down_darkgray);
                } else {
                    llSubPickUpService.setVisibility(View.VISIBLE);
                    ivServiceExpand.setImageResource(R.drawable.ic_up_darkgray);
                }
                break;
        }

    }

    /**
     * Callback type handed in through newInstance, taking a Bundle of extras.
     */
    public interface OnItemClickListener {
        void onItemClick(Bundle extra);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position is stored before the skip check, so even the skipped first callback records
        // the current selection.
        spinnerSelectedPos = position;
        ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
        ((TextView) parent.getChildAt(0)).setTextSize(18);
        // The setSelection call in initData fires this callback once; that first pass is skipped
        // because initData already requests data for the selected division. Every later selection
        // reloads all four sections for the chosen division.
        if (isFirstLoad) {
            isFirstLoad = false;
        } else {
            // Connectivity is checked before anything is loaded. When offline, no overlay is
            // added, and the dialog's button leaves the screen through onBackPressed.
            Boolean isNetworkAvailable = pickUpMedicineProgressPresenter.checkNetwork();
            if (isNetworkAvailable) {
                preExecute();
                pickUpMedicineProgressPresenter.callReceiveMedicineAPI(DivisionUtils.TransformIdxToId(spinnerSelectedPos));
                pickUpMedicineProgressPresenter.judgeIsAcceptByTime(DivisionUtils.TransformIdxToId(spinnerSelectedPos));
                refreshRefillingcardServiceTime(DivisionUtils.TransformIdxToId(spinnerSelectedPos));
                refreshPrescriptionMemo(DivisionUtils.TransformIdxToId(spinnerSelectedPos));

            } else {
                pickUpMedicineProgressPresenter.showDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Leaves the screen by popping the fragment back stack.
     */
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }


    /**
     * Adds a new overlay under the tag "loading_fragment" to the inquire tab container each time
     * it runs; the field points only to the newest one, which is the one closeLoadingFragment
     * removes.
     */
    private void preExecute() {
        loadingFragment = new LoadingFragment();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(R.id.tab_inquire_container, loadingFragment, "loading_fragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void closeLoadingFragment() {
        // An overlay that is not yet visible is left in place, and nothing happens when the
        // fragment has no manager, such as after it is detached.
        if (loadingFragment != null && loadingFragment.isVisible()) {

                FragmentManager fm = getFragmentManager();
                if (fm != null) {
                    FragmentTransaction fragmentTransaction = fm
                            .beginTransaction();
                    fragmentTransaction.remove(loadingFragment);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
    }

    //Set RefillingCard Service Time
    private void refreshRefillingcardServiceTime(String selectedLocation) {
        // Writes fixed hours for each location code. "A" shows split weekday reception hours and
        // the main Sunday row, while "E", "C" and "D" show billing hours and the Sunday/holiday
        // row. Any other code leaves the earlier text and rows unchanged.
        switch (selectedLocation) {
            case "A":

                tvGetMedcineTitle.setText("受理領藥時間");
                tvGetMedicineTime.setText("星期一、三、五" + " \n" + "週二、四");
                tvMonToFri.setText("09:00 - 21:00" + " \n" + "09:00 - 19:00");
                tvSat.setText("09:00 - 12:00");
                trSunHoliday.setVisibility(View.GONE);
                trSunHolidayMain.setVisibility(View.VISIBLE);

                break;

            case "E":
                tvGetMedcineTitle.setText("批價時間");
                tvGetMedicineTime.setText("星期一至星期五");
                tvMonToFri.setText("08:00 - 20:30");
                tvSat.setText("08:00 - 12:00");
                trSunHoliday.setVisibility(View.VISIBLE);
                trSunHolidayMain.setVisibility(View.GONE);
                break;

            case "C":
                tvGetMedcineTitle.setText("批價時間");
                tvGetMedicineTime.setText("星期一至星期五");
                tvMonToFri.setText("08:30 - 21:00");
                tvSat.setText("08:30 - 13:00");
                trSunHoliday.setVisibility(View.VISIBLE);
                trSunHolidayMain.setVisibility(View.GONE);
                break;


            case "D":
                tvGetMedcineTitle.setText("批價時間");
                tvGetMedicineTime.setText("星期一至星期五");
                tvMonToFri.setText("08:30 - 17:30");
                tvSat.setText("08:30 - 12:30");
                trSunHoliday.setVisibility(View.VISIBLE);
                trSunHolidayMain.setVisibility(View.GONE);
                break;
        }
    }

    //Set Prescription Memo
    private void refreshPrescriptionMemo(String selectedLocation) {
        // Sets the note to read before picking up medicine for the same four codes; any other code
        // keeps the previous note.
        switch (selectedLocation) {
            case "A":
                tvPrescription.setText("請先至批價櫃台或自助慢箋取號機完成取號手續，再至藥局領藥。");

                break;

            case "E":
                tvPrescription.setText("請先至批價櫃台完成批價手續，再至藥局領藥。");
                break;

            case "C":
                tvPrescription.setText("為節省您寶貴時間，請多利用本館1樓大廳藥局旁之自助慢箋取號機快通服務，或至批價櫃台完成批價手續，再至藥局領藥。");
                break;

            case "D":
                tvPrescription.setText("為節省您寶貴時間，請多利用1樓大廳志工服務台旁之自助慢箋取號機或至批價櫃台完成批價手續，再至藥局領藥。");
                break;
        }
    }
}
