package org.pelnolia.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.apache.commons.lang3.StringUtils;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.SharedPreferencesUtils;

/**
 * Full-screen web page opened from many screens. The page is given by the "url" extra and shown
 * under a title bar whose back arrow walks the page history and whose exit text closes the
 * screen.
 * Extras: url, title (blank = the page's own title), show_exit, close_connection, is_zoom,
 * is_show_qr_code.
 */
public class DummyWebViewActivity extends BaseActivity {

    /**
     * Extra keys for callers building the launching Intent; onCreate reads each value once.
     */
    public static final String BUNDLE_KEY_URL = "url";
    public static final String BUNDLE_KEY_TITLE = "title";
    public static final String BUNDLE_KEY_SHOW_EXIT = "show_exit";
    public static final String BUNDLE_KEY_CLOSE_CONNECTION = "close_connection";
    public static final String BUNDLE_KEY_IS_ZOOM = "is_zoom";
    public static final String BUNDLE_KEY_IS_SHOW_QR_CODE = "is_show_qr_code";

    private Toolbar toolBar;
    private TextView tvTitle;
    private TextView tvClose;
    private WebView webView;

    /**
     * Copies of the extras. When the Intent has no extras they keep their defaults: url and title
     * are null and every flag is false.
     */
    private String url;
    private String title;
    private boolean isShowExit;
    private boolean isCloseConnection;
    private boolean isZoom;
    private boolean isShowQrCode;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dummy_web_view);

        // FLAG_SECURE blocks screenshots and screen capture unless the user's setting allows them.
        if (!SharedPreferencesUtils.isEnableScreenShot(this)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // getExtras() returns null when the Intent carries no extras, so the guard leaves the
        // defaults in place; a missing title key gives "" rather than null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString(BUNDLE_KEY_URL);
            title = bundle.getString(BUNDLE_KEY_TITLE, "");
            isShowExit = bundle.getBoolean(BUNDLE_KEY_SHOW_EXIT, false);
            isCloseConnection = bundle.getBoolean(BUNDLE_KEY_CLOSE_CONNECTION, false);
            isZoom = bundle.getBoolean(BUNDLE_KEY_IS_ZOOM, false);
            isShowQrCode = bundle.getBoolean(BUNDLE_KEY_IS_SHOW_QR_CODE, false);
        }

        toolBar = findViewById(R.id.toolbar);
        tvTitle = toolBar.findViewById(R.id.title);
        tvClose = toolBar.findViewById(R.id.tv_close);
        webView = findViewById(R.id.web_view);

        // setSupportActionBar must run before getSupportActionBar(), which returns null until a
        // toolbar is installed; the action bar's own title is blanked because tvTitle shows the
        // text.
        setSupportActionBar(toolBar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Set before any page loads; onReceivedTitle may replace it later when this value is
        // blank.
        tvTitle.setText(title);
        // 返回: 網頁有上一頁時回上一頁，否則關閉畫面
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the arrow and the system back key share the
                // history-then-exit logic.
                onBackPressed();
            }
        });

        // 離開: 直接關閉畫面
        tvClose.setVisibility(isShowExit ? View.VISIBLE : View.GONE);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Both zoom switches follow is_zoom, so pinch zoom is turned on or off as a unit.
        webSettings.setSupportZoom(isZoom);
        webSettings.setBuiltInZoomControls(isZoom);
        // Hides the on-screen zoom buttons, so pinch is the only zoom gesture when is_zoom is set.
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        // Together with overview mode, a page is laid out at the width its viewport asks for and
        // then scaled down to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Decides for each navigation whether the WebView loads the URL itself (false) or the app
        // handles it (true).
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DebugLog.v("devlog", url);

                // Web links stay in this WebView, which builds the history that onBackPressed
                // walks.
                if (url.startsWith("http:") || url.startsWith("https:")) return false;

                if (url.startsWith("intent://")) {
                    // Its boolean becomes the override answer: false, for example when the URI
                    // does not parse, lets the WebView try the load itself.
                    return handleIntentUrl(url);
                }

                // Other schemes (tel:, mailto:, market: …) go to the app that handles them.
                try {
                    // Any failure, such as ActivityNotFoundException when no app handles the
                    // scheme, is logged and swallowed. True is still returned, so the WebView does
                    // not try to load the scheme itself.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    DebugLog.v("devlog", "no activity for " + url);
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                // A caller-given title wins. A blank one is replaced by the page's own title.
                if (StringUtils.isBlank(title)) {
                    // Checks the field title, which holds the extra, not the page title; a null
                    // title from missing extras also counts as blank.
                    tvTitle.setText(pageTitle);
                }
            }
        });

        // With no url extra the WebView stays empty.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Same handling as MoreWebViewFragment: a web-scheme intent loads its fallback URL here, an
     * app intent starts the app, or the fallback URL opens in the browser.
     */
    private boolean handleIntentUrl(String url) {
        try {
            Context context = webView.getContext();
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            if (intent != null) {
                // BROWSABLE plus a cleared component and selector make the intent resolve by
                // action and data, and only to activities that accept browser links, instead of
                // going to a component named in the URI.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                // Masks out the URI-permission grant flags, so an intent started from page content
                // carries no read, write, persistable or prefix grants.
                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                // Web-scheme intents stay in this WebView: it loads the fallback URL if one is
                // given, otherwise the intent's own data URL.
                if ("https".equals(intent.getScheme()) || "http".equals(intent.getScheme())) {
                    webView.loadUrl(fallbackUrl != null ? fallbackUrl : intent.getDataString());
                    return true;
                }
                // MATCH_DEFAULT_ONLY limits the lookup to activities with CATEGORY_DEFAULT, the
                // same set that startActivity considers for an implicit intent.
                ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (info != null) {
                    context.startActivity(intent);
                } else if (fallbackUrl != null) {
                    // When no installed app matches, the fallback URL goes to whatever handles
                    // ACTION_VIEW. With neither an app nor a fallback nothing starts, and true is
                    // still returned.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl)));
                }
                return true;
            }
        } catch (Exception e) {
            // Parse errors and an ActivityNotFoundException from either startActivity call end
            // here.
            return false;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with webView.onPause() below, so the page's paused work restarts when the screen
        // returns.
        webView.onResume();
        // QR code pages (TOCC) are shown at full brightness so a scanner can read them.
        if (isShowQrCode) {
            // 1 is the top of the 0–1 screenBrightness range. It is applied on every resume
            // because onPause clears it.
            setScreenBrightness(1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        if (isShowQrCode) {
            // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting, so the
            // override lasts only while the screen is in the foreground.
            setScreenBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
        }
    }

    /**
     * Writes a brightness override on this activity's window only; the system brightness setting
     * is untouched.
     */
    private void setScreenBrightness(float brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness;
        window.setAttributes(lp);
    }

    @Override
    public void onBackPressed() {
        // The null check covers calls that arrive after onDestroy has released the WebView.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            exit();
        }
    }

    /**
     * Closes the screen. With close_connection the page is stopped and unloaded first, so no
     * request or script keeps running after the screen is gone.
     */
    private void exit() {
        // Blanking the page stops its scripts and requests; clearHistory then drops the old
        // entries.
        if (isCloseConnection && webView != null) {
            webView.stopLoading();
            webView.loadUrl("about:blank");
            webView.clearHistory();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // stopLoading and then destroy release the WebView's native resources. Nulling the
            // field lets onBackPressed and exit detect that the WebView is gone.
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    protected boolean shouldApplyWindowInsets() {
        return false;
    }
}
