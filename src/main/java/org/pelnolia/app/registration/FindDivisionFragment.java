/*
 * Shows hospital departments in a sectioned grid and opens DivisionDetailFragment for the chosen
 * one. onCreateView builds an empty adapter, then asks FindDivisionPresenter to load departments.
 * The presenter reports back through the FindDivisionView callbacks, which show and remove a
 * loading overlay, fill the adapter, keep the pediatrics entry for the shortcut row, or show a
 * no-network dialog whose retry reloads. Both a grid click and the pediatrics shortcut check the
 * network, then pass the department name and parcelable entry to the detail fragment, replacing
 * the registration container and adding to the back stack. A hint above the list depends on the
 * saved favorite hospital code.
 */
package org.pelnolia.app.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.api.register.GetFindDivisionTask;
import org.pelnolia.app.util.FirebaseAnalyitcsUtils;
import org.pelnolia.app.util.NetworkUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.widget.LoadingFragment;
import org.pelnolia.app.widget.dialog.DialogTools;

/**
 * 挂号 : 找科别页面
 * */
public class FindDivisionFragment extends StateFragment implements FindDivisionView, ItemRecyclerViewAdapter.OnItemClickListener, View.OnClickListener{
    private static final String TAG = "org.pelnolia.app.registration.FindDivisionFragment";
    private Toolbar toolBar;
    private TextView tvMyAccount;
    private SectionRecyclerViewAdapter adapter;
    private RecyclerView rvSectioned;
    private LoadingFragment loadingFragment;
    private FindDivisionPresenter findDivisionPresenter;
    /**
     * Set by the presenter through findPediatricsItem and null until a load reports it; while
     * null, the shortcut row triggers a reload instead of navigating.
     */
    private GetFindDivisionTask.Result.Data pediatricsItem;
    private RelativeLayout rlFindDivision;
    private TextView tvKidTitle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_division, container, false);
        toolBar = (Toolbar) view.findViewById(R.id.toolbar);

        //強制隱藏【我的帳號】按鈕
        tvMyAccount = (TextView) view.findViewById(R.id.tv_my_account);
        tvMyAccount.setVisibility(View.INVISIBLE);

        rlFindDivision = (RelativeLayout) view.findViewById(R.id.rl_find_division);
        rlFindDivision.setOnClickListener(this);

        rvSectioned = (RecyclerView) view.findViewById(R.id.rv_sectioned);
        tvKidTitle = (TextView) view.findViewById(R.id.tv_kid_title);

        // The presenter is built before the adapter, but callDeptAPI runs only after the adapter
        // is attached, so update callbacks find it set.
        findDivisionPresenter = new FindDivisionPresenter(FindDivisionFragment.this, context);

        ArrayList<SectionModel> list = new ArrayList<>();

        rvSectioned.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rvSectioned.setLayoutManager(layoutManager);

        // Starts with an empty list; rows appear when upDateSectionRecyclerView passes in the
        // loaded sections.
        adapter = new SectionRecyclerViewAdapter(context, RecyclerViewType.GRID, list);
        rvSectioned.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        // The load starts on every view creation, including a return from the detail screen,
        // because replace with a back stack destroys this view and popping recreates it.
        findDivisionPresenter.callDeptAPI();

        // The stored code picks the age limit shown in the pediatrics hint; see showKidTitleByDiv.
        String favoritePref = SharedPreferencesUtils.getFavoriteHospital(context);
        showKidTitleByDiv(favoritePref);



        return view;
    }

    @Override
    protected void onRestoreState(Bundle savedState) {

    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    public void onResume() {
        super.onResume();

        if (context instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) context;
            appCompatActivity.setSupportActionBar(toolBar);
            TextView title = toolBar.findViewById(R.id.title);
            title.setText(R.string.title_find_division);
            appCompatActivity.getSupportActionBar().setTitle("");
            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            appCompatActivity.getSupportActionBar().setHomeButtonEnabled(true);
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            //隱藏主畫面Navigation
            ((MainActivity) context).hideBottomNavigation();
        }

    }

    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void upDateSectionRecyclerView(ArrayList<SectionModel> list) {
        // Filling the list also removes the loading overlay, so this callback ends the loading
        // state just as closeProcess does.
        adapter.upDataAdapter(list);
        closeLoadingFragment();

    }

    @Override
    public void startProcess() {
        preExecute();
    }

    private void preExecute() {
        // Each call creates a new overlay and overwrites this field, so closeLoadingFragment can
        // only remove the most recent one.
        loadingFragment = new LoadingFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.tab_registration_container, loadingFragment, "loading_fragment");
        // commitAllowingStateLoss lets the overlay be added even after the activity state was
        // saved, at the cost of it not being restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void closeProcess() {
        closeLoadingFragment();
    }


    @Override
    public void findPediatricsItem(GetFindDivisionTask.Result.Data item) {
        // Only stored here; the shortcut row reads it when clicked.
        pediatricsItem = item;
    }

    @Override
    public void showNoNetworkDialog() {
        // Retrying calls callDeptAPI again, restarting the same load that onCreateView starts.
        FragmentManager fragmentManager = ((MainActivity)context).getSupportFragmentManager();
        DialogTools.showNoNetworkDialog(fragmentManager, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findDivisionPresenter.callDeptAPI();
            }
        });
    }

    /**
     * Hide and close the fragment
     *
     */
    private void closeLoadingFragment() {
        // Removal happens only when an overlay exists and is visible, and is skipped when the
        // fragment is detached and has no manager.
        if (loadingFragment != null && loadingFragment.isVisible()) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(loadingFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onItemClick(View view, int position, Object item) {
        // Without a connection nothing is logged and no navigation happens; the no-network dialog
        // offers a department reload instead.
        if (!NetworkUtils.isNetworkConnected(context)) {
            showNoNetworkDialog();
            return;
        }

        // Items from the adapter must be GetFindDivisionTask.Result.Data or these casts throw
        // ClassCastException. The event value joins name and ID with a comma, e.g. name Dental and
        // ID D01 give "Dental,D01".
        FirebaseAnalyitcsUtils.addEventLog(context,
                FirebaseAnalyitcsUtils.TAG_REGISTRATION_01_DEPT_NAME,
                String.format("%s,%s", (((GetFindDivisionTask.Result.Data) item).getDeptName()),
                        (((GetFindDivisionTask.Result.Data) item).getDeptID())));
        Bundle localBundle;
        localBundle = new Bundle();
        // The detail fragment receives the name under division_name and the whole entry under
        // division; the shortcut path uses the same keys.
        localBundle.putString("division_name", (((GetFindDivisionTask.Result.Data) item).getDeptName()));

        localBundle.putParcelable("division", (GetFindDivisionTask.Result.Data)item);

        DivisionDetailFragment divisionDetailFragment = new DivisionDetailFragment();
        divisionDetailFragment.setArguments(localBundle);

        FragmentManager localFragmentManager = getFragmentManager();
        FragmentTransaction localFragmentTransaction = localFragmentManager.beginTransaction();

        // replace together with addToBackStack lets the detail screen return here by popping the
        // back stack.
        localFragmentTransaction.replace(R.id.tab_registration_container, divisionDetailFragment, "division_detail_fragment");
        localFragmentTransaction.addToBackStack(null);
        localFragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the pediatrics shortcut row is registered with this listener, so clicks from
            // any other ID do nothing.
            case R.id.rl_find_division:
                if (NetworkUtils.isNetworkConnected(context)) {
                    //此判斷式是 避免使用者按兒童部舊資料
                    if (pediatricsItem != null) {
                        Bundle localBundle;
                        localBundle = new Bundle();

                        localBundle.putString("division_name", (((GetFindDivisionTask.Result.Data) pediatricsItem).getDeptName()));
                        localBundle.putParcelable("division", (GetFindDivisionTask.Result.Data)pediatricsItem);

                        DivisionDetailFragment divisionDetailFragment = new DivisionDetailFragment();
                        divisionDetailFragment.setArguments(localBundle);

                        FragmentManager localFragmentManager = getFragmentManager();
                        FragmentTransaction localFragmentTransaction = localFragmentManager.beginTransaction();

                        localFragmentTransaction.replace(R.id.tab_registration_container, divisionDetailFragment, "division_detail_fragment");
                        localFragmentTransaction.addToBackStack(null);
                        localFragmentTransaction.commit();
                    } else {
                        //兒童部 舊資料，重新抓
                        findDivisionPresenter.callDeptAPI();
                    }
                } else {
                    showNoNetworkDialog();
                }

                break;
        }
    }

    private void showKidTitleByDiv(String favoritePref) {
        // A null preference would make this String switch throw NullPointerException. "C" gets the
        // 15-year text; "A", "D", "E" and any other code share the default 18-year text.
        switch (favoritePref) {
            case "C":
                tvKidTitle.setText("15歲以下，請優先掛小兒科看診");
                break;
            case "A":
            case "D":
            case "E":
            default:
                tvKidTitle.setText("18歲以下，請優先掛小兒科看診");
                break;
        }

    }


}
