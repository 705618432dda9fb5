/*
 * Hosts the check-in list: it reads the task list and room info from its arguments, has
 * CheckInPresenter map them into rows, and shows them through CheckInAdapter. The CheckInView
 * callbacks updateList, checkInSuccess and checkInFail receive the results. A tap on a row's
 * button comes back through OnClick, which shows a LoadingFragment overlay and starts the
 * presenter's check-in call. On success the overlay is removed and the row is marked checked in;
 * on failure an error dialog is shown instead. The hint text opens SearchCheckInFragment in the
 * same tab container.
 */
package org.pelnolia.app.checkIn;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.api.home.HomeGetTasks;
import org.pelnolia.app.network.api.register.CheckInTask;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.widget.LoadingFragment;
import org.pelnolia.app.widget.dialog.DialogTools;

public class CheckInFragment extends StateFragment implements CheckInView, CheckInAdapter.OnClickListener {
    private Toolbar toolBar;
    private TextView tvHint;
    private RecyclerView rvCheckIn;

    private CheckInPresenter checkInPresenter;
    private CheckInAdapter adapter;
    /**
     * Read from the arguments in onAttach; both this and roomInfo must be non-null before mapping
     * starts.
     */
    private List<HomeGetTasks.Result.DataBean.TasksBean> tasksBeanList;
    private String roomInfo;
    private LoadingFragment loadingFragment;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            // Unchecked cast of the serialized "check_in_list" argument; the key must match the
            // one the caller put in the bundle.
            tasksBeanList = (List<HomeGetTasks.Result.DataBean.TasksBean>) getArguments().getSerializable("check_in_list");
            roomInfo = getArguments().getString("room_info");
            DebugLog.v("nick", new Gson().toJson(tasksBeanList));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar is set up only when context is an AppCompatActivity; otherwise it is left as
        // inflated.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) context;
            appCompatActivity.setSupportActionBar(toolBar);
            TextView title = toolBar.findViewById(R.id.title);
            title.setText("報到");
            // The default title is blanked so only the custom title TextView inside the toolbar
            // shows text.
            appCompatActivity.getSupportActionBar().setTitle("");
            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            appCompatActivity.getSupportActionBar().setHomeButtonEnabled(true);
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Up navigation finishes the whole activity instead of popping the fragment
                    // back stack.
                    getActivity().finish();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_check_in, container, false);
        toolBar = (Toolbar) view.findViewById(R.id.toolbar);
        rvCheckIn = view.findViewById(R.id.rv_check_in);
        tvHint = view.findViewById(R.id.tv_hint);
        tvHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("room_info", roomInfo);
                SearchCheckInFragment searchCheckInFragment = new SearchCheckInFragment();
                searchCheckInFragment.setArguments(bundle);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Replaces the content of tab_check_in_container and adds the change to the back
                // stack, so Back returns to this list; room_info is passed on so the search screen
                // works with the same room.
                transaction.replace(R.id.tab_check_in_container, searchCheckInFragment, "searchCheckInFragment");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        checkInPresenter = new CheckInPresenter(this, context);
        DebugLog.v("nick", new Gson().toJson(tasksBeanList));
        DebugLog.v("nick", roomInfo);
        // Mapping starts only when a user id is stored and both arguments arrived; otherwise the
        // list stays empty, with no placeholder row.
        if (SharedPreferencesUtils.getUserId(context) != null) {
            if (tasksBeanList != null) {
                if (roomInfo != null) {
                    checkInPresenter.mappingCheckList(tasksBeanList, roomInfo);
                }
            }
        }

        // The adapter gets its own empty list, which refreshData fills later.
        adapter = new CheckInAdapter(context, new ArrayList<>());
        adapter.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvCheckIn.setLayoutManager(layoutManager);
        rvCheckIn.setAdapter(adapter);
        return view;
    }

    @Override
    public void updateList(List<Object> models) {
        if (models != null) {
            // An empty result becomes a single true entry so the adapter shows its placeholder
            // row; a null list leaves the current rows as they are.
            if (models.size() == 0) {
                models.add(true);
            }
            adapter.refreshData(models);
        }
    }

    @Override
    public void checkInSuccess(CheckInModel model, int position) {
        closeLoadingFragment();
        // The model is the same object held in the adapter's list, so setting the flag and
        // notifying that position rebinds the row with a disabled checked-in button.
        model.setCheckIn(true);
        adapter.notifyItemChanged(position, model);
    }

    @Override
    public void checkInFail(CheckInTask.Result result) {
        // The result can arrive after the fragment is detached; returning early then avoids using
        // its fragment manager and context.
        if (!isAdded()) return;
        closeLoadingFragment();
        // The cast requires the host context to be a CheckInActivity; the dialog title comes from
        // the result's rtn_msg_title.
        DialogTools.showErrorCheckIn(((CheckInActivity) context).getSupportFragmentManager(),
                result.getRtn_msg_title(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
    }

    @Override
    public void OnClick(CheckInModel model, int position) {
        // The flag is checked again here, so a model already marked shows a toast instead of
        // sending a second request.
        if (!model.getCheckIn()) {
            preExecute();
            checkInPresenter.callCheckInTask(model, position);
        } else {
            Toast.makeText(context, "你已經報到過囉!!!", Toast.LENGTH_SHORT).show();
        }
    }

    private void preExecute() {
        loadingFragment = new LoadingFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // getId() is this fragment's container id, so the overlay is added into the same container
        // on top of the list; allowing state loss lets the commit go through even after state is
        // saved.
        transaction.add(getId(), loadingFragment, "loading_fragment");
        transaction.commitAllowingStateLoss();
    }

    private void closeLoadingFragment() {
        // isVisible is false before the overlay is attached or after it is gone, and in those
        // cases nothing is removed.
        if (loadingFragment != null && loadingFragment.isVisible()) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(loadingFragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    protected void onSaveState(@NonNull Bundle outState) {

    }

    @Override
    protected void onRestoreState(@NonNull Bundle savedInstanceState) {

    }


}
