package org.pelnolia.app.more;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;

import java.io.UnsupportedEncodingException;
import java.util.Objects;

import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.IRequest;
import org.pelnolia.app.network.api.SatisfactionTask;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.NetworkUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.util.ToastUtils;
import org.json.JSONObject;

public class MoreWebViewFragment extends StateFragment {
	public static final String BUNDLE_KEY_TITLE = "title";
	public static final String BUNDLE_KEY_URL = "url";
	public static final String BUNDLE_KEY_UUID = "uuid";

	private final int DISS_MISS = 10;

	private WebView webView;
	private Toolbar toolbar;
	private String commonTitle, Url, uuid;
	/**
	 * Written in onPageStarted on the UI thread and read by bridge methods, which WebView calls on
	 * its own background thread, so it is volatile.
	 */
	private volatile String currentPageUrl;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, all three fields stay null.
		if (getArguments() != null) {
			commonTitle = (String) getArguments().get(BUNDLE_KEY_TITLE);
			Url = (String) getArguments().get(BUNDLE_KEY_URL);
			uuid = (String) getArguments().get(BUNDLE_KEY_UUID);
		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_more_webview, container, false);
		toolbar = view.findViewById(R.id.toolbar);

		webView = view.findViewById(R.id.web);
		// JavaScript and DOM storage serve the loaded pages and the bridge; file access lets the
		// local_html pages the presenter points at load.
		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setDisplayZoomControls(false);

		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		webView.loadUrl(Url);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				currentPageUrl = url;
				// The view is hidden at each page start and shown again from onPageFinished, so a
				// half-rendered page is not seen.
				webView.setVisibility(View.GONE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The new Handler binds to this thread's looper, so showing the view runs in a
				// later message instead of inside the callback.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						webView.setVisibility(View.VISIBLE);
					}
				});
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				DebugLog.v("devlog", url);

				// Only this PDF test ignores case: a link ending in .PDF on an https page goes to
				// downloadPdfFile and is consumed, while other http and https links return false
				// and load in this WebView.
				if (url.toLowerCase().startsWith("http") && url.toLowerCase().endsWith(".pdf")) {
					downloadPdfFile(url);
					return true;
				}

				if (url.startsWith("http:") || url.startsWith("https:")) return false;

				// Other schemes, such as tel: or mailto:, skip this block and return false,
				// leaving them to WebView.
				if (url.startsWith("intent://")) {
					try {
						Context context = webView.getContext();
						Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

						if (intent != null) {
							// The parsed intent is narrowed before launch: browsable category, no
							// explicit component or selector, and no URI grant flags. A page can
							// thus reach only activities that accept browsable implicit intents,
							// without granted URI access.
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setComponent(null);
							intent.setSelector(null);
							intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
									| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
									| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
									| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
							PackageManager packageManager = context.getPackageManager();
							ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
							if (intent != null && ("https".equals(intent.getScheme()) || "http".equals(intent.getScheme()))) {
								// Web-scheme intents load their fallback URL, or their own URL, inside this WebView
								String fallbackUrl = intent.getStringExtra("browser_fallback_url");
								webView.loadUrl(fallbackUrl != null ? fallbackUrl : intent.getDataString());

								return true;
							}
							// With no matching activity, the intent's browser_fallback_url is
							// opened with ACTION_VIEW; any exception from parsing or starting
							// lands in the catch and returns false.
							if (info != null) {
								context.startActivity(intent);
							} else {
								String fallbackUrl = intent.getStringExtra("browser_fallback_url");
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl));
								context.startActivity(browserIntent);
							}
							return true;
						}
					} catch (Exception e) {
						return false;
					}
				}
				return false;

			}
		});

		// important for web phone copyText js
		JavaScriptInterface jsi = new JavaScriptInterface(getContext());
		// Page script calls these methods as JSInterface.copyText and so on, and every exposed
		// method checks isFromStartPage first.
		webView.addJavascriptInterface(jsi, "JSInterface");

		// important for web phone alert js
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsBeforeUnload(WebView view, String url, String message, final JsResult result) {
				// Confirming at once lets a page unload without waiting on a beforeunload prompt.
				result.confirm();
				return false;
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Returning false leaves alerts and confirms to WebView's default handling.
				return false;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				return false;
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title goes into the toolbar's own title TextView while the action bar title is
		// blanked. The up button pops this fragment off the back stack, and the host must be a
		// MainActivity for the final cast.
		if (context instanceof AppCompatActivity) {
			AppCompatActivity context1 = (AppCompatActivity) context;
			context1.setSupportActionBar(toolbar);
			context1.getSupportActionBar().setTitle("");
			TextView viewById = toolbar.findViewById(R.id.title);
			viewById.setText(commonTitle);

			context1.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			context1.getSupportActionBar().setHomeButtonEnabled(true);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			((MainActivity) context).hideBottomNavigation();
		}
	}

	@Override
	protected void onSaveState(Bundle outState) {

	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
	}

	/**
	 * Posts survey data from the page with the user id (empty when none), a fixed uuid of "more"
	 * and the favorite hospital id. Offline it returns without sending, and every listener
	 * callback is empty, so no outcome reaches the page or the user.
	 */
	private void callSatisfactionTask(String data) {
		if (!NetworkUtils.isNetworkConnected(getContext())) return;

		ArrayMap<String, String> map = new ArrayMap<>();
		map.put("u_id", SharedPreferencesUtils.getUserId(getContext()) == null ? "" : SharedPreferencesUtils.getUserId(getContext()));
		map.put("uuid", "more");
		map.put("favorite_hospital_id", SharedPreferencesUtils.getFavoriteHospital(getContext()));
		map.put("data", data);
		try {
			new SatisfactionTask(getContext(), IRequest.Method.POST, map,
					new AbstractRequest.ResultReceivedListener() {
						@Override
						public void resultSuccess(Object result) {

						}

						@Override
						public void resultFail(Object returnObject) {

						}

						@Override
						public void initConnectionFail() {

						}

						@Override
						public void sessionTimeout(Object o) {

						}

						@Override
						public void jsonParsingFail(int code, String message) {

						}

						@Override
						public void certificateVerifyFail() {

						}

						@Override
						public void errorStatusCode(int statusCode) {

						}
					}
					, null, true).execute();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void downloadPdfFile(String pdfPath) {
		// The PDF url is percent-encoded into the viewer's file parameter, so the PDF opens in
		// this WebView instead of being saved.
		String createUrl = "https://mozilla.github.io/pdf.js/web/viewer.html?file=" + Uri.encode(pdfPath);
		webView.loadUrl(createUrl);
	}

	public void onBackPressed() {
		// Pops the top entry of the parent fragment manager's back stack, the same path the
		// toolbar's navigation button takes.
		getParentFragmentManager().popBackStack();
	}

	/**
	 * Whether the page now shown has the scheme, host and port of the page this screen opened, so
	 * that a page reached by a link to another site cannot use the bridge.
	 */
	private boolean isFromStartPage() {
		String pageUrl = currentPageUrl;
		// Before any page has started, or with no start url, the bridge stays closed.
		if (pageUrl == null || Url == null) {
			return false;
		}
		Uri page = Uri.parse(pageUrl);
		Uri start = Uri.parse(Url);
		return start.getScheme() != null && start.getScheme().equalsIgnoreCase(page.getScheme())
				&& Objects.toString(start.getHost(), "").equalsIgnoreCase(Objects.toString(page.getHost(), ""))
				&& start.getPort() == page.getPort();
	}

	// important for web phone copyText js
	public class JavaScriptInterface {
		Context mContext;

		/**
		 * Instantiate the interface and set the context
		 */
		JavaScriptInterface(Context c) {
			mContext = c;
		}

		/**
		 * Expects a JSON object string with keys spelled exactly Latitude and longitude; values
		 * are read as strings, and any parse or launch error is swallowed, so a bad call does
		 * nothing visible.
		 */
		@JavascriptInterface
		public void mapNavigation(String address) {
			if (!isFromStartPage()) {
				return;
			}
			try {
				String latitude = new JSONObject(address).getString("Latitude");
				String longitude = new JSONObject(address).getString("longitude");
				loadNavigationView(latitude, longitude);
			} catch (Exception e) {
			}
		}

		public void loadNavigationView(String latitude, String longitude) {
			Uri gmmIntentUri = Uri.parse("google.navigation:q=" + latitude + "," + longitude);
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
			mapIntent.setPackage("com.google.android.apps.maps");
			startActivity(mapIntent);
		}

		@JavascriptInterface
		public void copyText(String data) {
			if (!isFromStartPage()) {
				return;
			}
			ClipboardManager clipboard =
					(ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			String text = data;
			ClipData clip =
					ClipData.newPlainText("text", text);
			clipboard.setPrimaryClip(clip);
			ToastUtils.showToast(getContext(), "已成功複製地址", Toast.LENGTH_LONG);
		}

		@JavascriptInterface
		public void satisfaction(String data) {
			if (!isFromStartPage()) {
				return;
			}
			try {
				callSatisfactionTask(data);
			} catch (Exception e) {
			}
		}
	}
}
