/*
 * Shows one department's introduction screen: a title built from the department name, a tappable
 * introduction text, a list of doctors and an outpatient-time button. onCreate reads the
 * department from the arguments. onCreateView builds the views and asks
 * DivisionIntroductionPresenter for the introduction and the doctor list, and the presenter
 * answers on the main thread through showCostIntroduction and updateFindDoctorAdapter. A tap on a
 * doctor, the introduction text or the button replaces this fragment in its container with a
 * detail fragment and pushes the change onto the back stack, so the toolbar's up arrow pops back
 * here.
 */
package org.pelnolia.app.registration.donotknow;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.api.register.GetFindDivisionTask;
import org.pelnolia.app.registration.DivisionDetailFragment;
import org.pelnolia.app.registration.DoctorDataModel;
import org.pelnolia.app.registration.DoctorIntroFragment;
import org.pelnolia.app.util.LayoutUnitUtils;
import org.pelnolia.app.util.NetworkUtils;
import org.pelnolia.app.widget.dialog.DialogTools;

public class DivisionIntroductionFragment extends StateFragment implements DivisionIntroductionView {
    private DivisionIntroductionPresenter divisionIntroductionPresenter;
    /**
     * Read from the "inquire_division_name" argument and only forwarded to DivisionDetailFragment;
     * it is empty when the caller did not supply that key.
     */
    private String divisionName;
    private RecyclerView recyclerView;
    private List<DoctorDataModel> doctorDataModelList;
    private DivisionIntroductionAdapter adapter;
    private Button btnOutpatientTime;
    private Toolbar toolBar;
    private TextView tvTitleDivision;
    private TextView tvContentDivision;
    /**
     * Stays null until showCostIntroduction runs; the introduction-text click handler bundles
     * whatever this holds at the moment of the tap.
     */
    private CostIntroductionData costIntroductionData;
    /**
     * The department this screen describes; it must be present, since onCreateView dereferences it
     * for the title and both presenter queries take it.
     */
    private GetFindDivisionTask.Result.Data divisionData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced without a check, so arguments are required.
        // SymptomFragment supplies only "inquire_division", so in that flow divisionName takes the
        // empty default.
        divisionName = getArguments().getString("inquire_division_name", "");
        divisionData = getArguments().getParcelable("inquire_division");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_division_introduction, container, false);
        toolBar = (Toolbar) view.findViewById(R.id.toolbar);
        tvTitleDivision = (TextView) view.findViewById(R.id.tv_title_division);
        tvContentDivision = (TextView) view.findViewById(R.id.tv_content_division);
        // The title is the department name followed by 門診; a department named X is shown as X門診.
        tvTitleDivision.setText(String.format("%s門診", divisionData.getDeptName()));
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_doctor_team);
        divisionIntroductionPresenter = new DivisionIntroductionPresenter(this, context);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Nested scrolling is turned off so the list does not run its own nested scroll, and
        // setHasFixedSize tells RecyclerView that content changes do not alter its own size.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        // The gap between doctor rows is 1 dp converted through LayoutUnitUtils and rounded to
        // whole pixels; the drawable set next is drawn by the DividerItemDecoration base class.
        VerticalSpaceItemDecoration verticalSpaceItemDecoration = new VerticalSpaceItemDecoration(context, Math.round(LayoutUnitUtils.converDpToPx(context, 1)));
        verticalSpaceItemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.bg_vertical_divider));
        recyclerView.addItemDecoration(verticalSpaceItemDecoration);
        // Starts empty; the rows appear only when updateFindDoctorAdapter delivers the background
        // query's result.
        doctorDataModelList = new ArrayList<>();
        adapter = new DivisionIntroductionAdapter(context, doctorDataModelList);
        adapter.setOnItemClickListener(new DivisionIntroductionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, DoctorDataModel doctorDataModel) {
                Bundle data = new Bundle();
                data.putBoolean("show_buttom_button", true);
                data.putParcelable("registration_doctor", doctorDataModel);
                Fragment fragment = new DoctorIntroFragment();
                fragment.setArguments(data);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Replaces whatever fragment sits in this view's parent container, and
                // addToBackStack lets back navigation return here; getView() must be non-null at
                // click time.
                fragmentTransaction.replace(((ViewGroup) getView().getParent()).getId(), fragment, "doctor_intro_fragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        recyclerView.setAdapter(adapter);
        // Each query runs on its own background thread, so the two callbacks may arrive in either
        // order.
        divisionIntroductionPresenter.queryCostIntroduction(divisionData);
        divisionIntroductionPresenter.queryDoctorData(divisionData);
        tvContentDivision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DivisionIntroFragment divisionDetailFragment = new DivisionIntroFragment();
                Bundle args = new Bundle();
                args.putParcelable("division_info", costIntroductionData);
                divisionDetailFragment.setArguments(args);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(((ViewGroup) getView().getParent()).getId(), divisionDetailFragment, "division_detail_fragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        btnOutpatientTime = (Button) view.findViewById(R.id.btn_outpatient_time);
        btnOutpatientTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Of the three navigation paths, only this one checks connectivity; offline it
                // shows the no-network dialog instead of navigating.
                if (NetworkUtils.isNetworkConnected(getContext())) {
                    DivisionDetailFragment divisionDetailFragment = new DivisionDetailFragment();
                    Bundle args = new Bundle();
                    args.putString("division_name", divisionName);
                    args.putParcelable("division", divisionData);
                    divisionDetailFragment.setArguments(args);
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(((ViewGroup) getView().getParent()).getId(), divisionDetailFragment, "division_detail_fragment");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                } else {
                    // Casts the context to MainActivity, so this fragment must be hosted by that
                    // activity.
                    DialogTools.showNoNetworkDialog(((MainActivity) context).getSupportFragmentManager(), null);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including after the back stack pops back to this screen, so this
        // fragment's toolbar is installed again as the support action bar with an empty title and
        // an up arrow that pops the back stack; the bottom navigation is hidden each time.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) this.context;
            activity.setSupportActionBar(toolBar);
            activity.getSupportActionBar().setTitle("");
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
    protected void onSaveState(Bundle saveState) {

    }

    @Override
    protected void onRestoreState(Bundle savedState) {

    }

    /**
     * Gives every doctor row except the last a bottom gap of verticalSpaceHeight pixels.
     * getItemOffsets is overridden without calling the base, so this gap rather than the
     * drawable's height sets the spacing.
     */
    public class VerticalSpaceItemDecoration extends DividerItemDecoration {
        private final int verticalSpaceHeight;

        public VerticalSpaceItemDecoration(Context context, int verticalSpaceHeight) {
            super(context, DividerItemDecoration.VERTICAL);
            this.verticalSpaceHeight = verticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // With three doctors the item count is 3, so positions 0 and 1 get the gap and
            // position 2 does not; with one doctor no gap is added.
            if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = verticalSpaceHeight;
            }
        }
    }

    /**
     * Pops the top entry from the manager holding this fragment, undoing the most recent
     * transaction added to its back stack.
     */
    public void onBackPressed() {
        FragmentManager fragmentManager = getParentFragmentManager();
        fragmentManager.popBackStack();
    }

    @Override
    public void updateFindDoctorAdapter(List<DoctorDataModel> resultList) {
        // Called on the main thread by the presenter's handler; the fragment keeps the presenter's
        // list as its reference and hands the same list to the adapter to redraw.
        doctorDataModelList = resultList;
        adapter.refreshData(resultList);
    }

    @Override
    public void showCostIntroduction(CostIntroductionData costIntroductionData) {
        // Stored so that a later tap on the introduction text can forward it to
        // DivisionIntroFragment.
        this.costIntroductionData = costIntroductionData;
        tvContentDivision.setText(costIntroductionData.getIntroduction());
    }
}
