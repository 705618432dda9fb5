/*
 * Shows the departments suggested for one symptom and routes taps to a department's introduction
 * or to its outpatient schedule. onCreateView passes the SymptomData argument to SymptomPresenter,
 * which calls back synchronously into setSymptomTilte and initSymptomListView to fill the title
 * and attach a SymptomAdapter. The fragment is the adapter's click listener. onItemClick picks the
 * destination from the id of the tapped card, replaces this fragment in its container and adds the
 * change to the back stack.
 */
package org.pelnolia.app.registration.donotknow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.api.register.GetFindDivisionTask;
import org.pelnolia.app.registration.DivisionDetailFragment;
import org.pelnolia.app.registration.SymptomData;
import org.pelnolia.app.util.NetworkUtils;
import org.pelnolia.app.widget.dialog.DialogTools;

public class SymptomFragment extends StateFragment implements SymptomView, SymptomAdapter.OnItemClickListener {
    private SymptomPresenter symptomPresenter;
    private RecyclerView recyclerView;
    private List<GetFindDivisionTask.Result.Data> symptomDataList;
    private TextView tvSymptomTilte;
    private SymptomAdapter symptomAdapter;
    private SymptomData symptomData;
    /**
     * Argument key under which callers pass the SymptomData parcelable.
     */
    public static final String Symptom_KEY_SYMTOMDATA = "symptomData";
    private Toolbar toolBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_symptom, container, false);
        // The presenter, title view and list must all exist before initData runs, because initData
        // calls setSymptomTilte and initSymptomListView straight away.
        symptomPresenter = new SymptomPresenter(this, context);
        toolBar = (Toolbar) view.findViewById(R.id.toolbar);
        tvSymptomTilte = (TextView) view.findViewById(R.id.tv_symptom_tilte);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_suggestion_division);
        // Without arguments initData is skipped, so the title stays unset and the list gets no
        // adapter.
        if(getArguments() != null){
            String title = (String) getArguments().get("title");
            symptomData = getArguments().getParcelable(Symptom_KEY_SYMTOMDATA);
            symptomPresenter.initData(symptomData);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including after popping back here, so this toolbar becomes the
        // support action bar again with an empty title and an up arrow; the host must be
        // MainActivity for the bottom-navigation cast.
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
    public void setSymptomTilte(String symptomTilte) {
        // Appends the question suffix 嗎？ to the symptom name; a name X is shown as X嗎？.
        tvSymptomTilte.setText(String.format("%s嗎？",symptomTilte));
    }

    @Override
    public void initSymptomListView(List<GetFindDivisionTask.Result.Data> dataList) {
        symptomDataList = dataList;
        // Each call builds a new adapter over the given list, with this fragment as its click
        // listener.
        symptomAdapter = new SymptomAdapter(context, symptomDataList);
        symptomAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(symptomAdapter);
    }

    @Override
    protected void onSaveState(Bundle saveState) {

    }

    @Override
    protected void onRestoreState(Bundle savedState) {

    }

    public void onBackPressed() {
        // Pops the latest back-stack entry of the manager that added this fragment.
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.popBackStack();
    }

    @Override
    public void onItemClick(View view, GetFindDivisionTask.Result.Data divisionData) {
        // The card id decides the action: the introduction card opens DivisionIntroductionFragment
        // with the department under "inquire_division", and the outpatient card opens
        // DivisionDetailFragment; any other id does nothing.
        if(view.getId()==R.id.cv_division_introduction) {
            Bundle args = new Bundle();
            args.putParcelable("inquire_division", divisionData);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment divisionIntroductionFragment = new DivisionIntroductionFragment();
            divisionIntroductionFragment.setArguments(args);
            // Replaces the fragment shown in this view's parent container; getView() must be
            // non-null.
            fragmentTransaction.replace(((ViewGroup) getView().getParent()).getId(), divisionIntroductionFragment, "division_introduction_fragment");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }else if(view.getId()==R.id.cv_outpatient_time) {
            // Only the schedule path needs a connection; offline, the no-network dialog is shown
            // through MainActivity's fragment manager and no navigation happens.
            if (NetworkUtils.isNetworkConnected(getContext())) {
                DivisionDetailFragment divisionDetailFragment = new DivisionDetailFragment();
                Bundle args = new Bundle();
                // Only the department is passed here, under "division", with no "division_name"
                // entry.
                args.putParcelable("division", divisionData);
                divisionDetailFragment.setArguments(args);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(((ViewGroup) getView().getParent()).getId(), divisionDetailFragment, "division_detail_fragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            } else {
                DialogTools.showNoNetworkDialog(((MainActivity) context).getSupportFragmentManager(), null);
            }
        }

    }
}
