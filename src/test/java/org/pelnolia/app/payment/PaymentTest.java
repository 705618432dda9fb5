/*
 * Drives the payment tab end to end: each test reaches the tab through paymentTab, then works its
 * screens by clicking views, handing back activity results and calling the WebViews' JavaScript
 * bridges directly. The tests check the fragments the FragmentManager holds under their tags. scan
 * hands a QR result to the tab and fires the payment page's load events by hand, so the bridge
 * sees the payment URL as the current page. openQuery, query and errorText walk the bill-record
 * form, its date picker and its error dialog. Between steps the tests call Screens.waitFor or idle
 * the main looper before reading fragments or views.
 */
package org.pelnolia.app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.client.android.Intents;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelnolia.app.AppFlow;
import org.pelnolia.app.PaymentContainerFragment;
import org.pelnolia.app.R;
import org.pelnolia.app.Screens;
import org.pelnolia.app.WebViewFragment;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The payment tab (QR payment, payment records, the e-pay app). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class PaymentTest {

    /**
     * Scans a code, uses the payment page's bridge to copy text and open the survey, then answers
     * the survey. The survey must close while the payment page stays.
     */
    @Test
    public void qrPayment() {
        FragmentActivity main = paymentTab();
        // scan checks that this exact string becomes the payment fragment's URL argument.
        String token = "PAY-20261217-0001";
        WebView page = scan(main, token);
        assertEquals("掃描成功", ShadowToast.getTextOfLatestToast());

        // the page's bridge: copy a text, then ask for the satisfaction survey
        Object bridge = shadowOf(page).getJavascriptInterface("JSInterface");
        ((PaymentWebViewFragment.JsInterFace) bridge).copyInput("0012345678");
        // copyInput must have written the system clipboard: the primary clip's first item holds
        // the copied text.
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("0012345678", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        ((PaymentWebViewFragment.JsInterFace) bridge).satisfaction();
        // satisfaction() adds a fragment tagged "webViewFragment"; the wait covers a transaction
        // that is committed later on the main thread.
        assertTrue(Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("webViewFragment") != null));
        Fragment survey = main.getSupportFragmentManager().findFragmentByTag("webViewFragment");
        WebView surveyPage = survey.getView().findViewById(R.id.web_view);
        String url = shadowOf(surveyPage).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/local_html/Satisfaction.html"));
        assertTrue(new File(url.replace("file://", "")).isFile());

        // the survey page sends its answers; the stand-in takes them and the survey closes
        ((WebViewFragment.JavaScriptInterface) shadowOf(surveyPage).getJavascriptInterface("JSInterface"))
                .satisfaction("{\"q1\":\"5\",\"q2\":\"4\",\"comment\":\"\"}");
        // Each poll advances the main looper by 200 ms of virtual time, so a close posted with a
        // delay after the answer is sent still runs before the fragment is looked up again.
        assertTrue(Screens.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return main.getSupportFragmentManager().findFragmentByTag("webViewFragment") == null;
        }));
        // Closing the survey must not take the payment page with it.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("payment_webview_fragment"));
    }

    /**
     * The bridge must ignore calls while another site's page is current, and it must keep the
     * payment page when the survey closes in a race with its own answer. The page itself can still
     * close itself through the bridge.
     */
    @Test
    public void paymentBridgeAnswersOnlyThePaymentPage() {
        FragmentActivity main = paymentTab();
        WebView page = scan(main, "PAY-OTHER-0002");
        PaymentWebViewFragment.JsInterFace bridge = (PaymentWebViewFragment.JsInterFace) shadowOf(page).getJavascriptInterface("JSInterface");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);

        // a page of another site gets nothing from the bridge
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://other.example/pay/index.html", null);
        // onPageStarted has just reported a foreign URL, so this call must not reach the
        // clipboard.
        bridge.copyInput("leak");
        // Passes either when no clip exists at all or when the clip holds other text.
        assertTrue(!clipboard.hasPrimaryClip() || !"leak".contentEquals(clipboard.getPrimaryClip().getItemAt(0).getText()));

        // the survey closed by hand just after its answers are sent: the payment page stays
        shadowOf(page).getWebViewClient().onPageStarted(page, SharedPreferencesUtils.getPaymentUrl(main), null);
        // The payment URL is current again, so the bridge answers and opens the survey.
        bridge.satisfaction();
        assertTrue(Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("webViewFragment") != null));
        View survey = main.getSupportFragmentManager().findFragmentByTag("webViewFragment").getView();
        ((WebViewFragment.JavaScriptInterface) shadowOf((WebView) survey.findViewById(R.id.web_view)).getJavascriptInterface("JSInterface"))
                .satisfaction("{\"q1\":\"5\",\"q2\":\"4\",\"comment\":\"\"}");
        // Cancel is tapped right after the answers go out, before their request has been answered.
        survey.findViewById(R.id.iv_cancel).performClick();
        // The request is let finish and 1500 ms of virtual time pass, so any close the answer
        // schedules runs before the checks.
        Screens.requestsDone();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("webViewFragment"));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("payment_webview_fragment"));

        // the payment page may close itself
        bridge.page("close");
        // page("close") removes the payment fragment itself.
        assertTrue(Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("payment_webview_fragment") == null));
    }

    /**
     * A matching ID and birthday open the bill list with two bills and their department, doctor
     * label and amount.
     */
    @Test
    public void paymentRecords() {
        FragmentActivity main = paymentTab();
        View query = openQuery(main);
        query(main, query, "A123456789", "19800101");
        assertTrue(Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("paybill_list_fragment") != null));
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag("paybill_list_fragment").getView().findViewById(R.id.recycler_view);
        // A RecyclerView binds no children until it has a size. It is measured to 1080 px exactly
        // and at most 4000 px tall, then laid out, so its items are bound and their text can be
        // read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        assertEquals(2, list.getAdapter().getItemCount());
        String texts = Screens.show("paybill-list", list);
        // The doctor's name is shown with " 醫師" appended, and the amount is shown as the plain
        // number.
        assertTrue(texts, texts.contains("心臟內科") && texts.contains("陳志強 醫師") && texts.contains("350"));
        assertTrue(texts, texts.contains("家庭醫學科") && texts.contains("150"));
    }

    /**
     * The form checks its fields in order: an empty ID, then a missing birthday, then a birthday
     * the backend rejects. errorText closes each error dialog before the next tap.
     */
    @Test
    public void paymentRecordsQueryChecksItsFields() {
        FragmentActivity main = paymentTab();
        View query = openQuery(main);
        query.findViewById(R.id.btn_query).performClick();
        assertTrue(errorText(main).contains("請輸入身分證字號或病歷號"));
        ((EditText) query.findViewById(R.id.et_uid)).setText("A123456789");
        query.findViewById(R.id.btn_query).performClick();
        assertTrue(errorText(main).contains("請選擇出生日期"));
        // This birthday is one day off the one paymentRecords succeeds with, so only the backend's
        // mismatch check can refuse it.
        query(main, query, "A123456789", "19800102");
        assertTrue(errorText(main).contains("資料不符"));
        // A refused query opens no list.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("paybill_list_fragment"));

        // the back arrow tapped while the query is answered: the answer opens nothing
        query(main, query, "A123456789", "19800101");
        ((PaybillQueryFragment) main.getSupportFragmentManager().findFragmentByTag(PaybillQueryFragment.TAG)).onBackPressed();
        // The answer to a query whose screen was left by back press is delivered and run. It must
        // neither reopen the list nor leave the query screen.
        Screens.requestsDone();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag(PaybillQueryFragment.TAG));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("paybill_list_fragment"));
    }

    /**
     * The e-pay button sends the user to the store while the app is missing, and launches the app
     * once it is installed.
     */
    @Test
    public void ePayApp() {
        FragmentActivity main = paymentTab();
        View tab = main.getSupportFragmentManager().findFragmentByTag(PaymentContainerFragment.TAG_PAYMENT_FRAGMENT).getView();
        View button = tab.findViewById(R.id.btn_ehealthypay);
        assertEquals(View.VISIBLE, button.getVisibility());

        // not installed: the dialog offers the store
        button.performClick();
        // Not installed, so the dialog appears; its negative button leads to the store.
        DialogFragment dialog = AppFlow.dialog(main, "can_not_receive_password_dialog_fragment");
        dialog.getDialog().findViewById(R.id.negativeButton).performClick();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + PaymentFragment.APP_PACKAGE_NAME, market.getDataString());

        // installed: it is launched
        PackageInfo app = new PackageInfo();
        // The package alone is not enough to launch. The package manager also needs an activity of
        // it with a MAIN/LAUNCHER filter, which is added below, before a launcher component can be
        // resolved.
        app.packageName = PaymentFragment.APP_PACKAGE_NAME;
        app.applicationInfo = new android.content.pm.ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.enabled = true;
        shadowOf(main.getPackageManager()).installPackage(app);
        ComponentName launcher = new ComponentName(app.packageName, app.packageName + ".MainActivity");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        button.performClick();
        Intent launched = shadowOf(main).getNextStartedActivity();
        // The second tap starts exactly that launcher activity.
        assertEquals(launcher, launched.getComponent());
    }

    /** After first-time use and a second start (which stores the features Settings turns on), the payment tab. */
    private static FragmentActivity paymentTab() {
        // The first start walks first-time use. The relaunch is the second start, after which
        // Settings' features are stored and the payment tab's buttons can show.
        AppFlow.startToMain();
        FragmentActivity main = (FragmentActivity) AppFlow.relaunchToMain().get();
        main.findViewById(R.id.tab_payment).performClick();
        Screens.waitFor(() -> true);
        return main;
    }

    /** "開始掃描", the camera reads the code; the payment page opens as the WebView loads it. */
    private static WebView scan(FragmentActivity main, String code) {
        // The payment tab's own fragment holds the scan button.
        View tab = main.getSupportFragmentManager().findFragmentByTag(PaymentContainerFragment.TAG_PAYMENT_FRAGMENT).getView();
        tab.findViewById(R.id.btn_start_scan).performClick();
        // The tap must have started CodeScanningActivity for a result.
        ShadowActivity.IntentForResult scanner = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CodeScanningActivity.class.getName(), scanner.intent.getComponent().getClassName());
        // Builds the intent a zxing scanner returns: the decoded text under Scan.RESULT and the
        // format name.
        Intent read = new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, code)
                .putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE");
        shadowOf(main).receiveResult(scanner.intent, Activity.RESULT_OK, read);
        assertTrue(Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("payment_webview_fragment") != null));
        Fragment payment = main.getSupportFragmentManager().findFragmentByTag("payment_webview_fragment");
        // The raw scanned code reaches the payment fragment unchanged as its URL argument.
        assertEquals(code, payment.getArguments().getString(PaymentWebViewFragment.TAG_PAYMENT_URL));
        WebView page = payment.getView().findViewById(R.id.wv_payment);
        // A Robolectric WebView loads nothing, so the page start and finish are reported by hand
        // with the stored payment URL. This sets the current page the bridge compares against.
        shadowOf(page).getWebViewClient().onPageStarted(page, SharedPreferencesUtils.getPaymentUrl(main), null);
        shadowOf(page).getWebViewClient().onPageFinished(page, SharedPreferencesUtils.getPaymentUrl(main));
        return page;
    }

    private static View openQuery(FragmentActivity main) {
        View tab = main.getSupportFragmentManager().findFragmentByTag(PaymentContainerFragment.TAG_PAYMENT_FRAGMENT).getView();
        // The records button must be visible; otherwise the click below does nothing useful.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.btn_paybill_list).getVisibility());
        tab.findViewById(R.id.btn_paybill_list).performClick();
        assertTrue(Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(PaybillQueryFragment.TAG) != null));
        View query = main.getSupportFragmentManager().findFragmentByTag(PaybillQueryFragment.TAG).getView();
        // The branch label shows "台北總院" as expected for the stored hospital.
        assertEquals("台北總院", ((TextView) query.findViewById(R.id.tv_campus)).getText().toString());
        return query;
    }

    private static void query(FragmentActivity main, View query, String id, String birthday) {
        ((EditText) query.findViewById(R.id.et_uid)).setText(id);
        // Tapping the birthday field opens the "datePicker" dialog.
        query.findViewById(R.id.tv_birthday).performClick();
        DialogFragment picker = AppFlow.dialog(main, "datePicker");
        ((NumberPicker) picker.getDialog().findViewById(R.id.np_year)).setValue(Integer.parseInt(birthday.substring(0, 4)));
        ((NumberPicker) picker.getDialog().findViewById(R.id.np_month)).setValue(Integer.parseInt(birthday.substring(4, 6)));
        ((NumberPicker) picker.getDialog().findViewById(R.id.np_date)).setValue(Integer.parseInt(birthday.substring(6)));
        picker.getDialog().findViewById(R.id.btn_confirm).performClick();
        // The picker must be gone before the query is tapped, so the chosen date is in the form.
        Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("datePicker") == null);
        query.findViewById(R.id.btn_query).performClick();
    }

    /** The text of the error dialog shown, which is then closed. */
    private static String errorText(FragmentActivity main) {
        // Screens.show returns the texts of the dialog's views, which the callers search.
        DialogFragment dialog = AppFlow.dialog(main, "API_ERROR_DIALOG_FRAGMENT");
        String texts = Screens.show("payment-error", dialog.getDialog().getWindow().getDecorView());
        // The dialog is dismissed and gone before the next tap, so the next errorText call finds
        // the new dialog under the same tag.
        dialog.dismiss();
        Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("API_ERROR_DIALOG_FRAGMENT") == null);
        return texts;
    }
}
