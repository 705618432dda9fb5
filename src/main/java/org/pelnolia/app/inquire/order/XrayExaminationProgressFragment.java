/*
 * Shows X-ray room queue progress for a chosen hospital location as a two-column grid, with a
 * refresh time and two sections that expand and collapse. Choosing a location in the spinner, or
 * pressing refresh, adds a loading overlay fragment and then asks XrayExaminationProgressPresenter
 * for the room data. The presenter answers through loadRoomProgressInfo, which installs a new grid
 * adapter and removes the overlay. The overlay must therefore be added before each request,
 * because the callback is what takes it away.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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

public class XrayExaminationProgressFragment extends StateFragment
        implements XrayExaminationProgressView, View.OnClickListener, AdapterView.OnItemSelectedListener {

    private XrayExaminationProgressPresenter xrayExaminationProgressPresenter;
    /**
     * -1 means no location has been chosen yet. The field keeps the last choice if this same
     * fragment instance rebuilds its view, so the user's pick wins over the stored favorite.
     */
    private int spinnerSelectedPos = -1;
    private RecyclerView recyclerView;
    private Toolbar toolBar;
    private Spinner spinLocation;
    private TextView tvRefreshTime;
    private Button btnRefresh;
    private RelativeLayout rlExaminationService;
    private TextView tvServiceStatus;
    private ImageView ivServiceExpand;
    private LinearLayout llSubExaminationService;
    private TableLayout tlExaminationService;

    private RelativeLayout rlQuestions;
    private TextView tvLocation;
    private TextView tvDescription;
    private ImageView ivQuestionsExpand;
    private LinearLayout llQuestions;
    private LoadingFragment loadingFragment;

    List<String> list;
    ArrayAdapter<String> spinnerAdapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_xray_examination_progress, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.sectioned_recycler_view);
        toolBar = (Toolbar)rootView.findViewById(R.id.toolbar);


        spinLocation = (Spinner)rootView.findViewById(R.id.spin_location);
        tvRefreshTime = (TextView)rootView.findViewById(R.id.tv_refresh_time);
        btnRefresh = (Button)rootView.findViewById(R.id.btn_refresh);
        rlExaminationService = (RelativeLayout)rootView.findViewById(R.id.rl_examination_service);
        tvServiceStatus = (TextView)rootView.findViewById(R.id.tv_service_status);
        ivServiceExpand = (ImageView)rootView.findViewById(R.id.iv_service_expand);
        llSubExaminationService = (LinearLayout)rootView.findViewById(R.id.ll_sub_examination_service);
        tlExaminationService = (TableLayout)rootView.findViewById(R.id.tl_blood_draw_service);
        rlQuestions = (RelativeLayout)rootView.findViewById(R.id.rl_questions);
        tvLocation = (TextView)rootView.findViewById(R.id.tv_location);
        tvDescription = (TextView)rootView.findViewById(R.id.tv_description);
        ivQuestionsExpand = (ImageView)rootView.findViewById(R.id.iv_questions_expand);
        llQuestions = (LinearLayout)rootView.findViewById(R.id.ll_questions);

        // The presenter keeps this fragment as its view and reports results back to it.
        xrayExaminationProgressPresenter = new XrayExaminationProgressPresenter(this, context);

        list = new ArrayList<>();
        list.add("台北總院");
        // The adapter starts empty and gets its items from list below, after the listener is
        // attached, so later selections reach onItemSelected.
        spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, android.R.id.text1);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinLocation.setAdapter(spinnerAdapter);
        spinLocation.setOnItemSelectedListener(this);
        spinnerAdapter.addAll(list);
        spinnerAdapter.notifyDataSetChanged();

        // On first creation the saved favorite hospital id is turned into a spinner index. Setting
        // the selection makes the Spinner report onItemSelected, and that is what starts the first
        // data load.
        if(this.spinnerSelectedPos == -1) {
            this.spinnerSelectedPos = DivisionUtils.TransformIdToIdx(SharedPreferencesUtils.getFavoriteHospital(context));
            spinLocation.setSelection(spinnerSelectedPos);
        }
        else
            spinLocation.setSelection(spinnerSelectedPos);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.sectioned_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        // Two spans here match the span count given to SpacesItemDecoration below. The 10dp gap is
        // converted to whole pixels for the current screen density.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        SpacesItemDecoration decoration = new SpacesItemDecoration(2, Math.round(LayoutUnitUtils.converDpToPx(context, 10)));
        recyclerView.addItemDecoration(decoration);
        // Stamps the time the screen was opened, before any data has arrived.
        tvRefreshTime.setText(DateUtils.DATE_TIME_FORMAT_SLASH.format(new Date()));

        // Fixed patient instructions shown inside the collapsible questions section.
        this.tvDescription.setText(
                "1. 請攜帶健保卡與檢查單以利報到並核對檢查資料，請避免攜帶貴重物品。\n" +
                "2. 自動報到系統會依檢查類別判定是否需要更衣並告知您。\n" +
                "3. 檢查後三天可看影像文字報告(不含休假日)\n" +
                "4. 16~50歲適孕婦女確認無懷孕必須於檢查單上簽名，如有懷孕請務必於檢查前先行告知。\n" +
                "5. 如果您的檢查號碼已過，請勿緊張，我們會於檢查2位病人後再次呼叫您。"
        );
        //---------- OnClick Events ----------
        btnRefresh.setOnClickListener(this);
        // Both header rows share the single onClick handler below, which tells them apart by view
        // id.
        rlExaminationService.setOnClickListener(this);
        rlQuestions.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The toolbar becomes the activity's action bar again on every resume. The default title
        // is blanked so that only the custom title TextView inside the toolbar shows text. Inside
        // this branch the context is also cast to MainActivity, so the cast expects that activity.
        if ( context instanceof AppCompatActivity ) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) context;
            appCompatActivity.setSupportActionBar(toolBar);
            appCompatActivity.getSupportActionBar().setTitle("");
            TextView toolTitle = (TextView)toolBar.findViewById(R.id.title);
            toolTitle.setText("Ｘ光檢查進度");
            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            appCompatActivity.getSupportActionBar().setHomeButtonEnabled(true);

            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The navigation arrow pops this fragment off the back stack rather than
                    // finishing the activity.
                    onBackPressed();
                }
            });
            ((MainActivity) this.context).showBottomNavigation();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stores the index so that refreshData reloads the same location later.
        this.spinnerSelectedPos = position;
        ((TextView)parent.getChildAt(0)).setTextColor(Color.WHITE);
        ((TextView)parent.getChildAt(0)).setTextSize(18);

        // With no network nothing happens: no overlay is added and no request is sent.
        if(this.xrayExaminationProgressPresenter.checkNetwork()){
            // The overlay is added before the request, so that the presenter's callback finds it
            // and removes it.
            preExecute();
            xrayExaminationProgressPresenter.callCheckRoomAPI(DivisionUtils.TransformIdxToId(this.spinnerSelectedPos));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
    public void onBackPressed(){
        // Pops the top back stack entry, the same step as the toolbar arrow.
        getFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.rl_examination_service:
                // Each header click flips the visibility of its section and swaps the arrow icon
                // to match. A down arrow means collapsed, an up arrow means expanded.
                if (this.llSubExaminationService.getVisibility() == View.VISIBLE) {
                    this.llSubExaminationService.setVisibility(View.GONE);
                    this.ivServiceExpand.setImageResource(R.drawable.ic_down_darkgray);
                }
                else {
                    this.llSubExaminationService.setVisibility(View.VISIBLE);
                    this.ivServiceExpand.setImageResource(R.drawable.ic_up_darkgray);
                }
                break;
            case R.id.rl_questions:
                if (this.llQuestions.getVisibility() == View.VISIBLE) {
                    this.llQuestions.setVisibility(View.GONE);
                    this.ivQuestionsExpand.setImageResource(R.drawable.ic_down_darkgray);
                }
                else {
                    this.llQuestions.setVisibility(View.VISIBLE);
                    this.ivQuestionsExpand.setImageResource(R.drawable.ic_up_darkgray);
                }
                break;
            case R.id.btn_refresh:
                // A second tap that comes too soon after the last one is ignored, so one press
                // cannot start two requests and two overlays.
                if(!ButtonUtils.isFastDoubleClick()) {
                    refreshData();
                    tvRefreshTime.setText(DateUtils.DATE_TIME_FORMAT_SLASH.format(new Date()));
                }
                break;
        }
    }

    private void refreshData() {
        // Reloads the location at spinnerSelectedPos, the last one chosen in the spinner.
        preExecute();
        tvRefreshTime.setText(DateUtils.DATE_TIME_FORMAT_SLASH.format(new Date()));
        xrayExaminationProgressPresenter.callCheckRoomAPI(DivisionUtils.TransformIdxToId(this.spinnerSelectedPos));
    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    /**
     * Each call creates a new LoadingFragment. The field keeps only the most recent one, and that
     * is the one closeLoadingFragment removes. commitAllowingStateLoss lets the commit go ahead
     * even after the activity state has been saved.
     */
    private void preExecute() {
        this.loadingFragment = new LoadingFragment();
        FragmentManager fragmentManager = this.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.tab_inquire_container, this.loadingFragment, "loading_fragment");
        transaction.commitAllowingStateLoss();
    }

    private void closeLoadingFragment() {
        // Nothing is removed unless the overlay is showing and the fragment still has a manager,
        // since the callback can arrive after this fragment has been detached.
        if(this.loadingFragment != null && this.loadingFragment.isVisible()) {
            FragmentManager fragmentManager = this.getFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(this.loadingFragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void loadRoomProgressInfo(ArrayList<WindowProgressModel> data) {
        // Every result builds a new adapter, so the grid is replaced as a whole and not updated in
        // place.
        WindowRecyclerViewAdapter adapter = new WindowRecyclerViewAdapter(data);
        recyclerView.setAdapter(adapter);
        closeLoadingFragment();
    }
}
