/*
 * Shows blood-draw queue progress for a location picked in a spinner. Selecting an item stores its
 * index, opens a loading overlay and asks BloodDrawProgressPresenter to fetch counter data and
 * judge opening hours, while this fragment updates the hours and title text itself. The presenter
 * answers on the main thread through the BloodDrawProgressView methods, which fill the grid and
 * wait counts, close the overlay and color the status text. spinnerSelectedPos is the shared
 * state, converted to a location id with DivisionUtils before each presenter call. The refresh
 * button repeats the fetch, and the service row toggles a detail panel.
 */
package org.pelnolia.app.inquire.order;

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
import org.pelnolia.app.network.api.inquire.BloodCounter;
import org.pelnolia.app.util.ButtonUtils;
import org.pelnolia.app.util.DateUtils;
import org.pelnolia.app.util.DivisionUtils;
import org.pelnolia.app.util.LayoutUnitUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.widget.LoadingFragment;
import org.pelnolia.app.widget.dialog.DialogTools;

public class BloodDrawProgressFragment extends StateFragment implements BloodDrawProgressView,
                                                                        View.OnClickListener,
                                                                        AdapterView.OnItemSelectedListener {

    /**
     * The listener is stored through the setter and lives only in this instance's field.
     */
    public static BloodDrawProgressFragment newInstance(BloodDrawProgressFragment.OnItemClickListener itemClickListener) {
        BloodDrawProgressFragment bloodDrawProgressFragment = new BloodDrawProgressFragment();
        bloodDrawProgressFragment.setItemClickListener(itemClickListener);
        return bloodDrawProgressFragment;
    }

    private Toolbar toolBar;

    //location
    private Spinner spinLocation;
    private TextView tvLocation;
    private BloodDrawProgressPresenter bloodDrawProgressPresenter;
    /**
     * -1 means no location has been chosen yet, so onCreateView loads the saved favorite. Because
     * the field belongs to the fragment, a view rebuilt after returning from the back stack keeps
     * the last picked position.
     */
    private int spinnerSelectedPos = -1;

    private OnItemClickListener itemClickListener;
    private TextView tvRefreshTime;
    private Button btnRefresh;
    private RecyclerView recyclerView;
    private RelativeLayout rlBloodDrawService;
    private RelativeLayout rlQuestions;
    private Boolean isFirstLoad = true;
    private TableLayout tlBloodDrawService;

    private ImageView ivServiceExpand;
    private LinearLayout llSubBloodDrawService;

    private TextView tvBloodSugarWaitTitle;
    private TextView tvPriorityWaitTitle;

    private TextView tvServiceStatus;
    private TextView tvNormalWait, tvBloodSugarWait, tvPriorityWait;
    /**
     * Holds only the overlay added by the latest preExecute call, and closeLoadingFragment removes
     * that one.
     */
    private LoadingFragment loadingFragment;
    ArrayAdapter<String> spinnerAdapter;
    List<String> list = new ArrayList<>();

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_blood_draw_progress, container, false);
        toolBar = (Toolbar) rootView.findViewById(R.id.toolbar);

        spinLocation = (Spinner) rootView.findViewById(R.id.spin_location);

        tvRefreshTime = (TextView) rootView.findViewById(R.id.tv_refresh_time);
        btnRefresh = (Button) rootView.findViewById(R.id.btn_refresh);
        rlBloodDrawService = (RelativeLayout) rootView.findViewById(R.id.rl_blood_draw_service);

        tvServiceStatus = (TextView) rootView.findViewById(R.id.tv_service_status);

        ivServiceExpand = (ImageView) rootView.findViewById(R.id.iv_service_expand);
        llSubBloodDrawService = (LinearLayout) rootView.findViewById(R.id.ll_sub_blood_draw_service);
        tlBloodDrawService = (TableLayout) rootView.findViewById(R.id.tl_blood_draw_service);

        rlQuestions = (RelativeLayout) rootView.findViewById(R.id.rl_questions);

        tvNormalWait = (TextView) rootView.findViewById(R.id.tv_normal_wait);
        tvBloodSugarWait = (TextView) rootView.findViewById(R.id.tv_blood_sugar_wait);
        tvPriorityWait = (TextView) rootView.findViewById(R.id.tv_priority_wait);

        tvLocation= (TextView) rootView.findViewById(R.id.tv_location);
        tvBloodSugarWaitTitle = (TextView) rootView.findViewById(R.id.tv_blood_sugar_wait_title);
        tvPriorityWaitTitle = (TextView) rootView.findViewById(R.id.tv_priority_wait_title);

        tvLocation.setOnClickListener(this);

        // A new presenter is created on each onCreateView, with this fragment as its view.
        bloodDrawProgressPresenter = new BloodDrawProgressPresenter(BloodDrawProgressFragment.this, context);

        // The list field outlives the view, so it is cleared first; otherwise each onCreateView
        // would append the two labels again and addAll would duplicate them in the spinner.
        list.clear();
        list.add("台北總院");
        list.add("汐止國泰");
        // The adapter starts empty, with text1 as the text view of each row, and is filled by
        // addAll below.
        spinnerAdapter=new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item,android.R.id.text1);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinLocation.setAdapter(spinnerAdapter);
        // Spinner reports its initial selection to this listener after layout, so onItemSelected
        // starts the first fetch; onCreateView itself never calls the API.
        spinLocation.setOnItemSelectedListener(this);
        spinnerAdapter.addAll(list);
        spinnerAdapter.notifyDataSetChanged();

        if(spinnerSelectedPos == -1) {
            // The favorite is stored as an id, while the spinner needs an index, so it is
            // converted before selecting.
            spinnerSelectedPos = DivisionUtils.TransformIdToIdx(SharedPreferencesUtils.getFavoriteHospital(context));
            spinLocation.setSelection(spinnerSelectedPos);
        }else{
            spinLocation.setSelection(spinnerSelectedPos);
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.sectioned_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        // Two-column grid, with 10dp of spacing converted to pixels and rounded for the
        // decoration.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        SpacesItemDecoration decoration = new SpacesItemDecoration(2, Math.round(LayoutUnitUtils.converDpToPx(context,10)));
        recyclerView.addItemDecoration(decoration);


        // Stamps when the screen was built; the refresh button overwrites it.
        tvRefreshTime.setText(DateUtils.DATE_TIME_FORMAT_SLASH.format(new Date()));
        btnRefresh.setOnClickListener(this);

        rlBloodDrawService.setOnClickListener(this);
        rlQuestions.setOnClickListener(this);

        // The open or paused status comes from the clock rather than the network, so it is shown
        // at once and also when offline.
        bloodDrawProgressPresenter.judgeIsAcceptByTime(DivisionUtils.TransformIdxToId(spinnerSelectedPos));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The toolbar is installed as the action bar on every resume, so it is restored after
        // coming back from InspectionBloodFragment. The default title is blanked and the text goes
        // into the toolbar's own title view, and the back arrow pops the back stack.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) context;

            appCompatActivity.setSupportActionBar(toolBar);
            appCompatActivity.getSupportActionBar().setTitle("");
            ((TextView) toolBar.findViewById(R.id.title)).setText("抽血進度");

            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            appCompatActivity.getSupportActionBar().setHomeButtonEnabled(true);

            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            ((MainActivity)context).showBottomNavigation();
        }
    }

    /**
     * Same fetch and status check as onItemSelected, but without the network check or the hours
     * and title updates, which depend only on the unchanged location.
     */
    private void refreshData() {
        preExecute();
        bloodDrawProgressPresenter.callBloodCounterAPI(DivisionUtils.TransformIdxToId(spinnerSelectedPos));
        bloodDrawProgressPresenter.judgeIsAcceptByTime(DivisionUtils.TransformIdxToId(spinnerSelectedPos));
    }

    /**
     * idx is the spinner index, not the id. Each case writes weekday and Saturday hours into the
     * second cell (child 1) of the two rows. Only 0 and 1 set rlQuestions visibility, so other
     * indices leave it as it was.
     */
    private void refreshServiceTime(int idx){

        TableRow mon_to_fri_tableRow = tlBloodDrawService.findViewById(R.id.tr_service_mon_to_fri);
        TableRow sat_tableRow = tlBloodDrawService.findViewById(R.id.tr_service_sat);

        TextView mon_to_fri_time = (TextView) mon_to_fri_tableRow.getChildAt(1);
        TextView sat_time = (TextView) sat_tableRow.getChildAt(1);

        switch(idx){
            case 2:
                mon_to_fri_time.setText("08:30 - 21:00");
                sat_time.setText("08:30 - 12:00");
                break;
            case 0:
                mon_to_fri_time.setText("07:30 - 22:00");
                sat_time.setText("07:30 - 17:00");
                rlQuestions.setVisibility(View.VISIBLE);
                break;
            case 1:
                mon_to_fri_time.setText("08:00 - 22:00");
                sat_time.setText("08:00 - 12:00");
                rlQuestions.setVisibility(View.GONE);
                break;
            case 3:
                mon_to_fri_time.setText("08:00 - 21:00");
                sat_time.setText("08:00 - 12:00");
                break;

        }
    }

    private void populateRecyclerView() {
        ArrayList<WindowProgressModel> bloodWindowData = getFakeList();
        WindowRecyclerViewAdapter adapter = new WindowRecyclerViewAdapter(bloodWindowData);
        recyclerView.setAdapter(adapter);
    }

    private ArrayList<WindowProgressModel> getFakeList() {
        return new ArrayList<>();
    }

    @Override
    public void loadBloodDrawProgressInfo(ArrayList<WindowProgressModel> bloodWindowData, BloodCounter.Result.Data dataBean) {
        // A failed first request has no data yet; only the overlay is closed.
        if (bloodWindowData == null || dataBean == null) {
            closeLoadingFragment();
            return;
        }
        // After a failed later request, the presenter still holds the previous result, so that
        // data is rendered again. A fresh adapter replaces the old one on each result.
        WindowRecyclerViewAdapter adapter = new WindowRecyclerViewAdapter(bloodWindowData);
        recyclerView.setAdapter(adapter);

        // Each count is written only when non-empty; otherwise the text from the previous location
        // or the layout default stays.
        if((dataBean.getBeforeMealBT() != null) && !dataBean.getBeforeMealBT().isEmpty()){
            tvNormalWait.setText(String.format("約等%s人", dataBean.getBeforeMealBT()));
        }
        if((dataBean.getAfterMealBT() != null) && !dataBean.getAfterMealBT().isEmpty()){
            tvBloodSugarWait.setText(String.format("約等%s人", dataBean.getAfterMealBT()));
        }
        if((dataBean.getSpecialBT() != null) && !dataBean.getSpecialBT().isEmpty()){
            tvPriorityWait.setText(String.format("約等%s人", dataBean.getSpecialBT()));
        }
        // The overlay is closed last, so it covers the screen until every field is filled.
        closeLoadingFragment();
    }

    @Override
    public void BloodDrawProgressisAccept(Boolean isAccept) {

        // belongCalendar returns a boxed primitive, so this value is never null: true gives green
        // status text, false gives red.
        if(isAccept){
            tvServiceStatus.setText("受理中");
            tvServiceStatus.setTextColor(ContextCompat.getColor(context, R.color.green));
        }else{
            tvServiceStatus.setText("暫停受理");
            tvServiceStatus.setTextColor(ContextCompat.getColor(context, R.color.red));
        }
    }

    @Override
    public void showNoNetworkDialog(View.OnClickListener onClickListener) {
        // Passes the presenter's listener unchanged to DialogTools.
        DialogTools.showNoNetworkDialog(getFragmentManager(), onClickListener);
    }

    /**
     * Nothing is saved, so spinnerSelectedPos survives only while this instance lives.
     */
    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    public interface OnItemClickListener{
        public void onItemClick(Bundle data);
    }

    /**
     * Pops the top back-stack entry; used by the toolbar arrow and by the no-network dialog's
     * listener.
     */
    public void onBackPressed(){
        getFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.btn_refresh:
                // isFastDoubleClick drops rapid repeat taps, so a burst of clicks does not stack
                // several overlays and requests.
                if (ButtonUtils.isFastDoubleClick())
                {
                    break;
                }
                refreshData();
                // Set right after the request starts, so it records when the refresh was asked
                // for, not when the data arrived.
                tvRefreshTime.setText(DateUtils.DATE_TIME_FORMAT_SLASH.format(new Date()));
                break;
            case R.id.rl_blood_draw_service:
                // The header toggles the detail panel and swaps the arrow icon to match.
                if(llSubBloodDrawService.getVisibility() == View.VISIBLE){
                    llSubBloodDrawService.setVisibility((View.GONE));
                    ivServiceExpand.setImageResource(R.drawable.ic_down_darkgray);
                }else{
                    llSubBloodDrawService.setVisibility((View.VISIBLE));
                    ivServiceExpand.setImageResource(R.drawable.ic_up_darkgray);
                }
                break;
            case R.id.rl_questions:
                FragmentManager manager = getFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                // Replaces the shared container's content; addToBackStack lets back return to this
                // screen.
                transaction.replace(R.id.tab_inquire_container, new InspectionBloodFragment(), "inspection_blood_fragment");
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.tv_location:
                // Tapping the location label only shows an info dialog; it never changes the
                // selection.
                DialogTools.showErrorIKnowDialog(getFragmentManager(), "抽血進度","目前僅台北總院提供進度查詢",null);
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

        // The position is stored first because refreshData and the calls below read it.
        // getChildAt(0) is the spinner's selected-item view, which uses the stock layout, so it is
        // restyled to opaque white at 18sp on every selection.
        spinnerSelectedPos = position;
        ((TextView) adapterView.getChildAt(0)).setTextColor(0xFFFFFFFF);
        ((TextView) adapterView.getChildAt(0)).setTextSize(18);

        // When offline, nothing is fetched or relabelled, and the no-network dialog's action
        // leaves this screen.
        if (bloodDrawProgressPresenter.checkNetwork()) {
            preExecute();
            bloodDrawProgressPresenter.callBloodCounterAPI(DivisionUtils.TransformIdxToId(spinnerSelectedPos));
            bloodDrawProgressPresenter.judgeIsAcceptByTime(DivisionUtils.TransformIdxToId(spinnerSelectedPos));
            // Hours are keyed by spinner index, while refreshMemo takes the converted id.
            refreshServiceTime(spinnerSelectedPos);
            refreshMemo(DivisionUtils.TransformIdxToId(spinnerSelectedPos));
        } else {
            bloodDrawProgressPresenter.showDialog(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * The overlay is added on top of the shared tab container instead of replacing its content.
     * commitAllowingStateLoss lets the commit proceed even after state has been saved.
     */
    private void preExecute(){
        //載入進度指示
        loadingFragment = new LoadingFragment();
        FragmentManager manager = getFragmentManager();
        FragmentTransaction loadingFragmentTransaction = manager.beginTransaction();
        loadingFragmentTransaction.add(R.id.tab_inquire_container, loadingFragment, "loading_fragment");
        loadingFragmentTransaction.commitAllowingStateLoss();
    }

    private void closeLoadingFragment(){
        // Only a showing overlay is removed, so a second call does nothing. A null manager means
        // the fragment is detached, and removal is skipped.
        if ((loadingFragment != null ) && loadingFragment.isVisible()){
            FragmentManager manager = this.getFragmentManager();
            if (manager != null)
            {
                FragmentTransaction dialogFragmentTransaction = manager.beginTransaction();
                dialogFragmentTransaction.remove(loadingFragment);
                dialogFragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * name is the location id; ids other than "A" and "D" keep the previous titles.
     */
    private void refreshMemo(String name){
        switch(name){
            case "A":
                tvBloodSugarWaitTitle.setText("飯後血糖(6001開始)");
                tvPriorityWaitTitle.setText("輪椅/新生兒/85歲↑(8001開始)");
                break;
            case "D":
                tvBloodSugarWaitTitle.setText("飯後血糖(701開始)");
                tvPriorityWaitTitle.setText("輪椅/85歲↑(501開始)");
                break;
        }
    }
}
