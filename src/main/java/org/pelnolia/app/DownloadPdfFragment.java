/*
 * Shows a document fetched from a URL, and can also download it. onCreateView reads the URL and a
 * container id from the arguments, then starts a background thread that opens an HTTP connection.
 * On a 200 response that thread keeps a buffered stream in the shared inputStream field, then
 * posts DISPLAY_PDF to a main-looper handler, which reports failure when the stream is null and
 * passes it on. A second path, downloadFile, queues the URL with DownloadManager and keeps the
 * returned id. A receiver registered in onResume and removed in onPause matches completion
 * broadcasts to that id and shows success or failure.
 */
package org.pelnolia.app;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.ToastUtils;
import org.pelnolia.app.widget.LoadingFragment;

/**
 * The save and restore hooks are empty, so the URL and container are read again from the arguments
 * each time the view is created.
 */
public class DownloadPdfFragment extends StateFragment {

    private static final String TAG = DownloadPdfFragment.class.getName();

    /**
     * Message code for the handler; the switch acts on no other what value.
     */
    private static final int DISPLAY_PDF = 10;
    /**
     * Passed to requestPermissions so that the permission result can be matched to this request.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    /**
     * Used both to look up an existing overlay in the activity's fragment manager and to add a new
     * one, so starLoadingFragment adds no second overlay under this tag.
     */
    private static final String TAG_LOADING_FRAGMENT = "loading_fragment";

    public static final String BUNDLE_KEY_URL = "url";
    public static final String BUNDLE_KEY_CONTAINER = "container";

    private DownloadManager dm;
    private DownloadCompleteReceiver downloadCompleteReceiver;
    /**
     * Id returned by enqueue, and 0 until then; the receiver ignores completion broadcasts that
     * carry any other id.
     */
    private long downloadID;
    /**
     * Written by the background thread and read on the main thread once DISPLAY_PDF arrives; stays
     * null when the response is not 200 or the connection throws.
     */
    private InputStream inputStream = null;
    /**
     * Id of the view that hosts the loading overlay; 0 means no overlay is added or removed.
     */
    private int loadingContainer;
    private LoadingFragment loadingFragment;

    public static final String TAG_DOWNLOAD_FILE_FRAGMENT = "download_file_fragment";

    /**
     * Both values go into the arguments bundle so that they survive fragment recreation;
     * onCreateView reads them back under the same keys.
     */
    public static DownloadPdfFragment newInstance(int container, String url) {
        DownloadPdfFragment fragment = new DownloadPdfFragment();
        Bundle bundle = new Bundle();
        DebugLog.v("nick", container + "");
        bundle.putInt(BUNDLE_KEY_CONTAINER, container);
        bundle.putString(BUNDLE_KEY_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragement_download_pdf, container, false);
        // The root view must be focusable and focused, or the key listener below never receives
        // back-key events.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP makes one press trigger once, and returning true
                // consumes it so the activity does not handle it again.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    onBackPressed();
                    return true;
                }
                return false;
            }
        });
        Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString(BUNDLE_KEY_URL);
            loadingContainer = bundle.getInt(BUNDLE_KEY_CONTAINER, 0);
        } else {
            // With no arguments the screen is left, but url stays null and the code below still
            // runs.
            onBackPressed();
        }

        // requireNonNull throws NullPointerException if the external files directory is
        // unavailable.
        String externalDirPath = String.valueOf(Objects.requireNonNull(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)));
        int index = url.lastIndexOf("/");
        String fileName = url.substring(index);
        File file = new File(externalDirPath, fileName.substring(1));
        // Network I/O is kept off the main thread, and the result returns through mHandler.
        new Thread(displayUrlPdfTask).start();
        return view;
    }

    private boolean checkStoragePermission(Context context) {
        int readUri = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int writeUri = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        // True only when both storage permissions are granted.
        return readUri == PackageManager.PERMISSION_GRANTED && writeUri == PackageManager.PERMISSION_GRANTED;
    }

    private void starLoadingFragment() {
        // Skipped when no container was given or an overlay with the tag already exists;
        // commitAllowingStateLoss still commits after state is saved, at the cost that the overlay
        // may not be restored.
        if (loadingContainer != 0 && getActivity().getSupportFragmentManager().findFragmentByTag(TAG_LOADING_FRAGMENT) == null) {
            loadingFragment = new LoadingFragment();
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(loadingContainer, loadingFragment, TAG_LOADING_FRAGMENT);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void closeLoadingFragment() {
        if (loadingContainer != 0) {
            try {
                // The overlay is removed only while it is visible; an IllegalStateException from
                // the transaction is swallowed.
                if (loadingFragment != null && loadingFragment.isVisible() && getActivity().getSupportFragmentManager() != null) {
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.remove(loadingFragment);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            } catch (IllegalStateException ignored) {

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only while the fragment is resumed, so completion broadcasts
        // sent while it is paused do not reach it.
        registerDownloadCompleteReceiver(context);
    }

    @Override
    public void onPause() {
        unRegisterDownloadCompleteReceiver(context);
        super.onPause();
    }

    @Override
    protected void onSaveState(Bundle bundle) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    public void onBackPressed() {
        // When the fragment fills the web content container the whole activity is finished;
        // elsewhere the back press is handed to the activity.
        if (loadingContainer == R.id.web_content_container) {
            getActivity().finish();
        } else {
            getActivity().onBackPressed();
        }
    }

    private void downloadFile(String url) {
        // Only URLs that start with "http" in any case, https included, are queued; anything else
        // returns silently.
        if (!StringUtils.startsWithIgnoreCase(url, "http")) return;
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        // Sends the WebView cookies for this URL, so the download request carries the same session
        // as the page.
        request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url));
        // The file lands in the app-specific Downloads directory and is named after the last URL
        // path segment.
        request.setDestinationInExternalFilesDir(getActivity(), Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        if (dm == null) {
            dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        }
        // A later call overwrites this id, so only the most recent download is reported by the
        // receiver.
        downloadID = dm.enqueue(request);

        ToastUtils.showToast(getActivity(), "檔案下載中，請稍後", Toast.LENGTH_SHORT);

    }

    public void registerDownloadCompleteReceiver(Context context) {
        // The null check stops a second registration; unregistering sets the field back to null so
        // the next onResume registers again.
        if (downloadCompleteReceiver == null) {
            downloadCompleteReceiver = new DownloadCompleteReceiver();
            // From TIRAMISU on, the export flag is given explicitly. The completion broadcast is
            // sent by the download provider, so the receiver is registered as exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                context.registerReceiver(downloadCompleteReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                context.registerReceiver(downloadCompleteReceiver, intentFilter);
            }
        }
    }

    public void unRegisterDownloadCompleteReceiver(Context context) {
        if (downloadCompleteReceiver != null) {
            context.unregisterReceiver(downloadCompleteReceiver);
            downloadCompleteReceiver = null;
        }
    }

    private void displayPdf(Uri pdfUri) {
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                PERMISSION_REQUEST_CODE);
    }

    private class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DebugLog.v(TAG, "DownloadCompleteReceiver receive result " + action);
            // The overlay is closed for any broadcast this receiver gets, before the action and id
            // are checked.
            closeLoadingFragment();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // -1 is returned when the extra is missing, which matches no id returned by
                // enqueue.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadID == downloadId) {
                    boolean downLoadSuccess = false;
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadID);
                    // dm is set only by downloadFile, so it is fetched here if it is still null.
                    if (dm == null) {
                        dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    }
                    try (Cursor cur = dm.query(query)) {
                        // Success needs a row that reports STATUS_SUCCESSFUL; an empty cursor,
                        // another status or any exception during the query leaves downLoadSuccess
                        // false.
                        if (cur.moveToFirst()) {
                            int columnStatusIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
                            int status = cur.getInt(columnStatusIndex);
                            if (DownloadManager.STATUS_SUCCESSFUL == status) {
                                String fileUri = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                Uri uri = Uri.parse(fileUri);
                                DebugLog.v(TAG, "DownloadCompleteReceiver" + " fileUri " + fileUri);
                                downLoadSuccess = true;
                                displayPdf(uri);
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
                    }


                    // One toast is shown for every matching broadcast, whether the download
                    // succeeded or failed.
                    ToastUtils.showToast(context, downLoadSuccess ? "下載成功" : "下載失敗", Toast.LENGTH_SHORT);
                }
            }
        }
    }

    private Runnable displayUrlPdfTask = new Runnable() {

        @Override
        public void run() {
            try {
                // Runs on the background thread; url was set in onCreateView before the thread
                // started.
                URL uri = new URL(url);
                HttpURLConnection con = (HttpURLConnection) uri.openConnection();
                // Read the response data
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // The buffered stream stays open and is handed to the main thread only through
                    // the inputStream field.
                    InputStream stream = new BufferedInputStream(con.getInputStream());
                    inputStream = stream;
                }


            } catch (Exception e) {
                DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
            }
            // Sent after success and after failure alike, so the main thread always gets an
            // answer.
            mHandler.sendEmptyMessage(DISPLAY_PDF);
        }


    };

    /**
     * Bound to the main looper, so the toast and the display call run on the UI thread even though
     * the message comes from the worker thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISPLAY_PDF:
                    // A null stream shows the failure toast, and displayUrlPdf is still called
                    // with that null.
                    if (inputStream == null) {
                        ToastUtils.showToast(context, "下載失敗", Toast.LENGTH_SHORT);
                    }
                    displayUrlPdf(inputStream);
                    break;
            }

        }
    };

    private void displayUrlPdf(InputStream inputStream) {
    }
}
