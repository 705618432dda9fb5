/*
 * Doctor-inquiry tab with a doctor search button above a sectioned grid of departments loaded by
 * InquireDoctorPresenter. The fragment implements InquireDoctorView, so the presenter can push
 * grouped sections into the SectionRecyclerViewAdapter or ask for a no-network dialog, and it gets
 * department taps back from that adapter. The search button and a department tap both record "2"
 * as the entry tab in shared preferences. Both then replace the content of tab_inquire_container
 * with a new fragment on the back stack.
 */
package org.pelnolia.app.inquire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.api.register.GetFindDivisionTask;
import org.pelnolia.app.registration.FindDoctorFragment;
import org.pelnolia.app.registration.ItemRecyclerViewAdapter;
import org.pelnolia.app.registration.RecyclerViewType;
import org.pelnolia.app.registration.SectionModel;
import org.pelnolia.app.registration.SectionRecyclerViewAdapter;
import org.pelnolia.app.registration.donotknow.DivisionIntroductionFragment;
import org.pelnolia.app.util.FirebaseAnalyitcsUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.widget.LoadingFragment;
import org.pelnolia.app.widget.dialog.DialogTools;

public class InquireDoctorTabFragment extends StateFragment implements InquireDoctorView,
        ItemRecyclerViewAdapter.OnItemClickListener {
    private static final String TAG = InquireDoctorTabFragment.class.getName();
    /**
     * Callback type accepted by newInstance; it receives a Bundle.
     */
    public interface OnItemClickListener {
        void onItemClick(Bundle bundle);
    }
    private OnItemClickListener itemClickListener;
    private RecyclerView recyclerView;
    private InquireDoctorPresenter inquireDoctorPresenter;
    private SectionRecyclerViewAdapter adapter;
    private Button btnFindDoctor;
    private LoadingFragment loadingFragment;
    /**
     * Creates the fragment and sets the listener on it directly instead of through arguments.
     */
    public static InquireDoctorTabFragment newInstance(OnItemClickListener itemClickListener) {
        InquireDoctorTabFragment fragment = new InquireDoctorTabFragment();
        fragment.setItemClickListener(itemClickListener);
        return fragment;
    }


    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inquire_doctor_tab, container, false);

        btnFindDoctor = view.findViewById(R.id.btn_find_doctor);
        btnFindDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //醫師搜尋
                Bundle bundle = new Bundle();
                FirebaseAnalyitcsUtils.addEventLog(InquireDoctorTabFragment.this.context, FirebaseAnalyitcsUtils.TAG_INQUIRE_02_01, "醫師搜尋列");
                //fromTab 由問診1進入代號1，由問診2進入代號2
                SharedPreferencesUtils.setfromWhichTabIn(InquireDoctorTabFragment.this.context, "2");
                final FragmentTransaction fragmentTransaction =
                        getActivity().getSupportFragmentManager().beginTransaction();
                final Fragment fragment = new FindDoctorFragment();

                // Adding to the back stack lets Back return to this tab.
                fragmentTransaction.replace(R.id.tab_inquire_container, fragment, "find_doctor_fragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.sectioned_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        inquireDoctorPresenter = new InquireDoctorPresenter(this, context);
        ArrayList<SectionModel> dataList = new ArrayList<>();

        // Starts empty; sections arrive later through upDateSectionRecyclerView.
        adapter = new SectionRecyclerViewAdapter(context, RecyclerViewType.GRID, dataList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        // Loads from the local database; together with onResume this makes the first display run
        // two loads, each replacing the whole list.
        inquireDoctorPresenter.getDivision();




        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the departments every time the fragment resumes, for example when coming back
        // from a fragment pushed from here.
        inquireDoctorPresenter.getDivision();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    protected void onSaveState(@NonNull Bundle outState) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    public void onItemClick(View view, int position, Object dataObject) {
        //fromTab 由問診1進入代號1，由問診2進入代號2
        SharedPreferencesUtils.setfromWhichTabIn(this.context, "2");
        // dataObject must be a GetFindDivisionTask.Result.Data, or the casts here and below throw.
        FirebaseAnalyitcsUtils.addEventLog(context, FirebaseAnalyitcsUtils.TAG_INQUIRE_02_02, ((GetFindDivisionTask.Result.Data) dataObject).getDeptName());



        GetFindDivisionTask.Result.Data dvision = (GetFindDivisionTask.Result.Data) dataObject;
        Bundle bundle = new Bundle();
        // The new fragment gets the department name as a string and the whole department as a
        // Parcelable.
        bundle.putString("inquire_division_name", dvision.getDeptName());
        bundle.putParcelable("inquire_division",((GetFindDivisionTask.Result.Data) dataObject));
        final FragmentTransaction fragmentTransaction =
                getActivity().getSupportFragmentManager().beginTransaction();
        final Fragment fragment = new DivisionIntroductionFragment();
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.tab_inquire_container, fragment, "division_introduction_fragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void upDateSectionRecyclerView(ArrayList<SectionModel> sectionDatas) {
        adapter.upDataAdapter(sectionDatas);

    }

    @Override
    public void showNoNetworkDialog() {
        // The cast needs the hosting activity to be MainActivity; the retry runs the network load,
        // not the database one.
        DialogTools.showNoNetworkDialog(((MainActivity) context).getSupportFragmentManager(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inquireDoctorPresenter.call_Dept_API();
            }
        });
    }

}
