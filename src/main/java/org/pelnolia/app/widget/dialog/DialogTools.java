/*
 * Builds and shows modal dialogs as fragments through static helpers. Each full method creates a
 * new CGHAlertDialogFragment or CGHConfirmDialogFragment, sets its title, message, text style and
 * button labels, attaches click listeners and a cancelable flag, then calls show with a
 * FragmentManager and one of the tag constants. The shorter overloads fill in false for
 * popBackStack and finishActivity and forward to the longest one. Many listeners close over the
 * caller's Context and FragmentManager: they pop the back stack, then finish the activity when
 * asked, and some start a dial or browser intent with a toast fallback. The wrappers near the end
 * feed fixed icons, texts and tags into three generic builders that leave out any button whose
 * label is blank.
 */
package org.pelnolia.app.widget.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.pelnolia.app.R;
import org.pelnolia.app.util.IntentUtils;
import org.pelnolia.app.util.ToastUtils;

/**
 * 一般性Dialog顯示工具集。<br>
 * 內含:<br>
 * API Error<br>
 * Json Parsing Fail<br>
 * Session Timeout<br>
 * Phone Call
 * Error StatusCode<br>
 * Init Connection Fail<br>
 */
public class DialogTools {

    /**
     * Tag strings passed to DialogFragment.show. The FragmentManager records each shown fragment
     * under its tag, so findFragmentByTag with the same string returns it. Several methods below
     * pass the same tag, so a lookup by that string cannot tell their dialogs apart.
     */
    private static final String TAG_SESSION_TIMEOUT_DIALOG_FRAGMENT = "SESSION_TIMEOUT_DIALOG_FRAGMENT";
    /**
     * Besides showAPIErrorDialog, showAdmissionCenterErrorDialog also shows its dialog under this
     * tag.
     */
    private static final String TAG_API_ERROR_DIALOG_FRAGMENT = "API_ERROR_DIALOG_FRAGMENT";
    /**
     * Public, unlike most tags here, so code outside this class can refer to the medicine-mission
     * dialog by the same string that showAddMedicineMissionSucessDialog passes to show.
     */
    public static final String TAG_ADD_MEDICINE_MISSION_SUCESS_DIALOG_FRAGMENT = "ADD_MEDICINE_MISSION_SUCESS_DIALOG_FRAGMENT";
    private static final String TAG_CUSTOM_DIALOG_FRAGMENT = "CUSTOM_DIALOG_FRAGMENT";
    private static final String TAG_JSON_PARSING_FAIL_DIALOG_FRAGMENT = "JSON_PARSING_FAIL_DIALOG_FRAGMENT";
    /**
     * Used by both showInitConnectionFailDialog and showHybridOffDialog.
     */
    private static final String TAG_INIT_CONNECTION_FAIL_DIALOG_FRAGMENT = "INIT_CONNECTION_FAIL_DIALOG_FRAGMENT";
    /**
     * Used by showErrorStatusCodeDialog and also by showCertificateVerifyFailDialog.
     */
    private static final String TAG_ERROR_STATUS_CODE_DIALOG_FRAGMENT = "ERROR_STATUS_CODE_DIALOG_FRAGMENT";
    /**
     * Also public; dialogForExitMMLToWebView shows its browser prompt under this tag.
     */
    public static final String TAG_JUMP_TO_MEMBER_WEBSITE_DIALOG_FRAGMENT = "jump_to_member_website_dialog_fragment";
    private static final String TAG_PHONE_CALL_DIALOG_FRAGMENT = "phone_call_dialog_fragment";
    /**
     * Shared by showNeedChangeTrnPwdFragment and showActivityNotFoundDialog.
     */
    private static final String TAG_NEED_CHANGE_TRN_PWD_DIALOG_FRAGMENT = "need_change_trn_pwd_dialog_fragment";
    private static final String TAG_NO_NETWORK_DIALOG_FRAGMENT = "no_network_dialog_fragment";
    private static final String TAG_CALL_DIALOG_FRAGMENT = "call_dialog_fragment";
    private static final String TAG_ERR_REG_OVER_3_TIMES_DIALOG_FRAGMENT = "err_reg_over_3_times_dialog_fragment";
    /**
     * Used by both showErrorRegFull overloads, showErrorCheckIn and showQuestionNotAllNo.
     */
    private static final String TAG_ERR_REG_FULL_DIALOG_FRAGMENT = "err_reg_full_dialog_fragment";
    private static final String TAG_SUCCESS_REG_DIALOG_FRAGMENT = "success_reg_dialog_fragment";
    /**
     * Besides showWantLoginDialog, showCancelSchecduleDialog and showDeleteTaskDialog show their
     * confirm dialogs under this tag.
     */
    private static final String TAG_WANT_LOGIN_DIALOG_FRAGMENT = "want_login_dialog_fragment";
    private static final String TAG_NO_VISIT_RECORD_DIALOG_FRAGMENT = "no_visit_record_dialog_fragment";
    private static final String TAG_INCOMPLETE_RECORD_DIALOG_FRAGMENT = "incomplete_record_dialog_fragment";
    /**
     * All four branch-specific wrong-phone-number dialogs pass this single tag.
     */
    private static final String TAG_ERROR_PHONE_NUMBER_DIALOG_FRAGMENT = "error_phone_number_dialog_fragment";
    /**
     * Also reused by showEHealthpayDialog.
     */
    private static final String TAG_CAN_NOT_RECEIVE_PASSWORD_DIALOG_FRAGMENT = "can_not_receive_password_dialog_fragment";
    private static final String TAG_ERROR_I_KNOW_DIALOG_FRAGMENT = "error_i_know_dialog_fragment";
    private static final String TAG_CELEBRATE_I_KNOW_DIALOG_FRAGMENT = "celebrate_i_know_dialog_fragment";
    private static final String TAG_YOU_WILL_LOGOUT_DIALOG_FRAGMENT = "you_will_logout";
    private static final String TAG_CONFIRM_DELETE_DIALOG_FRAGMENT = "confirm_delete";
    /**
     * Also passed by showQrCodeErrorDialog and showBarCodeErrorDialog.
     */
    private static final String TAG_NO_RECORD_I_KNOW_DIALOG_FRAGMENT = "no_record_i_know_dialog_fragment";
    private static final String TAG_CONFIRM_DELETE_RECORD_DIALOG_FRAGMENT = "confirm_delete_record";
    /**
     * Shared by showConfirmInsertRemindTblDialog and showConfirmDialog.
     */
    private static final String TAG_CONFIRM_INSERT_REMIND_TBL = "confirm_insert_remind_tbl";
    private static final String TAG_SYSTEM_BUSY = "system_busy";
    private static final String TAG_NO_OUTPATIENT = "no_outpatient";
    private static final String TAG_SUGGESTION_ALERT = "suggestion_alert";
    private static final String TAG_YOU_WILL_EXIT_MML_DIALOG_FRAGMENT = "YOU_WILL_EXIT_MML_DIALOG_FRAGMENT";


    /**
     * 顯示SessionTimeout Dialog
     *
     * @param context           Context
     * @param fragmentManager   FragmentManager
     * @param title             String，Dialog Title
     * @param message           String，Dialog Message
     */
    public static void showSessionTimeoutDialog(final Context context, final FragmentManager fragmentManager,
                                                final String title, final String message) {
        // Forwards with popBackStack set to false. The chain of three overloads ends in the
        // six-argument version, which does all the work.
        showSessionTimeoutDialog(context, fragmentManager, title, message, false);
    }

    /**
     * 顯示SessionTimeout Dialog
     *
     * @param context           Context
     * @param fragmentManager   FragmentManager
     * @param title             String，Dialog Title
     * @param message           String，Dialog Message
     * @param popBackStack      boolean，是否在OnClick時把當前的Fragment從Activity的Stack中清出
     */
    public static void showSessionTimeoutDialog(final Context context, final FragmentManager fragmentManager,
                                                final String title, final String message,
                                                final boolean popBackStack) {
        // Adds finishActivity as false. Through this overload, tapping the button can pop the back
        // stack but never finishes the activity.
        showSessionTimeoutDialog(context, fragmentManager, title, message, popBackStack, false);
    }

    /**
     * 顯示SessionTimeout Dialog
     *
     * @param context           Context
     * @param fragmentManager   FragmentManager
     * @param title             String，Dialog Title
     * @param message           String，Dialog Message
     * @param popBackStack      boolean，是否在OnClick時把當前的Fragment從Activity的Stack中清出
     * @param finishActivity    boolean，是否在OnClick時關閉當前FragmentActivity
     */
    public static void showSessionTimeoutDialog(final Context context, final FragmentManager fragmentManager,
                                                final String title, final String message,
                                                final boolean popBackStack, final boolean finishActivity) {
        // A new fragment is built on every call. Nothing here looks for a dialog already showing
        // under the same tag, so two calls in a row add two fragments.
        CGHAlertDialogFragment sessionTimeoutDialogFragment
                = new CGHAlertDialogFragment();

        // 設定DialogTitle
        if (StringUtils.isNotEmpty(title)) {
            // A title is set only when it is non-empty. For null or "" isNotEmpty is false and no
            // title setter runs, so the fragment keeps its own default. showAPIErrorDialog behaves
            // differently and substitutes a string resource.
            sessionTimeoutDialogFragment.setDialogTitle(title);
        }
        // 設定DialogMessage
        sessionTimeoutDialogFragment.setDialogMessage(message);
        // 設定Message內容對齊
        sessionTimeoutDialogFragment.setDialogMessageTextGravity(17);
        // 設定Message字體大小
        sessionTimeoutDialogFragment.setDialogMessageTextSize(16f);
        // 設定按鈕Text
        sessionTimeoutDialogFragment
                .setPositiveButtonText(context.getString(R.string.session_timeout_positive_button_text));
        // 設定按鈕OnClickListener
        sessionTimeoutDialogFragment.setPositiveButtonOnClickListener(new View.OnClickListener() {
            // The anonymous listener reads the final parameters popBackStack, finishActivity,
            // fragmentManager and context only when it is clicked. The listener therefore keeps a
            // reference to the caller's Context for as long as the fragment holds it.
            @Override
            public void onClick(View v) {
                // 取得FragmentManager後回到上一頁
                if (popBackStack && fragmentManager != null) {
                    // FragmentManager.popBackStack only enqueues the pop and returns at once, so
                    // the back-stack change takes effect after this click handler has finished.
                    // The null check guards only this call, not the show call further down.
                    fragmentManager.popBackStack();
                }

                // Finishing runs after the pop is queued, and only when context is an
                // AppCompatActivity. An application context, a service or a plain Activity skips
                // this step silently instead of failing the cast.
                if (finishActivity && (context instanceof AppCompatActivity)) {
                    ((AppCompatActivity) context).finish();
                }
            }
        });
        // 責訂取消為True
        sessionTimeoutDialogFragment.setCancelable(true);
        // 顯示Dialog
        sessionTimeoutDialogFragment.show(fragmentManager, TAG_SESSION_TIMEOUT_DIALOG_FRAGMENT);
    }

    /**
     * 顯示API Error Dialog
     *
     * @param context           Context
     * @param fragmentManager   FragmentManager
     * @param title             String，Dialog Title
     * @param message           String，Dialog Message
     */
    public static void showAPIErrorDialog(final Context context, final FragmentManager fragmentManager,
                                          final String title, final String message) {
        // Same forwarding pattern as the session-timeout overloads: popBackStack defaults to false
        // here.
        showAPIErrorDialog(context, fragmentManager, title, message, false);
    }

    /**
     * 顯示API Error Dialog
     *
     * @param context           Context
     * @param fragmentManager   FragmentManager
     * @param title             String，Dialog Title
     * @param message           String，Dialog Message
     * @param popBackStack      boolean，是否在OnClick時把當前的Fragment從Activity的Stack中清出
     */
    public static void showAPIErrorDialog(final Context context, final FragmentManager fragmentManager,
                                          final String title, final String message, final boolean popBackStack) {
        // finishActivity defaults to false, so only the six-argument form can close the activity.
        showAPIErrorDialog(context, fragmentManager, title, message, popBackStack, false);
    }

    /**
     * 顯示API Error Dialog
     *
     * @param context           Context
     * @param fragmentManager   FragmentManager
     * @param title             String，Dialog Title
     * @param message           String，Dialog Message
     * @param popBackStack      boolean，是否在OnClick時把當前的Fragment從Activity的Stack中清出
     * @param finishActivity    boolean，是否在OnClick時關閉當前FragmentActivity
     */
    public static void showAPIErrorDialog(final Context context, final FragmentManager fragmentManager,
                                          final String title, final String message, final boolean popBackStack,
                                          final boolean finishActivity) {
        // The structure matches showSessionTimeoutDialog. Only the title fallback, the resource
        // used for the button text and the tag differ.
        CGHAlertDialogFragment apiErrorDialogFragment
                = new CGHAlertDialogFragment();

        // 設定DialogTitle
        if (StringUtils.isNotEmpty(title)) {
            // A null or empty title falls back to R.string.api_error_title, so this dialog always
            // gets a title, unlike the session-timeout dialog.
            apiErrorDialogFragment.setDialogTitle(title);
        } else {
            apiErrorDialogFragment.setDialogTitle(context.getString(R.string.api_error_title));
        }
        // 設定DialogMessage
        apiErrorDialogFragment.setDialogMessage(message);
        // 設定Message內容對齊
        apiErrorDialogFragment.setDialogMessageTextGravity(17);
        // 設定Message字體大小
        apiErrorDialogFragment.setDialogMessageTextSize(16f);
        // 設定按鈕Text
        apiErrorDialogFragment
                .setPositiveButtonText(context.getString(R.string.api_error_positive_button_text));
        // 設定按鈕OnClickListener
        apiErrorDialogFragment.setPositiveButtonOnClickListener(new View.OnClickListener() {
            // The click handling repeats the session-timeout listener: an optional pop, then an
            // optional finish, with no intent started.
            @Override
            public void onClick(View v) {
                // 取得FragmentManager後回到上一頁
                if (popBackStack && fragmentManager != null) {
                    // The pop is skipped when the flag is false or when the caller passed a null
                    // manager.
                    fragmentManager.popBackStack();
                }

                // The instanceof test both guards the cast and makes finishActivity a no-op for
                // contexts that are not an AppCompatActivity.
                if (finishActivity && (context instanceof AppCompatActivity)) {
                    ((AppCompatActivity) context).finish();
                }
            }
        });
        // 責訂取消為True
        apiErrorDialogFragment.setCancelable(true);
        // 顯示Dialog
        apiErrorDialogFragment.show(fragmentManager, TAG_API_ERROR_DIALOG_FRAGMENT);
    }

    /**
     * 顯示Json Parsing Fail Dialog
     *
     * @param context           Context
     * @param fragmentManager   FragmentManager
     * @param message           String，Dialog Message
     */
    public static void showJsonParsingFailDialog(final Context context, final FragmentManager fragmentManager,
                                                 final String message) {
        // Defaults popBackStack to false. This dialog has no title parameter, because its title
        // always comes from a resource.
        showJsonParsingFailDialog(context, fragmentManager, message, false);
    }

    /**
     * 顯示Json Parsing Fail Dialog
     *
     * @param context           Context
     * @param fragmentManager   FragmentManager
     * @param message           String，Dialog Message
     * @param popBackStack      boolean，是否在OnClick時把當前的Fragment從Activity的Stack中清出
     */
    public static void showJsonParsingFailDialog(final Context context, final FragmentManager fragmentManager,
                                                 final String message, final boolean popBackStack) {
        // Defaults finishActivity to false and forwards to the full version.
        showJsonParsingFailDialog(context, fragmentManager, message, popBackStack, false);
    }

    /**
     * 顯示Json Parsing Fail Dialog
     *
     * @param context           Context
     * @param fragmentManager   FragmentManager
     * @param message           String，Dialog Message
     * @param popBackStack      boolean，是否在OnClick時把當前的Fragment從Activity的Stack中清出
     * @param finishActivity    boolean，是否在OnClick時關閉當前FragmentActivity
     */
    public static void showJsonParsingFailDialog(final Context context, final FragmentManager fragmentManager,
                                                 final String message, final boolean popBackStack,
                                                 final boolean finishActivity) {
        // The title and button text come only from string resources. The caller controls just the
        // message and the two flags.
        CGHAlertDialogFragment jsonParsingDialogFragment
                = new CGHAlertDialogFragment();

        // 設定DialogTitle
        jsonParsingDialogFragment.setDialogTitle(context.getString(R.string.json_parsing_fail_title));
        // 設定DialogMessage
        jsonParsingDialogFragment.setDialogMessage(message);
        // 設定Message內容對齊
        jsonParsingDialogFragment.setDialogMessageTextGravity(17);
        // 設定Message字體大小
        jsonParsingDialogFragment.setDialogMessageTextSize(16f);
        // 設定按鈕Text
        jsonParsingDialogFragment
                .setPositiveButtonText(context.getString(R.string.json_parsing_fail_positive_button_text));
        // 設定按鈕OnClickListener
        jsonParsingDialogFragment.setPositiveButtonOnClickListener(new View.OnClickListener() {
            // Unlike the session-timeout and API-error listeners, this one also dials the service
            // line after the pop and finish steps.
            @Override
            public void onClick(View v) {
                // 取得FragmentManager後回到上一頁
                if (popBackStack && fragmentManager != null) {
                    fragmentManager.popBackStack();
                }

                // Finishing happens before the dial intent is started. startActivity is still
                // called on the same context afterwards.
                if (finishActivity && (context instanceof AppCompatActivity)) {
                    ((AppCompatActivity) context).finish();
                }

                // 開啟電話APP並撥號
                Intent phoneCallIntent = IntentUtils
                        .createPhoneCallIntent(context, context.getString(R.string.service_phone_number), false);
                // 啟動Activity
                try {
                    // startActivity throws ActivityNotFoundException when no installed app accepts
                    // the intent, and the catch turns that into a short toast. The number comes
                    // from R.string.service_phone_number. Every dial button in this class passes
                    // false as the third createPhoneCallIntent argument, except the one in
                    // showAdmissionCenterErrorDialog.
                    context.startActivity(phoneCallIntent);
                } catch (ActivityNotFoundException e) {
                    // The toast text is a literal rather than a string resource. The same literal
                    // is repeated in each dial fallback below.
                    ToastUtils.showToast(context, "您的裝置沒有可撥打電話的APP。", Toast.LENGTH_SHORT);
                }
            }
        });
        // 責訂取消為True
        jsonParsingDialogFragment.setCancelable(true);
        // 顯示Dialog
        jsonParsingDialogFragment.show(fragmentManager, TAG_JSON_PARSING_FAIL_DIALOG_FRAGMENT);
    }

    /**
     * 顯示Phone Call Dialog
     *
     * @param context           Context
     * @param fragmentManager   FragmentManager
     * @param title             String，Dialog Title
     * @param phone             String，撥打電話號碼
     * @param name              String，被撥打人的名稱
     * @param popBackStack      boolean，是否在OnClick時把當前的Fragment從Activity的Stack中清出
     */
    public static void showPhoneCallDialog(final Context context, final FragmentManager fragmentManager,
                                           final String title, final String phone, final String name,
                                           final boolean popBackStack) {
        // This method has no overload chain and no finishActivity option; callers always pass all
        // six arguments. It builds two buttons, call and cancel, and either one may pop the back
        // stack.
        final CGHAlertDialogFragment phoneCallDialogFragment
                = new CGHAlertDialogFragment();

        // 設定DialogTitle
        phoneCallDialogFragment.setDialogTitle(title);
        // 設定DialogMessage
        String messageText;
        // A non-empty name selects the two-placeholder format. Example: phone 12345 with name Desk
        // gives 是否要撥打 12345 給 Desk?. With name null or "" the shorter format drops the 給 clause.
        if (StringUtils.isNotEmpty(name)) {
            // %1$s and %2$s are positional, so phone always fills the first slot and name the
            // second.
            messageText = String.format("是否要撥打 %1$s 給 %2$s?", phone, name);
        } else {
            messageText = String.format("是否要撥打 %1$s?", phone);
        }
        phoneCallDialogFragment.setDialogMessage(messageText);
        // 設定按鈕Text
        phoneCallDialogFragment
                .setPositiveButtonText(context.getString(R.string.dialog_btn_call));
        // 設定按鈕OnClickListener
        phoneCallDialogFragment.setPositiveButtonOnClickListener(new View.OnClickListener() {
            // Instead of catching ActivityNotFoundException, this listener first asks
            // IntentUtils.checkIntentCanBeHandled and starts the activity only when that returns
            // true.
            @Override
            public void onClick(View v) {
                // 開啟電話APP並撥號
                Intent phoneCallIntent = IntentUtils.createPhoneCallIntent(context, phone, false);
                // 確認可以被處理
                if (IntentUtils.checkIntentCanBeHandled(context, phoneCallIntent)) {
                    // 啟動Activity
                    context.startActivity(phoneCallIntent);
                } else {
                    // The toast replaces the call. The back-stack pop below still runs whether or
                    // not the dialer opened.
                    ToastUtils.showToast(context, "您的裝置沒有可撥打電話的APP。", Toast.LENGTH_SHORT);
                }

                // 取得FragmentManager後回到上一頁
                if (popBackStack && fragmentManager != null) {
                    // Here the pop runs after the dial attempt, the reverse of the order in the
                    // error dialogs, and the activity is never finished.
                    fragmentManager.popBackStack();
                }
            }
        });

        // 設定按鈕Text
        phoneCallDialogFragment
                .setNegativeButtonText("取消");
        // 設定按鈕OnClickListener
        phoneCallDialogFragment.setNegativeButtonOnClickListener(new View.OnClickListener() {
            // The cancel listener only pops when asked to. With popBackStack false, the listener
            // does nothing itself.
            @Override
            public void onClick(View v) {
                // 取得FragmentManager後回到上一頁
                if (popBackStack && fragmentManager != null) {
                    fragmentManager.popBackStack();
                }
            }
        });

        // 設定Message內容對齊
        phoneCallDialogFragment.setDialogMessageTextGravity(17);
        // 設定Message字體大小
        phoneCallDialogFragment.setDialogMessageTextSize(16f);
        // 責訂取消為True
        phoneCallDialogFragment.setCancelable(true);
        // 顯示Dialog
        phoneCallDialogFragment.show(fragmentManager, TAG_PHONE_CALL_DIALOG_FRAGMENT);
    }

    /**
     * 顯示Error Status Code Dialog
     *
     * @param context           Context
     * @param fragmentManager   FragmentManager
     * @param message           String，Dialog Message
     */
    public static void showErrorStatusCodeDialog(final Context context, final FragmentManager fragmentManager,
                                                 final String message) {
        // Defaults popBackStack to false. The title and both button labels are resource strings in
        // the full version.
        showErrorStatusCodeDialog(context, fragmentManager, message, false);
    }

    /**
     * 顯示Error Status Code Dialog
     *
     * @param context           Context
     * @param fragmentManager   FragmentManager
     * @param message           String，Dialog Message
     * @param popBackStack      boolean，是否在OnClick時把當前的Fragment從Activity的Stack中清出
     */
    public static void showErrorStatusCodeDialog(final Context context, final FragmentManager fragmentManager,
                                                 final String message, final boolean popBackStack) {
        // Defaults finishActivity to false.
        showErrorStatusCodeDialog(context, fragmentManager, message, popBackStack, false);
    }

    /**
     * 顯示Error Status Code Dialog
     *
     * @param context           Context
     * @param fragmentManager   FragmentManager
     * @param message           String，Dialog Message
     * @param popBackStack      boolean，是否在OnClick時把當前的Fragment從Activity的Stack中清出
     * @param finishActivity    boolean，是否在OnClick時關閉當前FragmentActivity
     */
    public static void showErrorStatusCodeDialog(final Context context, final FragmentManager fragmentManager,
                                                 final String message, final boolean popBackStack, final boolean finishActivity) {
        // Has two buttons. The positive one dials the service line after the flags are applied;
        // the negative one only applies the pop and finish flags.
        CGHAlertDialogFragment errorStatusCodeDialogFragment
                = new CGHAlertDialogFragment();

        // 設定DialogTitle
        errorStatusCodeDialogFragment.setDialogTitle(context.getString(R.string.error_status_code_title));
        // 設定DialogMessage
        errorStatusCodeDialogFragment.setDialogMessage(message);
        // 設定Message內容對齊
        errorStatusCodeDialogFragment.setDialogMessageTextGravity(17);
        // 設定Message字體大小
        errorStatusCodeDialogFragment.setDialogMessageTextSize(16f);
        // 設定按鈕Text
        errorStatusCodeDialogFragment
                .setPositiveButtonText(context.getString(R.string.error_status_code_positive_button_text));
        // 設定按鈕OnClickListener
        errorStatusCodeDialogFragment.setPositiveButtonOnClickListener(new View.OnClickListener() {
            // This is the positive listener. It runs pop, then finish, then dial, in that order.
            @Override
            public void onClick(View v) {
                // 取得FragmentManager後回到上一頁
                if (popBackStack && fragmentManager != null) {
                    // Queued pop, skipped when the flag is false or the manager is null.
                    fragmentManager.popBackStack();
                }

                // The activity is finished before the dial intent is started below.
                if (finishActivity && (context instanceof AppCompatActivity)) {
                    ((AppCompatActivity) context).finish();
                }

                // 開啟電話APP並撥號
                Intent phoneCallIntent = IntentUtils
                        .createPhoneCallIntent(context, context.getString(R.string.service_phone_number), false);
                // 啟動Activity
                try {
                    // Same guarded dial as the JSON parsing dialog: a missing dialer app turns
                    // into a toast instead of an exception.
                    context.startActivity(phoneCallIntent);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.showToast(context, "您的裝置沒有可撥打電話的APP。", Toast.LENGTH_SHORT);
                }
            }
        });
        // 設定按鈕Text
        errorStatusCodeDialogFragment
                .setNegativeButtonText(context.getString(R.string.error_status_code_negative_button_text));
        // 設定按鈕OnClickListener
        errorStatusCodeDialogFragment.setNegativeButtonOnClickListener(new View.OnClickListener() {
            // The negative button applies the same pop-then-finish steps as the positive one but
            // never dials.
            @Override
            public void onClick(View v) {
                // 取得FragmentManager後回到上一頁
                if (popBackStack && fragmentManager != null) {
                    fragmentManager.popBackStack();
                }

                // With both flags false, this listener does nothing of its own.
                if (finishActivity && (context instanceof AppCompatActivity)) {
                    ((AppCompatActivity) context).finish();
                }
            }
        });
        // 責訂取消為True
        errorStatusCodeDialogFragment.setCancelable(true);
        // 顯示Dialog
        errorStatusCodeDialogFragment.show(fragmentManager, TAG_ERROR_STATUS_CODE_DIALOG_FRAGMENT);
    }

    /**
     * 顯示Init Connection Fail Dialog
     *
     * @param context           Context
     * @param fragmentManager   FragmentManager
     * @param message           String，Dialog Message
     */
    public static void showInitConnectionFailDialog(final Context context, final FragmentManager fragmentManager,
                                                    final String message) {
        // Defaults popBackStack to false.
        showInitConnectionFailDialog(context, fragmentManager, message, false);
    }

    /**
     * 顯示Init Connection Fail Dialog
     *
     * @param context           Context
     * @param fragmentManager   FragmentManager
     * @param message           String，Dialog Message
     * @param popBackStack      boolean，是否在OnClick時把當前的Fragment從Activity的Stack中清出
     */
    public static void showInitConnectionFailDialog(final Context context, final FragmentManager fragmentManager,
                                                    final String message, final boolean popBackStack) {
        // Defaults finishActivity to false.
        showInitConnectionFailDialog(context, fragmentManager, message, popBackStack, false);
    }

    /**
     * 顯示Init Connection Fail Dialog
     *
     * @param context           Context
     * @param fragmentManager   FragmentManager
     * @param message           String，Dialog Message
     * @param popBackStack      boolean，是否在OnClick時把當前的Fragment從Activity的Stack中清出
     * @param finishActivity    boolean，是否在OnClick時關閉當前FragmentActivity
     */
    public static void showInitConnectionFailDialog(final Context context, final FragmentManager fragmentManager,
                                                    final String message, final boolean popBackStack,
                                                    final boolean finishActivity) {
        // Only a negative button is configured; this method sets no positive text or listener. The
        // title and label come from resources, and the caller supplies the message.
        CGHAlertDialogFragment initConnectionFailDialogFragment
                = new CGHAlertDialogFragment();

        // 設定DialogTitle
        initConnectionFailDialogFragment.setDialogTitle(context.getString(R.string.init_connect_fail_title));
        // 設定DialogMessage
        initConnectionFailDialogFragment.setDialogMessage(message);
        // 設定Message內容對齊
        initConnectionFailDialogFragment.setDialogMessageTextGravity(17);
        // 設定Message字體大小
        initConnectionFailDialogFragment.setDialogMessageTextSize(16f);
        // 設定按鈕Text
        initConnectionFailDialogFragment
                .setNegativeButtonText(context.getString(R.string.init_connect_fail_negative_button_text));
        // 設定按鈕OnClickListener
        initConnectionFailDialogFragment.setNegativeButtonOnClickListener(new View.OnClickListener() {
            // This is the only button's listener, so the pop and finish flags act here.
            @Override
            public void onClick(View v) {
                // 取得FragmentManager後回到上一頁
                if (popBackStack && fragmentManager != null) {
                    // Queued pop of the top back-stack entry when requested.
                    fragmentManager.popBackStack();
                }

                // Finishes only AppCompatActivity contexts, after the pop.
                if (finishActivity && (context instanceof AppCompatActivity)) {
                    ((AppCompatActivity) context).finish();
                }
            }
        });
        // 責訂取消為True
        initConnectionFailDialogFragment.setCancelable(true);
        // 顯示Dialog
        initConnectionFailDialogFragment.show(fragmentManager, TAG_INIT_CONNECTION_FAIL_DIALOG_FRAGMENT);
    }

    /**
     * 顯示Hybrid Off Dialog
     *
     * @param context           Context
     * @param fragmentManager   FragmentManager
     */
    public static void showHybridOffDialog(final Context context, final FragmentManager fragmentManager) {
        // Defaults popBackStack to false. The dialog takes no text from the caller.
        showHybridOffDialog(context, fragmentManager, false);
    }

    /**
     * 顯示Hybrid Off Dialog
     *
     * @param context           Context
     * @param fragmentManager   FragmentManager
     * @param popBackStack      boolean，是否在OnClick時把當前的Fragment從Activity的Stack中清出
     */
    public static void showHybridOffDialog(final Context context, final FragmentManager fragmentManager,
                                           final boolean popBackStack) {
        // Defaults finishActivity to false.
        showHybridOffDialog(context, fragmentManager, popBackStack, false);
    }

    /**
     * 顯示Hybrid Off Dialog
     *
     * @param context           Context
     * @param fragmentManager   FragmentManager
     * @param popBackStack      boolean，是否在OnClick時把當前的Fragment從Activity的Stack中清出
     * @param finishActivity    boolean，是否在OnClick時關閉當前FragmentActivity
     */
    public static void showHybridOffDialog(final Context context, final FragmentManager fragmentManager,
                                           final boolean popBackStack, final boolean finishActivity) {
        // The title, message and button label are fixed literals. The local variable name begins
        // in upper case but is an ordinary local. The dialog is shown under
        // TAG_INIT_CONNECTION_FAIL_DIALOG_FRAGMENT, the same tag as the init-connection-fail
        // dialog.
        CGHAlertDialogFragment HybridOffDialogFragment
                = new CGHAlertDialogFragment();

        // 設定DialogTitle
        HybridOffDialogFragment.setDialogTitle("很抱歉");
        // 設定DialogMessage
        HybridOffDialogFragment.setDialogMessage("該功能未開放");
        // 設定Message內容對齊
        HybridOffDialogFragment.setDialogMessageTextGravity(17);
        // 設定Message字體大小
        HybridOffDialogFragment.setDialogMessageTextSize(16f);
        // 設定按鈕Text
        HybridOffDialogFragment
                .setPositiveButtonText("確定");
        // 設定按鈕OnClickListener
        HybridOffDialogFragment.setPositiveButtonOnClickListener(new View.OnClickListener() {
            // Pop then finish, as in the other single-button dialogs, with no intent.
            @Override
            public void onClick(View v) {
                // 取得FragmentManager後回到上一頁
                if (popBackStack && fragmentManager != null) {
                    // Runs only with popBackStack true and a non-null manager.
                    fragmentManager.popBackStack();
                }

                // Skipped for any context that is not an AppCompatActivity.
                if (finishActivity && (context instanceof AppCompatActivity)) {
                    ((AppCompatActivity) context).finish();
                }
            }
        });
        // 責訂取消為True
        HybridOffDialogFragment.setCancelable(true);
        // 顯示Dialog
        HybridOffDialogFragment.show(fragmentManager, TAG_INIT_CONNECTION_FAIL_DIALOG_FRAGMENT);
    }

    /**
     * 顯示Certificate Verify Fail Dialog
     *
     * @param context           Context
     * @param fragmentManager   FragmentManager
     * @param onClickListener   OnClickListener
     */
    public static void showCertificateVerifyFailDialog(final Context context,
                                                       final FragmentManager fragmentManager,
                                                       final View.OnClickListener onClickListener) {
        // Defaults popBackStack to false. The caller's listener is still attached to the negative
        // button.
        showCertificateVerifyFailDialog(context, fragmentManager, onClickListener, false);
    }

    /**
     * 顯示Certificate Verify Fail Dialog
     *
     * @param context           Context
     * @param fragmentManager   FragmentManager
     * @param onClickListener   OnClickListener
     * @param popBackStack      boolean，是否在OnClick時把當前的Fragment從Activity的Stack中清出
     */
    public static void showCertificateVerifyFailDialog(final Context context,
                                                       final FragmentManager fragmentManager,
                                                       final View.OnClickListener onClickListener,
                                                       final boolean popBackStack) {
        // Defaults finishActivity to false.
        showCertificateVerifyFailDialog(context, fragmentManager, onClickListener, popBackStack, false);
    }

    /**
     * 顯示Certificate Verify Fail Dialog
     *
     * @param context           Context
     * @param fragmentManager   FragmentManager
     * @param onClickListener   OnClickListener
     * @param popBackStack      boolean，是否在OnClick時把當前的Fragment從Activity的Stack中清出
     * @param finishActivity    boolean，是否在OnClick時關閉當前FragmentActivity
     */
    public static void showCertificateVerifyFailDialog(final Context context,
                                                       final FragmentManager fragmentManager,
                                                       final View.OnClickListener onClickListener,
                                                       final boolean popBackStack,
                                                       final boolean finishActivity) {
        // No title is set, and the message is a fixed literal. The positive button dials the
        // service line; the negative button runs the caller's onClickListener unchanged, so
        // popBackStack and finishActivity affect only the positive button. The dialog is shown
        // under the error-status-code tag.
        CGHAlertDialogFragment certificateFailDialogFragment
                = new CGHAlertDialogFragment();

        // 設定DialogMessage
        certificateFailDialogFragment.setDialogMessage("您與康和保險之間的安全連線現正受到干擾，為確保您的資訊安全，請聯繫客服並告知錯誤代碼：CERT_ERROR");
        // 設定Message內容對齊
        certificateFailDialogFragment.setDialogMessageTextGravity(17);
        // 設定Message字體大小
        certificateFailDialogFragment.setDialogMessageTextSize(16f);
        // 設定按鈕Text
        certificateFailDialogFragment
                .setPositiveButtonText("聯絡客服");
        // 設定按鈕OnClickListener
        certificateFailDialogFragment.setPositiveButtonOnClickListener(new View.OnClickListener() {
            // The positive listener applies pop and finish, then tries to dial.
            @Override
            public void onClick(View v) {
                // 取得FragmentManager後回到上一頁
                if (popBackStack && fragmentManager != null) {
                    // Queued pop, skipped when not requested or when the manager is null.
                    fragmentManager.popBackStack();
                }

                // Finish happens before the dial intent starts.
                if (finishActivity && (context instanceof AppCompatActivity)) {
                    ((AppCompatActivity) context).finish();
                }

                // 開啟電話APP並撥號
                Intent phoneCallIntent = IntentUtils
                        .createPhoneCallIntent(context, context.getString(R.string.service_phone_number), false);
                // 啟動Activity
                try {
                    // Dials R.string.service_phone_number. A missing dialer app is caught as
                    // ActivityNotFoundException.
                    context.startActivity(phoneCallIntent);
                } catch (ActivityNotFoundException e) {
                    // The toast fallback matches the other service-line dialogs.
                    ToastUtils.showToast(context, "您的裝置沒有可撥打電話的APP。", Toast.LENGTH_SHORT);
                }
            }
        });
        // 設定按鈕Text
        certificateFailDialogFragment
                .setNegativeButtonText("我知道了");
        // 設定按鈕OnClickListener
        certificateFailDialogFragment.setNegativeButtonOnClickListener(onClickListener);
        // 責訂取消為True
        certificateFailDialogFragment.setCancelable(true);
        // 顯示Dialog
        certificateFailDialogFragment.show(fragmentManager, TAG_ERROR_STATUS_CODE_DIALOG_FRAGMENT);
    }

    /**
     * 顯示自訂內容的Dialog
     *
     * @param context           Context
     * @param fragmentManager   FragmentManager
     * @param title             String，Dialog Title
     * @param message           String，Dialog 內容Message
     * @param buttonText        String，Dialog Confirm按鈕文字
     * @param popBackStack      boolean，是否在OnClick時把當前的Fragment從Activity的Stack中清出
     */
    public static void showCustomDialog(final Context context, final FragmentManager fragmentManager,
                                        final String title, final String message, final String buttonText,
                                        final boolean popBackStack) {
        // Forwards with finishActivity false. No shorter overload exists, so popBackStack is
        // always chosen by the caller.
        showCustomDialog(context, fragmentManager, title, message, buttonText, popBackStack, false);
    }

    /**
     * 顯示自訂內容的Dialog
     *
     * @param context           Context
     * @param fragmentManager   FragmentManager
     * @param title             String，Dialog Title
     * @param message           String，Dialog 內容Message
     * @param buttonText        String，Dialog Confirm按鈕文字
     * @param popBackStack      boolean，是否在OnClick時把當前的Fragment從Activity的Stack中清出
     * @param finishActivity    boolean，是否在OnClick時關閉當前FragmentActivity
     */
    public static void showCustomDialog(final Context context, final FragmentManager fragmentManager,
                                        final String title, final String message, final String buttonText,
                                        final boolean popBackStack, final boolean finishActivity) {
        // The title, message and button text are all passed through unchecked, including null. The
        // message gravity value here is 3, not the 17 passed by the other alert builders in this
        // class.
        CGHAlertDialogFragment customDialogFragment
                = new CGHAlertDialogFragment();

        // The title is set even when it is null or empty. The session-timeout and API-error
        // methods test it first.
        customDialogFragment.setDialogTitle(title);
        // 設定DialogMessage
        customDialogFragment.setDialogMessage(message);
        // 設定Message內容對齊
        customDialogFragment.setDialogMessageTextGravity(3);
        // 設定Message字體大小
        customDialogFragment.setDialogMessageTextSize(16f);
        // 設定按鈕Text
        customDialogFragment.setPositiveButtonText(buttonText);
        // 設定按鈕OnClickListener
        customDialogFragment.setPositiveButtonOnClickListener(new View.OnClickListener() {
            // Pop then finish on the single confirm button; the caller cannot attach a listener of
            // its own.
            @Override
            public void onClick(View v) {
                // 取得FragmentManager後回到上一頁
                if (popBackStack && fragmentManager != null) {
                    // Queued pop when the flag is true and a manager exists.
                    fragmentManager.popBackStack();
                }

                // The cast is reached only for AppCompatActivity contexts.
                if (finishActivity && (context instanceof AppCompatActivity)) {
                    ((AppCompatActivity) context).finish();
                }
            }
        });
        // 責訂取消為True
        customDialogFragment.setCancelable(true);
        // 顯示Dialog
        customDialogFragment.show(fragmentManager, TAG_CUSTOM_DIALOG_FRAGMENT);
    }

    /**
     * Delegates to showCustomConfirmDialog with fixed yes and no labels, in the order fm,
     * positive, negative. Each listener is attached only if it is non-null.
     */
    public static void showYouWillExitMMLDialog(FragmentManager fm, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        // The embedded \n splits the question over two lines. 是 is the positive label and 否 the
        // negative.
        showCustomConfirmDialog(fm, TAG_YOU_WILL_EXIT_MML_DIALOG_FRAGMENT, "您確定要關閉\n康和醫療APP？", "是", "否", positiveListener, negativeListener);
    }

    /**
     * 提醒即將離開app並以瀏覽器開啟網頁的小視窗
     */
    public static void dialogForExitMMLToWebView(final FragmentManager fragmentManager, final Context mContext, final String url) {
        // The parameter order here is FragmentManager, then Context, then url, unlike the show
        // methods above, which take Context first.
        CGHAlertDialogFragment dialogFragment = new CGHAlertDialogFragment();
        // 設定Title
        dialogFragment.setDialogTitle("即將離開康和保險app");
        // 設定Message內容
        dialogFragment.setDialogMessage("您即將離開此app並開啟網頁");
        // 設定Message內容對齊
        dialogFragment.setDialogMessageTextGravity(17);
        // 設定Message字體大小
        dialogFragment.setDialogMessageTextSize(16f);
        // The cancel button gets an explicit label and the empty listener below.
        dialogFragment.setNegativeButtonText("取消");
        // The listener body is empty, so a cancel click runs no code from this class.
        dialogFragment.setNegativeButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The confirm button opens the url.
        dialogFragment.setPositiveButtonText("確定");
        dialogFragment.setPositiveButtonOnClickListener(new View.OnClickListener() {
            // The check-then-start pattern is used instead of a try/catch.
            @Override
            public void onClick(View v) {
                // The url is passed straight to createOpenWebPageIntent. checkIntentCanBeHandled
                // then decides between starting the browser and showing a toast.
                Intent webPageIntent = IntentUtils.createOpenWebPageIntent(mContext, url);
                // 確認可以被處理
                if (IntentUtils.checkIntentCanBeHandled(mContext, webPageIntent)) {
                    // 啟動Activity
                    mContext.startActivity(webPageIntent);
                } else {
                    // The toast replaces the browser launch when no app can handle the intent.
                    ToastUtils.showToast(mContext, "您的裝置沒有可瀏覽網頁的APP", Toast.LENGTH_SHORT);
                }
            }

        });

        // 責訂取消為True
        dialogFragment.setCancelable(true);
        // 顯示Dialog
        dialogFragment.show(fragmentManager, TAG_JUMP_TO_MEMBER_WEBSITE_DIALOG_FRAGMENT);
    }

    /**
     * 提醒完成網路交易密碼變更後，才能進行交易
     */
    public static void showNeedChangeTrnPwdFragment(final FragmentManager fragmentManager) {
        // Fixed texts with a single OK button whose listener is empty. The dialog is cancelable.
        CGHAlertDialogFragment dialogFragment = new CGHAlertDialogFragment();
        // 設定Title
        dialogFragment.setDialogTitle("很抱歉");
        // 設定Message內容
        dialogFragment.setDialogMessage("請先完成網路交易密碼變更，再進行交易。");
        // 設定Message內容對齊
        dialogFragment.setDialogMessageTextGravity(17);
        // 設定Message字體大小
        dialogFragment.setDialogMessageTextSize(16f);
        // The label is a literal rather than a resource.
        dialogFragment.setPositiveButtonText("確定");
        // A non-null but empty listener is attached, so the click runs no code of its own.
        dialogFragment.setPositiveButtonOnClickListener(new View.OnClickListener() {
            // The body is intentionally empty.
            @Override
            public void onClick(View v) {

            }
        });

        // 責訂取消為True
        dialogFragment.setCancelable(true);
        // 顯示Dialog
        dialogFragment.show(fragmentManager, TAG_NEED_CHANGE_TRN_PWD_DIALOG_FRAGMENT);
    }

    /**
     * 顯示找不到可處理的Activity時的提示訊息
     */
    public static void showActivityNotFoundDialog(final FragmentManager fragmentManager, String messageBody) {
        // Same layout as showNeedChangeTrnPwdFragment, but the caller supplies the message text.
        // It is also shown under TAG_NEED_CHANGE_TRN_PWD_DIALOG_FRAGMENT.
        CGHAlertDialogFragment dialogFragment = new CGHAlertDialogFragment();
        // 設定Title
        dialogFragment.setDialogTitle("很抱歉");
        // 設定Message內容
        dialogFragment.setDialogMessage(messageBody);
        // 設定Message內容對齊
        dialogFragment.setDialogMessageTextGravity(17);
        // 設定Message字體大小
        dialogFragment.setDialogMessageTextSize(16f);
        // One fixed OK label; the title is fixed too.
        dialogFragment.setPositiveButtonText("確定");
        // The empty listener means the click runs no code from this class.
        dialogFragment.setPositiveButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // 責訂取消為True
        dialogFragment.setCancelable(true);
        // 顯示Dialog
        dialogFragment.show(fragmentManager, TAG_NEED_CHANGE_TRN_PWD_DIALOG_FRAGMENT);
    }


    /**
     * Retry variant with two buttons. Reload calls positiveOnClickListener; cancel gets a null
     * listener, which showCustomIconDialog never attaches.
     */
    public static void showNoNetworkDialog(final FragmentManager fragmentManager, final View.OnClickListener positiveOnClickListener) {
        // Texts and icon are fixed; the no-network tag is shared with the single-button variant
        // below.
        showCustomIconDialog(fragmentManager, R.drawable.ic_wifi, TAG_NO_NETWORK_DIALOG_FRAGMENT, "此功能需連線才能使用", "請開啟網路後再重新嘗試", "重新載入", "取消", positiveOnClickListener, null);
    }

    /**
     * Same icon, tag and texts. Passing null as the negative label makes showCustomIconDialog
     * clear that button, leaving only one.
     */
    public static void showNoNetworkIKnowDialog(final FragmentManager fragmentManager, final View.OnClickListener positiveOnClickListener) {
        showCustomIconDialog(fragmentManager, R.drawable.ic_wifi, TAG_NO_NETWORK_DIALOG_FRAGMENT, "此功能需連線才能使用", "請開啟網路後再重新嘗試", "我知道了", null, positiveOnClickListener, null);
    }

    /**
     * Generic icon dialog used by most wrappers below. resId is a drawable resource id handed to
     * setDialogIcon, and tag goes to show unchanged. Unlike the alert dialogs above, this one is
     * made non-cancelable further down, so back presses and outside touches do not dismiss it.
     */
    public static void showCustomIconDialog(final FragmentManager fragmentManager,
                                            final int resId,
                                            final String tag,
                                            final String title,
                                            final String message,
                                            final String buttonTextPositive,
                                            final String buttonTextNegative,
                                            final View.OnClickListener positiveOnClickListener,
                                            final View.OnClickListener negativeOnClickListener) {
        // No text size is set here; only the gravity value 17 is applied to the message.
        CGHAlertDialogFragment dialogFragment = new CGHAlertDialogFragment();
        // 設定Icon
        dialogFragment.setDialogIcon(resId);
        // 設定Title
        dialogFragment.setDialogTitle(title);
        // 設定Message內容
        dialogFragment.setDialogMessage(message);
        // 設定Message內容對齊
        dialogFragment.setDialogMessageTextGravity(17);
        // 設定PositiveButton Text
        if (StringUtils.isBlank(buttonTextPositive)) {
            // StringUtils.isBlank is true for null, "" and whitespace such as "  ". In that case
            // the label is set to null and the listener is ignored even if one was given. Example:
            // showNoNetworkIKnowDialog passes null negative text, so its null listener is never
            // used.
            dialogFragment.setPositiveButtonText(null);
        } else {
            // A non-blank label is always set. A null listener simply means
            // setPositiveButtonOnClickListener is never called.
            dialogFragment.setPositiveButtonText(buttonTextPositive);
            // Null listeners are skipped, not passed through.
            if (null != positiveOnClickListener) {
                dialogFragment.setPositiveButtonOnClickListener(positiveOnClickListener);
            }
        }
        // 設定NegativeButton Text
        if (StringUtils.isBlank(buttonTextNegative)) {
            // Same blank rule for the negative button: null, "" or whitespace clears it.
            dialogFragment.setNegativeButtonText(null);
        } else {
            // The label is set first; the listener is attached only when present.
            dialogFragment.setNegativeButtonText(buttonTextNegative);
            if (null != negativeOnClickListener) {
                dialogFragment.setNegativeButtonOnClickListener(negativeOnClickListener);
            }
        }
        // 責訂取消為false
        dialogFragment.setCancelable(false);
        // 顯示Dialog
        dialogFragment.show(fragmentManager, tag);
    }

    /**
     * 顯示可自訂三個按鈕的Dialog，按鈕文字空白時不顯示該按鈕
     */
    public static void showCustomAlertDialog(final FragmentManager fragmentManager,
                                             final String tag,
                                             final String title,
                                             final String message,
                                             final String buttonTextPositive,
                                             final String buttonTextNegative,
                                             final String buttonTextNeutral,
                                             final View.OnClickListener positiveOnClickListener,
                                             final View.OnClickListener negativeOnClickListener,
                                             final View.OnClickListener neutralOnClickListener) {
        // Three-button variant with no icon, gravity or text size. Each button follows the same
        // blank-label rule as showCustomIconDialog, and the dialog is non-cancelable.
        CGHAlertDialogFragment dialogFragment = new CGHAlertDialogFragment();
        // 設定Title
        dialogFragment.setDialogTitle(title);
        // 設定Message內容
        dialogFragment.setDialogMessage(message);
        // 設定PositiveButton Text
        if (StringUtils.isBlank(buttonTextPositive)) {
            // A blank positive label clears the button and drops its listener.
            dialogFragment.setPositiveButtonText(null);
        } else {
            dialogFragment.setPositiveButtonText(buttonTextPositive);
            if (null != positiveOnClickListener) {
                dialogFragment.setPositiveButtonOnClickListener(positiveOnClickListener);
            }
        }
        // 設定NegativeButton Text
        if (StringUtils.isBlank(buttonTextNegative)) {
            // Same rule for the negative button.
            dialogFragment.setNegativeButtonText(null);
        } else {
            dialogFragment.setNegativeButtonText(buttonTextNegative);
            if (null != negativeOnClickListener) {
                dialogFragment.setNegativeButtonOnClickListener(negativeOnClickListener);
            }
        }
        // 設定NeutralButton Text
        if (StringUtils.isBlank(buttonTextNeutral)) {
            // The neutral button exists only in this builder. A blank label clears it, and the
            // listener is attached only for a non-blank label with a non-null listener.
            dialogFragment.setNeutralButtonText(null);
        } else {
            dialogFragment.setNeutralButtonText(buttonTextNeutral);
            if (null != neutralOnClickListener) {
                dialogFragment.setNeutralButtonOnClickListener(neutralOnClickListener);
            }
        }
        // 責訂取消為false
        dialogFragment.setCancelable(false);
        // 顯示Dialog
        dialogFragment.show(fragmentManager, tag);
    }

    /**
     * 顯示確認用的Dialog，按鈕文字空白時不顯示該按鈕
     */
    public static void showCustomConfirmDialog(final FragmentManager fragmentManager,
                                               final String tag,
                                               final String message,
                                               final String buttonTextPositive,
                                               final String buttonTextNegative,
                                               final View.OnClickListener positiveOnClickListener,
                                               final View.OnClickListener negativeOnClickListener
    ) {
        // Uses CGHConfirmDialogFragment instead of the alert fragment. No title is set, the
        // message is drawn at size 22f with gravity 17, and the dialog is non-cancelable.
        CGHConfirmDialogFragment dialogFragment = new CGHConfirmDialogFragment();
        // 設定Message內容
        dialogFragment.setDialogMessage(message);
        // 設定字型大小
        dialogFragment.setDialogMessageTextSize(22f);
        // 設定Message內容對齊
        dialogFragment.setDialogMessageTextGravity(17);
        // 設定PositiveButton Text
        if (StringUtils.isBlank(buttonTextPositive)) {
            // Blank or null positive text clears the button and its listener.
            dialogFragment.setPositiveButtonText(null);
        } else {
            // A non-blank label is set even when the listener is null.
            dialogFragment.setPositiveButtonText(buttonTextPositive);
            if (null != positiveOnClickListener) {
                dialogFragment.setPositiveButtonOnClickListener(positiveOnClickListener);
            }
        }
        // 設定NegativeButton Text
        if (StringUtils.isBlank(buttonTextNegative)) {
            // Same blank rule for the negative button.
            dialogFragment.setNegativeButtonText(null);
        } else {
            dialogFragment.setNegativeButtonText(buttonTextNegative);
            if (null != negativeOnClickListener) {
                dialogFragment.setNegativeButtonOnClickListener(negativeOnClickListener);
            }
        }
        // 責訂取消為false
        dialogFragment.setCancelable(false);
        // 顯示Dialog
        dialogFragment.show(fragmentManager, tag);
    }

    /**
     * Fixed title and message with the error icon. 我知道了 runs positiveOnClickListener and 回首頁 runs
     * negativeOnClickListener, each only if it is non-null.
     */
    public static void showErrorRegOver3TimesDialog(final FragmentManager fragmentManager,
                                                    final View.OnClickListener positiveOnClickListener,
                                                    final View.OnClickListener negativeOnClickListener) {
        showCustomIconDialog(fragmentManager, R.drawable.ic_error,
                TAG_ERR_REG_OVER_3_TIMES_DIALOG_FRAGMENT,
                "掛號失敗",
                "您 已超過 3 次未報到看診，請親至本院櫃檯由專人協助掛號",
                "我知道了", "回首頁", positiveOnClickListener, negativeOnClickListener);
    }

    /**
     * Overload in which the caller picks the positive label. A blank buttonTextPositive removes
     * that button entirely.
     */
    public static void showErrorRegFull(final FragmentManager fragmentManager,
                                        final String message,
                                        final String buttonTextPositive,
                                        final View.OnClickListener positiveOnClickListener,
                                        final View.OnClickListener negativeOnClickListener) {
        showCustomIconDialog(fragmentManager, R.drawable.ic_error,
                TAG_ERR_REG_FULL_DIALOG_FRAGMENT,
                "掛號失敗",
                message,
                buttonTextPositive, "回首頁", positiveOnClickListener, negativeOnClickListener);
    }

    /**
     * Same as the overload above, with the positive label fixed to 看其他門診時間.
     */
    public static void showErrorRegFull(final FragmentManager fragmentManager,
                                        final String message,
                                        final View.OnClickListener positiveOnClickListener,
                                        final View.OnClickListener negativeOnClickListener) {
        showCustomIconDialog(fragmentManager, R.drawable.ic_error,
                TAG_ERR_REG_FULL_DIALOG_FRAGMENT,
                "掛號失敗",
                message,
                "看其他門診時間", "回首頁", positiveOnClickListener, negativeOnClickListener);
    }

    /**
     * Success dialog whose two buttons both take caller listeners. It uses the add-account icon.
     */
    public static void showSuccessRegDialog(final FragmentManager fragmentManager,
                                            final String message,
                                            final View.OnClickListener positiveOnClickListener,
                                            final View.OnClickListener negativeOnClickListener) {
        showCustomIconDialog(fragmentManager, R.drawable.ic_add_account,
                TAG_SUCCESS_REG_DIALOG_FRAGMENT,
                "掛號成功",
                message,
                "記住此身份", "不用了，謝謝", positiveOnClickListener, negativeOnClickListener);
    }


    /**
     * Login prompt with a caller message and two labelled buttons.
     */
    public static void showWantLoginDialog(final FragmentManager fragmentManager,
                                           final String message,
                                           final View.OnClickListener positiveOnClickListener,
                                           final View.OnClickListener negativeOnClickListener) {
        showCustomIconDialog(fragmentManager, R.drawable.ic_welcome_login,
                TAG_WANT_LOGIN_DIALOG_FRAGMENT,
                "要登入嗎？",
                message,
                "快速登入", "暫不登入", positiveOnClickListener, negativeOnClickListener);
    }


    /**
     * 顯示您已加入至用藥提醒dialog
     */
    public static void showAddMedicineMissionSucessDialog(Context context, FragmentManager fm, View.OnClickListener onClickListener) {
        // Sets only a title and one button, with no message or text size. The caller's listener
        // goes straight to the positive button, even when it is null. The dialog is cancelable and
        // shown under the public medicine-mission tag.
        final CGHAlertDialogFragment alertDialogFragment = new CGHAlertDialogFragment();
        // 設定DialogTitle
        alertDialogFragment.setDialogTitle("已經加入至首頁用藥任務囉");
        // 設定Message內容對齊
        alertDialogFragment.setDialogMessageTextGravity(17);
        // 設定按鈕Text
        alertDialogFragment.setPositiveButtonText("確定");
        // 設定按鈕OnClickListener
        alertDialogFragment.setPositiveButtonOnClickListener(onClickListener);
        // 責訂取消為True
        alertDialogFragment.setCancelable(true);
        // 顯示Dialog
        alertDialogFragment.show(fm, TAG_ADD_MEDICINE_MISSION_SUCESS_DIALOG_FRAGMENT);
    }

    /**
     * Confirm dialog shown under TAG_WANT_LOGIN_DIALOG_FRAGMENT. The caller supplies the message
     * and both listeners.
     */
    public static void showCancelSchecduleDialog(final FragmentManager fragmentManager,
                                                 final String message,
                                                 final View.OnClickListener positiveOnClickListener,
                                                 final View.OnClickListener negativeOnClickListener) {
        showCustomConfirmDialog(fragmentManager, TAG_WANT_LOGIN_DIALOG_FRAGMENT,
                message,
                "取消掛號", "否", positiveOnClickListener, negativeOnClickListener);
    }


    /**
     * Also shown under TAG_WANT_LOGIN_DIALOG_FRAGMENT, with 隱藏通知 and 取消 labels.
     */
    public static void showDeleteTaskDialog(FragmentManager fm, String message, View.OnClickListener positive, View.OnClickListener negative) {
        showCustomConfirmDialog(fm, TAG_WANT_LOGIN_DIALOG_FRAGMENT,
                message,
                "隱藏通知", "取消", positive, negative);
    }

    /**
     * 顯示查無就診紀錄的Dialog
     */
    public static void showNoVisitRecordDialog(final FragmentManager fragmentManager,
                                               final String title,
                                               final String message,
                                               final View.OnClickListener positiveOnClickListener,
                                               final View.OnClickListener negativeOnClickListener) {
        // Two buttons: 我知道了 runs the positive listener and 我要掛號 the negative one.
        showCustomIconDialog(fragmentManager, R.drawable.ic_no_record,
                TAG_NO_VISIT_RECORD_DIALOG_FRAGMENT,
                title,
                message,
                "我知道了", "我要掛號", positiveOnClickListener, negativeOnClickListener);
    }

    /**
     * Same labels as showNoVisitRecordDialog but with the wrond_phone icon and its own tag.
     */
    public static void showIncompleteRecordDialog(final FragmentManager fragmentManager,
                                                  final String title,
                                                  final String message,
                                                  final View.OnClickListener positiveOnClickListener,
                                                  final View.OnClickListener negativeOnClickListener) {
        showCustomIconDialog(fragmentManager, R.drawable.wrond_phone,
                TAG_INCOMPLETE_RECORD_DIALOG_FRAGMENT,
                title,
                message,
                "我知道了", "我要掛號", positiveOnClickListener, negativeOnClickListener);
    }

    /**
     * The four ErrorPhoneNumber methods differ only in the counter named in the message. Each has
     * one button, because the negative label is null, and all share one tag.
     */
    public static void showTaipeiErrorPhoneNumberDialog(final FragmentManager fragmentManager,
                                                        final View.OnClickListener positiveOnClickListener) {
        showCustomIconDialog(fragmentManager, R.drawable.wrond_phone,
                TAG_ERROR_PHONE_NUMBER_DIALOG_FRAGMENT,
                "手機號碼錯誤",
                "此為您在本院登記的手機號碼(限台灣門號)，若號碼已不是您本人使用，請於下次看診時至台北總院一樓批掛櫃台更新您的號碼。",
                "我知道了", null, positiveOnClickListener, null);
    }

    /**
     * Same as the Taipei variant apart from the message text.
     */
    public static void showHsinchuErrorPhoneNumberDialog(final FragmentManager fragmentManager,
                                                         final View.OnClickListener positiveOnClickListener) {
        showCustomIconDialog(fragmentManager, R.drawable.wrond_phone,
                TAG_ERROR_PHONE_NUMBER_DIALOG_FRAGMENT,
                "手機號碼錯誤",
                "此為您在本院登記的手機號碼(限台灣門號)，若號碼已不是您本人使用，請於下次看診時至新竹康和一樓服務中心更新您的號碼。",
                "我知道了", null, positiveOnClickListener, null);
    }

    /**
     * Same structure again; only the named counter changes.
     */
    public static void showXizhiErrorPhoneNumberDialog(final FragmentManager fragmentManager,
                                                       final View.OnClickListener positiveOnClickListener) {
        showCustomIconDialog(fragmentManager, R.drawable.wrond_phone,
                TAG_ERROR_PHONE_NUMBER_DIALOG_FRAGMENT,
                "手機號碼錯誤",
                "此為您在本院登記的手機號碼(限台灣門號)，若號碼已不是您本人使用，請於下次看診時至汐止康和一樓批掛櫃台更新您的號碼。",
                "我知道了", null, positiveOnClickListener, null);
    }

    /**
     * Last of the four, again one button and the shared tag.
     */
    public static void showNeihuErrorPhoneNumberDialog(final FragmentManager fragmentManager,
                                                       final View.OnClickListener positiveOnClickListener) {
        showCustomIconDialog(fragmentManager, R.drawable.wrond_phone,
                TAG_ERROR_PHONE_NUMBER_DIALOG_FRAGMENT,
                "手機號碼錯誤",
                "此為您在本院登記的手機號碼(限台灣門號)，若號碼已不是您本人使用，請於下次看診時至內湖康和診所一樓批掛櫃台更新您的號碼。",
                "我知道了", null, positiveOnClickListener, null);
    }

    /**
     * Two buttons; the negative one is labelled 撥打客服專線, and dialing, if any, is left to
     * negativeOnClickListener.
     */
    public static void showCanNotReceivePasswordDialog(final FragmentManager fragmentManager,
                                                       final View.OnClickListener positiveOnClickListener,
                                                       final View.OnClickListener negativeOnClickListener) {
        showCustomIconDialog(fragmentManager, R.drawable.ic_no_record,
                TAG_CAN_NOT_RECEIVE_PASSWORD_DIALOG_FRAGMENT,
                "收不到登入密碼",
                "若超過 10 分鐘還沒收到簡訊，建議您按「撥打客服專線」詢問，或 30 分鐘後再重新嘗試。",
                "我知道了", "撥打客服專線", positiveOnClickListener, negativeOnClickListener);
    }

    /**
     * Single-button error dialog; the title and message come from the caller.
     */
    public static void showErrorIKnowDialog(final FragmentManager fragmentManager,
                                            final String title,
                                            final String message,
                                            final View.OnClickListener positiveOnClickListener) {
        showCustomIconDialog(fragmentManager, R.drawable.ic_error,
                TAG_ERROR_I_KNOW_DIALOG_FRAGMENT,
                title,
                message,
                "我知道了", null, positiveOnClickListener, null);
    }

    /**
     * Single-button dialog with the celebrate icon and its own tag.
     */
    public static void showCelebrateIKnowDialog(final FragmentManager fragmentManager,
                                                final String title,
                                                final String message,
                                                final View.OnClickListener positiveOnClickListener) {
        showCustomIconDialog(fragmentManager, R.drawable.celebrate,
                TAG_CELEBRATE_I_KNOW_DIALOG_FRAGMENT,
                title,
                message,
                "我知道了", null, positiveOnClickListener, null);
    }

    /**
     * Fixed two-line logout warning in the confirm fragment, with 登出 and 取消 buttons.
     */
    public static void showYouWillLogoutDialog(final FragmentManager fragmentManager,
                                               final View.OnClickListener positiveOnClickListener,
                                               final View.OnClickListener negativeOnClickListener) {
        showCustomConfirmDialog(fragmentManager, TAG_YOU_WILL_LOGOUT_DIALOG_FRAGMENT,
                "登出後，將無法再收到\n個人化提醒服務囉！",
                "登出", "取消", positiveOnClickListener, negativeOnClickListener);
    }

    /**
     * Confirm dialog with caller message and 刪除 and 取消 labels.
     */
    public static void showConfirmDeleteDialog(final FragmentManager fragmentManager,
                                               final String message,
                                               final View.OnClickListener positiveOnClickListener,
                                               final View.OnClickListener negativeOnClickListener) {
        showCustomConfirmDialog(fragmentManager, TAG_CONFIRM_DELETE_DIALOG_FRAGMENT,
                message,
                "刪除", "取消", positiveOnClickListener, negativeOnClickListener);
    }

    /**
     * Single-button no-record dialog; its tag is also used by the QR code and barcode error
     * dialogs.
     */
    public static void showNoRecordIKnowDialog(final FragmentManager fragmentManager,
                                               final String title,
                                               final String message,
                                               final View.OnClickListener positiveOnClickListener) {
        showCustomIconDialog(fragmentManager, R.drawable.ic_no_record,
                TAG_NO_RECORD_I_KNOW_DIALOG_FRAGMENT,
                title,
                message,
                "我知道了", null, positiveOnClickListener, null);
    }


    /**
     * Like showConfirmDeleteDialog, but with the 刪除紀錄 label and a separate tag.
     */
    public static void showConfirmDeleteRecordDialog(final FragmentManager fragmentManager,
                                                     final String message,
                                                     final View.OnClickListener positiveOnClickListener,
                                                     final View.OnClickListener negativeOnClickListener) {
        showCustomConfirmDialog(fragmentManager, TAG_CONFIRM_DELETE_RECORD_DIALOG_FRAGMENT,
                message,
                "刪除紀錄", "取消", positiveOnClickListener, negativeOnClickListener);
    }

    /**
     * Confirm dialog with 加入提醒 and 否 labels.
     */
    public static void showConfirmInsertRemindTblDialog(final FragmentManager fragmentManager,
                                                        final String message,
                                                        final View.OnClickListener positiveOnClickListener,
                                                        final View.OnClickListener negativeOnClickListener) {
        showCustomConfirmDialog(fragmentManager, TAG_CONFIRM_INSERT_REMIND_TBL,
                message,
                "加入提醒", "否", positiveOnClickListener, negativeOnClickListener);
    }

    /**
     * Single-button dialog with the busy icon.
     */
    public static void showSystemBusyDialog(final FragmentManager fragmentManager,
                                            final String title,
                                            final String message,
                                            final View.OnClickListener positiveOnClickListener) {
        showCustomIconDialog(fragmentManager, R.drawable.ic_busy,
                TAG_SYSTEM_BUSY,
                title,
                message,
                "我知道了", null, positiveOnClickListener, null);
    }

    /**
     * Single-button dialog with the no-record icon and its own tag.
     */
    public static void showNoOutpatientIKnowDialog(final FragmentManager fragmentManager,
                                                   final String title,
                                                   final String message,
                                                   final View.OnClickListener positiveOnClickListener) {
        showCustomIconDialog(fragmentManager, R.drawable.ic_no_record,
                TAG_NO_OUTPATIENT,
                title,
                message,
                "我知道了", null, positiveOnClickListener, null);
    }

    /**
     * Generic yes and no confirm dialog, shown under TAG_CONFIRM_INSERT_REMIND_TBL.
     */
    public static void showConfirmDialog(final FragmentManager fragmentManager,
                                         final String message,
                                         final View.OnClickListener positiveOnClickListener,
                                         final View.OnClickListener negativeOnClickListener) {
        showCustomConfirmDialog(fragmentManager, TAG_CONFIRM_INSERT_REMIND_TBL,
                message,
                "確定", "否", positiveOnClickListener, negativeOnClickListener);
    }

    /**
     * Goes through the three-button builder with only a positive label, so the negative and
     * neutral buttons are cleared. No icon, gravity or size is set.
     */
    public static void showSuggestionAlertIKnowDialog(final FragmentManager fragmentManager,
                                                      final String title,
                                                      final String message,
                                                      final View.OnClickListener positiveOnClickListener) {
        showCustomAlertDialog(fragmentManager, TAG_SUGGESTION_ALERT,
                title,
                message,
                "我知道了", null, null, positiveOnClickListener, null, null);
    }

    /**
     * Passes null as the message, so setDialogMessage receives null and the title carries all the
     * text. 前往下載 runs negativeOnClickListener.
     */
    public static void showEHealthpayDialog(final FragmentManager fragmentManager,
                                               final View.OnClickListener positiveOnClickListener,
                                               final View.OnClickListener negativeOnClickListener) {
        showCustomIconDialog(fragmentManager, R.drawable.ic_no_record,
                TAG_CAN_NOT_RECEIVE_PASSWORD_DIALOG_FRAGMENT,
                "康和醫療將要打開「醫指付」請安裝後進行繳費",
                null,
                "我知道了", "前往下載", positiveOnClickListener, negativeOnClickListener);
    }

    // QR code error dialog
    public static void showQrCodeErrorDialog(final FragmentManager fragmentManager,
                                             final View.OnClickListener positiveOnClickListener) {
        // Fixed texts with one button, shown under the no-record tag.
        showCustomIconDialog(fragmentManager, R.drawable.ic_no_record,
                TAG_NO_RECORD_I_KNOW_DIALOG_FRAGMENT,
                "QrCode錯誤",
                "您掃描的QrCode不符合本院的格式，請再確認您掃描的條碼",
                "我知道了", null, positiveOnClickListener, null);
    }

    /**
     * Builds an API-error style dialog whose message ends with a contact line. The positive button
     * dials phone directly; the negative button gets a null listener.
     */
    public static void showAdmissionCenterErrorDialog(final Context context,
                                                      final FragmentManager fragmentManager,
                                                      final String title,
                                                      final String message,
                                                      final String phone,
                                                      final List<String> extensions) {
        // phoneNum is only for display. The dial intent below uses the raw phone argument.
        String phoneNum = phone;
        // Only strings exactly 10 characters long that start with 0 are reformatted; null, shorter
        // or longer values are shown as given. Example: 0212345678 becomes (02)1234-5678 from the
        // substrings [0,2), [2,6) and [6,10).
        if (phone != null && phone.length() == 10 && phone.startsWith("0")) {
            // The length check above keeps all three substring ranges within bounds.
            phoneNum = "(" + phone.substring(0, 2) + ")" + phone.substring(2, 6)
                    + "-" + phone.substring(6, 10);
        }
        // Two line breaks separate the caller's message from the contact line.
        String showMessage = message + "\n\n住院中心聯絡電話：";
        // Extensions are listed only when the list is non-null and non-empty, joined with 、.
        // Example: ["101", "102"] appends 分機 101、102 after the formatted number.
        if (extensions != null && !extensions.isEmpty()) {
            showMessage += phoneNum + " 分機 " + StringUtils.join(extensions, "、");
        } else {
            // Without extensions only the number follows the label.
            showMessage += phoneNum;
        }

        // The title falls back to R.string.api_error_title, as in showAPIErrorDialog. The dialog
        // is cancelable and shown under TAG_API_ERROR_DIALOG_FRAGMENT.
        CGHAlertDialogFragment apiErrorDialogFragment = new CGHAlertDialogFragment();

        // 設定DialogTitle
        if (StringUtils.isNotEmpty(title)) {
            // A non-empty caller title is used as it is.
            apiErrorDialogFragment.setDialogTitle(title);
        } else {
            // Fallback title for null or empty input.
            apiErrorDialogFragment.setDialogTitle(context.getString(R.string.api_error_title));
        }
        // 設定DialogMessage
        apiErrorDialogFragment.setDialogMessage(showMessage);
        // 設定Message內容對齊
        apiErrorDialogFragment.setDialogMessageTextGravity(17);
        // 設定Message字體大小
        apiErrorDialogFragment.setDialogMessageTextSize(16f);
        // 設定按鈕Text
        apiErrorDialogFragment.setPositiveButtonText("撥打電話");
        // 設定按鈕OnClickListener
        apiErrorDialogFragment.setPositiveButtonOnClickListener(new View.OnClickListener() {
            // The dial listener does not pop the back stack or finish the activity.
            @Override
            public void onClick(View v) {
                // Catches any Exception, not just ActivityNotFoundException. It passes true as the
                // third createPhoneCallIntent argument, where the other dial buttons pass false.
                try {
                    // The raw phone, not phoneNum, reaches the dial intent.
                    context.startActivity(IntentUtils.createPhoneCallIntent(context, phone, true));
                } catch (Exception e) {
                    // Any failure while building or starting the intent ends in this toast.
                    ToastUtils.showToast(context, "無法開啟撥號畫面", Toast.LENGTH_SHORT);
                }
            }
        });

        // 設定按鈕Text
        apiErrorDialogFragment.setNegativeButtonText("我知道了");
        // 設定按鈕OnClickListener
        apiErrorDialogFragment.setNegativeButtonOnClickListener(null);
        // 責訂取消為True
        apiErrorDialogFragment.setCancelable(true);
        // 顯示Dialog
        apiErrorDialogFragment.show(fragmentManager, TAG_API_ERROR_DIALOG_FRAGMENT);
    }

    /**
     * Fixed barcode error texts with one button under the no-record tag.
     */
    public static void showBarCodeErrorDialog(final FragmentManager fragmentManager,
                                              final View.OnClickListener positiveOnClickListener) {
        showCustomIconDialog(fragmentManager, R.drawable.ic_no_record,
                TAG_NO_RECORD_I_KNOW_DIALOG_FRAGMENT,
                "條碼錯誤",
                "請掃描慢箋單左上角條碼！",
                "我知道了", null, positiveOnClickListener, null);
    }

    /**
     * One-button error dialog shown under the registration-full tag.
     */
    public static void showErrorCheckIn(final FragmentManager fragmentManager,
                                        final String message,
                                        final View.OnClickListener positiveOnClickListener) {
        showCustomIconDialog(fragmentManager, R.drawable.ic_error,
                TAG_ERR_REG_FULL_DIALOG_FRAGMENT,
                "報到失敗",
                message,
                "我知道了", null, positiveOnClickListener, null);
    }

    /**
     * 顯示不符合預約資格的Dialog
     */
    public static void showQuestionNotAllNo(final FragmentManager fragmentManager,
                                            final View.OnClickListener positiveOnClickListener) {
        // Fixed texts with one button, also shown under TAG_ERR_REG_FULL_DIALOG_FRAGMENT.
        showCustomIconDialog(fragmentManager, R.drawable.ic_error,
                TAG_ERR_REG_FULL_DIALOG_FRAGMENT,
                "您不符合預約資格",
                "請洽放射科櫃檯",
                "我知道了", null, positiveOnClickListener, null);
    }
}
