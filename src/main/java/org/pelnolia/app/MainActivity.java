/*
 * Hosts the app's five-tab screen: a CathayViewPager of five container fragments driven by a row
 * of tab views, with the selected page, icons and text colours kept in step through clickTab, the
 * tab click listener and selectTab. On creation it styles the system bars, blocks screenshots when
 * preferences say so, hides the navigation bar on Android 11 and later, and starts the home
 * get-tasks pre-load once. The pre-load result arrives by local broadcast to a receiver that is
 * registered in onResume and dropped in onStop. That receiver stores the result through
 * PreLoaderResult and re-broadcasts it under RECEIVER_ACTION_HOME_GET_TASKS. A view from the
 * check-version layout covers the screen while the activity is paused.
 */
package org.pelnolia.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pelnolia.app.db.LocalDBHelper;
import org.pelnolia.app.network.PreLoadState;
import org.pelnolia.app.network.PreLoaderManager;
import org.pelnolia.app.network.api.home.HomeGetTasks;
import org.pelnolia.app.util.ButtonUtils;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.util.WindowInsetsHelper;
import org.pelnolia.app.widget.CathayViewPager;
import org.pelnolia.app.widget.LoadingFragment;
import org.pelnolia.app.widget.LoadingFragmentOnKeyListener;

/**
 * Main Tab Container Activity
 */
public class MainActivity extends BaseActivity {

    // Request code
    public static final int REQUEST_CODE_MY_ACCOUNT = 11;
    public static final int REQUEST_CODE_REFILL_PRESCRIPTION = 22;
    public static final int REQUEST_CODE_MESSAGE_FOLDER = 33;

    private static final String TAG_CROSS_TAB = "_cross";
    private static final String  TAG =  MainActivity.class.getName();

    private RelativeLayout tabHome, tabInquire , tabRegistration, tabPayment, tabMore;

    private ArrayList<View> tabGroup = new ArrayList<>();

    private CathayViewPager viewPager;

    public static final String IBEACON_FORMAT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";
    public static final String FILTER_UUID= "B638A309-723C-4B4D-A7FA-DB0604C51AA9";
    /**************** Pre Loader **************/
    private boolean first = true;
    public static boolean isAlreadyShowReport;

    public static final int PRELOADER_ID_HOME_GET_TASKS = 1;
    public static final String RECEIVER_ACTION_HOME_GET_TASKS = "home_get_tasks";
    public static final String EXTRA_KEY_RESULT = "result";

    private HomeGetTasksResultReceiver homeGetTasksResultReceiver;


    /**
     * Holds the view id of the current tab, not a pager index. Resource ids are never 0, so the
     * first clickTab from onCreate always passes the listener's change check.
     */
    private int selectedTab = 0;

    private LinearLayout tab;

    private RelativeLayout rlMainLayout;
    MainViewModel viewModel;
    /**
     * Inflated without a parent. onPause adds it to rlMainLayout and onResume removes it, so it is
     * a child only between a pause and the next resume.
     */
    View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Turns Crashlytics collection on at every creation, whatever it was set to before.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        
        // 設定狀態列
        setupWindow();
        setContentView(R.layout.activity_main);
        view = LayoutInflater.from(this).inflate(R.layout.activity_check_version,null);
        if (!SharedPreferencesUtils.isEnableScreenShot(MainActivity.this)) {
            // With FLAG_SECURE the system blocks screenshots and screen recording of this window
            // and shows it blank in the recents view.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        
        // 設定全螢幕模式（隱藏系統UI），讓APP可以顯示在手機實體按鈕後方
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Runs only on API 30 and up. An edge swipe shows the hidden navigation bar briefly,
            // and it then hides again by itself.
            WindowInsetsController controller = getWindow().getInsetsController();
            // 隱藏系統導航欄，實現全螢幕顯示
            controller.hide(WindowInsets.Type.navigationBars());
            controller.setSystemBarsBehavior(
                WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            );
        }

        // View Pager
        viewPager = (CathayViewPager) findViewById(R.id.view_pager);
        // With five pages, a limit of 4 keeps every other tab's fragment alive, so switching tabs
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new TabContainersPagerAdapter(getSupportFragmentManager()));

        // Tabs
        this.tab = (LinearLayout) findViewById(R.id.tab);
        tabHome = (RelativeLayout) findViewById(R.id.tab_home);
        tabHome.setOnClickListener(new OnTabClickListener());
        tabInquire = (RelativeLayout) findViewById(R.id.tab_inquire);
        rlMainLayout = (RelativeLayout) findViewById(R.id.rl_main_layout);

        tabInquire.setOnClickListener(new OnTabClickListener());
        tabRegistration = (RelativeLayout) findViewById(R.id.tab_registration);
        tabRegistration.setOnClickListener(new OnTabClickListener());
        tabPayment = (RelativeLayout) findViewById(R.id.tab_payment);
        tabPayment.setOnClickListener(new OnTabClickListener());

        tabMore = (RelativeLayout) findViewById(R.id.tab_more);
        tabMore.setOnClickListener(new OnTabClickListener());

        // The order of tabGroup is the pager index, because selectTab uses indexOf. It must match
        // getItem's order: home 0, inquire 1, registration 2, payment 3, more 4.
        tabGroup.add(tabHome);
        tabGroup.add(tabInquire);
        tabGroup.add(tabRegistration);
        tabGroup.add(tabPayment);

        tabGroup.add(tabMore);

        Intent intent = getIntent();
        // main_tab carries a tab view id, not an index, and falls back to the home tab. An id that
        // matches no view in tabGroup leaves no tab selected.
        int defaultTab = intent.getIntExtra("main_tab", R.id.tab_home);
        clickTab(defaultTab);
        
        // 設定底部導航欄的windowInsets監聽器，根據系統導航欄高度調整底部間距
        setupWindowInsetsForMainLayout();
        
        // Runs after the UI is built. The first flag makes any later call a no-op for this
        // activity instance.
        sendPreLoaderRequest();
    }

    public void clickTab(int tabId) {
        // Goes through performClick rather than selectTab, so the listener updates selectedTab and
        // ignores a click on the tab already shown.
        for(View view : this.tabGroup) {
            if (view.getId() == tabId) {
                view.performClick();
            }
        }
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    /**
     * 選取tab
     * @param tabId my tab id
     */
    private void selectTab(int tabId) {
        for (View view : this.tabGroup) {
            if (view.getId() == tabId) {
                this.selectTabById(view, true);
                // Jumps to the page without smooth scrolling. For example, tab_payment is at index
                // 3 in tabGroup, so page 3, the PaymentContainerFragment, is shown.
                viewPager.setCurrentItem(this.tabGroup.indexOf(view), false);
            } else {
                // Every tab that does not match is set to its off icon and colour, so at most one
                // tab looks selected.
                selectTabById(view, false);
            }
        }
    }

    /**
     * 將tab圖片與文字選取與未選取的顏色與圖片切換
     * @param view tab view
     * @param flag true: 選取，false: 未選
     */
    private void selectTabById(View view, boolean flag) {
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView text = (TextView) view.findViewById(R.id.text);

        // A view id with no case here keeps its current icon, but its text colour is still updated
        // below.
        switch (view.getId()) {
            case (R.id.tab_home):
                icon.setImageResource(flag ? R.drawable.tab_ic_tab_home_on : R.drawable.tab_ic_tab_home_off);
                break;
            case (R.id.tab_inquire):
                icon.setImageResource(flag ? R.drawable.tab_ic_tab_search_on : R.drawable.tab_ic_tab_search_off);
                break;
            case (R.id.tab_more):
                icon.setImageResource(flag ? R.drawable.tab_ic_tab_others_on : R.drawable.tab_ic_tab_others_off);
                break;
            case (R.id.tab_payment):
                icon.setImageResource(flag ? R.drawable.tab_ic_tab_payment_on : R.drawable.tab_ic_tab_payment_off);
                break;
            case (R.id.tab_registration):
                icon.setImageResource(flag ? R.drawable.tab_ic_tab_registration_on : R.drawable.tab_ic_tab_registration_off);
                break;
        }

        // Text colour is read through the overridden getResources, which also pins the font scale.
        text.setTextColor(getResources().getColor(flag ? R.color.green : R.color.tab_text_unchecked));
    }

    public void showBottomNavigation() {
        if(tab != null){
            tab.setVisibility(View.VISIBLE);
        }
    }

    public void hideBottomNavigation() {
        if(tab != null){
            tab.setVisibility(View.GONE);
        }
    }

    /**
     * 設定底部導航欄的windowInsets監聽器
     * 根據系統導航欄高度動態調整底部間距，避免內容被系統UI遮擋
     */
    private void setupWindowInsetsForMainLayout() {
        // If the layout lacks either view, no listener is set and the tab bar keeps its layout
        // margin.
        if (rlMainLayout == null || tab == null) {
            return;
        }

        // 使用ViewCompat監聽視窗變化，動態調整底部間距
        ViewCompat.setOnApplyWindowInsetsListener(rlMainLayout, (v, insets) -> {
            // 獲取系統導航欄的insets
            Insets navigationBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            // The listener runs on every insets change, such as rotation or a switch of navigation
            // mode. For example, a 144px bottom inset gives the tab bar a 144px bottomMargin,
            // lifting it above the navigation bar.
            int bottomInset = navigationBarInsets.bottom;

            // 獲取tab的LayoutParams
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
            if (layoutParams != null) {
                // 根據系統導航欄高度設定底部間距
                layoutParams.bottomMargin = bottomInset;
                tab.setLayoutParams(layoutParams);
            }

            // 輸出除錯信息
            DebugLog.i("MainActivity", "導航模式: " + WindowInsetsHelper.getNavigationMode(rlMainLayout)
                    + ", Tab欄底部間距: " + WindowInsetsHelper.pxToDp(this, bottomInset) + "dp");

            // 返回原始insets，讓其他Views繼續處理
            return insets;
        });

        // 觸發初始化
        ViewCompat.requestApplyInsets(rlMainLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers only while PreLoaderManager still holds the request. onStop unregisters, so
        // each return to the foreground registers again.
        if (PreLoaderManager.getInstance(getApplicationContext()).isRequestExist(PRELOADER_ID_HOME_GET_TASKS)) {
            registerHomeGetTasksReceiver();
        }

        // On the first resume the view was never added, and removeView then does nothing.
        rlMainLayout.removeView(view);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with removeView in onResume, so the cover view sits on top of the layout only
        // while the activity is paused.
        rlMainLayout.addView(view);


    }

    @Override
    protected void onStop() {
        // Unregisters before super.onStop. Setting the field to null lets
        // registerHomeGetTasksReceiver create and register a fresh receiver on the next onResume.
        if (homeGetTasksResultReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(homeGetTasksResultReceiver);
            homeGetTasksResultReceiver = null;
        }
        super.onStop();
    }

    public void sendPreLoaderRequest() {
        if (first) {
            first = false;
            sendHomeGetTasksPreLoaderRequest();
        }
    }

    /**
     * 註冊首頁Get Tasks的Pre Loader結果的Broadcast Receiver
     */
    private void registerHomeGetTasksReceiver() {
        // The null check keeps a second receiver from being registered while one is still held.
        if (homeGetTasksResultReceiver == null) {
            homeGetTasksResultReceiver = new HomeGetTasksResultReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    homeGetTasksResultReceiver,
                    new IntentFilter(PreLoaderManager.getInstance(getApplicationContext()).getIntentAction(PRELOADER_ID_HOME_GET_TASKS))
            );
            // The result is asked for only after the receiver is registered on that request's
            // intent action, so a broadcast of the result has a listener.
            PreLoaderManager.getInstance(this).getResult(PRELOADER_ID_HOME_GET_TASKS);
        }
    }

    /**
     * 首頁Get Tasks
     */
    public void sendHomeGetTasksPreLoaderRequest() {
        // Marks the pre-load as restarted before the request is built, so readers of
        // PreLoaderResult see INIT rather than an old outcome.
        PreLoaderResult.setHomeGetTasksState(this, PreLoadState.INIT);
        try {
            ArrayMap<String, String> params = new ArrayMap<>();
            // ID is put even when null. The family_id part below is built only for a non-null user
            // id.
            params.put("ID", SharedPreferencesUtils.getUserId(this));
            if(SharedPreferencesUtils.getUserId(getApplicationContext()) != null){
                LocalDBHelper localDBHelper = new LocalDBHelper(this);
                List<String> patientIds = localDBHelper.selectPatientId();
                if(!patientIds.isEmpty()){
                    StringBuilder familyIdBuilder = new StringBuilder();
                    for(int i = 0 ; i < patientIds.size(); i++){
                        // Skips the user's own id and puts commas only between kept ids. For
                        // example, patient ids [P1, U, P2] with user U give "P1,P2". If every id
                        // is the user's, family_id is ""; if the list is empty, no family_id key
                        // is added.
                        if(!patientIds.get(i).equals(SharedPreferencesUtils.getUserId(getApplicationContext()))){
                            if(familyIdBuilder.length() > 0){
                                familyIdBuilder.append(",");
                            }
                            familyIdBuilder.append(patientIds.get(i));
                        }
                    }
                    params.put("family_id", familyIdBuilder.toString());
                }
            }
            PreLoaderManager.getInstance(getApplicationContext()).addRequest(
                    PRELOADER_ID_HOME_GET_TASKS,
                    new HomeGetTasks(getApplicationContext(), params, null, null));
            // The same id is used to add the request, execute it and look up its intent action in
            // registerHomeGetTasksReceiver.
            PreLoaderManager.getInstance(getApplicationContext()).executeRequest(PRELOADER_ID_HOME_GET_TASKS);
        } catch (UnsupportedEncodingException e) {
            // The encoding failure is only logged, and the state stays INIT.
            DebugLog.e(TAG, ExceptionUtils.getStackTrace(e));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_CODE_MY_ACCOUNT is handled; other request codes are ignored.
        switch (requestCode) {
            case MainActivity.REQUEST_CODE_MY_ACCOUNT:
                if (resultCode == RESULT_OK) {
                    DebugLog.v(TAG, "MY_ACCOUNT RESULT_OK");
                    FinishMyAccount(data);
                }
                else{
                    DebugLog.v(TAG, "MY_ACCOUNT RESULT_FAIL");
                }
                break;
            default:
                break;
        }
    }

    /**
     * MY_ACCOUNT RESULT_OK
     */
    private void FinishMyAccount(Intent intent) {

        // 選擇tab
        int defTab = intent.getIntExtra("main_tab", R.id.tab_home);
        // Clicking the tab already selected does nothing, so the page changes only when main_tab
        // names another tab. The bottom navigation is shown in either case.
        clickTab(defTab);

        // 顯示底部tab，重要！
        showBottomNavigation();
    }

    // 字型大小調整，無論在何種字體設定均可維持相同大小
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            // Example: a system font scale of 1.3 is reset to 1, so sp text sizes render as at
            // default scale. The check skips updateConfiguration when the scale is already 1.
            if (config != null && config.fontScale != 1) {
                config.fontScale = 1;      //1 is default font scale
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return res;
    }

    // 設定狀態列 - 實現內容延伸到系統欄下方的效果
    private void setupWindow() {
        // Flags and colour are set first. Then setDecorFitsSystemWindows(false) lets content draw
        // under the system bars, which is why setupWindowInsetsForMainLayout adds a bottom margin
        // to the tab bar.
        Window window = getWindow();

        // 先清除所有TRANSLUCENT flags，使用透明系統欄策略
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // 添加FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS表示應用將繪製系統欄背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // 設定狀態列顏色
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.dark_green));

        // 設定狀態列內容顯示為白色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Clearing SYSTEM_UI_FLAG_LIGHT_STATUS_BAR gives light status-bar icons on the
            // dark_green bar.
            int flags = window.getDecorView().getSystemUiVisibility();
            // 移除淺色狀態列標誌，使內容顯示為白色
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.getDecorView().setSystemUiVisibility(flags);
        }

        // 讓內容擴展到系統窗口設置外
        WindowCompat.setDecorFitsSystemWindows(window, false);
    }

    /**
     * 設定Activity的狀態列顏色和內容顯示
     */
    public static void setupStatusBarForActivity(AppCompatActivity activity) {
        // A static helper so other activities get the same status bar as setupWindow. Here light
        // icons are set both through the compat insets controller and, on API 23 and up, by
        // clearing the legacy flag.
        Window window = activity.getWindow();

        // 讓內容擴展到系統窗口設置外
        WindowCompat.setDecorFitsSystemWindows(window, false);

        // 先清除所有TRANSLUCENT flags，使用透明系統欄策略
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // 添加FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS表示應用將繪製系統欄背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // 設定狀態列顏色
        window.setStatusBarColor(ContextCompat.getColor(activity, R.color.dark_green));

        // 設定狀態列內容顯示為白色（使用新的 API）
        WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(window, window.getDecorView());
        if (windowInsetsController != null) {
            windowInsetsController.setAppearanceLightStatusBars(false);
        }

        // 確保適當的標誌設定以獲得最佳效果
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            // 移除淺色狀態列標誌，使狀態列內容顯示為白色
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(flags);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 檢查LoadingFragment是否存在並處理按鍵事件
        LoadingFragmentOnKeyListener loadingFragment =
                (LoadingFragment) getSupportFragmentManager().findFragmentByTag("loading_fragment");
        // A LoadingFragment shown under the "loading_fragment" tag gets each key first; if it
        // consumes the key, the activity does nothing more.
        if (loadingFragment != null && loadingFragment.onKeyDown(keyCode, event)) {
            return true;
        }

        // 防止連續點擊（快速雙擊）
        if (ButtonUtils.isFastDoubleClick()) {
            // On a fast repeat the key is reported as not handled and super is skipped, so the
            // activity's default key handling, such as back, does not run.
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    private class OnTabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // 防止重複選取tab
            if (v.getId() != selectedTab) {
                // A click on the tab already selected does nothing. Otherwise the tab is selected
                // and its id stored.
                selectTab(v.getId());
                selectedTab = v.getId();
            }

        }
    }

    /**
     * 處理Intent帶來的資料
     */
    private class HomeGetTasksResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null or non-Result extra is recorded as DONE_FAIL. Only a HomeGetTasks.Result is
            // stored with DONE_SUCCESS.
            Serializable result = intent.getSerializableExtra(EXTRA_KEY_RESULT);
            if (result instanceof HomeGetTasks.Result) {
                PreLoaderResult.setHomeGetTasksResult(
                        MainActivity.this,
                        PreLoadState.DONE_SUCCESS,
                        (HomeGetTasks.Result) result
                );
            } else {
                PreLoaderResult.setHomeGetTasksState(MainActivity.this, PreLoadState.DONE_FAIL);
            }

            // 將結果帶入Broadcast裡發送出去
            Intent i = new Intent(RECEIVER_ACTION_HOME_GET_TASKS);
            // The same object, even null, is re-sent under RECEIVER_ACTION_HOME_GET_TASKS.
            i.putExtra(EXTRA_KEY_RESULT, result);
            if (context != null) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
            }
        }
    }

    /**
     * ViewPager adapter
     */
    public class TabContainersPagerAdapter extends FragmentPagerAdapter {

        public TabContainersPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            // Positions match the tabGroup order. FragmentPagerAdapter calls getItem only when its
            // manager has no fragment yet for that position.
            switch (index) {
                case 0: {
                    return new HomeContainerFragment();
                } case 1: {
                    return new InquireContainerFragment();
                }
                case 2:{
                    return new RegistrationContainerFragment();
                }
                case 3:{
                    return new PaymentContainerFragment();
                }
                case 4: {
                    return new MoreContainerFragment();
                } default: {
                    return null;
                }
            }
        }

        @Override
        public int getCount() {
            // Must equal the five views in tabGroup, or selectTab would set a page the adapter
            // lacks.
            return 5;
        }
    }

    @Override
    protected boolean shouldApplyWindowInsets() {
        // Answers false to the base class hook. The tab bar's bottom spacing comes from the
        // listener set in setupWindowInsetsForMainLayout instead.
        return false;
    }
}
