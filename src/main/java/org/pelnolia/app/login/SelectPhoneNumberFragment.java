/*
 * Lets the user pick which of their phone numbers receives the one-time password. It reads the
 * user data bean passed in by AccountPasswordLoginFragment and lists the non-blank numbers as
 * radio buttons. The adapter keeps a single selected position and reports changes through
 * OnCheckedChangeListener into selectedCellphonesBean. Submitting sends that number's phone_key
 * with the user ID through OTPSending, and on success replaces this screen with SendOTPFragment,
 * passing the ID, the chosen phone and the response data. A separate label opens an
 * error-phone-number dialog chosen by the stored favourite hospital.
 */
package org.pelnolia.app.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.CGHAPIRequestProcessStateListener;
import org.pelnolia.app.CGHAPIRequestResultReceivedListener;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.member.OTPSending;
import org.pelnolia.app.network.api.member.User;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.widget.dialog.DialogTools;

/**
 * 挑選電話號碼的畫面
 */
public class SelectPhoneNumberFragment extends StateFragment {

    private static final String TAG = SelectPhoneNumberFragment.class.getName();

    /**
     * Argument keys read by SendOTPFragment.
     */
    public static final String EXTRA_KEY_USER_ID = "user_id";
    public static final String EXTRA_KEY_USER_CELLPHONE = "user_cellphone";
    public static final String EXTRA_KEY_SENDING_DATA = "sending_data";

    private Toolbar toolBar;

    private TextView tvErrorPhoneNumber;
    private Button btnSubmit;

    private RecyclerView recyclerView;

    /**
     * Read in onCreate, so the arguments with EXTRA_KEY_USER_DATA must be set before the fragment
     * is added, as AccountPasswordLoginFragment does.
     */
    private User.Result.DataBean dataBean;

    /**
     * Starts as the first listed number and then follows clicks. It stays null when no number is
     * listed, which makes sendingOTP do nothing.
     */
    private User.Result.DataBean.CellphonesBean selectedCellphonesBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataBean = (User.Result.DataBean) getArguments().getSerializable(AccountPasswordLoginFragment.EXTRA_KEY_USER_DATA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragemnt_select_phone_number, container, false);
        toolBar = parent.findViewById(R.id.toolbar);
        tvErrorPhoneNumber = parent.findViewById(R.id.tv_error_phone_number);
        tvErrorPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String hospitalName = SharedPreferencesUtils.getFavoriteHospital(context);

                // Dialog chosen by favourite-hospital code; any code other than A, C, E or D falls
                // back to the same dialog as A.
                switch (hospitalName) {
                    case "A": // 台北
                        DialogTools.showTaipeiErrorPhoneNumberDialog(getFragmentManager(), null);
                        break;
                    case "C": // 新竹
                        DialogTools.showHsinchuErrorPhoneNumberDialog(getFragmentManager(), null);
                        break;
                    case "E": // 內湖
                        DialogTools.showNeihuErrorPhoneNumberDialog(getFragmentManager(), null);
                        break;
                    case "D": // 汐止
                        DialogTools.showXizhiErrorPhoneNumberDialog(getFragmentManager(), null);
                        break;
                    default: // 台北
                        DialogTools.showTaipeiErrorPhoneNumberDialog(getFragmentManager(), null);
                        break;
                }
            }
        });

        btnSubmit = parent.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendingOTP();
            }
        });

        recyclerView = parent.findViewById(R.id.rv_cellphone);
        // Selection changes only rebind rows, so the list's size never changes from them.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // Filled only after the layout manager is set.
        populateRecyclerView();

        return parent;
    }

    /**
     * Keeps only numbers that are not blank: a list of "0912345678", "" and " " yields one row.
     * The default selection of item 0 matches the adapter's initial preSelectedPosition, so the
     * checked row and selectedCellphonesBean agree before any click. With nothing left, no adapter
     * is set and nothing is selected.
     */
    private void populateRecyclerView() {
        ArrayList<User.Result.DataBean.CellphonesBean> mainDataList = new ArrayList<>();
        for (User.Result.DataBean.CellphonesBean cellphones : dataBean.getCellphones()) {
            if (StringUtils.isNotBlank(cellphones.getNumber())) {
                mainDataList.add(cellphones);
            }
        }

        if (!mainDataList.isEmpty()) {
            CellPhoneRecyclerViewAdapter adapter = new CellPhoneRecyclerViewAdapter(mainDataList);
            adapter.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(User.Result.DataBean.CellphonesBean cellphones) {
                    selectedCellphonesBean = cellphones;
                }
            });
            recyclerView.setAdapter(adapter);
            selectedCellphonesBean = mainDataList.get(0);
        }
    }

    /**
     * Callback from the adapter to the fragment when a different number is chosen.
     */
    interface OnCheckedChangeListener {
        void onCheckedChanged(User.Result.DataBean.CellphonesBean cellphones);
    }

    /**
     * Single-choice list: the checked row is decided by preSelectedPosition at bind time, not by
     * the RadioButton's own state.
     */
    class CellPhoneRecyclerViewAdapter extends RecyclerView.Adapter<CellPhoneRecyclerViewAdapter.CellPhoneViewHolder> {

        private ArrayList<User.Result.DataBean.CellphonesBean> cellphonesList;

        public CellPhoneRecyclerViewAdapter(ArrayList<User.Result.DataBean.CellphonesBean> cellphonesList) {
            this.cellphonesList = cellphonesList;
        }

        @Override
        public CellPhoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_patient_layout, parent, false);
            return new CellPhoneViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CellPhoneViewHolder holder, int position) {

            holder.cellphone.setText(cellphonesList.get(position).getNumber());
            // Set on every bind because a recycled holder would otherwise keep the checked state
            // of the row it last showed.
            holder.cellphone.setChecked(preSelectedPosition == position);
        }

        @Override
        public int getItemCount() {
            return cellphonesList.size();
        }

        /**
         * Starts at 0 so the first row is checked, matching the fragment's default selection.
         */
        private int preSelectedPosition = 0;

        class CellPhoneViewHolder extends RecyclerView.ViewHolder {

            private RadioButton cellphone;

            public CellPhoneViewHolder(View itemView) {
                super(itemView);

                cellphone = itemView.findViewById(R.id.rb_patient);
                cellphone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int adapterPosition = getAdapterPosition();
                        // Clicking the row that is already selected does nothing. Otherwise the
                        // new position is stored and all rows are rebound: with row 0 selected,
                        // clicking row 2 sets preSelectedPosition to 2, and the rebind unchecks
                        // row 0 and checks row 2.
                        if (preSelectedPosition != adapterPosition) {
                            preSelectedPosition = adapterPosition;
                            notifyDataSetChanged();

                            if (onCheckedChangeListener != null) {
                                onCheckedChangeListener.onCheckedChanged(cellphonesList.get(adapterPosition));
                            }
                        }
                    }
                });

            }
        }

        /**
         * Set by the fragment after construction, hence the null check before it is called.
         */
        private OnCheckedChangeListener onCheckedChangeListener;

        public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
            this.onCheckedChangeListener = onCheckedChangeListener;
        }
    }

    /**
     * Returns early with no selection; the request carries the user ID and the chosen number's
     * phone_key.
     */
    private void sendingOTP() {
        if (selectedCellphonesBean == null) {
            return;
        }
        try {
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("u_id", dataBean.getId());
            params.put("phone_key", selectedCellphonesBean.getPhone_key());

            // The callbacks receive untyped objects cast to OTPSending.Result or
            // AbstractRequest.FailResult, and their work is posted to the UI thread before
            // touching fragments or dialogs.
            new OTPSending(context.getApplicationContext(), params, new CGHAPIRequestResultReceivedListener((AppCompatActivity) context, getFragmentManager(), true) {
                @Override
                public void resultSuccess(final Object respObj) {

                    ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            OTPSending.Result result = (OTPSending.Result) respObj;
                            SendOTPFragment sendOTPFragment = new SendOTPFragment();

                            Bundle bundle = new Bundle();
                            bundle.putString(EXTRA_KEY_USER_ID, dataBean.getId());
                            bundle.putSerializable(EXTRA_KEY_USER_CELLPHONE, selectedCellphonesBean);
                            bundle.putSerializable(EXTRA_KEY_SENDING_DATA, result.getData());
                            sendOTPFragment.setArguments(bundle);

                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.login_container, sendOTPFragment, LoginActivity.TAG_SEND_OTP_FRAGMENT);
                            // On the back stack so that SendOTPFragment can return to this list.
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                    });
                }

                @Override
                public void resultFail(final Object errorObj) {

                    ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AbstractRequest.FailResult result = (AbstractRequest.FailResult) errorObj;

                            // A failure only shows the server's title and message, with no
                            // follow-up action.
                            DialogTools.showErrorIKnowDialog(getFragmentManager(), result.getTitle(), result.getMessage(), null);
                        }
                    });

                }
            }, new CGHAPIRequestProcessStateListener(getFragmentManager(), R.id.login_container)).execute();

        } catch (UnsupportedEncodingException e) {
            DebugLog.v(TAG, ExceptionUtils.getStackTrace(e));
        }
    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();

            // The toolbar is reinstalled on each resume because the fragments in this activity
            // each set their own as the action bar.
            activity.setSupportActionBar(toolBar);
            activity.getSupportActionBar().setTitle("");
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    public void onBackPressed() {
        // Returns to AccountPasswordLoginFragment, since that fragment's transaction put this
        // screen on the back stack.
        getFragmentManager().popBackStack();
    }
}
