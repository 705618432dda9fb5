/*
 * Screen for looking up check-in records by a 10-character ID and then checking one of them in.
 * Each edit of the ID box runs checkID, which enables the search button only when a full
 * 10-character ID passes validation. A search hides the keyboard and hands the ID and the
 * room_info argument to CheckInPresenter, which answers through updateList. Tapping a row that is
 * not yet checked in lays a LoadingFragment over this fragment and calls callCheckInTask;
 * checkInSuccess or checkInFail then removes the overlay and either marks the row or shows an
 * error dialog.
 */
package org.pelnolia.app.checkIn;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.api.register.CheckInTask;
import org.pelnolia.app.registration.TextValidator;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.KeyboardUtils;
import org.pelnolia.app.util.Utility;
import org.pelnolia.app.widget.LoadingFragment;
import org.pelnolia.app.widget.dialog.DialogTools;

public class SearchCheckInFragment extends StateFragment implements CheckInView, CheckInAdapter.OnClickListener {
    private EditText etId;
    private RecyclerView rvCheckIn;
    private Button btnSearch;
    private ConstraintLayout clButton;
    private ConstraintLayout clSearch;
    private ImageButton ibClear;
    private TextView tvCancel;
    private TextView tvAccountError;
    private Toolbar toolBar;
    private CheckInAdapter adapter;
    private CheckInPresenter checkInPresenter;
    /**
     * Holds the overlay added by preExecute so that closeLoadingFragment can remove it; each
     * check-in tap replaces it with a new instance.
     */
    private LoadingFragment loadingFragment;
    /**
     * Read once in onAttach from the "room_info" argument, stays null when that key is absent, and
     * is passed unchanged to every search.
     */
    private String roomInfo;

    @Override
    public void onAttach(Context context) {
        // The super call runs first so StateFragment stores the Context that the presenter,
        // adapter and toasts use later.
        super.onAttach(context);
        if (getArguments() != null) {
            roomInfo=getArguments().getString("room_info");
        }
    }

    /**
     * Nothing is written here, so StateFragment stores an empty bundle under this class's name and
     * onRestoreState has nothing to restore.
     */
    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar is installed as the action bar on every resume and only when the host is an
        // AppCompatActivity; toolBar was already found in onCreateView, which runs before
        // onResume.
        if (context instanceof AppCompatActivity) {
            ((AppCompatActivity) context).setSupportActionBar(toolBar);
            TextView tool_bar_title = toolBar.findViewById(R.id.title);
            tool_bar_title.setText("報到");

            ((AppCompatActivity) context).getSupportActionBar().setTitle("");
            ((AppCompatActivity) context).getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show back button
            ((AppCompatActivity) context).getSupportActionBar().setHomeButtonEnabled(true);
            // The navigation arrow finishes the whole activity rather than popping a fragment back
            // stack.
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_check_in, container, false);
        toolBar = view.findViewById(R.id.toolbar);
        etId = view.findViewById(R.id.et_id);
        clButton = view.findViewById(R.id.cl_button);
        clSearch = view.findViewById(R.id.cl_search);
        tvAccountError = view.findViewById(R.id.tv_account_error);
        rvCheckIn = view.findViewById(R.id.rv_check_in);
        btnSearch = view.findViewById(R.id.btn_search);
        ibClear = view.findViewById(R.id.ib_clear);
        tvCancel = view.findViewById(R.id.tv_cancel);

        // id筆數限制10碼
        etId.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(10)});
        // edittext attach watcher
        etId.addTextChangedListener(new TextValidator(etId) {
            @Override
            public void validate(TextView textView, String text) {
                // Runs on every text change, including the change made by the clear button.
                checkID();
            }
        });
        // clear id from edittext
        ibClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which disables search because the length
                // drops to 0.
                etId.setText("");
            }
        });
        // cancel button closes the screen
        tvCancel.setVisibility(View.VISIBLE);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // init query register API and show data in list
        checkInPresenter = new CheckInPresenter(this, context);
        DebugLog.v("checkin", roomInfo);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(etId, context);
                // query register API
                checkInPresenter.queryQueryRegisterAPIAndMapping(etId.getText().toString(), roomInfo);
            }
        });

        // The adapter starts empty and refreshData later replaces its contents; row taps come back
        // to OnClick.
        adapter = new CheckInAdapter(context, new ArrayList<>());
        adapter.setOnClickListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        rvCheckIn.setLayoutManager(manager);
        rvCheckIn.setAdapter(adapter);

        return view;
    }


    /**
     * Enables search only at exactly 10 characters with a valid ID, and shows the error label when
     * a 10-character ID is invalid. Below 10 characters it only disables search and leaves the
     * label as it was, so deleting one character from an invalid ID keeps the label visible.
     */
    private void checkID() {
        int length = etId.getText().length();
        if (length == 10) {
            // check id
            boolean isValidate = validatePatient(etId.getText().toString());
            tvAccountError.setVisibility(isValidate ? View.GONE : View.VISIBLE);
            btnSearch.setEnabled(isValidate);
        } else if (etId.getText().length() < 10) {
            btnSearch.setEnabled(false);
        }
    }

    private boolean validatePatient(String id) {
        // Accepts the ID if Utility.isIDValid accepts it with either flag value.
        return (Utility.isIDValid(false, id) || Utility.isIDValid(true, id));
    }

    @Override
    public void updateList(List<Object> allCheckInData) {
        DebugLog.v("checkin", new Gson().toJson(allCheckInData));
        // A null list is ignored. An empty list gets one Boolean true appended, which changes the
        // caller's list, so the adapter receives a single non-model item instead of nothing.
        if (allCheckInData != null) {
            if (allCheckInData.size() == 0) {
                allCheckInData.add(true);
            }
            adapter.refreshData(allCheckInData);
        }
    }

    @Override
    public void checkInSuccess(CheckInModel model, int position) {
        closeLoadingFragment();
        // Sets the model's flag in place and passes it as the payload, so only that row is
        // redrawn.
        model.setCheckIn(true);
        adapter.notifyItemChanged(position,model);
    }

    @Override
    public void checkInFail(CheckInTask.Result result) {
        // Returns before touching the overlay or the dialog when the fragment is no longer added.
        // The context is cast to CheckInActivity to get the fragment manager, and the dialog's
        // listener does nothing.
        if (!isAdded()) return;
        closeLoadingFragment();
        DialogTools.showErrorCheckIn(((CheckInActivity)context).getSupportFragmentManager(),
                result.getRtn_msg_title(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
    }

    @Override
    public void OnClick(CheckInModel model, int position) {
        // Only rows whose getCheckIn is false start a check-in; the others just show a short
        // toast.
        if(!model.getCheckIn()){ // check if check in is done
            preExecute();
            checkInPresenter.callCheckInTask(model, position);
        }else{
            Toast.makeText(context, "你已經報到過囉!!!", Toast.LENGTH_SHORT).show();
        }

    }

    // start loading data effect
    private void preExecute() {
        // Adds the overlay to the container that holds this fragment. commitAllowingStateLoss
        // keeps the commit from throwing if state has already been saved.
        loadingFragment = new LoadingFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(this.getId(), loadingFragment, "loading_fragment"); // Add a fragment
        transaction.commitAllowingStateLoss();
    }
    private void closeLoadingFragment(){
        // The overlay is removed only when it is visible and a fragment manager is still
        // available; otherwise nothing happens.
        if(loadingFragment != null && loadingFragment.isVisible()) {
            FragmentManager fragmentManager = getFragmentManager();
            if(fragmentManager != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(loadingFragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }
}
