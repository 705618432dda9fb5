/*
 * Lets the user review a booking before it is sent: patient name, exam type, time and room from
 * the arguments, plus an editable cellphone number. onCreate reads the arguments, and onCreateView
 * fills the views and wires the buttons. Confirm hands the order fields, the slot and the phone to
 * ExamineConfirmPresenter, which later calls showSuccessDialog or showFailDialog. On success this
 * fragment is replaced in its container by ExamineSuccessFragment, which receives the booking
 * details. On failure an alert closes the activity.
 */
package org.pelnolia.app.xray;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;

import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.ctmri.InsertToSchListTask;
import org.pelnolia.app.network.api.ctmri.QueryPatientOrderTask;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.Utility;
import org.pelnolia.app.widget.dialog.DialogTools;

public class ExamineConfirmFragment extends StateFragment implements ExamineConfirmView{
    private static final String TAG = ExamineConfirmFragment.class.getName();

    private Toolbar toolBar;
    private TextView tvName, tvType, tvReservationTime, tvRoom, tvCelError;
    private EditText etTel;
    private Button btnConfirm, btnCancel;

    /**
     * Read from the "patient_info" argument; initView and the confirm click call getData() on it
     * without a null check, so the arguments must carry it.
     */
    private QueryPatientOrderTask.Result patientOrderResult;
    /**
     * schDate and schTimeNo are sent to the server; schDateFormat and schTime are only displayed;
     * resourceNo is only logged.
     */
    private String schDate, schTimeNo, resourceNo, resourceLocationName, schTime, schDateFormat;

    private ExamineConfirmPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            patientOrderResult = getArguments().getParcelable("patient_info");
            DebugLog.d("dbg", "result: " + new Gson().toJson(patientOrderResult));
            schDate = getArguments().getString("sch_date");
            schDateFormat = getArguments().getString("sch_date_format");
            schTimeNo = getArguments().getString("sch_time_no");
            resourceNo = getArguments().getString("resource_no");
            resourceLocationName = getArguments().getString("resource_location_name");
            schTime = getArguments().getString("sch_time");
            DebugLog.d("dbg", "resourceNo: " + resourceNo);
            DebugLog.d("dbg", "resourceLocationName: " + resourceLocationName);
            DebugLog.d("dbg", "schDate: " + schDate);
            DebugLog.d("dbg", "schTimeNo: " + schTimeNo);
            DebugLog.d("dbg", "schTime: " + schTime);
            DebugLog.d("dbg", "schDateFormat: " + schDateFormat);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_examine_confirm, container, false);
        initView(view);
        // Created after initView; the presenter reports back through the ExamineConfirmView
        // methods this fragment implements.
        presenter = new ExamineConfirmPresenter(getContext(), this);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first character of the request number, e.g. "A" from "A123"; substring(0, 1)
                // throws on an empty request number.
                String division = patientOrderResult.getData().getRequestno().substring(0, 1);
                String examno = patientOrderResult.getData().getExamno();
                String examtypeno = patientOrderResult.getData().getExamtypeno();
                String sourcefrom = patientOrderResult.getData().getSourcefrom();
                String cellphone = etTel.getText().toString();
                DebugLog.v("dbg", "division: " + division +
                        "examno: " + examno +
                        "examtypeno: " + examtypeno +
                        "sourcefrom: " + sourcefrom +
                        "cellphone: " + cellphone);

                // The division goes in the presenter's first parameter, which it sends as
                // favorite_hospital_id.
                presenter.callInsertToSchListTask(division, schTimeNo, schDate, examno, sourcefrom, cellphone, examtypeno);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel ends the whole activity instead of returning to the previous fragment.
                getActivity().finish();
            }
        });

        etTel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String newPhoneString = s.toString();
                // Any text that is empty or fails Utility.isValidCellphone shows the error label
                // and blocks confirm, so a booking is only sent with a number that passed the
                // check.
                if (newPhoneString.isEmpty() || !Utility.isValidCellphone(newPhoneString)) {
                    tvCelError.setVisibility(View.VISIBLE);
                    btnConfirm.setEnabled(false);
                } else {
                    tvCelError.setVisibility(View.GONE);
                    btnConfirm.setEnabled(true);
                }
            }
        });
        // Setting the text to itself fires afterTextChanged once, so the error label and the
        // button match the number prefilled by initView before the user types. This must come
        // after the watcher is added.
        etTel.setText(etTel.getText().toString());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the toolbar is installed as the action bar again whenever this
        // fragment comes back to the front.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            activity.setSupportActionBar(toolBar);
            TextView tvTitle = (TextView) toolBar.findViewById(R.id.title);
            tvTitle.setText("資料確認");
            activity.getSupportActionBar().setTitle("");
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The up arrow only pops the back stack, unlike cancel, which finishes the
                    // activity.
                    getFragmentManager().popBackStack();
                }
            });
        }
    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    /**
     * Must run after onCreate has read the arguments, because the views are filled from those
     * fields.
     */
    private void initView(View rootView) {
        toolBar = rootView.findViewById(R.id.toolbar);
        tvName = rootView.findViewById(R.id.tv_name);
        tvType = rootView.findViewById(R.id.tv_type);
        tvReservationTime = rootView.findViewById(R.id.tv_reservation_time);
        tvRoom = rootView.findViewById(R.id.tv_room);
        etTel = rootView.findViewById(R.id.et_tel);
        tvCelError = rootView.findViewById(R.id.tv_cel_error);
        btnConfirm = rootView.findViewById(R.id.btn_confirm);
        btnCancel = rootView.findViewById(R.id.btn_cancel);


        tvName.setText(patientOrderResult.getData().getChartname());
        tvType.setText(patientOrderResult.getData().getExamtypename());
        tvReservationTime.setText(String.format("%s %s", schDateFormat, schTime));
        tvRoom.setText(resourceLocationName);
        // Starts with the phone on the order; the watcher added later decides whether confirm is
        // enabled.
        etTel.setText(patientOrderResult.getData().getCellphone());

    }

    @Override
    public void showSuccessDialog(InsertToSchListTask.Result result) {
        // The reply can arrive after the fragment has left its activity; without this guard,
        // getFragmentManager and getView would fail.
        if (!isAdded()) return;
        ExamineSuccessFragment examineSuccessFragment = new ExamineSuccessFragment();
        Bundle bundle = new Bundle();
        bundle.putString("chartname", patientOrderResult.getData().getChartname());
        bundle.putString("examtypename", patientOrderResult.getData().getExamtypename());
        bundle.putString("schDateFormat", schDateFormat);
        bundle.putString("schTime", schTime);
        bundle.putString("resourceLocationName", resourceLocationName);
        // Taken from the edit field, so the next page shows the number that was actually sent.
        bundle.putString("cellphone", etTel.getText().toString());
        // The consent link is passed only when the server returned data; otherwise the success
        // page hides it.
        if (result != null && result.getData() != null) {
            bundle.putString("consenturl", result.getData().getMriConsentUrl());
        }
        examineSuccessFragment.setArguments(bundle);


        // Replaces the content of the container that holds this fragment's view, found through the
        // parent's id, and keeps this page on the back stack. commitAllowingStateLoss lets the
        // commit go through even after the activity has saved its state.
        getFragmentManager().beginTransaction()
                .replace(((ViewGroup)getView().getParent()).getId(), examineSuccessFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();

    }

    @Override
    public void showFailDialog(AbstractRequest.FailResult result) {
        if (!isAdded()) return;
        // Dismissing the alert finishes the activity, so after a failure the user cannot edit the
        // number and try again.
        DialogTools.showSuggestionAlertIKnowDialog(getFragmentManager(),
                "預約失敗",
                result.getMessage(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });

    }
}
