/*
 * Builds the inquiry screen: a toolbar with an account link, and four tabs backed by a ViewPager
 * whose pages are child fragments made by the inner PagerAdapter. Tab taps and page swipes are
 * kept in step in both directions, and the tab named by ARG_SHOW_TAB in the arguments is selected
 * once the views exist. Items chosen on the progress page come back through a listener. That
 * listener either replaces R.id.tab_inquire_container in the manager hosting this fragment and
 * pushes the change onto the back stack, or opens DummyWebViewActivity with a URL. The back key
 * and the toolbar navigation both open an exit dialog whose confirm button finishes the host
 * activity.
 */
package org.pelnolia.app.inquire;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.pelnolia.app.DummyWebViewActivity;
import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.inquire.order.BloodDrawProgressFragment;
import org.pelnolia.app.inquire.order.ConsultingProgressFragment;
import org.pelnolia.app.inquire.order.PickUpMedicineProgressFragment;
import org.pelnolia.app.inquire.order.XrayExaminationProgressFragment;
import org.pelnolia.app.myAccount.MyAccountActivity;
import org.pelnolia.app.util.FirebaseAnalyitcsUtils;
import org.pelnolia.app.util.NetworkUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.widget.dialog.DialogTools;

/**
 * The host is expected to be MainActivity: onResume and every no-network dialog cast the context
 * to it.
 */
public class InquireFragment extends StateFragment {

    private static final String TAG_INQUIRE_FRAGMENT = "inquire_fragment";
    public static final String TAG_CONSULTING_PROGRESS_STATUS_FRAGMENT = "consulting_progress_status_fragment";
    private static final String TAG_CONSULTING_PROGRESS_FRAGMENT = "consulting_progress_fragment";
    private static final String TAG_CHECK_UP_PROGRESS_FRAGMENT = "check_up_progress_fragment";
    public static final String TAG_INSPECTION_BLOOD_FRAGMENT = "inspection_blood_fragment";
    private static final String TAG_BLOOD_DRAW_PROGRESS_FRAGMENT = "blood_draw_progress_fragment" ;
    private static final String TAG_XRAY_EXAMINATION_FRAGMENT = "xray_examination_fragment" ;
    private static final String TAG_PICK_UP_MEDICINE_PROGRESS_FRAGMENT = "pick_up_medicine_progress_fragment" ;
    public static final String TAG_ARTICLE_LIST_FRAGMENT = "article_list_fragment";

    /**
     * Tab indexes; they must match the order the tabs are added in onCreateView and the positions
     * handled by PagerAdapter.getItem, so reordering one means reordering all three.
     */
    public static final int TAB_ORDER = 0;      // 進度
    public static final int TAB_DOCTOR = 1;     // 醫師
    public static final int TAB_MEDICINE = 2;   // 藥品
    public static final int TAB_EDUCATION = 3;  // 衛教

    /**
     * ARG_INQUIRE_ORDER_INDEX is read from the bundle the progress page hands to its click
     * listener; ARG_SHOW_TAB is read from this fragment's own arguments.
     */
    public static final String ARG_INQUIRE_ORDER_INDEX = "inquire_order_index";
    public static final String ARG_INQUIRE_DIVISION_NAME = "inquire_division_name";
    public static final String ARG_INQUIRE_DIVISION = "inquire_division";
    public static final String ARG_INQUIRE_DOCTOR_NAME = "inquire_doctor_name";
    public static final String ARG_SHOW_TAB = "show_tab";

    private Toolbar toolBar;
    private TabLayout tabLayout;
    /**
     * Index of the tab selected on first display; set in onCreate, TAB_ORDER when the argument is
     * absent.
     */
    private int firstShowTab = 0;

    private TextView tvMyAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must not be null, so callers must always supply a bundle even without
        // ARG_SHOW_TAB, and the value should be 0 to 3 since only four tabs are added.
        firstShowTab = getArguments().getInt(ARG_SHOW_TAB, TAB_ORDER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inquire, container, false);

        // A root view's OnKeyListener runs only while that view holds focus, so it is made
        // focusable in touch mode and asks for focus; if a child takes focus, back presses bypass
        // this listener.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP handles a press once rather than on both down and up;
                // returning true consumes the event so the activity's own back handling does not
                // also run.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    onBackPressed();
                    return true;
                }
                return false;
            }
        });

        toolBar = (Toolbar) view.findViewById(R.id.toolbar);
        tvMyAccount = (TextView) view.findViewById(R.id.tv_my_account);
        tvMyAccount.setVisibility(View.VISIBLE);
        tvMyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyAccountActivity.class);
                // Started from the activity, not the fragment, so the result for request code 11
                // is delivered to the host activity's onActivityResult.
                getActivity().startActivityForResult(intent, 11);
            }
        });
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("進度"));
        tabLayout.addTab(tabLayout.newTab().setText("醫師"));
        tabLayout.addTab(tabLayout.newTab().setText("藥品"));
        tabLayout.addTab(tabLayout.newTab().setText("衛教"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        // Four tabs were just added, so the adapter serves positions 0 to 3; pages use the child
        // fragment manager so they belong to this fragment.
        final PagerAdapter adapter = new PagerAdapter
                (getChildFragmentManager(), tabLayout.getTabCount());
        // With four pages a limit of 3 keeps every other page alive from any position: on page 0
        // pages 1 to 3 stay, on page 3 pages 0 to 2 stay, so swiping never destroys and rebuilds a
        // page.
        viewPager.setOffscreenPageLimit(3);    // avoid fragment recreate
        viewPager.setAdapter(adapter);
        // Swipes move the tab indicator here, and the tab listener below moves the pager, so each
        // side follows the other.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Runs after the tab listener is attached so selecting the tab also moves the pager: for
        // firstShowTab 2 the pager jumps to the medicine page. For 0 the first tab was already
        // selected when added, so only the reselect callback fires and the pager stays on page 0.
        TabLayout.Tab tab = tabLayout.getTabAt(firstShowTab);
        tab.select();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redone on every resume so this fragment's toolbar becomes the support action bar again
        // when the screen returns.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            activity.setSupportActionBar(toolBar);

            TextView title = (TextView) toolBar.findViewById(R.id.title);
            title.setText("查詢");

            // The built-in title is blanked because the title TextView inside the toolbar carries
            // the text; the up arrow and home button are turned off.
            activity.getSupportActionBar().setTitle("");
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            activity.getSupportActionBar().setHomeButtonEnabled(false);

            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            ((MainActivity) context).showBottomNavigation();
        }

        // 先顯示上次儲存的帳號
        String accountName = SharedPreferencesUtils.getUserName(context);
        // Falls back to the default label only when no name is stored (null); any stored string
        // replaces it.
        if (accountName==null){
            tvMyAccount.setText("我的帳號");
        } else {
            tvMyAccount.setText(accountName);
        }
    }

    /**
     * Shared by the back key listener and the toolbar navigation click; confirming finishes the
     * host activity, and the cancel listener does nothing.
     */
    public void onBackPressed() {
        DialogTools.showYouWillExitMMLDialog(getFragmentManager(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AppCompatActivity) context).finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel
            }
        });
    }

    /**
     * No state is kept here; firstShowTab is read again from the arguments in onCreate.
     */
    @Override
    protected void onSaveState(Bundle savedInstanceState) {
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
    }

    /**
     * Non-static inner class so the listeners it builds can reach this fragment's
     * getFragmentManager, context and startActivity. Each getItem call builds a new page fragment
     * with a fresh listener.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;

        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {

            // Positions follow TAB_ORDER to TAB_EDUCATION and every case returns, so there is no
            // fall-through; the final null is reached only for positions outside 0 to 3, which a
            // count of 4 never requests.
            switch (position) {
                case 0: // 顯示進度
                    return InquireOrderTabFragment.newInstance(new InquireOrderTabFragment.OnItemClickListener() {
                        @Override
                        public void onItemClick(Bundle bundle) {
                            // getInt gives 0 when the key is missing, which opens consulting
                            // progress. getFragmentManager here is InquireFragment's, so the
                            // replacement happens in the manager that hosts it, not in the pager's
                            // child manager.
                            int type = bundle.getInt(ARG_INQUIRE_ORDER_INDEX);
                            FragmentManager fm = getFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();

                            // Cases that need the network check it first and return after showing
                            // a dialog, so nothing is logged or committed; the analytics event is
                            // logged only once every check passes.
                            switch (type) {
                                case 0:
                                    // 看診進度
                                    FirebaseAnalyitcsUtils.addEventLog(context, FirebaseAnalyitcsUtils.TAG_INQUIRE_01_01, "看診進度");
                                    // Consulting progress is the one case here with no network
                                    // check.
                                    ConsultingProgressFragment consultingFragment = new ConsultingProgressFragment();
                                    ft.replace(R.id.tab_inquire_container, consultingFragment, TAG_CONSULTING_PROGRESS_FRAGMENT);
                                    break;
                                case 1:
                                    // 領藥進度
                                    if (! NetworkUtils.isNetworkConnected(context)){
                                        DialogTools.showNoNetworkDialog(((MainActivity) context).getSupportFragmentManager(), null);
                                        return;
                                    }
                                    FirebaseAnalyitcsUtils.addEventLog(context, FirebaseAnalyitcsUtils.TAG_INQUIRE_01_02, "領藥進度");
                                    PickUpMedicineProgressFragment pickUpMedicineProgressFragment = new PickUpMedicineProgressFragment();
                                    ft.replace(R.id.tab_inquire_container, pickUpMedicineProgressFragment, TAG_PICK_UP_MEDICINE_PROGRESS_FRAGMENT);
                                    break;
                                case 2:
                                    // 抽血進度
                                    if (! NetworkUtils.isNetworkConnected(context)){
                                        DialogTools.showNoNetworkDialog(((MainActivity) context).getSupportFragmentManager(), null);
                                        return;
                                    }

                                    // Offered only when the favorite hospital code is "A" or "D";
                                    // for any other value, null included, the dialog shows and
                                    // break leaves ft empty, so the check below skips the commit.
                                    if (!"A".equals(SharedPreferencesUtils.getFavoriteHospital(context)) && !"D".equals(SharedPreferencesUtils.getFavoriteHospital(context))){
                                        DialogTools.showErrorIKnowDialog(getFragmentManager(),
                                                "抽血進度", "目前僅台北總院與汐止國泰提供進度查詢", null);
                                        break;
                                    }
                                    FirebaseAnalyitcsUtils.addEventLog(context, FirebaseAnalyitcsUtils.TAG_INQUIRE_01_03, "抽血進度");
                                    BloodDrawProgressFragment bloodDrawProgressFragment = new BloodDrawProgressFragment();
                                    ft.replace(R.id.tab_inquire_container, bloodDrawProgressFragment, TAG_BLOOD_DRAW_PROGRESS_FRAGMENT);
                                    break;
                                case 3:
                                    // 檢查檢驗進度
                                    if (! NetworkUtils.isNetworkConnected(context)){
                                        DialogTools.showNoNetworkDialog(((MainActivity) context).getSupportFragmentManager(), null);
                                        return;
                                    }
                                    FirebaseAnalyitcsUtils.addEventLog(context, FirebaseAnalyitcsUtils.TAG_INQUIRE_01_04, "檢驗檢查進度");

                                    // Web view cases only start an activity; ft stays empty, so no
                                    // back stack entry is added.
                                    Intent intent = new Intent(getActivity(), DummyWebViewActivity.class);
                                    Bundle bundleWebViewn = new Bundle();
                                    bundleWebViewn.putString("url","https://reg.hospital.example/tw/checkUp");
                                    bundleWebViewn.putBoolean("show_exit", true);
                                    bundleWebViewn.putBoolean("close_connection", true);
                                    intent.putExtras(bundleWebViewn);
                                    startActivity(intent);
                                    break;
                                case 4:
                                    // X光進度
                                    if (! NetworkUtils.isNetworkConnected(context)){
                                        DialogTools.showNoNetworkDialog(((MainActivity) context).getSupportFragmentManager(), null);
                                        return ;
                                    }

                                    // Requires code "A" alone; otherwise it behaves like the
                                    // blood-draw branch, a dialog and an empty transaction.
                                    if ( ! "A".equals(SharedPreferencesUtils.getFavoriteHospital(context))){
                                        DialogTools.showErrorIKnowDialog(getFragmentManager(),
                                                "X光進度", "目前僅台北總院提供進度查詢", null);
                                        break;
                                    }

                                    FirebaseAnalyitcsUtils.addEventLog(context, FirebaseAnalyitcsUtils.TAG_INQUIRE_01_05, "X光進度");
                                    XrayExaminationProgressFragment xrayExaminationProgressFragment = new XrayExaminationProgressFragment();
                                    ft.replace(R.id.tab_inquire_container, xrayExaminationProgressFragment, TAG_XRAY_EXAMINATION_FRAGMENT);
                                    break;
                                case 5:
                                    // COVID-19 檢驗檢查報告
                                    if (! NetworkUtils.isNetworkConnected(context)){
                                        DialogTools.showNoNetworkDialog(((MainActivity) context).getSupportFragmentManager(), null);
                                        return;
                                    }
                                    FirebaseAnalyitcsUtils.addEventLog(context, FirebaseAnalyitcsUtils.TAG_INQUIRE_01_04, "covid 進度");

                                    Intent intent2 = new Intent(getActivity(), DummyWebViewActivity.class);
                                    Bundle bundle2 = new Bundle();
                                    // The URL is read from preferences at click time, so the value
                                    // last stored is the one opened.
                                    bundle2.putString("url", SharedPreferencesUtils.getCovid19ExmreportUrl(context));
                                    bundle2.putBoolean("show_exit", true);
                                    bundle2.putBoolean("close_connection", true);
                                    intent2.putExtras(bundle2);
                                    startActivity(intent2);
                                    break;

                                case 6:
                                    // 精準醫療串接
                                    if (! NetworkUtils.isNetworkConnected(context)){
                                        DialogTools.showNoNetworkDialog(((MainActivity) context).getSupportFragmentManager(), null);
                                        return;
                                    }
                                    FirebaseAnalyitcsUtils.addEventLog(context, FirebaseAnalyitcsUtils.TAG_INQUIRE_01_04, "精準醫療");

                                    Intent intent3 = new Intent(getActivity(), DummyWebViewActivity.class);
                                    Bundle bundle3 = new Bundle();
                                    bundle3.putString("url", SharedPreferencesUtils.getQueryTpmiUrl(context));
                                    bundle3.putBoolean("show_exit", true);
                                    bundle3.putBoolean("close_connection", true);
                                    intent3.putExtras(bundle3);
                                    startActivity(intent3);
                                    break;
                            }
                            // Reached by every case that ends in break, including the web view
                            // cases. Cases that return never get here. Only a transaction that
                            // holds a replace is pushed onto the back stack.
                            if (!ft.isEmpty()) {
                                ft.addToBackStack(null);
                                ft.commit();
                            }
                        }
                    });

                case 1: // 醫師
                    return InquireDoctorTabFragment.newInstance(new InquireDoctorTabFragment.OnItemClickListener() {
                        @Override
                        public void onItemClick(Bundle bundle) {
                        }
                    });

                case 2: // 藥品
                    return InquireMedicineTabFragment.newInstance(new InquireMedicineTabFragment.OnItemClickListener() {
                        @Override
                        public void onItemClick(Bundle bundle) {
                        }
                    });
                case 3:
                    // 衛教

                    return InquirePatientEducationTabFragment.newInstance(new InquirePatientEducationTabFragment.OnItemClickListener() {
                        @Override
                        public void onItemClick(Bundle bundle) {
                        }
                    });
            }

            return null;
        }

        @Override
        public int getCount() {
            // Equals the tab count passed to the constructor, 4 here.
            return mNumOfTabs;
        }
    }
}
