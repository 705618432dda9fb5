/*
 * Turns request failures into dialogs. Each error callback builds a message from string resources
 * and hands it to DialogTools, together with whether to pop the back stack and whether to finish
 * the activity. resultSuccess, certificateVerifyFail and sessionTimeout do nothing here and are
 * left to subclasses. Only resultFail moves its work onto the UI thread itself.
 */
package org.pelnolia.app.network.api;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.pelnolia.app.R;
import org.pelnolia.app.widget.dialog.DialogTools;

public class NonAPIRequestResultReceivedListener implements NonAPIRequest.ResultReceivedListener {

    protected final FragmentActivity activity;
    protected final FragmentManager fragmentManager;
    protected final boolean popBackStackWhenError;
    protected final boolean finishActivity;

    /**
     * The three-argument form never finishes the activity.
     */
    public NonAPIRequestResultReceivedListener(final FragmentActivity activity, final FragmentManager fragmentManager, boolean popBackStackWhenError) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.popBackStackWhenError = popBackStackWhenError;
        this.finishActivity = false;
    }

    public NonAPIRequestResultReceivedListener(final FragmentActivity activity, final FragmentManager fragmentManager, boolean popBackStackWhenError, final boolean finishActivity) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.popBackStackWhenError = popBackStackWhenError;
        this.finishActivity = finishActivity;
    }

    @Override
    public void resultSuccess(final Object result) {
    }

    @Override
    public void resultFail(final Object result) {
        // Posted to the UI thread because results are delivered from a worker thread. The cast
        // assumes result is a FailResult and throws ClassCastException for any other type.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NonAPIRequest.FailResult failResult = (NonAPIRequest.FailResult) result;
                DialogTools.showAPIErrorDialog(
                        activity,
                        fragmentManager,
                        failResult.getTitle(),
                        failResult.getMessage(),
                        popBackStackWhenError,
                        finishActivity);
            }
        });
    }

    @Override
    public void initConnectionFail() {
        // Uses a fixed resource message; the pop and finish flags are passed through unchanged.
        DialogTools.showInitConnectionFailDialog(
                activity,
                fragmentManager,
                activity.getString(R.string.init_connect_fail_message),
                popBackStackWhenError,
                finishActivity);
    }

    @Override
    public void certificateVerifyFail() {
    }

    @Override
    public void errorStatusCode(int statusCode) {
        // The resource pattern is filled with the status code, for example 404.
        DialogTools.showErrorStatusCodeDialog(
                activity,
                fragmentManager,
                String.format(activity.getString(R.string.error_status_code_message_pattern), statusCode),
                popBackStackWhenError,
                finishActivity);
    }

    @Override
    public void jsonParsingFail(int statusCode, String responseString) {
        // The pattern takes the status code and then the raw body, so the whole unparsed response
        // ends up in the dialog text.
        DialogTools.showJsonParsingFailDialog(
                activity,
                fragmentManager,
                String.format(activity.getString(R.string.json_parsing_fail_message_pattern), statusCode, responseString),
                popBackStackWhenError,
                finishActivity);
    }

    @Override
    public void sessionTimeout(Object result) {

    }
}
