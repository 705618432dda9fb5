/*
 * Runs the one-time-password step of the login flow: it reads the user id, chosen cellphone and
 * earlier send result from its arguments, starts a resend countdown as soon as its view is built,
 * and lets the user submit a six-digit code or ask for a new one. Resend and verify each build a
 * parameter map and run an API request whose callbacks hop back to the UI thread through the
 * hosting activity. The count field, the lazily created handler and reciprocalRunnable make up the
 * countdown shared by view creation, a successful resend and view teardown. A successful
 * verification stores the login state in shared preferences and finishes the activity with a
 * result.
 */
package org.pelnolia.app.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import java.io.UnsupportedEncodingException;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.CGHAPIRequestProcessStateListener;
import org.pelnolia.app.CGHAPIRequestResultReceivedListener;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.db.CathayHospitalDBHelper;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.member.OTPSending;
import org.pelnolia.app.network.api.member.OTPVerification;
import org.pelnolia.app.network.api.member.User;
import org.pelnolia.app.registration.TextValidator;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.widget.dialog.DialogTools;

public class SendOTPFragment extends StateFragment {
    private static final String TAG = SendOTPFragment.class.getName();

    /**
     * Number of one-second ticks the resend button stays disabled after each send.
     */
    private final int DEFAULT_WAIT_COUNT = 90;
    /**
     * Seconds left in the countdown; reset by sendValidateNumber and decremented by
     * reciprocalRunnable on each tick.
     */
    private int count;
    /**
     * Created on the first countdown and reused afterwards, so onDestroyView can remove pending
     * ticks from this one queue.
     */
    private Handler handler;

    private Toolbar toolBar;
    private String uId;
    private BranchModel branchModel;
    /**
     * Result of the send that opened this screen; its serial number goes into each verification
     * request.
     */
    private OTPSending.Result.DataBean dataBean;
    private User.Result.DataBean.CellphonesBean selectedCellphonesBean;
    private TextView tvCanNotReceive;
    private TextView tvCellphoneNumber;
    private EditText edOtp;
    private Button btnResend;
    private Button btnSubmit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before creation, since getArguments() is dereferenced directly and
        // the casts expect these Serializable beans under these keys.
        Bundle args = getArguments();
        uId = args.getString("user_id");
        selectedCellphonesBean = (User.Result.DataBean.CellphonesBean) args.getSerializable("user_cellphone");
        dataBean = (OTPSending.Result.DataBean) args.getSerializable("sending_data");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragemnt_send_otp, container, false);
        toolBar = rootView.findViewById(R.id.toolbar);

        tvCanNotReceive = rootView.findViewById(R.id.tv_can_not_receive);
        tvCanNotReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogTools.showCanNotReceivePasswordDialog(getFragmentManager(), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPhoneCallDialog();
                    }
                });
            }
        });

        tvCellphoneNumber = rootView.findViewById(R.id.tv_cellphone_number);
        // Relies on the cellphone bean read in onCreate, which runs before onCreateView.
        tvCellphoneNumber.setText(selectedCellphonesBean.getNumber());

        edOtp = rootView.findViewById(R.id.ed_otp);
        edOtp.addTextChangedListener(new TextValidator(edOtp) {
            @Override
            public void validate(TextView textView, String text) {
                // Submit is enabled only at exactly six characters; five or seven leave it
                // disabled.
                btnSubmit.setEnabled(text.length() == 6);
            }
        });

        btnResend = rootView.findViewById(R.id.btn_resend);
        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendOTP();
            }
        });

        btnSubmit = rootView.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otpVerification();
            }
        });

        // The arguments already carry a send result, so the countdown starts immediately and keeps
        // resend disabled for DEFAULT_WAIT_COUNT seconds.
        sendValidateNumber();

        // The favorite branch supplies the phone number and short name shown in the call dialog
        // opened from the cannot-receive link.
        branchModel = new CathayHospitalDBHelper(context).selectFavoriteBranch(context);

        return rootView;
    }

    private void showPhoneCallDialog() {
        // On API 23 and later CALL_PHONE is checked at run time; without it the permission is
        // requested from the hosting activity instead of showing the dialog.
        if (Build.VERSION.SDK_INT >= 23) {
            int hasCallPermission = PermissionChecker.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
            if (hasCallPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, 11);
            } else {
                DialogTools.showPhoneCallDialog(getActivity(), getFragmentManager(), "即將撥號", branchModel.getTel(), branchModel.getShortName(), false);
            }
        }
    }

    private void resendOTP() {
        // Disabled before the request so repeated taps cannot queue several sends; it is enabled
        // again on failure, or by the countdown after success.
        btnResend.setEnabled(false);
        try {
            ArrayMap<String, String> parameter = new ArrayMap<>();
            parameter.put("u_id", uId);
            parameter.put("phone_key", selectedCellphonesBean.getPhone_key());
            // Both callbacks move onto the UI thread before touching views; a successful send
            // restarts the countdown.
            new OTPSending(context.getApplicationContext(), parameter, new CGHAPIRequestResultReceivedListener((AppCompatActivity) context, getFragmentManager(), true) {
                @Override
                public void resultSuccess(final Object result) {
                    ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendValidateNumber();
                        }
                    });
                }

                @Override
                public void resultFail(final Object result) {
                    ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Failures arrive as FailResult, whose title and message fill the
                            // error dialog.
                            AbstractRequest.FailResult failResult = (AbstractRequest.FailResult) result;
                            DialogTools.showErrorIKnowDialog(getFragmentManager(), failResult.getTitle(), failResult.getMessage(), null);
                            btnResend.setEnabled(true);
                        }
                    });
                }
            }, new CGHAPIRequestProcessStateListener(getFragmentManager(), R.id.login_container)).execute();
        } catch (UnsupportedEncodingException e) {
            // An encoding error while building the request is only logged.
            DebugLog.v(TAG, ExceptionUtils.getStackTrace(e));
        }
    }

    private void otpVerification() {
        try {
            ArrayMap<String, String> parameter = new ArrayMap<>();
            parameter.put("u_id", uId);
            // serial_no ties the typed code to the send described by dataBean.
            parameter.put("serial_no", dataBean.getSerial_no());
            parameter.put("verify_otp", edOtp.getText().toString());

            new OTPVerification(context.getApplicationContext(), parameter, new CGHAPIRequestResultReceivedListener((AppCompatActivity) context, getFragmentManager(), true) {
                @Override
                public void resultSuccess(final Object result) {
                    ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            OTPVerification.Result otpVerificationResult = (OTPVerification.Result) result;
                            // The login flag, user id and name are stored first; then a first
                            // login shows a dialog whose button clears the first-time flag and
                            // leaves, and any other login leaves at once.
                            SharedPreferencesUtils.setIsUserLogin(context, true);
                            SharedPreferencesUtils.setUserId(context, otpVerificationResult.getData().getId());
                            SharedPreferencesUtils.setUserName(context, otpVerificationResult.getData().getName());
                            if (SharedPreferencesUtils.isFirstTimeLogin(context)) {
                                DialogTools.showCelebrateIKnowDialog(getFragmentManager(), otpVerificationResult.getRtn_msg_title(), otpVerificationResult.getRtn_msg(), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SharedPreferencesUtils.setIsFirstTimeLoginFalse(context);
                                        backPrePage();
                                    }
                                });
                            } else {
                                backPrePage();
                            }
                        }
                    });
                }

                @Override
                public void resultFail(final Object result) {
                    ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AbstractRequest.FailResult failResult = (AbstractRequest.FailResult) result;
                            // The typed code is left in place, so the user can correct it and
                            // submit again.
                            DialogTools.showErrorIKnowDialog(getFragmentManager(), failResult.getTitle(), failResult.getMessage(), null);
                        }
                    });
                }
            }, new CGHAPIRequestProcessStateListener(getFragmentManager(), R.id.login_container)).execute();
        } catch (UnsupportedEncodingException e) {
            DebugLog.v(TAG, ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Returns RESULT_OK with back_pre_page set to true to whatever started the activity, then
     * finishes it; requireNonNull makes a detached fragment fail here.
     */
    private void backPrePage() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("back_pre_page", true);
        intent.putExtras(bundle);
        Objects.requireNonNull(getActivity()).setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar is installed as the action bar on each resume with an empty title and an up
        // arrow whose click pops this fragment.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) context;
            appCompatActivity.setSupportActionBar(toolBar);
            appCompatActivity.getSupportActionBar().setTitle("");
            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            appCompatActivity.getSupportActionBar().setHomeButtonEnabled(true);

            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // The keyboard is shown on resume and hidden again in onPause.
        showSoftKeyboard(edOtp);
    }

    @Override
    public void onPause() {
        hideSoftKeyboard(edOtp);
        super.onPause();

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    public void onDestroyView() {
        // The handler exists only once a countdown has started; removing pending ticks keeps the
        // runnable from updating btnResend after the view is gone.
        if (handler != null) {
            handler.removeCallbacks(reciprocalRunnable);
        }
        super.onDestroyView();
    }

    public void onBackPressed() {
        // Returns to the previous back-stack entry without finishing the activity.
        getFragmentManager().popBackStack();
    }

    private void showSoftKeyboard(View view) {
        // The keyboard is toggled only when the view actually took focus.
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    private void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void sendValidateNumber() {
        // Resets to the full wait and posts the first tick at once, so the button shows the full
        // count right away.
        count = DEFAULT_WAIT_COUNT;

        if (handler == null) {
            handler = new Handler();
        }
        handler.post(reciprocalRunnable);
    }

    /**
     * Returns the last standalone six-digit group in the message, or an empty string when there is
     * none; for "1234 567890 or 111111" the loop ends with "111111", while a seven-digit run
     * matches nothing.
     */
    private String parseCode(String message) {
        //6桁
        String p = "\\b\\d{6}\\b";
        Pattern pattern = Pattern.compile(p);
        Matcher matcher = pattern.matcher(message);
        String code = "";
        while (matcher.find()) {
            code = matcher.group(0);
        }
        return code;
    }

    /**
     * Trace from count 90: each tick shows the current count and decrements it, so the label reads
     * 90 down to 1 a second apart; the tick that shows 0 drops count to -1 and at once switches to
     * the resend label and enables the button.
     */
    private Runnable reciprocalRunnable = new Runnable() {
        @Override
        public void run() {
            btnResend.setText(String.format("%1$s 秒", count));
            count--;
            if (count < 0) {
                btnResend.setText("重新發送");
                // Clears any copy still queued, so the countdown stops completely.
                handler.removeCallbacks(reciprocalRunnable);
                btnResend.setEnabled(true);
                // Reset here as well, so the count is back at the full wait before the next
                // sendValidateNumber.
                count = DEFAULT_WAIT_COUNT;
            } else {
                btnResend.setEnabled(false);
                handler.postDelayed(this, 1000);
            }
        }
    };
}
