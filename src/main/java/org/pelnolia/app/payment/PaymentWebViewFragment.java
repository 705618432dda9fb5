/*
 * Loads a payment page in a WebView by POSTing the argument token to a URL read from shared
 * preferences. While each page loads the WebView is hidden, and a failed main-frame load swaps in
 * a reload panel. A JavaScript bridge lets pages whose scheme, host and port match that stored URL
 * copy text, pass page commands (screenshot, refresh, close) to the presenter, and open a
 * satisfaction survey inside a date window. The presenter calls back through the PaymentWebView
 * methods to reload, pop the fragment or show a dialog. onCreateView must run before any bridge
 * call or back press, because it creates the presenter and the WebView and sets paymentPageUrl.
 */
package org.pelnolia.app.payment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import java.util.Date;

import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.WebViewFragment;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.util.DateUtils;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.widget.LoadingFragment;
import org.pelnolia.app.widget.dialog.DialogTools;

public class PaymentWebViewFragment extends StateFragment implements PaymentWebView {

    private static final String TAG = PaymentWebViewFragment.class.getName();
    private static final String TAG_LOADING_FRAGMENT = "loading_fragment";
    private PaymentWebViewPresenter paymentWebViewPresenter;
    public static final String TAG_PAYMENT_URL = "payment_url";
    /**
     * paymentUrl is the token taken from the arguments; it is both the POST body value and the
     * "uuid" handed to the survey page.
     */
    private String paymentUrl;
    /**
     * paymentPageUrl serves as both the POST target and the origin that every bridge call is
     * checked against.
     */
    private String paymentPageUrl;
    /**
     * Written on the UI thread in onPageStarted and read by bridge methods, which WebView runs on
     * its own background thread; volatile makes the latest write visible there.
     */
    private volatile String currentPageUrl;
    private LoadingFragment loadingFragment;
    private WebView wvPayment;

    private ConstraintLayout clWifiInfo;
    private TextView tvWifiReload, tvWifi;
    private ImageView ivWifi;
    /**
     * Shows the WebView again before reloading; onPageStarted then hides it until onPageFinished,
     * so the panel and page never appear together.
     */
    private View.OnClickListener reLoadOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            clWifiInfo.setVisibility(View.GONE);
            wvPayment.setVisibility(View.VISIBLE);
            wvPayment.reload();
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_webview, container, false);
        paymentWebViewPresenter = new PaymentWebViewPresenter(this, context);
        wvPayment = view.findViewById(R.id.wv_payment);

        clWifiInfo = view.findViewById(R.id.cl_wifi_info);
        tvWifiReload = view.findViewById(R.id.tv_wifi_reload);
        tvWifi = view.findViewById(R.id.tv_wifi);
        ivWifi = view.findViewById(R.id.iv_wifi);
        tvWifiReload.setOnClickListener(reLoadOnClickListener);
        paymentUrl = getArguments().getString(TAG_PAYMENT_URL);
        WebSettings webSettings = wvPayment.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //讓網頁置內
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        //設置Web
        wvPayment.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Recorded on every page start, so bridge calls are checked against the page now
                // loading, not just the first one posted.
                currentPageUrl = url;
                Log.v("nick", "start");

                // Hidden for the whole load; onPageFinished shows it again, keeping half-rendered
                // pages off screen.
                wvPayment.setVisibility(View.GONE);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The Handler is built on the UI thread here, so showing the WebView is deferred
                // to a later pass of the main loop rather than done inside the callback.
                Handler merHandler = new Handler();
                merHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("nick", "finished");

                        wvPayment.setVisibility(View.VISIBLE);
                    }
                });


            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                DebugLog.d("nick", new Gson().toJson(error));
                // Failures of subresources such as images or scripts go to the default handling
                // and leave the page visible.
                if (!request.isForMainFrame()) {
                    super.onReceivedError(view, request, error);
                    return;
                }
                // Every main-frame error hides the page and shows the panel. Only ERROR_CONNECT gets the
                // no-connection icon and text; every other code gets the generic retry message.
                switch (error.getErrorCode()) {
                    case ERROR_CONNECT:
                        wvPayment.setVisibility(View.GONE);
                        clWifiInfo.setVisibility(View.VISIBLE);
                        ivWifi.setImageDrawable(context.getDrawable(R.drawable.ic_wifi_logo));
                        tvWifi.setText("您目前手機網路沒有連線\n請連線後再重新嘗試");
                        break;
                    case ERROR_HOST_LOOKUP:
                        wvPayment.setVisibility(View.GONE);
                        clWifiInfo.setVisibility(View.VISIBLE);
                        ivWifi.setImageDrawable(context.getDrawable(R.drawable.ic_busy));
                        tvWifi.setText("發生了一些問題\n試試看重新載入頁面");
                        break;
                    default:
                        wvPayment.setVisibility(View.GONE);
                        clWifiInfo.setVisibility(View.VISIBLE);
                        ivWifi.setImageDrawable(context.getDrawable(R.drawable.ic_busy));
                        tvWifi.setText("發生了一些問題\n試試看重新載入頁面");
                        break;
                }

                // The default handling still runs after the panel is shown.
                super.onReceivedError(view, request, error);



            }


        });
        // Exposed to every page as window.JSInterface. Navigation can take the WebView to other
        // origins, so each annotated method first calls isFromPaymentPage.
        wvPayment.addJavascriptInterface(new JsInterFace(), "JSInterface");
        // Example: a token "a b&c" is encoded to "a%20b%26c", so the POST body is
        // "qr_token=a%20b%26c".
        paymentPageUrl = SharedPreferencesUtils.getPaymentUrl(context);
        // Sends a form POST whose body is "qr_token=" followed by the URL-encoded argument value.
        wvPayment.postUrl(paymentPageUrl, ("qr_token=" + Uri.encode(paymentUrl)).getBytes());


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the bottom navigation on every resume while this fragment is shown.
        if (context instanceof AppCompatActivity) {
            ((MainActivity) context).hideBottomNavigation();
        }
    }

    /**
     * Walks back through WebView history first. Only at the first page does a back press pop this
     * fragment.
     */
    public void onBackPressed() {
        if (wvPayment.canGoBack()) {
            wvPayment.goBack();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Called by the presenter for the "refresh" page command.
     */
    @Override
    public void refreshWebView() {
        wvPayment.reload();
    }

    /**
     * Called by the presenter for the "close" page command; it pops the fragment back stack as a
     * back press at the first page does.
     */
    @Override
    public void closeWebView() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void showDialog(String title, String content, String btnContext) {
        DialogTools.showCustomDialog(context, getFragmentManager(), title, content, btnContext,  false);

    }

    /**
     * Compares scheme and host case-insensitively and the port exactly; path and query are
     * ignored. getPort gives -1 when no port is written, so a URL with an explicit 443 compared
     * with one with no port checks 443 against -1 and returns false. It returns false before the
     * first page start, when currentPageUrl is still null.
     */
    private boolean isFromPaymentPage() {
        String pageUrl = currentPageUrl;
        if (pageUrl == null || paymentPageUrl == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri payment = Uri.parse(paymentPageUrl);
        return payment.getScheme() != null && payment.getScheme().equalsIgnoreCase(page.getScheme())
                && payment.getHost() != null && payment.getHost().equalsIgnoreCase(page.getHost())
                && payment.getPort() == page.getPort();
    }

    /**
     * Bridge methods run on the WebView's background thread, not the UI thread.
     */
    public class JsInterFace {

        @JavascriptInterface
        public void copyInput(String text) {
            if (!isFromPaymentPage()) {
                return;
            }
            paymentWebViewPresenter.copyToClipboard(text);
        }

        public void payment_result(String text) {

        }

        @JavascriptInterface
        public void page(String page) {
            if (!isFromPaymentPage()) {
                return;
            }
            DebugLog.w("JavascriptInterface", "page : " + page);
            // Presenter commands touch views and the window, so they are moved to the UI thread.
            getActivity().runOnUiThread(() -> paymentWebViewPresenter.page(page, getActivity()));


        }

        @JavascriptInterface
        public void satisfaction() {//產生問卷
            if (!isFromPaymentPage()) {
                return;
            }
            // Today's formatted date and the stored start and end strings, with hyphens removed,
            // are compared as integers. The survey runs only when today is strictly after the
            // start and strictly before the end, so both boundary days are excluded. A stored
            // value that does not parse throws NumberFormatException on the bridge thread.
            if (Integer.parseInt(DateUtils.DATE_FORMAT_ORIGINAL.format(new Date())) > Integer.parseInt(SharedPreferencesUtils.getSatisfactionSurveyStartDate(context).replace("-", "").trim()) && Integer.parseInt(SharedPreferencesUtils.getSatisfactionSurveyEndDate(context).replace("-", "").trim()) > Integer.parseInt(DateUtils.DATE_FORMAT_ORIGINAL.format(new Date())) && Integer.parseInt(DateUtils.DATE_FORMAT_ORIGINAL.format(new Date())) > Integer.parseInt(SharedPreferencesUtils.getSatisfactionSurveyStartDate(context).replace("-", "").trim()) && Integer.parseInt(SharedPreferencesUtils.getSatisfactionSurveyEndDate(context).replace("-", "").trim()) > Integer.parseInt(DateUtils.DATE_FORMAT_ORIGINAL.format(new Date()))) {
                // In one-time mode the first call shows the dialog and sets the flag, which stays
                // set. The dialog therefore appears only once.
                if (SharedPreferencesUtils.isSatisfactionOneTime(context)) {
                    if (!SharedPreferencesUtils.isSatisfactionAlready(context)) {
                        SharedPreferencesUtils.setSatisfactionOneAlready(context, true);
                        showSatisfactionDialog();

                    } else {
                        SharedPreferencesUtils.setSatisfactionOneAlready(context, true);
                    }
                } else {
                    showSatisfactionDialog();
                }
            }

        }
    }


    /**
     * Opens the local Satisfaction.html from the app's files directory in a WebViewFragment over
     * tab_payment_container. It is added to the back stack, so a back press removes it, and
     * commitAllowingStateLoss lets the commit go through even after state has been saved.
     */
    private void showSatisfactionDialog() {
        String debug = "file:///" + getActivity().getFilesDir() + "/local_html/";
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", debug + "Satisfaction.html");
        args.putString("uuid", paymentUrl);
        fragment.setArguments(args);

        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in_dialog, R.anim.fade_out_dialog)
                .add(R.id.tab_payment_container, fragment, "webViewFragment")
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Adds the loading overlay at most once. A non-null loadingFragment blocks adding it again
     * until closeLoadingFragment clears the field.
     */
    private void preExecute() {
        if (loadingFragment == null && getFragmentManager() != null) {
            loadingFragment = new LoadingFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.tab_payment_container, loadingFragment, TAG_LOADING_FRAGMENT);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Removes the overlay only while it is visible, then nulls the field so preExecute can add a
     * fresh one.
     */
    private void closeLoadingFragment() {
        if (loadingFragment != null && loadingFragment.isVisible() && getFragmentManager() != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(loadingFragment);
            ft.commitAllowingStateLoss();
            loadingFragment.onDestroy();
            loadingFragment = null;
        }
    }

    /**
     * Nothing is saved. On recreation onCreateView posts the payment request again.
     */
    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected void onRestoreState(Bundle savedState) {

    }


}
