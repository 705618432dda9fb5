/*
 * Default handler for request outcomes that turns failures into error dialogs through DialogTools.
 * Each dialog gets the activity, the fragment manager and two flags that decide whether the back
 * stack is popped or the activity finished afterwards. Success, session timeout and certificate
 * failure do nothing here, so subclasses override those. resultFail and initConnectionFail post to
 * the UI thread through runOnUiThread, while errorStatusCode and jsonParsingFail call DialogTools
 * on the thread that invokes them.
 */
package org.pelnolia.app.network.api;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.pelnolia.app.R;
import org.pelnolia.app.widget.dialog.DialogTools;

public class APIRequestResultReceivedListener implements AbstractRequest.ResultReceivedListener {

    protected final FragmentActivity activity;
    protected final FragmentManager fragmentManager;
    protected final boolean popBackStackWhenError;
    protected final boolean finishActivity;

    public APIRequestResultReceivedListener(FragmentActivity activity, FragmentManager fragmentManager, boolean popBackStackWhenError){
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.popBackStackWhenError = popBackStackWhenError;
        // The three-argument form never finishes the activity on error.
        finishActivity = false;
    }

    public APIRequestResultReceivedListener(FragmentActivity activity, FragmentManager fragmentManager, boolean popBackStackWhenError, boolean finishActivity){
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.popBackStackWhenError = popBackStackWhenError;
        this.finishActivity = finishActivity;
    }

    @Override
    public void resultSuccess(final Object data) {
    }

    @Override
    public void resultFail(final Object data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // data must be a FailResult. Any other type throws ClassCastException inside this
                // runnable, on the UI thread.
                AbstractRequest.FailResult result = (AbstractRequest.FailResult) data;
                DialogTools.showAPIErrorDialog(activity, fragmentManager, result.getTitle(), result.getMessage(), popBackStackWhenError, finishActivity);
            }
        });
    }

    @Override
    public void sessionTimeout(final Object data) {

    }

    @Override
    public void initConnectionFail() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogTools.showInitConnectionFailDialog(
                        activity,
                        fragmentManager,
                        activity.getString(R.string.init_connect_fail_message),
                        popBackStackWhenError,
                        finishActivity);
            }
        });
    }

    @Override
    public void certificateVerifyFail() {

    }

    @Override
    public void errorStatusCode(int statusCode) {
        // Not wrapped in runOnUiThread, unlike resultFail, so the dialog is requested on whatever
        // thread delivers this callback.
        DialogTools.showErrorStatusCodeDialog(
                activity,
                fragmentManager,
                String.format(activity.getString(R.string.error_status_code_message_pattern), statusCode),
                popBackStackWhenError,
                finishActivity);
    }

    @Override
    public void jsonParsingFail(int method, String errorMessage) {
        // Only the method code is formatted into the message; errorMessage is not used.
        String message = String.format(activity.getString(R.string.json_parsing_fail_message_pattern_for_release), method);
        DialogTools.showJsonParsingFailDialog(activity, fragmentManager, message, popBackStackWhenError, finishActivity);
    }
}
