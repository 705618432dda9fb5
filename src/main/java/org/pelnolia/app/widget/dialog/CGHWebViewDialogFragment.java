/*
 * Shows a web page in a dialog that cannot be cancelled, and closes it after the page reports a
 * result. newInstance stores the url and uuid in the arguments. onCreateView reads them,
 * configures the WebView, loads the url, exposes the JSInterface object and slides the view up.
 * onStart then styles the window, and onPageFinished resizes it to the content height. When page
 * script calls satisfaction(data), the data is posted with SatisfactionTask if the network is
 * connected. A successful result sends DISS_MISS to the main-thread handler, which dismisses the
 * dialog one second later. The WebView is stopped and destroyed in onDestroyView.
 */
package org.pelnolia.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.collection.ArrayMap;
import androidx.fragment.app.DialogFragment;

import java.io.UnsupportedEncodingException;

import org.pelnolia.app.R;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.network.api.SatisfactionTask;
import org.pelnolia.app.util.NetworkUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;

public class CGHWebViewDialogFragment extends DialogFragment {
    public static final String TAG = "org.pelnolia.app.widget.dialog.CGHWebViewDialogFragment";
    public static final String TAG_URL = "url";
    public static final String TAG_UUID = "uuid";
    private String url;
    private String uuid;
    private WebView mWebView;
    /**
     * Message code that the handler treats as a request to dismiss after a delay.
     */
    private final int DISS_MISS = 11;
    /**
     * Bound to the main looper so that the success callback can ask for dismissal whatever thread
     * it runs on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISS_MISS:
                    // This handler is created inside handleMessage, which runs on the main thread,
                    // so it also posts to the main looper. The dialog closes 1000 ms after
                    // success.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissAllowingStateLoss();
                        }
                    }, 1000);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Set the gravity of the dialog
            getDialog().getWindow().setGravity(Gravity.TOP | Gravity.CENTER);
            dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
            // Back presses and outside touches do not close the dialog. Within this class,
            // dismissal comes only from the success path.
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                            | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    /**
     * Store url and uuid as arguments so onCreateView can read them back, including after the
     * fragment is recreated.
     */
    public static CGHWebViewDialogFragment newInstance(String url, String uuid) {
        Bundle args = new Bundle();
        args.putString(TAG_URL, url);
        args.putString(TAG_UUID, uuid);
        CGHWebViewDialogFragment fragment = new CGHWebViewDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The two-argument inflate attaches the view to container when a container is given.
        view = inflater.inflate(R.layout.fragment_cgh_web_view_dialog, container);

        Bundle args = getArguments();
        // Without arguments, url stays null and loadUrl below receives null.
        if (args != null) {
            url = (String) args.get(TAG_URL);
            uuid = args.getString(TAG_UUID);
        }
        mWebView = (WebView) view.findViewById(R.id.webview);
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is required for the page to call JSInterface.satisfaction. DOM storage and
        // file access are also enabled for the page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setTextZoom(100);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        webSettings.setAllowFileAccess(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) { // 페이지 로딩이 끝나면 콘텐츠 높이와 화면 너비에 맞춰 다이얼로그 크기를 조정합니다.
                Dialog dialog = getDialog();
                WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                Resources r = getResources();
                float contentSize = r.getDisplayMetrics().density;
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                layoutParams.height = (int) (contentSize * view.getContentHeight());
                layoutParams.width = (int) (metrics.widthPixels * 0.9);
                dialog.getWindow().setAttributes(layoutParams);
            }
        });
        mWebView.loadUrl(url);
        JavaScriptInterface jsInterface = new JavaScriptInterface(getContext());
        // Page script reaches the object below as JSInterface.
        mWebView.addJavascriptInterface(jsInterface, "JSInterface");
        slideToUp(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mWebView != null) {
            // Stops loading and destroys the WebView. The field is set to null so the null check
            // keeps a second call from touching the destroyed view.
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
    }

    public class JavaScriptInterface {
        Context mContext;

        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void satisfaction(String data) {
            try {
                callSatisfactionTask(data);
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * 만족도조사 결과 전송, 성공하면 다이얼로그를 닫음
     *
     * @param data 전송할 만족도조사 데이터
     */
    private void callSatisfactionTask(String data) {
        // When offline, nothing is sent and the dialog stays open.
        if (NetworkUtils.isNetworkConnected(getContext()) == true) {
            ArrayMap<String, String> param = new ArrayMap<>();
            param.put("u_id", "");
            param.put("uuid", uuid);
            param.put("favorite_hospital_id", SharedPreferencesUtils.getFavoriteHospital(getContext()));
            param.put("data", data);
            try {
                // Only resultSuccess acts. All failure callbacks are empty, so on any failure the
                // dialog simply stays open. UnsupportedEncodingException from building the request
                // is only printed.
                SatisfactionTask resultReceivedListener = new SatisfactionTask(getContext(), IRequest.Method.POST, param, new AbstractRequest.ResultReceivedListener() {
                    @Override
                    public void sessionTimeout(Object obj) {
                    }

                    @Override
                    public void resultFail(Object obj) {
                    }

                    @Override
                    public void resultSuccess(Object obj) {
                        mHandler.sendEmptyMessage(DISS_MISS);
                    }

                    @Override
                    public void errorStatusCode(int statusCode) {
                    }

                    @Override
                    public void initConnectionFail() {
                    }

                    @Override
                    public void jsonParsingFail(int statusCode, String errorMessage) {
                    }

                    @Override
                    public void certificateVerifyFail() {
                    }
                }, null, true);
                resultReceivedListener.execute();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves the view from one own-height below its place up to its place over 400 ms. fillAfter
     * keeps the final position once the animation ends.
     */
    public static void slideToUp(View view) {
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);

        slide.setDuration(400);
        slide.setFillEnabled(true);
        slide.setFillAfter(true);

        view.startAnimation(slide);
    }

    /**
     * Picks the first threshold the screen width in pixels exceeds. For example, a width of 600 is
     * above 520, so the initial scale is 160%, and a width of 300 or less gives 100%.
     */
    public void FittWebView() {
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        if (width > 650) {
            mWebView.setInitialScale(190);
        } else if (width > 520) {
            mWebView.setInitialScale(160);
        } else if (width > 450) {
            mWebView.setInitialScale(140);
        } else if (width > 300) {
            mWebView.setInitialScale(120);
        } else {
            mWebView.setInitialScale(100);
        }
    }

    /**
     * Returns the screen width in pixels read from the default display's metrics.
     */
    private int getScale() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        return screenWidth;
    }
}
