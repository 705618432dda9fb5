/*
 * Shows the order found for a scanned barcode so the user can confirm it before picking a date and
 * time. onCreate reads the barcode from the arguments and turns the favourite hospital into a
 * division number. onCreateView builds the views and asks the presenter to query the order, whose
 * answer arrives on the main thread in initData or showFailDialog. initData stores the result that
 * the confirm button later hands to BreastUsDateTimeFragment, so a click before the query succeeds
 * passes a null result.
 */
package org.pelnolia.app.breastus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import org.apache.commons.lang3.StringUtils;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.breastus.QueryPatientOrderTask;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.DivisionUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.widget.dialog.DialogTools;

/**
 * 顯示掃描條碼查得的檢查單資料供確認
 */
public class BreastUsAppointmentFragment extends StateFragment implements BreastUsAppointmentView {
    private static final String TAG = BreastUsAppointmentFragment.class.getName();
    private TextView tvDivision;
    private TextView tvName;
    private TextView tvNumber;
    private TextView tvType;
    private Button btn_confirm;

    private BreastUsAppointmentPresenter presenter;
    private Toolbar toolBar;

    // params
    private String requestDivisionNo;
    /**
     * Scanned code from the SCAN_RESULT argument; it stays null when the activity had no extras
     * and is then sent to the query as null.
     */
    private String barcode;
    private QueryPatientOrderTask.Result result;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            barcode = getArguments().getString(BreastUsAppointmentActivity.SCAN_RESULT);
            DebugLog.d(TAG, "barcode: " + barcode);
        }

        // get request params
        requestDivisionNo = DivisionUtils.TransformIdToNo(SharedPreferencesUtils.getFavoriteHospital(context));
    }

    @Override
    public void onResume() {
        // Runs on every resume, so when this fragment comes back from the back stack its own
        // toolbar becomes the support action bar again.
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
            // The back arrow pops the fragment back stack, or finishes the activity when it is empty.
            this.toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getFragmentManager().getBackStackEntryCount() > 0) {
                        getFragmentManager().popBackStack();
                    } else {
                        getActivity().finish();
                    }
                }
            });
        }
    }

    /**
     * Nothing needs saving: the barcode comes back from the arguments and the order is fetched
     * again when the view is rebuilt.
     */
    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_breast_us_appointment, container, false);
        initView(rootView);

        // A new presenter and a new query are made each time the view is created, so after the
        // confirm button replaces this fragment and the user goes back, onCreateView runs again
        // and the order is queried once more.
        presenter = new BreastUsAppointmentPresenter(this, context);
        presenter.initData(requestDivisionNo, barcode);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putParcelable(BreastUsAppointmentActivity.BUNDLE_KEY_PATIENT_INFO, result);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                Fragment fragment = new BreastUsDateTimeFragment();
                fragment.setArguments(bundle);
                // The target is the container holding this fragment's view, so the next step takes
                // its place; the back stack entry lets the toolbar arrow pop back here.
                transaction.replace(((ViewGroup) getView().getParent()).getId(), fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        return rootView;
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
     * Called by the presenter's main-thread handler; the views it fills already exist because the
     * query starts only after initView.
     */
    @Override
    public void initData(QueryPatientOrderTask.Result result) {
        this.result = result;
        tvDivision.setText(DivisionUtils.parserDivision(result.getData().getDivisionNo()));
        tvName.setText(result.getData().getChartName());
        tvNumber.setText(result.getData().getRequestNo());
        tvType.setText(result.getData().getExamTypeName());
    }

    @Override
    public void showFailDialog(AbstractRequest.FailResult failResult) {
        // The reply can arrive after the fragment has left its activity, when there is no activity
        // or fragment manager to show a dialog.
        if (!isAdded()) return;
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every failure closes the activity, since there is no order to confirm.
                getActivity().finish();
            }
        };

        if (StringUtils.isNotEmpty(failResult.getTitle())) {
            DialogTools.showErrorIKnowDialog(getFragmentManager(), failResult.getTitle(), failResult.getMessage(), onClickListener);
        } else {
            // With no title, the message becomes the dialog title and the body is empty.
            DialogTools.showErrorIKnowDialog(getFragmentManager(), failResult.getMessage(), "", onClickListener);
        }
    }
}
