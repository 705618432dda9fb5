/*
 * Shows a web page, whose URL comes from the fragment arguments, inside a card. Once the page
 * finishes loading, the card is sized to 80% of the screen width and then slides up from the
 * bottom while the cancel button fades in. Script in the page can call
 * JSInterface.satisfaction(data), which posts that data with the user id, uuid and favourite
 * hospital id through SatisfactionTask. On success, a main-looper handler closes the screen a
 * second later. Closing, whether by success or by the cancel icon, pops the fragment back stack.
 */
package org.pelnolia.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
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
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.collection.ArrayMap;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import java.io.UnsupportedEncodingException;

import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.network.api.SatisfactionTask;
import org.pelnolia.app.util.NetworkUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;

public class WebViewFragment extends Fragment implements View.OnClickListener {

    /**
     * Both keys are read in onCreate. Without an arguments bundle, url and uuid stay null.
     */
    public static final String TAG_URL = "url";
    public static final String TAG_UUID = "uuid";
    private CardView cvWeb;
    private WebView mWebView;
    private ImageView ivCancel;
    private String url;
    private String uuid;

    public WebViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString(TAG_URL);
            uuid = bundle.getString(TAG_UUID);
        }
        // This changes the activity's window, not just this fragment. ADJUST_RESIZE shrinks the
        // window when the keyboard opens, and STATE_HIDDEN keeps the keyboard closed when focus
        // arrives.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_web_view, container, false);
        mWebView = (WebView) mView.findViewById(R.id.web_view);
        cvWeb = (CardView) mView.findViewById(R.id.cv_web);
        ivCancel = (ImageView) mView.findViewById(R.id.iv_cancel);

        WebSettings webSettings = mWebView.getSettings();
        // JavaScript must be on for the page to reach the JSInterface bridge that is registered
        // below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        // A wide viewport together with overview mode scales the page so its full width fits the
        // view.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Text is drawn at 125% of the default size of 100, so a 16px font renders at 20px.
        webSettings.setTextZoom(125);
        mWebView.setInitialScale(100);
        webSettings.setAllowFileAccess(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The cast requires cvWeb to sit directly in a ConstraintLayout; any other parent
                // throws ClassCastException.
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) cvWeb.getLayoutParams();
                DisplayMetrics metrics = getResources().getDisplayMetrics();

                DisplayMetrics displaymetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

                // The height is the WebView's layout-param height times scaledDensity. Example:
                // 400 × 2.0 gives 800 px.
                int webViewHeight = (int) (view.getLayoutParams().height * metrics.scaledDensity);
                // Example: on a 1080 px wide display, the card becomes 864 px wide.
                int webViewWidth = (int) (displaymetrics.widthPixels * 0.8);

                params.height = webViewHeight;
                params.width = webViewWidth;
                cvWeb.setLayoutParams(params);

                // The slide-in runs only after the page has loaded, so the card never appears
                // empty.
                startAnimFromBottom();
            }
        });

        ivCancel.setOnClickListener(this);
        mWebView.loadUrl(url);

        JavaScriptInterface jsi = new JavaScriptInterface(getContext());
        // Page script reaches this object as window.JSInterface.
        mWebView.addJavascriptInterface(jsi, "JSInterface");

        return mView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check makes a second call harmless. Loading stops before destroy, and the field
        // is cleared so nothing uses a destroyed WebView.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancel:
                onBackPressed();
                break;
        }
    }

    /**
     * This is a non-static inner class, so its bridge method can call this fragment's
     * callSatisfactionTask and read its uuid.
     */
    public class JavaScriptInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        JavaScriptInterface(Context context) {
            mContext = context;
        }

        /**
         * The WebView calls bridge methods on its own background thread, not the main thread.
         * Every exception is swallowed, so the page's call always returns normally.
         */
        @JavascriptInterface
        public void satisfaction(String data) {
            try {
                callSatisfactionTask(data);
            } catch (Exception e) {

            }
        }

    }

    private void callSatisfactionTask(String data) {
        // When there is no connection, nothing is sent and the page gets no signal.
        if (NetworkUtils.isNetworkConnected(getContext())) {
            ArrayMap<String, String> map = new ArrayMap<>();
            // A null user id is sent as an empty string.
            map.put("u_id", SharedPreferencesUtils.getUserId(getContext()) == null ? "" : SharedPreferencesUtils.getUserId(getContext()));
            map.put("uuid", uuid);
            map.put("favorite_hospital_id", SharedPreferencesUtils.getFavoriteHospital(getContext()));
            map.put("data", data);
            try {
                SatisfactionTask task = new SatisfactionTask(getContext(), IRequest.Method.POST, map,
                        new AbstractRequest.ResultReceivedListener() {
                            @Override
                            public void resultSuccess(Object object) {
                                // Only success has an effect: closing goes through mHandler so it
                                // runs on the main looper. Every other outcome leaves the screen
                                // open.
                                mHandler.sendEmptyMessage(DISS_MISS);

                            }

                            @Override
                            public void resultFail(Object object) {
                            }

                            @Override
                            public void sessionTimeout(Object object) {

                            }

                            @Override
                            public void jsonParsingFail(int request, String message) {
                            }

                            @Override
                            public void errorStatusCode(int statusCode) {
                            }

                            @Override
                            public void certificateVerifyFail() {
                            }

                            @Override
                            public void initConnectionFail() {
                            }
                        }, null, true);
                task.execute();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * These are the what codes for mHandler, and each value selects one case in handleMessage.
     */
    private final int DISS_MISS = 11;
    private final int START_ANIM_BOTTOM = 22;
    private final int CROSS_FADE = 33;

    /**
     * Because it is bound to the main looper, handleMessage runs on the UI thread whatever thread
     * sends the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_ANIM_BOTTOM:
                    break;
                case DISS_MISS:
                    // Created inside handleMessage, this Handler binds to the main looper. The
                    // screen closes 1000 ms after success, unless it has been closed already.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (isAdded()) onBackPressed();
                        }
                    }, 1000);
                    break;
                case CROSS_FADE:
                    crossFade(ivCancel);
                    break;
            }
        }
    };

    /**
     * Alpha is set to 0 before the view is made visible, so it never flashes at full opacity. It
     * then fades to 1 over 2000 ms. A null listener clears any listener left on the view's
     * animator.
     */
    private void crossFade(View view) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);

        view.animate()
                .alpha(1f)
                .setDuration(2000)
                .setListener(null);
    }

    private void startAnimFromBottom() {
        // Y moves from 1 × the card's own height down to 0, so the card starts one card-height
        // below its final place and slides up.
        final TranslateAnimation ctrlAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);

        ctrlAnimation.setDuration(600);
        // The card appears 500 ms after the page finishes and settles 600 ms later, about 1100 ms
        // in total. The cancel fade starts at the same moment the slide begins.
        cvWeb.postDelayed(new Runnable() {
            @Override
            public void run() {
                cvWeb.setVisibility(View.VISIBLE);
                cvWeb.startAnimation(ctrlAnimation);
                mHandler.sendEmptyMessage(CROSS_FADE);
            }
        }, 500);
    }


    public void onBackPressed() {
        // This pops the manager that holds this fragment, so it closes the screen only if the
        // fragment was added to the back stack. On an empty stack it does nothing.
        getFragmentManager().popBackStack();
    }

}
