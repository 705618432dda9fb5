/*
 * Shows a web page in a WebView, with the URL passed as a fragment argument, and lets the page's
 * JavaScript trigger a screenshot that is saved to the gallery. onCreateView configures and loads
 * the WebView, registers JsInterFace, and creates the ToccPresenter. When the page calls page(),
 * the presenter captures the window on the main thread and reports back through showDialog. After
 * each page load, the WebView's height is set to the page's content height. onResume installs the
 * toolbar, shows the finish label and, when the host is MainActivity, hides the bottom navigation.
 */
package org.pelnolia.app.home;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.widget.dialog.DialogTools;

public class ToccFragment extends StateFragment implements ToccView {

    /**
     * Argument key for the URL to load; if the key is missing, the URL is an empty string.
     */
    public static final String KEY_TOCC_URL = "key_tocc_url";

    private Toolbar toolBar;
    private TextView tvFinish;
    private WebView webView;

    /**
     * Read once in onCreate and then loaded in onCreateView.
     */
    private String url;

    private ToccPresenter toccPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString(KEY_TOCC_URL, "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_refill_prescriptions_result, container, false);
        toolBar = view.findViewById(R.id.toolbar);
        // The tv_cancel view serves as this screen's finish label, which onResume sets up.
        tvFinish = view.findViewById(R.id.tv_cancel);
        webView =view.findViewById(R.id.web);
        //获取WebSettings对象,用于配置各种设置
        WebSettings webSettings = webView.getSettings();

        //支持与JS交互
        webSettings.setJavaScriptEnabled(true);
        //将图片调整到适合WebView的大小
        webSettings.setLoadWithOverviewMode(true);
        //将网页调整到适合webview的大小
        webSettings.setUseWideViewPort(true);

        //禁用缩放并隐藏缩放按钮
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        //设置默认的文本缩放百分比
        webSettings.setTextZoom(100);
        //默认缓存模式
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        //关闭DOMStorage
        webView.getSettings().setDomStorageEnabled(false);
        webView.setVerticalScrollbarOverlay(true);

        //允许JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置可访问文件
        webSettings.setAllowFileAccess(true);
        //清除缓存和历史
        webView.clearCache(true);
        webView.clearHistory();
        // onPageStarted and shouldOverrideUrlLoading only call the defaults, so links the user
        // follows load inside this same WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Resize the WebView to the full height of the loaded content
                Resources resources = getResources();
                DisplayMetrics mDisplayMetrics = resources.getDisplayMetrics();
                ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
                // getContentHeight is in CSS pixels and is scaled to device pixels. For example,
                // 1000 at a density of 2.0 gives a height of 2000 px.
                int height = (int) (view.getContentHeight() * mDisplayMetrics.density);
                // Set again on every page load, so moving to a shorter page shrinks the view to
                // match.
                layoutParams.height = height;
                webView.setLayoutParams(layoutParams);
            }
        });
        // Registered under the name JSInterface, so the page calls JSInterface.page(...) to
        // request a screenshot.
        webView.addJavascriptInterface(new JsInterFace(), "JSInterface");
        webView.loadUrl(url);


        // page() reads this field when JavaScript calls in.
        toccPresenter = new ToccPresenter(this, context);
        return view;
    }

    public class JsInterFace {
        @JavascriptInterface
        public void page(String data){
            // Called on the WebView's JavaScript bridge thread; the capture runs on the main
            // thread. The data argument is ignored.
            getActivity().runOnUiThread(() -> toccPresenter.getScreenShot(getActivity()));
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            activity.setSupportActionBar(toolBar);
            activity.getSupportActionBar().setTitle("");
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            tvFinish.setText("完成");
            tvFinish.setVisibility(View.VISIBLE);
            tvFinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            // The navigation icon goes through onBackPressed, which hands off to the activity's
            // own back handling.
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            // The bottom navigation is hidden only when the host is MainActivity, because the cast
            // needs that type.
            if (context instanceof MainActivity) {
                ((MainActivity)context).hideBottomNavigation();
            }
        }
    }

    /**
     * Passes the back press to the activity instead of popping the fragment back stack directly.
     */
    public void onBackPressed() {
        getActivity().onBackPressed();
    }

    /**
     * Saving and restoring state do nothing, so after recreation the URL comes back only through
     * the fragment arguments.
     */
    @Override
    protected void onSaveState(Bundle bundle) {

    }

    @Override
    protected void onRestoreState(Bundle bundle) {

    }

    @Override
    public void showDialog(String title, String description, String message) {
        DialogTools.showCustomDialog(context, getFragmentManager(), title, description, message, false);
    }
}
