/*
 * Shows the summary of a completed booking from its arguments: name, exam type, date and time,
 * room, cellphone and an optional check-in notice. Nothing goes into saved state, because every
 * value is read from the arguments again whenever the view is created. Both the button and the
 * toolbar back navigation finish the whole activity instead of returning to earlier screens.
 */
package org.pelnolia.app.breastus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.apache.commons.lang3.StringUtils;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;

public class BreastUsSuccessFragment extends StateFragment {
    private Toolbar toolbar;
    private Button btnIKnow;
    private TextView tvName;
    private TextView tvType;
    private TextView tvReservationTime;
    private TextView tvRoom;
    private TextView tvCellphone;
    private LinearLayout llCheckinNotice;
    private TextView tvCheckinNotice;

    public BreastUsSuccessFragment() {
        // Required empty public constructor
    }

    /**
     * Empty because the shown values come only from the arguments, which are kept when the
     * fragment is recreated.
     */
    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_examine_success, container, false);

        initView(view);

        fillData();

        return view;
    }

    private void initView(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        tvName = view.findViewById(R.id.tv_name);
        tvType = view.findViewById(R.id.tv_type);
        tvReservationTime = view.findViewById(R.id.tv_reservation_time);
        tvRoom = view.findViewById(R.id.tv_room);
        tvCellphone = view.findViewById(R.id.tv_cellphone);
        llCheckinNotice = view.findViewById(R.id.ll_checkin_notice);
        tvCheckinNotice = view.findViewById(R.id.tv_checkin_notice);
        btnIKnow = view.findViewById(R.id.btn_i_know);

        btnIKnow.setOnClickListener(view1 -> getActivity().finish());
    }

    private void fillData() {
        // Without arguments, all fields keep their layout text; each missing key reads as an empty
        // string.
        if (getArguments() != null) {
            tvName.setText(getArguments().getString("chartname", ""));
            tvType.setText(getArguments().getString("examtypename", ""));
            // Joins the date label and the time with a space, so a date label and "09:30" become
            // that label, a space, then "09:30". With both missing, the text is a single space.
            tvReservationTime.setText(String.format("%s %s", getArguments().getString("schDateFormat", ""), getArguments().getString("schTime", "")));
            tvRoom.setText(getArguments().getString("resourceLocationName", ""));
            tvCellphone.setText(getArguments().getString("cellphone", ""));
            final String checkinNotice = getArguments().getString("checkinNotice", "");
            // The notice row is made visible only for a non-empty notice; otherwise its layout
            // visibility is kept.
            if (StringUtils.isNotEmpty(checkinNotice)) {
                tvCheckinNotice.setText(checkinNotice);
                llCheckinNotice.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Installs this screen's toolbar as the action bar on every resume.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            activity.setSupportActionBar(toolbar);
            TextView title = toolbar.findViewById(R.id.title);
            title.setText("預約成功");
            activity.getSupportActionBar().setTitle("");
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            // Back here ends the activity instead of popping back to the confirm screen.
            toolbar.setNavigationOnClickListener(view -> getActivity().finish());
        }
    }

}
