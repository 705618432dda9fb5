/*
 * Acts as the launch screen. It puts the bundled database and HTML in place and asks the server
 * for either the latest app version (first-time users) or full settings. It stores the server's
 * feature switches in shared preferences, downloads newer database or HTML packages, and then
 * routes to first-time setup, login or MainActivity, carrying any deep-link parameters. onResume
 * drives the flow each time the screen returns, so a stored reply, pending downloads and open
 * dialogs are checked before work is repeated. Navigation needs both isFinishDownload and
 * isFinishRequest to be true, and a 500 ms polling runnable waits for them while downloads run.
 */
package org.pelnolia.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.db.LocalDBHelper;
import org.pelnolia.app.firstTime.FirstTimeUseActivity;
import org.pelnolia.app.login.LoginActivity;
import org.pelnolia.app.network.DownloadFileAsyncTask;
import org.pelnolia.app.network.api.AbstractRequest;
import org.pelnolia.app.network.api.hybrid.AppVer;
import org.pelnolia.app.network.api.hybrid.Settings;
import org.pelnolia.app.permission.CGHCheckCriticalPermissionActivity;
import org.pelnolia.app.permission.CriticalPermission;
import org.pelnolia.app.util.DataCleanUtils;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.FileUtils;
import org.pelnolia.app.util.NetworkUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.widget.LoadingFragment;
import org.pelnolia.app.widget.dialog.DialogTools;

public class CheckVersionActivity extends AppCompatActivity {

    private static final String TAG = CheckVersionActivity.class.getName();
    /**
     * Passed to DownloadFileAsyncTask and matched again in finishDownload to choose which folder a
     * package is unpacked into.
     */
    private static final String SOURCE_SQLITE = "sqlite";
    private static final String SOURCE_LOCAL_HTML = "local_html";

    /**
     * Asset files copied on first run; index 0 also names the database whose parent folder becomes
     * dbPath in onCreate.
     */
    public static final String[] ASSETS_DB_FILES = {"db.sqlite"};
    /**
     * Zipped HTML asset; its name without the extension is the folder whose presence marks it as
     * already unpacked.
     */
    public static final String[] ASSETS_HTML_FILES = {"local_html.zip"};

    /**
     * Request codes matched in onActivityResult to tell which child activity returned.
     */
    public static final int REQUEST_CODE_FIRST_TIME_USE = 0;
    public static final int REQUEST_CODE_LOGIN = 1;
    private static final int REQUEST_CODE_REQUEST_ACTIVITY_PERMISSION = 38;

    /**
     * Folder of the app database, ending with a separator so file names can be appended directly;
     * used by the asset copy and by the sqlite unzip.
     */
    private String dbPath;
    /**
     * App files folder; both the bundled HTML zip and downloaded HTML packages are unpacked here.
     */
    private String htmlPath;
    /**
     * Path part of the deep-link URI, used for prefix routing; stays null unless the activity was
     * opened by a VIEW intent carrying data.
     */
    private String urlPath;
    private Uri deepLinkUri;

    /**
     * Milliseconds the splash stays up on the offline path before navigation.
     */
    private static final int SPLASH_DELAY = 1500;
    /**
     * Milliseconds between polls of the download and request flags.
     */
    private static final int DOWNLOAD_DELAY = 500;
    /**
     * True once no download is pending; set by finishDownload, by the no-download case of the
     * settings reply, and by the offline and first-time paths.
     */
    private boolean isFinishDownload = false;
    /**
     * Set on every call to jumpToNextActivity; the poller navigates only when this and
     * isFinishDownload are both true.
     */
    private boolean isFinishRequest = false;

    /**
     * Kept so onStop can stop it and detach its listeners.
     */
    private Settings settingsRequest;
    /**
     * Last successful settings reply; when non-null it also tells sendSettingsRequest not to ask
     * the server again on a later onResume.
     */
    private Settings.Result result;

    /**
     * mLauncher and mHandler schedule the delayed offline navigation; onPause removes the pending
     * post by reference.
     */
    private Launcher mLauncher;
    private Handler mHandler;
    /**
     * Created only when navigation has to wait for downloads; its runnable reposts itself until
     * both flags are set.
     */
    private Handler downloadHandler;
    private DownloadRunnable downloadRunnable;

    private static final String TAG_DIALOG_FRAGMENT = "dialog_fragment";
    private static final String TAG_LOADING_FRAGMENT = "loading_fragment";
    private static final String TAG_NEW_VERSION_DIALOG_FRAGMENT = "new_version_dialog_fragment";
    private static final String TAG_ROOTED_DETECTED_DIALOG_FRAGMENT = "rooted_detected_dialog_fragment";
    private static final String TAG_PERMISSION_DIALOG_FRAGMENT = "permission_dialog_fragment";
    private static final String TAG_BULLETIN_DIALOG_FRAGMENT = "bulletin_dialog_fragment";

    /**
     * Overlay shown while downloads run; created at most once even when both packages download.
     */
    private LoadingFragment loadingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs setup that does not need the network: window flags, storage paths, deep-link
        // capture, database init and cache cleanup. The network flow is left to onResume so it
        // runs again whenever the activity comes back.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_version);
        MainActivity.setupStatusBarForActivity(this);

        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps view,
        // unless the stored preference allows screenshots.
        if (!SharedPreferencesUtils.isEnableScreenShot(this)) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // global use aesKey
        SharedPreferencesUtils.setAesKey(this, "REPLACE_ME_AES16");

        // 取得 database 在 private 儲存空間的 資料夾路徑
        dbPath = getDatabasePath(ASSETS_DB_FILES[0]).getParent() + "/";

        // 取得 local html 在 private 儲存空間的 資料夾路徑
        htmlPath = getFilesDir().getAbsolutePath();

        // Handle Deep Link from Intent
        Intent intent = getIntent();
        // Only an ACTION_VIEW intent with a data URI counts as a deep link; any other launch
        // leaves deepLinkUri null and navigation later defaults to the home tab.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    deepLinkUri = uri;
                    urlPath = deepLinkUri.getPath();    // d303/op/ckin/code/xxx?a=1&b=2 → /op/ckin/code/xxx

                    DebugLog.v("nick", "Deep Link received - URI: " + deepLinkUri.toString());
                    DebugLog.v("nick", "Deep Link path: " + urlPath);
                }
            }
        }

        // The helper is created only for its constructor's side effect; the instance is not kept.
        new LocalDBHelper(getBaseContext()); // 第一次本地端資料庫的初始化以及第一次解密使用者資料
        // Both cache folders are emptied on every launch, before any download starts.
        DataCleanUtils.cleanInternalCache(getBaseContext());
        DataCleanUtils.cleanExternalCache(getBaseContext());
        // Glide's clearDiskCache has to run off the main thread, so it gets its own thread;
        // nothing waits for it to finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(CheckVersionActivity.this).clearDiskCache();
            }
        }).start();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first-time path skips the permission check, the asset copy and the settings request:
        // it only fetches the latest app version, and without network it falls back to the timed
        // launch.
        if (SharedPreferencesUtils.isFirstTimeUse(this)) {
            if (NetworkUtils.isNetworkConnected(CheckVersionActivity.this)) {
                DebugLog.v("nick", "isFirstTimeUse");
                sendAppVerRequest();
            } else {
                launchAnimation();
            }

        } else {
            DebugLog.v("nick", "not isFirstTimeUse");
            // When a critical permission is missing, the permission screen opens and this pass
            // stops; when the user comes back, onResume runs the whole check again.
            if (!CriticalPermission.getInstance().checkAllPermissionsGranted(this)) {
                Intent intent = new Intent();
                intent.setClass(this, CGHCheckCriticalPermissionActivity.class);
                intent.putExtra("back_when_all_critical_permission_granted", true);
                startActivity(intent);
            } else {
                // Bundled content is copied first, so a local database and HTML folder exist even
                // when the network path below fails or is skipped.
                copyAssetsSource();

                if (NetworkUtils.isNetworkConnected(CheckVersionActivity.this)) {
                    sendSettingsRequest();
                } else {
                    launchAnimation();
                }
            }
        }

    }

    /**
     * Offline path: no download can start, so isFinishDownload is forced true and
     * jumpToNextActivity navigates straight away once the 1500 ms delay ends.
     */
    private void launchAnimation() {
        isFinishDownload = true;
        mHandler = new Handler();
        mLauncher = new Launcher();
        mHandler.postDelayed(mLauncher, SPLASH_DELAY);
    }

    @Override
    protected void onPause() {
        // Pending posts are dropped when the screen leaves the foreground so navigation does not
        // start in the background; onResume posts the poller again when downloadHandler exists.
        if (downloadHandler != null)
            downloadHandler.removeCallbacks(downloadRunnable);
        if (mHandler != null)
            mHandler.removeCallbacks(mLauncher);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // The request is cancelled and unhooked so its callbacks cannot reach a stopped activity;
        // result stays null in that case, so the next onResume sends a fresh request.
        if (settingsRequest != null) {
            settingsRequest.stopExecution();
            settingsRequest.removeResultReceivedListener();
            settingsRequest.removeProcessStateListener();
        }
        super.onStop();
    }

    /**
     * Posted by launchAnimation; a named instance lets onPause remove exactly this callback.
     */
    private class Launcher implements Runnable {
        @Override
        public void run() {
            CheckVersionActivity.this.launch();
        }
    }

    private void launch(){
        // Skips navigation if the activity is already finishing, for example after the update
        // button called finish.
        if(!isFinishing()){
            jumpToNextActivity();
        }
    }

    /**
     * Copies bundled assets only when the target is missing, so a database or HTML folder already
     * on disk, including one updated by a download, is not overwritten by the bundled copy.
     */
    private void copyAssetsSource() {

        FileUtils.checkFileExist(dbPath);

        AssetManager assetManager = getAssets();

        for (String fileName : ASSETS_DB_FILES) {
            File file = new File(dbPath + fileName);
            if (!file.exists()) {

                String[] files = {fileName};
                try {
                    for (String filename : files) {
                        try (InputStream in = assetManager.open(filename);
                             OutputStream out = new FileOutputStream(dbPath + filename)) {

                            FileUtils.copyFile(in, out);
                        }
                    }

                } catch (Exception e) {
                    DebugLog.e(TAG, "Failed to copy asset file: " + fileName, e);
                    // A failed copy deletes the partial file so the next launch retries instead of
                    // keeping a truncated database.
                    file.delete();
                }
            }
        }

        loop2:
        for (String fileName : ASSETS_HTML_FILES) {

            // Strips the extension: local_html.zip gives local_html, the folder that unpacking is
            // expected to create.
            String zipFolder= fileName.substring(0, fileName.lastIndexOf('.'));
            File folder = new File(htmlPath+ File.separator+zipFolder);
            if(folder.exists()){
                // The labelled break leaves the whole loop, not just this file; with the single
                // entry in ASSETS_HTML_FILES the effect is the same as skipping it.
                break loop2;
            }

            try{
                // Unpacks straight from the asset stream into htmlPath; a failure is only logged,
                // and the folder check repeats on the next launch.
                InputStream in = assetManager.open(fileName);
                FileUtils.unpackZip(in, htmlPath);
            }catch (Exception e){
                DebugLog.e(TAG, "Failed to copy asset file: " + fileName, e);
            }

        }
    }

    /**
     * First-time request: no package downloads happen on this path, so isFinishDownload is set
     * before sending. The request carries no parameters, and every failure callback goes straight
     * on to navigation instead of showing an error.
     */
    private void sendAppVerRequest(){

        isFinishDownload = true;

        try {

            ArrayMap<String, String> requestMaps = new ArrayMap<>();

            new AppVer(this, requestMaps, new AbstractRequest.ResultReceivedListener() {
                @Override
                public void resultSuccess(Object result) {
                    DebugLog.v("nick", "resultSuccess");
                    // Only the version and bulletin checks run for first-time users; no feature
                    // switches are stored on this path.
                    checkAppVerByResult((org.pelnolia.app.network.api.hybrid.AppVer.Result) result);
                }

                @Override
                public void resultFail(Object result) {
                    DebugLog.v("nick", "resultFail");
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
                public void errorStatusCode(int statusCode) {
                    jumpToNextActivity();
                }

                @Override
                public void jsonParsingFail(int retCode, String retMessage) {
                    jumpToNextActivity();
                }

                @Override
                public void sessionTimeout(Object result) {
                    jumpToNextActivity();
                }
            }, null).execute();
        } catch (UnsupportedEncodingException e) {

        }
    }

    /**
     * The reply data is read with the settings DataBean type, which lets the same
     * checkAppVersionByResult serve both the first-time and the regular path.
     */
    private void checkAppVerByResult(org.pelnolia.app.network.api.hybrid.AppVer.Result result) {
        org.pelnolia.app.network.api.hybrid.Settings.Result.DataBean dataBean = result.getData();

        checkAppVersionByResult(dataBean);

    }

    /**
     * Three cases on each onResume: with no stored reply a new request is sent; with a stored
     * reply and a poller, the polling that onPause stopped is restarted; otherwise, if neither the
     * update nor the bulletin dialog is showing, navigation continues.
     */
    private void sendSettingsRequest() {

        if (result == null) {
            Map<String, String> requestMaps = new ArrayMap<>();
            // The locally stored package versions and the favourite hospital are sent; the reply's
            // is_update flags then decide which downloads start.
            requestMaps.put("app_sqlite_version", SharedPreferencesUtils.getCurrentSqliteVersion(this));
            requestMaps.put("app_local_html_version", SharedPreferencesUtils.getCurrentLocalHtmlVersion(this));
            requestMaps.put("favorite_hospital_id", SharedPreferencesUtils.getFavoriteHospital(this));

            Gson gson = new Gson();
            DebugLog.v("nick", gson.toJson(requestMaps));

            try {
                settingsRequest = new Settings(this, requestMaps, new AbstractRequest.ResultReceivedListener() {
                    @Override
                    public void resultSuccess(Object result) {
                        // Storing the reply first also marks the request as done for later
                        // onResume calls.
                        CheckVersionActivity.this.result = (Settings.Result) result;
                        checkSettingByResult();
                    }

                    @Override
                    public void resultFail(Object result) {
                        // Every failure on the regular path shows the busy dialog, whose button
                        // closes this screen; there is no retry here.
                        callShowSystemBusyDialog();
                    }

                    @Override
                    public void initConnectionFail() {
                        callShowSystemBusyDialog();

                    }

                    @Override
                    public void certificateVerifyFail() {
                        callShowSystemBusyDialog();

                    }

                    @Override
                    public void errorStatusCode(int statusCode) {
                        callShowSystemBusyDialog();

                    }

                    @Override
                    public void jsonParsingFail(int retCode, String retMessage) {
                        callShowSystemBusyDialog();

                    }

                    @Override
                    public void sessionTimeout(Object result) {
                        callShowSystemBusyDialog();

                    }
                }, null);
                settingsRequest.execute();
            } catch (UnsupportedEncodingException e) {

            }
        } else if (downloadHandler != null) {
            downloadHandler.postDelayed(downloadRunnable, DOWNLOAD_DELAY);
        } else if (getSupportFragmentManager().findFragmentByTag(TAG_BULLETIN_DIALOG_FRAGMENT) == null
                && getSupportFragmentManager().findFragmentByTag(TAG_NEW_VERSION_DIALOG_FRAGMENT) == null) {
            // back from the bulletin's details page, which closed the bulletin
            jumpToNextActivity();
        }
    }

    /**
     * Applies the settings reply: starts any package downloads, writes each feature switch, name,
     * URL and department list to shared preferences, runs the one-time data encryption, and then
     * moves on to the version check.
     */
    private void checkSettingByResult() {
        org.pelnolia.app.network.api.hybrid.Settings.Result.DataBean dataBean = result.getData();
        Gson gson = new Gson();
        DebugLog.v("nick", "dataBean = " + gson.toJson(dataBean));

        List<org.pelnolia.app.network.api.hybrid.Settings.Result.DataBean.WebviewFunctionsBean> webviewFunctionsBeanList = dataBean.getWebview_functions();
        if (webviewFunctionsBeanList != null && !webviewFunctionsBeanList.isEmpty()) {
            for (org.pelnolia.app.network.api.hybrid.Settings.Result.DataBean.WebviewFunctionsBean bean : webviewFunctionsBeanList) {
                String funId = bean.getFun_id();
                String url = bean.getUrl();
                // Only payment and privacy_policy URLs are stored; any other fun_id is ignored.
                switch (funId) {
                    case "payment":
                        SharedPreferencesUtils.setPaymentUrl(this, url);
                        break;
                    case "privacy_policy":
                        SharedPreferencesUtils.setPrivacyPolicyUrl(this, url);
                        break;
                }
            }
        }

        // Both packages download into the files folder; finishDownload later unzips each into its
        // own target folder.
        String downloadPath = getFilesDir().getAbsolutePath();

        boolean requestSqlite = false;
        org.pelnolia.app.network.api.hybrid.Settings.Result.DataBean.SqliteBean sqliteBean = dataBean.getSqlite();
        String sqliteFileUrl = sqliteBean.getDownload_url();
        // A download starts only when the server flags an update and gives a non-blank URL; the
        // source is added to downloadSet before the task starts so the completion handler finds it
        // there.
        if (sqliteBean.isIs_update() && StringUtils.isNotBlank(sqliteFileUrl)) {
            requestSqlite = true;
            String sqliteChecksum = sqliteBean.getChecksum();
            DownloadFileAsyncTask sqliteAsyncTask = new DownloadFileAsyncTask(sqliteFileUrl, downloadPath, SOURCE_SQLITE, sqliteChecksum, downloadStateAdapter, sqliteBean.getVersion());
            addDownloadSet(SOURCE_SQLITE);
            sqliteAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        Boolean requestLocalHtml = false;
        org.pelnolia.app.network.api.hybrid.Settings.Result.DataBean.LocalHtmlBean localHtmlBean = dataBean.getLocal_html();
        String localHtmlUrl = localHtmlBean.getDownload_url();
        if (localHtmlBean.isIs_update() && StringUtils.isNotBlank(localHtmlUrl)) {
            requestLocalHtml = true;
            String localHtmlChecksum = localHtmlBean.getChecksum();
            DownloadFileAsyncTask localHtmlAsyncTask = new DownloadFileAsyncTask(localHtmlUrl, downloadPath, SOURCE_LOCAL_HTML, localHtmlChecksum, downloadStateAdapter, localHtmlBean.getVersion());
            addDownloadSet(SOURCE_LOCAL_HTML);
            localHtmlAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        org.pelnolia.app.network.api.hybrid.Settings.Result.DataBean.SatisfactionSurveyBean satisfactionSurveyBean= dataBean.getSatisfaction_survey();
        List<org.pelnolia.app.network.api.hybrid.Settings.Result.DataBean.SatisfactionSurveyBean> satisfactionSurveyinfoBeanList = new ArrayList<>();

        Log.v("nick", "data = " + (new Gson().toJson(dataBean)));

        // The one-time survey flag is overwritten with the server value on every reply.
        SharedPreferencesUtils.setSatisfactionOneTime(this, satisfactionSurveyBean.isFlag());

        String _startSatisfactionSurveyDate = satisfactionSurveyBean.getStartdate();

        // A changed start date re-arms the survey by resetting the already-shown flag. Example:
        // stored start A, reply start B, so B is saved and the flag goes back to false.
        if(!SharedPreferencesUtils.getSatisfactionSurveyStartDate(this).equals(_startSatisfactionSurveyDate)){
            SharedPreferencesUtils.setSatisfactionSurveyStartDate(this, _startSatisfactionSurveyDate);
            SharedPreferencesUtils.setSatisfactionOneAlready(this, false);
        }

        String _endSatisfactionSurveyDate = satisfactionSurveyBean.getEnddate();

        // The end date is compared the same way; a change in either date alone resets the flag.
        if(!SharedPreferencesUtils.getSatisfactionSurveyEndDate(this).equals(_endSatisfactionSurveyDate)){
            SharedPreferencesUtils.setSatisfactionSurveyEndDate(this, _endSatisfactionSurveyDate);
            SharedPreferencesUtils.setSatisfactionOneAlready(this, false);
        }
        
        // With no download started nothing will call finishDownload, so the flag is set here to
        // let navigation proceed.
        if (!requestLocalHtml && !requestSqlite) {
            isFinishDownload = true;
        }

        // From here each feature block copies its flag, URL and name into preferences; department
        // lists are saved as JSON array strings through Gson, for example ["01","02"].
        SharedPreferencesUtils.setIsSpecialOutpatient(this, dataBean.getSpecial_register().isFlag());
        SharedPreferencesUtils.setSpecialOutpatientUrl(this, dataBean.getSpecial_register().getUrl());

        // setup if tocc is show
        org.pelnolia.app.network.api.hybrid.Settings.Result.DataBean.CheckToccBean toccBean = dataBean.getCheck_tocc();
        SharedPreferencesUtils.setIsTOCCShow(this, toccBean.isFlag());
        SharedPreferencesUtils.setTOCCBookingUrl(this, toccBean.getBooking_url());
        SharedPreferencesUtils.setTOCCQueryUrl(this, toccBean.getQuery_url());

        org.pelnolia.app.network.api.hybrid.Settings.Result.DataBean.Covid19ExmReport report = dataBean.getCovid19_exm_report();
        SharedPreferencesUtils.setCovid19Exmreport(this, report.isFlag());
        SharedPreferencesUtils.setCovid19ExmreportUrl(this, report.getUrl());

        org.pelnolia.app.network.api.hybrid.Settings.Result.DataBean.VideoODPBean videoODPBean = dataBean.getVideoODP();
        SharedPreferencesUtils.setVideoODP(this, videoODPBean.isFlag());
        SharedPreferencesUtils.setVideoOdpBookingUrl(this, videoODPBean.getBooking_url());
        SharedPreferencesUtils.setVideoOdpQueryUrlUrl(this, videoODPBean.getQuery_url());
        SharedPreferencesUtils.setVideoOdpName(this, videoODPBean.getName());

        org.pelnolia.app.network.api.hybrid.Settings.Result.DataBean.MedicalExperience medicalExperience = dataBean.getMedical_experience();
        SharedPreferencesUtils.setMedicalExperience(this, medicalExperience.isFlag());
        SharedPreferencesUtils.setMedicalExperienceUrl(this, medicalExperience.getUrl());
        // The blocks up to the directorwords and survey entries read each bean and its division
        // list without null checks, so the reply has to contain all of them.
        ArrayList<String> _mExperienceDeptArray= new ArrayList<>(medicalExperience.getDivisionno());
        SharedPreferencesUtils.setMedicalExperienceDivision(this, (new Gson()).toJson(_mExperienceDeptArray));

        org.pelnolia.app.network.api.hybrid.Settings.Result.DataBean.CancerReservation cancerReservation = dataBean.getCancerreservation();
        SharedPreferencesUtils.setCancerReservation(this, cancerReservation.isFlag());
        SharedPreferencesUtils.setCancerReservationUrl(this, cancerReservation.getUrl());
        ArrayList<String> _cancerReservationDeptArray= new ArrayList<>(cancerReservation.getDivisionno());
        SharedPreferencesUtils.setCancerReservationDivision(this, (new Gson()).toJson(_cancerReservationDeptArray));

        org.pelnolia.app.network.api.hybrid.Settings.Result.DataBean.EmpTempAndTocc empTempAndTocc = dataBean.getEmptempandtocc();
        SharedPreferencesUtils.setEmpTempAndTocc(this, empTempAndTocc.isFlag());
        SharedPreferencesUtils.setEmpTempAndToccUrl(this, empTempAndTocc.getUrl());

        org.pelnolia.app.network.api.hybrid.Settings.Result.DataBean.QueryTpmiBean queryTpmiBean = dataBean.getQuerytpmi();
        SharedPreferencesUtils.setQueryTpmi(this, queryTpmiBean.isFlag());
        SharedPreferencesUtils.setQueryTpmiUrl(this, queryTpmiBean.getUrl());

        org.pelnolia.app.network.api.hybrid.Settings.Result.DataBean.AnesthesiaBean anesthesiaBean = dataBean.getAnesthesiaBean();
        SharedPreferencesUtils.setAnesthesia(this, anesthesiaBean.isFlag());
        SharedPreferencesUtils.setAnesthesiaUrl(this, anesthesiaBean.getUrl());
        SharedPreferencesUtils.setAnesthesiaName(this, anesthesiaBean.getName());
        ArrayList<String> _anesthesiaDeptArray= new ArrayList<>(anesthesiaBean.getDivisionno());
        SharedPreferencesUtils.setAnesthesiaDivision(this, (new Gson()).toJson(_anesthesiaDeptArray));

        org.pelnolia.app.network.api.hybrid.Settings.Result.DataBean.PayFuncBean payfuncBean = dataBean.getPayfunc();
        SharedPreferencesUtils.setPayfunc(this, payfuncBean.isFlag());
        ArrayList<String> _payfuncDeptArray= new ArrayList<>(payfuncBean.getDivisionno());
        SharedPreferencesUtils.setPayfuncDivision(this, (new Gson()).toJson(_payfuncDeptArray));

        org.pelnolia.app.network.api.hybrid.Settings.Result.DataBean.CovidVideoODPBean covidVideoODPBean = dataBean.getCovidvideoODP();
        SharedPreferencesUtils.setCovidVideoODP(this, covidVideoODPBean.isFlag());
        SharedPreferencesUtils.setCovidVideoODPUrl(this, covidVideoODPBean.getUrl());
        SharedPreferencesUtils.setCovidVideoODPName(this, covidVideoODPBean.getName());
        ArrayList<String> _covidVideoODPDeptArray= new ArrayList<>(covidVideoODPBean.getDivisionno());
        SharedPreferencesUtils.setCovidVideoODPDivision(this, (new Gson()).toJson(_covidVideoODPDeptArray));

        org.pelnolia.app.network.api.hybrid.Settings.Result.DataBean.CheckInBean checkInBean = dataBean.getCheckin();
        SharedPreferencesUtils.setCheckIn(this, checkInBean.isFlag());
        SharedPreferencesUtils.setCheckInName(this, checkInBean.getName());
        ArrayList<String> _checkInDeptArray= new ArrayList<>(checkInBean.getDivisionno());
        SharedPreferencesUtils.setCheckInDivision(this, (new Gson()).toJson(_checkInDeptArray));

        org.pelnolia.app.network.api.hybrid.Settings.Result.DataBean.InHospitalInfo inHospitalInfo = dataBean.getInhospitalinfo();
        SharedPreferencesUtils.setInHospitalInfo(this, inHospitalInfo.isFlag());
        SharedPreferencesUtils.setInHospitalInfoName(this, inHospitalInfo.getName());
        ArrayList<String> _inHospitalInfoDeptArray= new ArrayList<>(inHospitalInfo.getDivisionno());
        SharedPreferencesUtils.setInHospitalInfoDivision(this, (new Gson()).toJson(_inHospitalInfoDeptArray));

        org.pelnolia.app.network.api.hybrid.Settings.Result.DataBean.PreEvaluation preEvaluation = dataBean.getPreevaluation();
        SharedPreferencesUtils.setPreEvaluation(this, preEvaluation.isFlag());
        SharedPreferencesUtils.setPreEvaluationUrl(this, preEvaluation.getUrl());
        SharedPreferencesUtils.setPreEvaluationName(this, preEvaluation.getName());
        ArrayList<String> _preEvaluationDeptArray= new ArrayList<>(preEvaluation.getDivisionno());
        SharedPreferencesUtils.setPreEvaluationDivision(this, (new Gson()).toJson(_preEvaluationDeptArray));

        Log.v("nick", "DirectorWords = " + (new Gson()).toJson(dataBean.getDirectorwords()));
        org.pelnolia.app.network.api.hybrid.Settings.Result.DataBean.DirectorWords directorWords = dataBean.getDirectorwords();
        SharedPreferencesUtils.setDirectorWords(this, directorWords.isFlag());
        SharedPreferencesUtils.setDirectorWordsUrl(this, directorWords.getUrl());
        ArrayList<String> _directorWordsDeptArray= new ArrayList<>(directorWords.getDivisionno());
        SharedPreferencesUtils.setDirectorWordsDivision(this, (new Gson()).toJson(_directorWordsDeptArray));

        org.pelnolia.app.network.api.hybrid.Settings.Result.DataBean.chartRecordSurvey chartRecordSurvey= dataBean.getChartrecordsurvey();
        SharedPreferencesUtils.setChartRecordSurvey(this, chartRecordSurvey.isFlag());
        SharedPreferencesUtils.setChartRecordSurveyUrl(this, chartRecordSurvey.getUrl());
        ArrayList<String> _chartRecordSurveyDeptArray= new ArrayList<>(chartRecordSurvey.getDivisionno());
        SharedPreferencesUtils.setChartRecordSurveyDivision(this, (new Gson()).toJson(_chartRecordSurveyDeptArray));

        org.pelnolia.app.network.api.hybrid.Settings.Result.DataBean.PreventiveExam preventiveExam = dataBean.getPreventiveexam();
        SharedPreferencesUtils.setPreventiveExam(this, preventiveExam.isFlag());
        SharedPreferencesUtils.setPreventiveExamName(this, preventiveExam.getName());
        SharedPreferencesUtils.setPreventiveExamUrl(this, preventiveExam.getUrl());
        ArrayList<String> _preventiveExamDeptArray= new ArrayList<>(preventiveExam.getDivisionno());
        SharedPreferencesUtils.setPreventiveExamDivision(this, (new Gson()).toJson(_preventiveExamDeptArray));

        org.pelnolia.app.network.api.hybrid.Settings.Result.DataBean.FAQ faq = dataBean.getFaq();
        SharedPreferencesUtils.setFAQ(this, faq.isFlag());
        SharedPreferencesUtils.setFAQName(this, faq.getName());
        SharedPreferencesUtils.setFAQUrl(this, faq.getUrl());
        ArrayList<String> _faqDeptArray= new ArrayList<>(faq.getDivisionno());
        SharedPreferencesUtils.setFAQDivision(this, (new Gson()).toJson(_faqDeptArray));

        org.pelnolia.app.network.api.hybrid.Settings.Result.DataBean.Strengtheninginfo strengtheninginfo = dataBean.getStrengtheninginfo();
        SharedPreferencesUtils.setStrengthInfo(this, strengtheninginfo.isFlag());
        SharedPreferencesUtils.setStrengthInfoName(this, strengtheninginfo.getName());
        SharedPreferencesUtils.setStrengthInfoUrl(this, strengtheninginfo.getUrl());
        ArrayList<String> _strengtheninginfoDeptArray= new ArrayList<>(strengtheninginfo.getDivisionno());
        SharedPreferencesUtils.setStrengthInfoDivision(this, (new Gson()).toJson(_strengtheninginfoDeptArray));

        org.pelnolia.app.network.api.hybrid.Settings.Result.DataBean.ShuttleReservation shuttleReservation = dataBean.getShuttlereservation();
        SharedPreferencesUtils.setShuttleReservation(this, shuttleReservation.isFlag());
        SharedPreferencesUtils.setShuttleReservationName(this, shuttleReservation.getName());
        SharedPreferencesUtils.setShuttleReservationUrl(this, shuttleReservation.getUrl());
        ArrayList<String> _shuttleReservationDeptArray= new ArrayList<>(shuttleReservation.getDivisionno());
        SharedPreferencesUtils.setShuttleReservationDivision(this, (new Gson()).toJson(_shuttleReservationDeptArray));

        // 住院申請 hospitalization_application
        org.pelnolia.app.network.api.hybrid.Settings.Result.DataBean.HospitalizationApplication admissionReservation = dataBean.getAdmissionReservation();
        // The later feature blocks are optional: when a bean or its division list is absent, the
        // values stored from an earlier reply are left unchanged.
        if (admissionReservation != null) {
            SharedPreferencesUtils.setHospitalizationApplication(this, admissionReservation.isFlag());
            SharedPreferencesUtils.setHospitalizationApplicationName(this, admissionReservation.getName());
            
            // 設定科別清單（如果後端有提供）
            if (admissionReservation.getDivisionno() != null) {
                ArrayList<String> hospitalizationApplicationDeptArray = new ArrayList<>(admissionReservation.getDivisionno());
                SharedPreferencesUtils.setHospitalizationApplicationDivision(this, (new Gson()).toJson(hospitalizationApplicationDeptArray));
            }
        }

        // 門診繳費紀錄 outpatient_payment_records
        org.pelnolia.app.network.api.hybrid.Settings.Result.DataBean.OutpatientPaymentRecords outpatientPaymentRecords = dataBean.getOutpatientPaymentRecords();
        if (outpatientPaymentRecords != null) {
            SharedPreferencesUtils.setOutpatientPaymentRecords(this, outpatientPaymentRecords.isFlag());
            SharedPreferencesUtils.setOutpatientPaymentRecordsName(this, outpatientPaymentRecords.getName());
            
            // 設定科別清單（如果後端有提供）
            if (outpatientPaymentRecords.getDivisionno() != null) {
                ArrayList<String> outpatientPaymentRecordsDeptArray = new ArrayList<>(outpatientPaymentRecords.getDivisionno());
                SharedPreferencesUtils.setOutpatientPaymentRecordsDivision(this, (new Gson()).toJson(outpatientPaymentRecordsDeptArray));
            }
        }

        // CT/MRI 預約 ct_mri_reservation
        org.pelnolia.app.network.api.hybrid.Settings.Result.DataBean.CtMriReservation ctMriReservation = dataBean.getCtMriReservation();
        if (ctMriReservation != null) {
            SharedPreferencesUtils.setCtMriReservation(this, ctMriReservation.isFlag());
            SharedPreferencesUtils.setCtMriReservationName(this, ctMriReservation.getName());
            
            // 設定科別清單（如果後端有提供）
            if (ctMriReservation.getDivisionno() != null) {
                ArrayList<String> ctMriReservationDeptArray = new ArrayList<>(ctMriReservation.getDivisionno());
                SharedPreferencesUtils.setCtMriReservationDivision(this, (new Gson()).toJson(ctMriReservationDeptArray));
            }
        }

        // 乳房超音波預約 breast_us_reservation
        org.pelnolia.app.network.api.hybrid.Settings.Result.DataBean.BreastUsReservation breastUsReservation = dataBean.getBreastUsReservation();
        if (breastUsReservation != null) {
            SharedPreferencesUtils.setBreastUsReservation(this, breastUsReservation.isFlag());
            SharedPreferencesUtils.setBreastUsReservationName(this, breastUsReservation.getName());
            
            // 設定科別清單（如果後端有提供）
            if (breastUsReservation.getDivisionno() != null) {
                ArrayList<String> breastUsReservationDeptArray = new ArrayList<>(breastUsReservation.getDivisionno());
                SharedPreferencesUtils.setBreastUsReservationDivision(this, (new Gson()).toJson(breastUsReservationDeptArray));
            }
        }

        // Encrypts existing local data once; the flag stops it from running again, and
        // FinishFirstTimeUse sets the same flag, so installs that went through setup skip this
        // step.
        if(!SharedPreferencesUtils.isEncode(this)){
            LocalDBHelper localDBHelper = new LocalDBHelper(this);
            localDBHelper.encryptionData();
            SharedPreferencesUtils.setEncode(this,true);
        }

        // Passes on the stored reply, the same data read at the top of this method.
        checkAppVersionByResult(result.getData());
    }

    /**
     * Decides whether to show the update dialog; every path that does not show it ends in
     * checkBulletinByResult.
     */
    private void checkAppVersionByResult(org.pelnolia.app.network.api.hybrid.Settings.Result.DataBean dataBean) {
        org.pelnolia.app.network.api.hybrid.Settings.Result.DataBean.AppVersionBean.AnnouncementBean announcement = dataBean.getApp_version().getAnnouncement();

        // No announcement means no update prompt, whatever the version numbers.
        if (announcement == null) {
            checkBulletinByResult(dataBean);
            return;
        }

        String newAppVersion = dataBean.getApp_version().getLatest_version();

        // Both version strings need at least three numeric dot-separated parts; fewer parts or
        // text in a part makes the indexing or parseInt below throw.
        String[] arrayNewVersion = newAppVersion.split("\\.");

        // Used only when versionName cannot be read.
        String currentVersion = "1.11.5";
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            if (versionName != null) {
                currentVersion = versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
        }

        // Removes build-type words so a name such as 1.11.5Debug parses as 1.11.5.
        currentVersion = currentVersion.replace("Debug", "");
        currentVersion = currentVersion.replace("Beta", "");
        currentVersion = currentVersion.trim();

        String[] arrayCurrentVersion = currentVersion.split("\\.");

        Gson gson = new Gson();

        DebugLog.v("nick",  gson.toJson(arrayNewVersion));
        DebugLog.v("nick",  gson.toJson(arrayCurrentVersion));

        // Enters the update branch unless every part of the new version is at most the matching
        // current part. Example: current 1.11.5 and latest 1.12.0 fail the test at the minor part
        // (12 > 11), so the branch is entered.
        if (!(Integer.parseInt(arrayNewVersion[0]) <= Integer.parseInt(arrayCurrentVersion[0]) &&
                Integer.parseInt(arrayNewVersion[1]) <= Integer.parseInt(arrayCurrentVersion[1]) &&
                Integer.parseInt(arrayNewVersion[2]) <= Integer.parseInt(arrayCurrentVersion[2]))) {

            boolean isForceUpdate = dataBean.getApp_version().isIs_forced_update();

            // These inner checks stop an older release from prompting when only a lower part is
            // larger. Example: latest 1.10.7 against current 1.11.5 enters the branch because 7 >
            // 5, and then the minor check 10 < 11 sends it to the bulletin.
            if (Integer.parseInt(arrayNewVersion[0]) < Integer.parseInt(arrayCurrentVersion[0])) {

                checkBulletinByResult(dataBean);

            } else if (Integer.parseInt(arrayNewVersion[0]) == Integer.parseInt(arrayCurrentVersion[0]) &&
                    Integer.parseInt(arrayNewVersion[1]) < Integer.parseInt(arrayCurrentVersion[1])) {

                checkBulletinByResult(dataBean);

            } else if (StringUtils.isNotBlank(newAppVersion) && newAppVersion.equals(SharedPreferencesUtils.getSkipAppVersion(CheckVersionActivity.this))) {

                // A version the user chose to skip is not offered again; a later version string no
                // longer matches and prompts again.
                checkBulletinByResult(dataBean);
            } else {

                String cancelButtonText = null;
                String neutralButtonText = null;

                View.OnClickListener cancelOCL = null;
                View.OnClickListener neutralOCL = null;

                // A forced update passes null text and listeners for the cancel and skip buttons,
                // leaving only the update action.
                if (!isForceUpdate) {

                    cancelButtonText = "取消，下次再提醒";
                    neutralButtonText = "跳過此版本";

                    cancelOCL = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkBulletinByResult(dataBean);
                        }
                    };

                    neutralOCL = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Records the exact latest version string so the skip check above
                            // matches it on the next launch.
                            SharedPreferencesUtils.setSkipAppVersion(CheckVersionActivity.this, newAppVersion);
                            checkBulletinByResult(dataBean);
                        }
                    };
                }

                DialogTools.showCustomAlertDialog(getSupportFragmentManager(), TAG_NEW_VERSION_DIALOG_FRAGMENT,
                        announcement.getTitle(), announcement.getMessage(), "立即更新",cancelButtonText,neutralButtonText, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the store app through a market URI and falls back to the
                                // web store page when nothing handles it; finish then closes this
                                // screen, so a later launch() call will not navigate.
                                String appPackageName = getApplicationContext().getPackageName();
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                                finish();
                            }
                        },cancelOCL,neutralOCL);

            }

        } else {
            checkBulletinByResult(dataBean);
        }
    }

    /**
     * Shows the server bulletin, or navigates at once when none is sent; every dialog button
     * except the details button ends in navigation.
     */
    private void checkBulletinByResult(org.pelnolia.app.network.api.hybrid.Settings.Result.DataBean dataBean) {
        org.pelnolia.app.network.api.hybrid.Settings.Result.DataBean.BulletinBean bulletin = dataBean.getBulletin();

        if (bulletin == null) {
            jumpToNextActivity();
            return;
        }

        String detailUrl = bulletin.getDetails_url();

        String neutralButtonText = null;
        View.OnClickListener neutralOCL = null;

        // The details button appears only when the bulletin has a non-blank URL.
        if (StringUtils.isNotBlank(detailUrl)) {

            neutralButtonText = "了解詳情";

            neutralOCL = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWebView(detailUrl);
                }
            };
        }

        DialogTools.showCustomAlertDialog(getSupportFragmentManager(), TAG_BULLETIN_DIALOG_FRAGMENT,
                bulletin.getTitle(), bulletin.getMessage(), "我知道了",null,neutralButtonText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpToNextActivity();
                    }
                },new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This listener goes in the slot whose button text is passed as null here;
                        // it stores a skip value of 1 before moving on.
                        SharedPreferencesUtils.setSkipBulletin(CheckVersionActivity.this, 1L);
                        jumpToNextActivity();
                    }
                },neutralOCL);

    }

    /**
     * Opens the URL in an external handler while this activity stays underneath; on return,
     * onResume decides whether to continue.
     */
    private void openWebView(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Single exit for all checks. It marks the request side as done, then navigates only if
     * downloads are finished; otherwise it starts the poller, which calls back here once both
     * flags are set.
     */
    private void jumpToNextActivity() {
        isFinishRequest = true;
        
        if (isFinishDownload) {
            // First-time users see setup before any deep-link routing; its result comes back
            // through onActivityResult.
            if (SharedPreferencesUtils.isFirstTimeUse(this)) {
                startActivityForResult(new Intent(this, FirstTimeUseActivity.class), REQUEST_CODE_FIRST_TIME_USE);
            } else {
                // Check for Deep Link and handle navigation
                handleDeepLinkNavigation();
            }
        } else {
            // Downloads still running: poll until they finish
            runOnUiThread(new Runnable() {
                // The Handler is created inside runOnUiThread so it binds to the main looper,
                // whichever thread called this method.
                @Override
                public void run() {
                    downloadHandler = new Handler();
                    downloadRunnable = new DownloadRunnable();
                    downloadHandler.postDelayed(downloadRunnable, DOWNLOAD_DELAY);
                }
            });
        }
    }
    
    /**
     * Handle Deep Link navigation based on URL path
     */
    private void handleDeepLinkNavigation() {
        // Routing uses path prefixes, so /home, /home/news and /homepage all reach the home tab.
        if (deepLinkUri != null && urlPath != null) {
            DebugLog.v(TAG, "Handling Deep Link: " + deepLinkUri.toString());

            // Extract query parameters from Deep Link
            Bundle deepLinkParams = extractQueryParameters(deepLinkUri);

            // Route based on URL path
            if (urlPath.startsWith("/home")) {
                // Navigate to home tab
                navigateToMainActivityWithParams(R.id.tab_home, deepLinkParams);
            } else if (urlPath.startsWith("/appointment")) {
                // Navigate to appointment/registration tab
                navigateToMainActivityWithParams(R.id.tab_registration, deepLinkParams);
            } else if (urlPath.startsWith("/checkin") || urlPath.startsWith("/op/checkin/code/")) {
                // Navigate to check-in page
                if (urlPath.startsWith("/op/checkin/code/")) {
                    // QR Code check-in
                    navigateToCheckInActivityWithParams(deepLinkParams);
                } else {
                    // Regular check-in
                    navigateToCheckInActivityWithParams(deepLinkParams);
                }
            } else {
                // Unknown path, default to home
                DebugLog.w(TAG, "Unknown Deep Link path: " + urlPath + ", navigating to home");
                // Any other path still opens MainActivity on the home tab, with its parameters
                // attached.
                navigateToMainActivityWithParams(R.id.tab_home, deepLinkParams);
            }
        } else {
            // No Deep Link information, default behavior
            navigateToMainActivity(R.id.tab_home);
        }
    }
    
    /**
     * Extract query parameters from Deep Link URI
     */
    private Bundle extractQueryParameters(Uri uri) {
        // Returns an empty Bundle for a null URI or when parsing throws at the start; entries
        // added before an exception are kept.
        Bundle params = new Bundle();
        if (uri != null) {
            // Opaque URIs such as mailto: make Uri throw UnsupportedOperationException when query
            // names are requested; the catch turns that into the entries gathered so far.
            try {
                // Extract query parameters
                for (String paramName : uri.getQueryParameterNames()) {
                    // getQueryParameter returns the decoded first value, so a repeated name keeps
                    // only its first value. Example: ?a=1&a=2 stores a = 1.
                    String paramValue = uri.getQueryParameter(paramName);
                    if (paramValue != null) {
                        params.putString(paramName, paramValue);
                        DebugLog.v(TAG, "Deep Link param: " + paramName + " = " + paramValue);
                    }
                }
                
                // Also try to extract path parameters using getLastPathSegment()
                String lastPathSegment = uri.getLastPathSegment();
                // The last segment becomes path_id unless it is one of the route words. Example:
                // /op/checkin/code/ABC gives ABC, /appointment gives nothing, and a trailing slash
                // does not change which segment is last.
                if (lastPathSegment != null && !lastPathSegment.isEmpty() && 
                    !lastPathSegment.equals("home") && !lastPathSegment.equals("appointment") && 
                    !lastPathSegment.equals("checkin")) {
                    // This is likely an ID or code parameter
                    params.putString("path_id", lastPathSegment);
                    DebugLog.v(TAG, "Deep Link path_id: " + lastPathSegment);
                }
            } catch (Exception e) {
                DebugLog.e(TAG, "Error extracting query parameters: " + e.getMessage());
            }
        }
        return params;
    }
    
    /**
     * Navigate to MainActivity with specific tab
     */
    private void navigateToMainActivity(int tabId) {
        // Passing null means no deep-link extras and no from_deep_link flag.
        navigateToMainActivityWithParams(tabId, null);
    }
    
    /**
     * Navigate to MainActivity with specific tab and query parameters
     */
    private void navigateToMainActivityWithParams(int tabId, Bundle queryParams) {
        // from_deep_link is set only when at least one parameter was found, so a bare /home link
        // reaches MainActivity like a normal launch; finish removes this screen from the back
        // stack.
        Intent intent = new Intent(this, MainActivity.class);
        Bundle extras = new Bundle();
        extras.putInt("main_tab", tabId);
        
        // Add query parameters if provided
        if (queryParams != null && !queryParams.isEmpty()) {
            extras.putAll(queryParams);
            extras.putBoolean("from_deep_link", true);
        }
        
        intent.putExtras(extras);
        startActivity(intent);
        finish();
    }
    
    /**
     * Navigate to check-in activity with query parameters
     */
    private void navigateToCheckInActivityWithParams(Bundle queryParams) {
        // Navigate to MainActivity first, then open check-in
        Intent intent = new Intent(this, MainActivity.class);
        // Check-in is reached through MainActivity's home tab and the open_checkin extra, which is
        // always set here.
        Bundle extras = new Bundle();
        extras.putInt("main_tab", R.id.tab_home);
        
        // Add query parameters if provided
        if (queryParams != null && !queryParams.isEmpty()) {
            extras.putAll(queryParams);
            extras.putBoolean("from_deep_link", true);
        }
        extras.putBoolean("open_checkin", true);
        
        // Extract check-in specific parameters using getLastPathSegment
        if (deepLinkUri != null) {
            String lastPathSegment = deepLinkUri.getLastPathSegment();
            // The route words checkin and code are skipped, so /checkin and /op/checkin/code/
            // carry no code.
            if (lastPathSegment != null && !lastPathSegment.isEmpty() && 
                !lastPathSegment.equals("checkin") && !lastPathSegment.equals("code")) {
                // This is likely an appointment ID or check-in code
                extras.putString("checkin_qr_code", lastPathSegment);
            }
        }
        
        intent.putExtras(extras);
        startActivity(intent);
        finish();
    }
    
    // 將app 的 Resources font size 固定為 default (不隨系統字體改變而跟著改變)
    @Override
    public Resources getResources() {
        // Forces fontScale to 1.0 each time resources are fetched; the configuration is updated
        // only when the scale differs, so repeated calls do little work.
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null && configuration.fontScale != 1.0f) {
                configuration.fontScale = 1.0f;
                DisplayMetrics metrics = resources.getDisplayMetrics();
                resources.updateConfiguration(configuration, metrics);
            }
        }
        return resources;
    }

    /**
     * Back presses are ignored, so the user cannot leave this screen with the Back key while the
     * checks run.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results are only logged; the activity stays open and onResume repeats the checks
        // for the new state.
        switch (requestCode) {

            case REQUEST_CODE_FIRST_TIME_USE:
                if (resultCode == Activity.RESULT_OK) {
                    DebugLog.v(TAG, "FIRST_TIME_USE RESULT_OK");
                    FinishFirstTimeUse(data);
                } else {
                    DebugLog.v(TAG, "FIRST_TIME_USE RESULT_FAIL");
                }
                break;

            case REQUEST_CODE_LOGIN:
                if (resultCode == Activity.RESULT_OK) {
                    DebugLog.v(TAG, "LOGIN RESULT_OK");
                    FinishLogin(data);
                } else {
                    DebugLog.v(TAG, "LOGIN RESULT_FAIL");
                }
                break;

        }

    }

    /**
     * Marks setup as done and sets the encode flag, then opens login or MainActivity depending on
     * the Login extra; a null Intent counts as no login.
     */
    private void FinishFirstTimeUse(Intent data) {
        SharedPreferencesUtils.setIsFirstTimeUseFalse(this);
        SharedPreferencesUtils.setEncode(this,true);

        boolean is_login_success = false;

        if (data != null) {
            is_login_success = data.getBooleanExtra("Login", false);
        }

        if (is_login_success) {
            Intent intent = new Intent(this, LoginActivity.class);
            // Started for a result so the tab chosen during login comes back to FinishLogin; this
            // activity stays open meanwhile.
            startActivityForResult(intent, REQUEST_CODE_LOGIN);

        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    private void FinishLogin(Intent data) {
        // Expects a non-null Intent from a successful login; a missing main_tab falls back to the
        // home tab.
        Intent intent1 = new Intent(this, MainActivity.class);

        Bundle extras = new Bundle();
        extras.putInt("main_tab", data.getIntExtra("main_tab", R.id.tab_home));
        intent1.putExtras(extras);

        startActivity(intent1);
        finish();
    }

    /**
     * Pending download types; finishDownload removes each one and treats an empty set as all done.
     * It is created lazily, so it stays null when nothing was downloaded.
     */
    private HashSet<String> downloadSet;

    /**
     * Duplicate adds collapse in the set, so one completion clears a source added twice.
     */
    private void addDownloadSet(String source) {
        if (downloadSet == null)
            downloadSet = new HashSet<>();
        downloadSet.add(source);
    }

    /**
     * Polls every 500 ms, reposting itself until both flags are true and then navigating once.
     */
    private class DownloadRunnable implements Runnable {
        @Override
        public void run() {
            if (isFinishDownload && isFinishRequest) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        jumpToNextActivity();
                    }
                });
            } else {
                downloadHandler.postDelayed(this, DOWNLOAD_DELAY);
            }
        }
    }

    /**
     * Connects download tasks to this activity: a start shows the overlay, progress is ignored,
     * and a completion unpacks and records the package.
     */
    private DownloadFileAsyncTask.ProgressStateAdapter downloadStateAdapter = new DownloadFileAsyncTask.ProgressStateAdapter() {
        @Override
        public void startDownload() {
            preExecute();
        }

        @Override
        public void onProgressUpdate(Integer progress) {

        }

        @Override
        public void onComplete(String filePath, String source, String type, String checksum, String version) {
            finishDownload(filePath, source, type, checksum, version);
        }
    };

    private void preExecute() {

        // The null check keeps a single overlay when both packages start; commitAllowingStateLoss
        // avoids an exception if state was already saved.
        if (loadingFragment == null) {
            loadingFragment = new LoadingFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.check_version_container, loadingFragment, TAG_LOADING_FRAGMENT);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Runs once per finished download. The package is unpacked and its version recorded only when
     * FileUtils.checkMD5 accepts it; otherwise the old version stays stored, so the next settings
     * request reports it again.
     */
    private void finishDownload(String filePath, String source, String type, String checksum, String version) {
        try {
            File zipFile = new File(filePath);
            String unzipPath = "";

            // Any type other than the two sources leaves the unzip path empty.
            switch (type) {
                case SOURCE_SQLITE:
                    unzipPath = dbPath;
                    break;

                case SOURCE_LOCAL_HTML:
                    unzipPath = htmlPath;
                    break;
            }

            try {
                if (FileUtils.checkMD5(checksum, filePath)) {
                    FileUtils.unpackZip(filePath, unzipPath);
                    if (SOURCE_SQLITE.equals(type)) {
                        SharedPreferencesUtils.setCurrentSqliteVersion(CheckVersionActivity.this, version);
                    } else if (SOURCE_LOCAL_HTML.equals(type)) {
                        SharedPreferencesUtils.setCurrentLocalHtmlVersion(CheckVersionActivity.this, version);
                    }
                } else {
                    DebugLog.v(TAG, source + " checksum is not " + checksum);
                }

                // The downloaded zip is deleted whether or not the checksum matched.
                zipFile.delete();
            } catch (Exception e) {
                DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
            }

            // A failed or mismatched download still counts as done, so a bad package does not hold
            // up the launch.
            downloadSet.remove(type);

            // Only the last completion hides the overlay and releases the poller.
            if (downloadSet.isEmpty()) {
                if (loadingFragment != null && loadingFragment.isVisible()) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(loadingFragment);
                    ft.commitAllowingStateLoss();
                }
                isFinishDownload = true;
            }

        } catch (Exception e) {
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Its button closes this screen; the settings request is not retried.
     */
    private void callShowSystemBusyDialog() {
        DialogTools.showSystemBusyDialog(getSupportFragmentManager(), "抱歉，目前系統忙碌中", "請稍後再重新嘗試", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void CheckNotificationPermission() {

        // registerForActivityResult has to be called before the activity is started, so this
        // method can only run from onCreate or earlier; it asks for both notification permissions
        // on API levels at or above the S_V2 constant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
            String[] permissions =
                    new String[]{Manifest.permission.ACCESS_NOTIFICATION_POLICY, Manifest.permission.POST_NOTIFICATIONS};

            ActivityResultLauncher<String[]> launcher =
                    registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), permissionResults -> {

                        // The callback returns a boolean for each permission's
                        // request result.
                        boolean isAccessNotificationPolicyGranted =
                                permissionResults.get(Manifest.permission.ACCESS_NOTIFICATION_POLICY);
                        if (isAccessNotificationPolicyGranted) {
                            boolean isNotificationGranted =
                                    permissionResults.get(Manifest.permission.POST_NOTIFICATIONS);
                        }

                    });

            launcher.launch(permissions);
        }
    }

    /**
     * Dialog configured through setters before it is shown; the values are read in onCreateDialog.
     * Cancelling it, or pressing its negative button, finishes the host activity.
     */
    public static class RootedDetectionAlertDialogFragment extends DialogFragment {

        /**
         * Set in onAttach and cast to AppCompatActivity when finishing, so the host has to be one.
         */
        protected Context context;
        private String dialogTitle;
        private Spanned dialogHtmlMessage;
        private String dialogMessage;
        private String negativeButtonText;
        private String positiveButtonText;
        private View.OnClickListener negativeButtonOnClickListener;
        private View.OnClickListener positiveButtonOnClickListener;
        /**
         * Defaults used when the setters are not called; the size is in scaled pixels, since
         * setTextSize(float) uses sp.
         */
        private int messageTextGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        private float messageTextSize = 14;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            this.context = context;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_rooted_detection_alert_dialog, null);

            TextView title = (TextView) view.findViewById(R.id.title);
            // A null title hides the view with GONE, which removes its space.
            if (dialogTitle != null) {
                title.setVisibility(View.VISIBLE);
                title.setText(dialogTitle);
            } else {
                title.setVisibility(View.GONE);
            }

            TextView message = (TextView) view.findViewById(R.id.message);
            message.setGravity(messageTextGravity);
            message.setTextSize(messageTextSize);


            // Plain text wins over the HTML message when both are set; with neither, the view is
            // INVISIBLE and keeps its space.
            if (dialogMessage == null && dialogHtmlMessage == null) {
                message.setVisibility(View.INVISIBLE);
            } else {
                message.setVisibility(View.VISIBLE);
                if (dialogMessage != null) {
                    message.setText(dialogMessage);
                } else {
                    message.setText(dialogHtmlMessage);
                }
            }

            Button negative = (Button) view.findViewById(R.id.negativeButton);
            Button positive = (Button) view.findViewById(R.id.positiveButton);

            // A null text hides that button; the click listeners below are attached either way.
            if (negativeButtonText == null) {
                negative.setVisibility(View.GONE);
            }
            if (positiveButtonText == null) {
                positive.setVisibility(View.GONE);
            }

            negative.setText(negativeButtonText);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller's listener runs before dismissal, and then the host activity is
                    // finished.
                    if (negativeButtonOnClickListener != null)
                        negativeButtonOnClickListener.onClick(v);
                    dismiss();
                    ((AppCompatActivity) context).finish();
                }
            });

            positive.setText(positiveButtonText);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the host activity stays open.
                    if (positiveButtonOnClickListener != null)
                        positiveButtonOnClickListener.onClick(v);
                    dismiss();
                }
            });

            builder.setView(view);

            return builder.create();
        }

        public void setDialogTitle(String title) {
            this.dialogTitle = title;
        }

        public void setDialogMessage(String message) {
            this.dialogMessage = message;
        }

        public void setNegativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
        }

        public void setPositiveButtonText(String positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
        }

        public void setNegativeButtonOnClickListener(View.OnClickListener negativeButtonOnClickListener) {
            this.negativeButtonOnClickListener = negativeButtonOnClickListener;
        }

        public void setPositiveButtonOnClickListener(View.OnClickListener positiveButtonOnClickListener) {
            this.positiveButtonOnClickListener = positiveButtonOnClickListener;
        }

        public void setDialogMessageTextGravity(int gravity) {
            this.messageTextGravity = gravity;
        }

        public void setDialogMessageTextSize(float size) {
            this.messageTextSize = size;
        }

        public void setDialogHtmlMessage(Spanned html) {
            this.dialogHtmlMessage = html;
        }

        /**
         * Back or an outside tap cancels the dialog and closes the host activity too.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            ((AppCompatActivity) context).finish();
        }
    }
}
