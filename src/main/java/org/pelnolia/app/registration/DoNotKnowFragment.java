/*
 * Screen that helps a user who does not know which department to choose. It shows a three-column
 * grid of symptoms plus shortcuts to family medicine and pediatrics. onCreateView wires the views
 * and then starts three presenter queries. Each query answers asynchronously through a
 * DoNotKnowView callback that stores the data in a field. Taps on the shortcuts or on a symptom
 * replace the contents of the registration tab container with a detail fragment and add it to the
 * back stack.
 */
package org.pelnolia.app.registration;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.api.register.GetFindDivisionTask;
import org.pelnolia.app.registration.donotknow.SymptomFragment;
import org.pelnolia.app.util.SharedPreferencesUtils;

public class DoNotKnowFragment extends StateFragment implements DoNotKnowView {

    private TextView tvMyAccount;
    private TextView tvDivisionFamilyMedicine;
    private RelativeLayout rlFindDivision;
    private Toolbar toolBar;
    private RecyclerView rvSymptom;
    private ArrayList<SymptomData> symptomDataArrayList;
    private SymptomListAdapter adapter;
    /**
     * Stays null until the presenter delivers it. Until then, taps on the family medicine shortcut
     * are ignored.
     */
    private GetFindDivisionTask.Result.Data familyMedicine;
    private GetFindDivisionTask.Result.Data pediatricsItem;
    /**
     * Created fresh in every onCreateView, so each view creation reruns all queries.
     */
    private DoNotKnowPresenrer doNotKnowPresenrer;
    private TextView tvKidTitle;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_do_not_know, container, false);

        // The presenter must exist before the three query calls at the end of this method.
        doNotKnowPresenrer = new DoNotKnowPresenrer(this, context);

        toolBar = view.findViewById(R.id.toolbar);
        tvMyAccount = view.findViewById(R.id.tv_my_account);
        tvDivisionFamilyMedicine = view.findViewById(R.id.tv_division_familyMedicine);
        tvDivisionFamilyMedicine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against a tap arriving before queryFamilyMedicine has called back.
                if (familyMedicine != null) {
                    DivisionDetailFragment divisionDetailFragment = new DivisionDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("division", familyMedicine);
                    divisionDetailFragment.setArguments(bundle);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Replaces the registration tab's container rather than adding to it.
                    // addToBackStack lets back navigation restore this screen.
                    fragmentTransaction.replace(R.id.tab_registration_container, divisionDetailFragment, "division_detail_fragment");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        });
        rlFindDivision = view.findViewById(R.id.rl_find_division);
        rlFindDivision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same null guard as the family medicine shortcut, here waiting for the
                // queryPediatrics callback.
                if (pediatricsItem != null) {
                    DivisionDetailFragment divisionDetailFragment = new DivisionDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("division", pediatricsItem);
                    divisionDetailFragment.setArguments(bundle);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.tab_registration_container, divisionDetailFragment, "division_detail_fragment");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        });

        tvMyAccount.setVisibility(View.INVISIBLE);

        rvSymptom = view.findViewById(R.id.rv_symptom);
        rvSymptom.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 3);
        rvSymptom.setLayoutManager(layoutManager);
        symptomDataArrayList = new ArrayList<>();
        // The adapter starts with an empty list. The real rows arrive later through
        // updateSymptomAdapter.
        adapter = new SymptomListAdapter(context, symptomDataArrayList);
        rvSymptom.setAdapter(adapter);
        adapter.setOnItemClickListener(new SymptomListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads from the field that updateSymptomAdapter replaces, so the position refers
                // to the list the adapter was last refreshed with.
                String title = symptomDataArrayList.get(position).getSymptomName();
                SymptomFragment symptomFragment = new SymptomFragment();
                Bundle arguments = new Bundle();
                arguments.putString("title", title);
                // The cast requires each SymptomData entry to be Parcelable; otherwise this tap
                // throws ClassCastException.
                arguments.putParcelable("symptomData", (Parcelable) symptomDataArrayList.get(position));
                symptomFragment.setArguments(arguments);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.tab_registration_container, symptomFragment, "symptom_fragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        tvKidTitle = view.findViewById(R.id.tv_kid_title);
        String favoriteHospital = SharedPreferencesUtils.getFavoriteHospital(context);
        // The kid-age hint depends on the stored favourite hospital value as it stands, without
        // any conversion.
        showKidTitleByDiv(favoriteHospital);

        // The three queries run on separate threads, so their callbacks can arrive in any order.
        doNotKnowPresenrer.queryIndication();
        doNotKnowPresenrer.queryFamilyMedicine();
        doNotKnowPresenrer.queryPediatrics();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar is reinstalled on every resume, so it is set up again when this screen
        // returns from the back stack. The cast requires the host to be MainActivity.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) context;
            appCompatActivity.setSupportActionBar(toolBar);
            TextView toolBarTitle = toolBar.findViewById(R.id.title);
            toolBarTitle.setText("不知該看哪一科");
            appCompatActivity.getSupportActionBar().setTitle("");
            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            appCompatActivity.getSupportActionBar().setHomeButtonEnabled(true);
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            ((MainActivity) context).hideBottomNavigation();
        }
    }

    /**
     * Pops the top entry of the fragment back stack.
     */
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void updateSymptomAdapter(ArrayList<SymptomData> symptomDataArrayList) {
        // Keeps the field and the adapter pointing at the same list, so click positions stay
        // consistent with the displayed rows.
        this.symptomDataArrayList = symptomDataArrayList;
        adapter.refreshData(symptomDataArrayList);
    }

    @Override
    public void queryFamilyMedicine(GetFindDivisionTask.Result.Data familyMedicine) {
        this.familyMedicine = familyMedicine;
    }

    @Override
    public void queryPediatrics(GetFindDivisionTask.Result.Data pediatricsItem) {
        this.pediatricsItem = pediatricsItem;
    }

    /**
     * 院區 C：15歲以下；其他院區：18歲以下。
     */
    private void showKidTitleByDiv(String divType) {
        // Only "C" produces the 15-year text. Every other value, including "A", "D", "E" and
        // anything unlisted, shows the 18-year text.
        switch (divType) {
            case "A":
                tvKidTitle.setText("18歲以下，請優先掛小兒科看診");
                break;
            case "C":
                tvKidTitle.setText("15歲以下，請優先掛小兒科看診");
                break;
            case "D":
                tvKidTitle.setText("18歲以下，請優先掛小兒科看診");
                break;
            case "E":
                tvKidTitle.setText("18歲以下，請優先掛小兒科看診");
                break;
            default:
                tvKidTitle.setText("18歲以下，請優先掛小兒科看診");
                break;
        }
    }

    /**
     * Nothing is saved or restored, because onCreateView reloads all of this screen's data from
     * the presenter.
     */
    @Override
    protected void onRestoreState(Bundle bundle) {
    }

    @Override
    protected void onSaveState(Bundle bundle) {
    }

}
