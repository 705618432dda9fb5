/*
 * Shows the order and the chosen slot for a last check, takes a cellphone number and books the
 * slot. The order result and the slot strings come in the arguments; schDate and timeDivisionNo
 * are sent to the server, while schDateFormat and schTime are only shown. Confirm is enabled only
 * while the phone field passes Utility.isValidCellphone, and a click hands the order fields, slot
 * and phone to the presenter. Success replaces this fragment with BreastUsSuccessFragment carrying
 * a summary; failure or cancel closes the activity.
 */
package org.pelnolia.app.breastus;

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

import org.apache.commons.lang3.StringUtils;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.breastus.InsertToSchTask;
import org.pelnolia.app.network.api.breastus.QueryPatientOrderTask;
import org.pelnolia.app.util.Utility;
import org.pelnolia.app.widget.dialog.DialogTools;

public class BreastUsConfirmFragment extends StateFragment implements BreastUsConfirmView {
    private TextView tvName;
    private TextView tvType;
    private TextView tvReservationTime;
    private TextView tvRoom;
    private EditText etTel;
    private TextView tvCelError;
    private Button btnConfirm;
    private Button btnCancel;

    private Toolbar toolBar;
    private BreastUsConfirmPresenter presenter;

    // params
    private QueryPatientOrderTask.Result patientOrderResult;
    private String schDate;
    private String schDateFormat;
    private String timeDivisionNo;
    private String schTime;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView reads the order at once, so this fragment needs the BUNDLE_KEY_PATIENT_INFO
        // argument.
        if (getArguments() != null) {
            patientOrderResult = getArguments().getParcelable(BreastUsAppointmentActivity.BUNDLE_KEY_PATIENT_INFO);
            schDate = getArguments().getString(BreastUsAppointmentActivity.BUNDLE_KEY_SCH_DATE);
            schDateFormat = getArguments().getString(BreastUsAppointmentActivity.BUNDLE_KEY_SCH_DATE_FORMAT);
            timeDivisionNo = getArguments().getString(BreastUsAppointmentActivity.BUNDLE_KEY_TIME_DIVISION_NO);
            schTime = getArguments().getString(BreastUsAppointmentActivity.BUNDLE_KEY_SCH_TIME);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_examine_confirm, container, false);
        initView(rootView);

        presenter = new BreastUsConfirmPresenter(getContext(), this);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number is read at click time, so edits made after the prefill are what
                // gets booked.
                String divisionNo = patientOrderResult.getData().getDivisionNo();
                String trRoomNo = patientOrderResult.getData().getTrRoomNo();
                String requestNo = patientOrderResult.getData().getRequestNo();
                String cellPhone = etTel.getText().toString();
                presenter.callInsertToSchTask(divisionNo, trRoomNo, requestNo, schDate, timeDivisionNo, cellPhone);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // initView fills the phone field before this watcher is attached, so the text is set again
        // below to check the prefilled number as well.
        etTel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String tel = editable.toString();
                // Each edit re-checks the number: a rejected one shows the error line and disables
                // confirm, and an accepted one hides the line and enables it.
                if (!Utility.isValidCellphone(tel)) {
                    tvCelError.setVisibility(View.VISIBLE);
                    btnConfirm.setEnabled(false);
                } else {
                    tvCelError.setVisibility(View.GONE);
                    btnConfirm.setEnabled(true);
                }
            }
        });
        etTel.setText(etTel.getText().toString());

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // 初始化 toolbar
        if (context instanceof AppCompatActivity) {
            ((AppCompatActivity) context).setSupportActionBar(this.toolBar);
            // 設定工具列標題
            TextView title = this.toolBar.findViewById(R.id.title);
            title.setText("資料確認");
            // 取消原標題
            ((AppCompatActivity) context).getSupportActionBar().setTitle("");
            // 扭鈕
            ((AppCompatActivity) context).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) context).getSupportActionBar().setHomeButtonEnabled(true);
            this.toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The arrow pops the back stack without checking its size, unlike the first
                    // screen, which finishes the activity when the stack is empty.
                    getFragmentManager().popBackStack();
                }
            });
        }
    }

    /**
     * Nothing is saved; the order and slot come back from the arguments and initView refills the
     * fields.
     */
    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    private void initView(View view) {
        toolBar = view.findViewById(R.id.toolbar);
        tvName = view.findViewById(R.id.tv_name);
        tvType = view.findViewById(R.id.tv_type);
        tvReservationTime = view.findViewById(R.id.tv_reservation_time);
        tvRoom = view.findViewById(R.id.tv_room);
        etTel = view.findViewById(R.id.et_tel);
        tvCelError = view.findViewById(R.id.tv_cel_error);
        btnConfirm = view.findViewById(R.id.btn_confirm);
        btnCancel = view.findViewById(R.id.btn_cancel);

        tvName.setText(patientOrderResult.getData().getChartName());
        tvType.setText(patientOrderResult.getData().getExamTypeName());
        // Joins the display date and time with one space; for example, a date text D and a time
        // text T give "D T".
        tvReservationTime.setText(String.format("%s %s", schDateFormat, schTime));
        tvRoom.setText(patientOrderResult.getData().getTrRoomNo());
        // This is set before the text watcher exists, which is why onCreateView sets the text
        // again once the watcher is attached.
        etTel.setText(patientOrderResult.getData().getCellphone());
    }

    @Override
    public void showSuccessDialog(InsertToSchTask.Result result) {
        // The booking reply can come after the fragment has left its activity, when getView and
        // the fragment manager are not available.
        if (!isAdded()) return;
        BreastUsSuccessFragment fragment = new BreastUsSuccessFragment();
        Bundle bundle = new Bundle();
        // The success screen gets its data only from these string keys; the room number goes under
        // resourceLocationName and the phone as it stands in the field.
        bundle.putString("chartname", patientOrderResult.getData().getChartName());
        bundle.putString("examtypename", patientOrderResult.getData().getExamTypeName());
        bundle.putString("schDateFormat", schDateFormat);
        bundle.putString("schTime", schTime);
        bundle.putString("resourceLocationName", patientOrderResult.getData().getTrRoomNo());
        bundle.putString("cellphone", etTel.getText().toString());
        // Falls back to an empty notice when the reply or its data is null.
        bundle.putString("checkinNotice", result != null && result.getData() != null ? result.getData().getCheckinNotice() : "");
        fragment.setArguments(bundle);
        // commitAllowingStateLoss lets the switch happen even if the reply arrives after the
        // activity saved its state, where commit would throw; such a transaction can be lost if
        // the activity is recreated.
        getFragmentManager().beginTransaction().replace(((ViewGroup) getView().getParent()).getId(), fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public void showFailDialog(AbstractRequest.FailResult result) {
        if (!isAdded()) return;
        // This default title is used when the fail result has no title; the message is always the
        // body.
        String title = "預約失敗";
        if (StringUtils.isNotEmpty(result.getTitle())) {
            title = result.getTitle();
        }

        DialogTools.showSuggestionAlertIKnowDialog(getFragmentManager(), title, result.getMessage(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the activity ends the whole booking flow after any failure.
                getActivity().finish();
            }
        });
    }
}
