/*
 * Runs the second first-run step, where the user picks a favourite branch from a fixed list and
 * then moves on to step 3. Clicking a row enables the next button and stores a one-letter code.
 * Pressing next saves that code. When online, it then sends a settings request carrying the stored
 * sqlite and local html versions. The reply stores webview URLs and may start downloads of the
 * sqlite and local html archives, each tracked in downloadSet. As each download finishes it is
 * checksum-checked, unzipped and its version recorded. When the set empties, the loading overlay
 * is removed and step 3 replaces this fragment; any request failure goes straight to step 3.
 */
package org.pelnolia.app.firstTime;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.CheckVersionActivity;
import org.pelnolia.app.DummyWebViewActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.network.DownloadFileAsyncTask;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.hybrid.Settings;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.FileUtils;
import org.pelnolia.app.util.NetworkUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.widget.LoadingFragment;

public class FirstTimeUseStep2Fragment extends StateFragment {

    private static final String TAG = FirstTimeUseStep2Fragment.class.getName();
    /**
     * Source tags that each download task carries and hands back in onComplete, where they pick
     * the unzip directory and the version preference to update.
     */
    private static final String SOURCE_SQLITE = "sqlite";
    private static final String SOURCE_LOCAL_HTML = "local_html";
    /**
     * Sources whose downloads are still pending: created lazily by addDownloadSet and drained by
     * finishDownload. The step advances only when it becomes empty.
     */
    private HashSet<String> downloadSet;

    private RecyclerView rvBranch;
    private Toolbar toolBar;
    private ImageView ivStep;
    private Button btnNextStep;

    /**
     * Labels shown in list order; a clicked adapter position indexes straight into this array, and
     * parserFavoriteHospital turns the label into a code.
     */
    private String[] hospitalShortName = {"台北總院", "汐止國泰", "新竹國泰", "內湖國泰診所"};
    /**
     * Stays empty until a row is clicked, and saveFavoriteHospital writes nothing while it is
     * empty.
     */
    private String favoriteHospital = "";

    private String dbPath;
    private String htmlPath;
    private LoadingFragment loadingFragment;
    private TextView tvPolicyLink;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_first_time_use_step2, container, false);
        // The root view takes focus so its key listener receives the back key. Reacting only on
        // ACTION_UP means one press pops the back stack once.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    onBackPressed();
                    return true;
                }
                return false;
            }
        });

        // Unzip targets: the parent directory of the first bundled database file, with a trailing
        // slash, for the sqlite archive; the internal files directory for the html archive.
        dbPath = getActivity().getDatabasePath(CheckVersionActivity.ASSETS_DB_FILES[0]).getParent() + "/";
        htmlPath = getActivity().getFilesDir().getAbsolutePath();

        toolBar = (Toolbar) view.findViewById(R.id.toolbar);
        rvBranch = (RecyclerView) view.findViewById(R.id.rv_branch);
        rvBranch.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        rvBranch.setLayoutManager(mLayoutManager);

        ivStep = (ImageView) view.findViewById(R.id.iv_step);
        btnNextStep = (Button) view.findViewById(R.id.btn_next_step);
        btnNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is saved before anything else, so it is kept even when the settings
                // round-trip is skipped offline or fails.
                saveFavoriteHospital();
                if (NetworkUtils.isNetworkConnected(context)) {
                    sendSettingsRequest();
                } else {
                    jumpToNextActivity();
                }
            }
        });

        tvPolicyLink = (TextView) view.findViewById(R.id.tv_policy_link);
        tvPolicyLink.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvPolicyLink.getPaint().setAntiAlias(true);
        tvPolicyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent policyIntent = new Intent(getActivity(), DummyWebViewActivity.class);
                // Bundle keys read by DummyWebViewActivity: the page to load, the title, and two
                // boolean flags.
                Bundle url = new Bundle();
                url.putString("url", "https://hospital-app.example/privacy/privacy.html");
                url.putBoolean("show_exit", true);
                url.putString("title", "隱私權聲明");
                url.putBoolean("close_connection", true);
                policyIntent.putExtras(url);
                startActivity(policyIntent);
            }
        });

        // On API 33 and later the step indicator shows the step-one drawable; older releases show
        // the step-two drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ivStep.setImageResource(R.drawable.img_first_time_step1);
        } else {
            ivStep.setImageResource(R.drawable.img_first_time_step2);
        }

        populateRecyclerView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar is installed only when the host is an AppCompatActivity. The title is
        // cleared on both the action bar and the custom title view, and the navigation icon acts
        // like the back key.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            activity.setSupportActionBar(toolBar);
            activity.getSupportActionBar().setTitle("");
            TextView tvTitle = (TextView) toolBar.findViewById(R.id.title);
            tvTitle.setText("");
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    protected void onSaveState(Bundle instanceState) {

    }

    @Override
    protected void onRestoreState(Bundle instanceState) {

    }

    private void saveFavoriteHospital() {
        if (!this.favoriteHospital.isEmpty()) {
            SharedPreferencesUtils.setFavoriteHospital(context, this.favoriteHospital);
        }
    }

    private void populateRecyclerView() {
        ArrayList<BranchData> mDataList = new ArrayList<BranchData>();

        // One BranchData per label in array order, so adapter positions line up with
        // hospitalShortName indices.
        for (String strShortBranch : hospitalShortName) {
            mDataList.add(new BranchData(strShortBranch));
        }

        final BranchListAdapter mAdapter = new BranchListAdapter(context, mDataList);
        rvBranch.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BranchListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // A position of -1 is ignored, leaving the button state and the current choice
                // untouched.
                if (position != -1) {
                    btnNextStep.setEnabled(true);
                    favoriteHospital = parserFavoriteHospital(hospitalShortName[position]);
                }
            }

        });

    }

    /**
     * Maps a label to its stored code; any label not listed falls through to "A", the same as the
     * first entry. For example, the second entry in hospitalShortName maps to "D".
     */
    private String parserFavoriteHospital(String hospitalShortName) {
        String favoriteHospital;
        switch (hospitalShortName) {
            case "新竹國泰":
                favoriteHospital = "C";
                break;
            case "汐止國泰":
                favoriteHospital = "D";
                break;
            case "內湖國泰診所":
                favoriteHospital = "E";
                break;
            case "台北總院":
            default:
                favoriteHospital = "A";
                break;
        }
        return favoriteHospital;
    }

    /**
     * Pops the top back-stack entry, returning to the previous step.
     */
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }

    /**
     * Sends the locally stored versions so the server can report whether updates exist. Every
     * failure callback moves on to step 3, while an UnsupportedEncodingException from building the
     * request is only logged.
     */
    private void sendSettingsRequest() {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("app_sqlite_version", SharedPreferencesUtils.getCurrentSqliteVersion(context));
        params.put("app_local_html_version", SharedPreferencesUtils.getCurrentLocalHtmlVersion(context));

        try {
            Settings settings = new Settings(context,
                    params,
                    new AbstractRequest.ResultReceivedListener() {
                        @Override
                        public void resultSuccess(Object feedObject) {
                            Settings.Result result = (Settings.Result) feedObject;
                            checkSettingByResult(result);
                        }

                        @Override
                        public void resultFail(Object failObject) {
                            jumpToNextActivity();
                        }

                        @Override
                        public void initConnectionFail() {
                            jumpToNextActivity();
                        }

                        @Override
                        public void certificateVerifyFail() {
                            jumpToNextActivity();
                        }

                        @Override
                        public void errorStatusCode(int iResponseCode) {
                            jumpToNextActivity();
                        }

                        @Override
                        public void jsonParsingFail(int method, String strJsonUrl) {
                            jumpToNextActivity();
                        }

                        @Override
                        public void sessionTimeout(Object obj) {
                            jumpToNextActivity();
                        }
                    },
                    null
            );
            settings.execute();
        } catch (UnsupportedEncodingException e) {
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * First stores the URLs for the "payment" and "privacy_policy" ids and ignores other ids. Then
     * each package flagged for update with a non-blank URL is downloaded. If neither starts, the
     * step advances at once. Example: only sqlite updated gives downloadSet {sqlite}, and step 3
     * follows that single completion.
     */
    private void checkSettingByResult(Settings.Result result) {

        List<Settings.Result.DataBean.WebviewFunctionsBean> webviewFuns = result.getData().getWebview_functions();
        if (webviewFuns != null && !webviewFuns.isEmpty()) {
            for (Settings.Result.DataBean.WebviewFunctionsBean funBean : webviewFuns) {
                String id = funBean.getFun_id();
                String url = funBean.getUrl();

                switch (id) {
                    case "payment":
                        SharedPreferencesUtils.setPaymentUrl(getContext(), url);
                        break;

                    case "privacy_policy":
                        SharedPreferencesUtils.setPrivacyPolicyUrl(getContext(), url);
                        break;

                    default:
                        break;
                }
            }
        }

        boolean isDownloading = false;
        final String DOWNLOAD_DIR = context.getFilesDir().getAbsolutePath();
        DebugLog.v(TAG, "downloadDir: " + DOWNLOAD_DIR);

        Settings.Result.DataBean.SqliteBean sqlite = result.getData().getSqlite();
        final String SQLITE_DOWNLOAD_URL = sqlite.getDownload_url();

        if (sqlite.isIs_update() && StringUtils.isNotBlank(SQLITE_DOWNLOAD_URL)) {
            isDownloading = true;
            DownloadFileAsyncTask downloadFileAsyncTask = new DownloadFileAsyncTask(SQLITE_DOWNLOAD_URL,
                    DOWNLOAD_DIR,
                    SOURCE_SQLITE,
                    sqlite.getChecksum(),
                    downloadStateAdapter,
                    sqlite.getVersion());
            // Registered before the task starts, so the set already holds the source when
            // onComplete removes it.
            addDownloadSet(SOURCE_SQLITE);
            // The thread-pool executor lets both downloads run at the same time instead of queuing
            // on AsyncTask's serial default.
            downloadFileAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        Settings.Result.DataBean.LocalHtmlBean local_html = result.getData().getLocal_html();
        final String LOCAL_HTML_DOWNLOAD_URL = local_html.getDownload_url();
        if (local_html.isIs_update() && StringUtils.isNotBlank(LOCAL_HTML_DOWNLOAD_URL)) {
            isDownloading = true;
            DownloadFileAsyncTask downloadFileAsyncTask
                    = new DownloadFileAsyncTask(LOCAL_HTML_DOWNLOAD_URL,
                    DOWNLOAD_DIR,
                    SOURCE_LOCAL_HTML,
                    local_html.getChecksum(),
                    downloadStateAdapter,
                    local_html.getVersion());
            addDownloadSet(SOURCE_LOCAL_HTML);
            downloadFileAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        if (!isDownloading) {
            jumpToNextActivity();
        }
    }

    private void addDownloadSet(String source) {
        if (downloadSet == null) {
            downloadSet = new HashSet<>();
        }
        downloadSet.add(source);
    }

    /**
     * Both download tasks share this one adapter: startDownload shows the overlay, progress is
     * ignored, and completion is forwarded with the task's source and target version.
     */
    private DownloadFileAsyncTask.ProgressStateAdapter downloadStateAdapter
            = new DownloadFileAsyncTask.ProgressStateAdapter() {

        @Override
        public void startDownload() {
            preExecute();
        }

        @Override
        public void onProgressUpdate(Integer progress) {
        }

        @Override
        public void onComplete(String outputFile, String url, String source,
                               String md5, String target) {
            finishDownload(outputFile, url, source, md5, target);
        }
    };

    private void preExecute() {
        // The null check means two starting downloads add only one overlay. Allowing state loss
        // lets the commit go through even after the activity has saved its state.
        if (loadingFragment == null) {
            loadingFragment = new LoadingFragment();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.first_time_use_container, loadingFragment, "loading_fragment");
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Only an archive whose MD5 matches is unpacked and has its target version recorded. The
     * archive file is deleted either way and its source removed. The last completion removes the
     * overlay and advances. On an exception, it advances only if this source was the last pending
     * one and the fragment is still attached.
     */
    private void finishDownload(String outputFile, String url,
                                String source, String md5, String target) {
        try {
            File file = new File(outputFile);
            String unzipDir = "";
            switch (source) {
                case SOURCE_SQLITE:
                    unzipDir = dbPath;
                    break;
                case SOURCE_LOCAL_HTML:
                    unzipDir = htmlPath;
                    break;
            }

            if (FileUtils.checkMD5(md5, outputFile)) {
                FileUtils.unpackZip(outputFile, unzipDir);
                if (SOURCE_SQLITE.equals(source)) {
                    SharedPreferencesUtils.setCurrentSqliteVersion(context, target);
                } else if (SOURCE_LOCAL_HTML.equals(source)) {
                    SharedPreferencesUtils.setCurrentLocalHtmlVersion(context, target);
                }
                DebugLog.v(TAG, "delete " + url);
            } else {
                // On a checksum mismatch the stored version is left unchanged, so the next
                // settings request reports the old version again.
                DebugLog.v(TAG, url + " checksum is not " + md5);
            }
            file.delete();
            downloadSet.remove(source);

            if (downloadSet.isEmpty()) {
                if (loadingFragment != null && loadingFragment.isVisible()) {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.remove(loadingFragment);
                    transaction.commitAllowingStateLoss();
                }
                jumpToNextActivity();
            }
        } catch (Exception e) {
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
            if (downloadSet.remove(source) && downloadSet.isEmpty() && getActivity() != null) {
                jumpToNextActivity();
            }
        }
    }

    /**
     * Replaces the shared container with step 3 and adds the transaction to the back stack, so
     * back from step 3 returns here.
     */
    private void jumpToNextActivity() {
        FirstTimeUseStep3Fragment fragment = new FirstTimeUseStep3Fragment();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.first_time_use_container, fragment, "FirsTimeStep3Fragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }

}
