/*
 * Shows the patient order found for a scanned barcode and lets the user confirm it before
 * continuing. onCreate reads the scan result from the arguments and takes its first character as
 * the division code. onCreateView then asks an XRayAppointmentPresenter to look up the order, and
 * the presenter later calls back initData or one of the dialog methods. Confirming passes the
 * stored order Result to MRIQuestionnaireFragment for MRI exams or to RoomAndTimeFragment
 * otherwise, putting the step on the back stack.
 */
package org.pelnolia.app.xray;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.ctmri.QueryPatientOrderTask;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.DivisionUtils;
import org.pelnolia.app.widget.dialog.DialogTools;

public class XRayAppointmentFragment extends StateFragment implements XRayAppointmentView {

    private static final String TAG = XRayAppointmentFragment.class.getName();

    private Toolbar toolBar;
    private TextView tvDivision, tvName, tvNumber, tvType;
    private Button btn_confirm;

    private XRayAppointmentPresenter presenter;
    /**
     * Stays null until initData runs; the confirm button does nothing while it is null.
     */
    private QueryPatientOrderTask.Result result;

    private String barcode, division;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            barcode = getArguments().getString(XRayAppointmentActivity.SCAN_RESULT);
            DebugLog.d(TAG,"barcode: "+barcode);
            // Requires a non-empty scan result, since substring(0, 1) throws on an empty string;
            // for example, a barcode of "A0001" gives the division "A".
            division = barcode.substring(0, 1);
            DebugLog.d(TAG,"division: "+division);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar becomes the action bar only when the host is an AppCompatActivity; this is
        // redone on every resume, so it is reattached whenever this fragment becomes active again.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity appActivity = (AppCompatActivity) context;
            appActivity.setSupportActionBar(toolBar);
            TextView mTitle = (TextView) toolBar.findViewById(R.id.title);
            mTitle.setText("資料確認");

            // The empty title keeps the action bar's own title blank, so only the custom title
            // view inside the toolbar shows.
            appActivity.getSupportActionBar().setTitle("");

            appActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            appActivity.getSupportActionBar().setHomeButtonEnabled(true);

            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back navigation pops the fragment back stack, or finishes the activity
                    // when it is empty.
                    if (getFragmentManager().getBackStackEntryCount() > 0) {
                        getFragmentManager().popBackStack();
                    } else {
                        getActivity().finish();
                    }
                }
            });
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_xray_appointment, container, false);

        initView(view);

        // A new presenter and lookup are made every time the view is created, including when the
        // user returns here from the back stack.
        presenter = new XRayAppointmentPresenter(this, context);

        // The division code doubles as the hospital id, and the user id is sent empty.
        presenter.initData(division, "", barcode);


        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (result == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable(XRayAppointmentActivity.BUNDLE_KEY_PATIENT_INFO, result);

                // 若type為MRI需經過Questionnaire
                if (result.getData().getExamtypeno().equals("MRI")){

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    MRIQuestionnaireFragment newFragment = new MRIQuestionnaireFragment();
                    newFragment.setArguments(bundle);
                    // The container id is taken from this fragment's parent view, so the
                    // questionnaire replaces this fragment wherever it sits, and back navigation
                    // can pop it to return here.
                    transaction.replace(((ViewGroup) getView().getParent()).getId(), newFragment, XRayAppointmentActivity.TAG_MRI_QUESTION);
                    transaction.addToBackStack(null);
                    transaction.commit();

                } else {
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    RoomAndTimeFragment newFragment = new RoomAndTimeFragment();
                    newFragment.setArguments(bundle);
                    // Same replacement as the MRI branch, but without a tag, so this fragment
                    // cannot be looked up by tag later.
                    transaction.replace(((ViewGroup) getView().getParent()).getId(), newFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });

        return view;
    }

    private void initView(View view) {
        btn_confirm = view.findViewById(R.id.btn_confirm);

        toolBar = view.findViewById(R.id.toolbar);
        tvDivision = view.findViewById(R.id.tv_division);
        tvName = view.findViewById(R.id.tv_name);
        tvNumber = view.findViewById(R.id.tv_number);
        tvType = view.findViewById(R.id.tv_type);

    }



    /**
     * Called on the main thread by the presenter's handler; it keeps the Result for the confirm
     * button, then fills the labels. The division label is the mapped name of the barcode's first
     * character, not a field from the server.
     */
    @Override
    public void initData(QueryPatientOrderTask.Result result) {
        DebugLog.d("nick", new Gson().toJson(result));
        this.result = result;

        tvDivision.setText(DivisionUtils.TransformIdToName(division));
        tvName.setText(result.getData().getChartname());
        tvNumber.setText(result.getData().getOrderno());
        tvType.setText(result.getData().getExamtypename());

    }

    @Override
    public void showFailDialog(AbstractRequest.FailResult failResult) {
        // Returns early when the fragment is no longer attached, since the dialog needs its
        // fragment manager and the activity to finish.
        if (!isAdded()) return;
        DialogTools.showErrorIKnowDialog(getFragmentManager(), failResult.getMessage(), "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void showNoDataDialog(QueryPatientOrderTask.Result result) {
        // Shows the server's rtn_msg; dismissing closes the whole activity, as the failure dialog
        // also does.
        DialogTools.showErrorIKnowDialog(getFragmentManager(), result.getRtn_msg(), "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected void onRestoreState(Bundle restoreState) {

    }
}
