/*
 * Shows a confirmed booking: name, exam type, time, room and phone, all taken from the arguments
 * that ExamineConfirmFragment.showSuccessDialog fills. An optional link opens a consent page.
 * onCreateView reads consenturl before calling initView, because initView uses it to decide
 * whether the link is shown. fillData then copies the remaining arguments into the views. The
 * button and the toolbar's up arrow both finish the activity.
 */
package org.pelnolia.app.xray;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.apache.commons.lang3.StringUtils;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.util.IntentUtils;

public class ExamineSuccessFragment extends StateFragment {
    private Toolbar toolbar;
    private TextView tvName, tvType, tvReservationTime, tvRoom, tvCellphone, tvViewConsent;
    private Button btnIKnow;

    private String consenturl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_examine_success, container, false);

        // Without arguments, consenturl stays null and the consent link is hidden.
        if (getArguments() != null) {
            consenturl = getArguments().getString("consenturl");
        }

        initView(view);
        fillData();

        return view;
    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    private void initView(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        tvName = view.findViewById(R.id.tv_name);
        tvType = view.findViewById(R.id.tv_type);
        tvReservationTime = view.findViewById(R.id.tv_reservation_time);
        tvRoom = view.findViewById(R.id.tv_room);
        tvCellphone = view.findViewById(R.id.tv_cellphone);
        tvViewConsent = view.findViewById(R.id.tv_view_consent);
        btnIKnow = view.findViewById(R.id.btn_i_know);

        // Finishing the activity closes the whole booking flow, not just this page.
        btnIKnow.setOnClickListener(v -> getActivity().finish());

        // StringUtils.isEmpty treats null and "" alike, so a missing url and a blank url both hide
        // the link.
        if (!StringUtils.isEmpty(consenturl)) {
            tvViewConsent.setVisibility(View.VISIBLE);
            tvViewConsent.setOnClickListener(v -> {
                openConsentUrl();
            });
        } else {
            tvViewConsent.setVisibility(View.GONE);
        }
    }

    private void fillData() {
        if (getArguments() != null) {
            // The two-argument getString returns the default when a key is absent or maps to null,
            // so a missing value shows as blank text. If both time parts are missing, the time
            // line is a single space.
            tvName.setText(getArguments().getString("chartname", ""));
            tvType.setText(getArguments().getString("examtypename", ""));
            tvReservationTime.setText(String.format("%s %s",
                    getArguments().getString("schDateFormat", ""),
                    getArguments().getString("schTime", "")));
            tvRoom.setText(getArguments().getString("resourceLocationName", ""));
            tvCellphone.setText(getArguments().getString("cellphone", ""));
        }
    }

    private void openConsentUrl() {
        // startActivity throws ActivityNotFoundException when no app can open the page; that
        // exception is caught here and only printed.
        if (!StringUtils.isEmpty(consenturl)) {
            try {
                Intent browseIntent = IntentUtils.createOpenWebPageIntent(context, consenturl);
                startActivity(browseIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            activity.setSupportActionBar(toolbar);
            TextView tvTitle = (TextView) toolbar.findViewById(R.id.title);
            tvTitle.setText("預約成功");
            activity.getSupportActionBar().setTitle("");
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            // The up arrow finishes the activity instead of popping back, so the confirm page
            // cannot be reached from here.
            toolbar.setNavigationOnClickListener(v -> getActivity().finish());
        }
    }
}
