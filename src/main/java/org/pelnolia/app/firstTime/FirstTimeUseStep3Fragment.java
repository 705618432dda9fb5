/*
 * Shows the last first-run step, offering either login or simply closing the flow. Both buttons
 * end the host activity with RESULT_OK; the login button first requires a network connection and
 * then also opens LoginActivity. The back key and back navigation pop this step off the back
 * stack, returning to step 2.
 */
package org.pelnolia.app.firstTime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.login.LoginActivity;
import org.pelnolia.app.util.NetworkUtils;
import org.pelnolia.app.widget.dialog.DialogTools;

public class FirstTimeUseStep3Fragment extends StateFragment {

    private Button btnLogin;
    private Button btnIKnow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_first_time_use_step3, container, false);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of back is consumed, so a single press pops one entry.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    onBackPressed();
                    return true;
                }
                return false;
            }
        });

        btnLogin = (Button) view.findViewById(R.id.btn_login);
        btnIKnow = (Button) view.findViewById(R.id.btn_i_know);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, a no-network dialog is shown and the user stays on this step.
                if (!NetworkUtils.isNetworkConnected(context)) {
                    DialogTools.showNoNetworkDialog(getFragmentManager(), null);
                    return;
                }
                // The OK result is set before finish so the caller sees success; the login screen
                // is started from this fragment afterwards.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                Intent loginIntent = new Intent(context, LoginActivity.class);
                startActivity(loginIntent);
            }
        });

        btnIKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same OK result as login, but no login screen is opened.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });

        return view;
    }

    @Override
    protected void onSaveState(Bundle instanceState) {

    }

    @Override
    protected void onRestoreState(Bundle instanceState) {

    }

    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }
}
