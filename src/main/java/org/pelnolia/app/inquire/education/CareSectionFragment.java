/*
 * Lists the care sections of one category and lets the user drill into them. newInstance stores
 * the category id and name as arguments, and onCreate reads them back. onCreateView loads the rows
 * from the hospital database through initData and binds them to the list, and onResume then
 * installs the layout's toolbar as the action bar with the category name. A tapped row does one of
 * three things: it opens its own URL in a web view activity, replaces the list in place with its
 * child sections, or pushes the content list fragment onto the back stack. The item list is built
 * once per view and refilled in place when child sections are shown.
 */
package org.pelnolia.app.inquire.education;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.pelnolia.app.DummyWebViewActivity;
import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.db.CathayHospitalDBHelper;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.VersionUtils;

/**
 * 照護項目列表頁面 - 顯示某一照護類別的所有照護項目
 */
public class CareSectionFragment extends StateFragment {
    public static final String TAG = CareSectionFragment.class.getName();
    private static final String ARG_CATEGORY_ID = "category_id";
    private static final String ARG_CATEGORY_NAME = "category_name";

    // 照護項目列表相關變數
    private RecyclerView rvAsthma;
    private ArticleListView.CareSectionAdapter adapter;

    // 導航列相關變數
    private Toolbar toolbar;
    private TextView toolbarTitle;

    // 資料相關變數
    private int categoryId;
    private String categoryName;
    private List<ArticleListView.CareSectionItem> asthmaItems;

    /**
     * Arguments travel in a Bundle rather than in constructor fields so the framework can restore
     * them when it recreates the fragment.
     */
    public static CareSectionFragment newInstance(int categoryId, String categoryName) {
        CareSectionFragment fragment = new CareSectionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY_ID, categoryId);
        args.putString(ARG_CATEGORY_NAME, categoryName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, categoryId stays 0 and categoryName stays null, so the query runs
        // with id 0 and the title is set to null.
        if (getArguments() != null) {
            categoryId = getArguments().getInt(ARG_CATEGORY_ID);
            categoryName = getArguments().getString(ARG_CATEGORY_NAME);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 使用自訂標題
        if (context instanceof AppCompatActivity) {
            // This runs on every resume, including a return from the pushed content list, so the
            // toolbar is rebound and the title is reset to the category name each time.
            AppCompatActivity activity = ((AppCompatActivity) context);
            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setTitle("");
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The up arrow uses the activity's back handling, so it pops the back stack
                    // the same way the system back key does.
                    getActivity().onBackPressed();
                }
            });
            toolbarTitle.setText(categoryName);
            // 隱藏底部導航列
            ((MainActivity) context).hideBottomNavigation();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is rebuilt after a return from the back stack, because replace destroys this
        // fragment's view. initData therefore reloads the category's top-level rows, and any child
        // list shown before is dropped.
        View view = inflater.inflate(R.layout.fragment_asthma, container, false);
        
        // 初始化 Toolbar
        toolbar = view.findViewById(R.id.toolbar);
        toolbarTitle = view.findViewById(R.id.toolbar_title);        
        // 初始化 RecyclerView
        rvAsthma = view.findViewById(R.id.rv_asthma);
        rvAsthma.setLayoutManager(new LinearLayoutManager(context));
        
        // 初始化資料
        initData();
        
        // The adapter is given asthmaItems itself. navigateToChildSections later clears and
        // refills that same list instance and then notifies the adapter.
        adapter = new ArticleListView.CareSectionAdapter(context, asthmaItems);
        
        // 設置點擊事件
        adapter.setOnItemClickListener(new ArticleListView.CareSectionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ArticleListView.CareSectionItem item, int position) {
                handleItemClick(item);
            }
        });
        
        rvAsthma.setAdapter(adapter);

        return view;
    }

    /**
     * Builds a fresh list on each call and maps either V2 or V1 database rows into the shared
     * CareSectionItem shape (id, code, name), so the adapter and the click handling work the same
     * for both schemas. The schema check here must agree with the one in handleItemClick, since V2
     * ids are looked up again there with V2 queries.
     */
    private void initData() {
        asthmaItems = new ArrayList<>();
        
        // 從資料庫獲取照護項目
        CathayHospitalDBHelper dbHelper = new CathayHospitalDBHelper(context);
        
        // 檢查資料庫結構版本並使用對應的方法
        if (VersionUtils.supportsNewStructure()) {
            // 使用新版本結構 (有 parent_id)
            List<CareSectionV2Model> careSectionV2List = dbHelper.getCareSectionsV2ByCategoryId(categoryId);
            DebugLog.v("devlog", "Using V2 structure: " + new Gson().toJson(careSectionV2List));
            
            // 轉換為 CareSectionItem 列表
            for (CareSectionV2Model model : careSectionV2List) {
                ArticleListView.CareSectionItem item = new ArticleListView.CareSectionItem(
                    model.getId(),
                    model.getCode(),
                    model.getName()
                );
                asthmaItems.add(item);
            }
        } else {
            // 使用舊版本結構
            List<CareSectionModel> careSectionList = dbHelper.getCareSectionsByCategoryId(categoryId);
            DebugLog.v("devlog", "Using V1 structure: " + new Gson().toJson(careSectionList));
            
            // 轉換為 CareSectionItem 列表
            for (CareSectionModel model : careSectionList) {
                ArticleListView.CareSectionItem item = new ArticleListView.CareSectionItem(
                    model.getId(),
                    model.getCode(),
                    model.getName()
                );
                asthmaItems.add(item);
            }
        }
        
        DebugLog.v("devlog", new Gson().toJson(asthmaItems));
    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    /**
     * In the V2 schema the order of checks matters: a non-empty URL on the row wins, then existing
     * children, and only a leaf with no URL opens the content list. Example: a row with an empty
     * url and two children shows those two children in place, while the same row with no children
     * pushes CareContentListFragment.
     */
    private void handleItemClick(ArticleListView.CareSectionItem item) {
        // 檢查是否為新結構以及是否有子項目
        if (VersionUtils.supportsNewStructure()) {
            CathayHospitalDBHelper dbHelper = new CathayHospitalDBHelper(context);
            // 先檢查項目本身是否有直接網址
            CareSectionV2Model itemV2 = dbHelper.getCareSectionV2ById(item.getId());
            // The row is re-read by id because the list item carries only id, code and title, not
            // the URL. A missing row (null) or a null or empty URL falls through to the child
            // check.
            if (itemV2 != null && itemV2.getUrl() != null && !itemV2.getUrl().isEmpty()) {
                // 如果項目有直接網址，直接開啟
                openDirectUrl(itemV2.getUrl(), itemV2.getName());
                return;
            }
            // 獲取子項目
            List<CareSectionV2Model> children = dbHelper.getCareSectionsV2ByParentId(item.getId());
            // A null child list is treated the same as an empty one, so the row opens the content
            // list.
            if (children != null && children.size() > 0) {
                // 有子項目，在當前頁面顯示子項目列表
                navigateToChildSections(item.getId(), item.getTitle(), children);
            } else {
                // 沒有子項目，進入內容列表頁面
                navigateToCareContentList(item.getId(), item.getTitle());
            }
        } else {
            // 舊版本結構，直接進入內容列表頁面
            navigateToCareContentList(item.getId(), item.getTitle());
        }
    }
    
    /**
     * 顯示子項目列表（在當前頁面替換資料）
     *
     * @param parentId     父項目ID
     * @param parentTitle  父項目標題
     * @param childSections 子項目列表
     */
    private void navigateToChildSections(int parentId, String parentTitle, List<CareSectionV2Model> childSections) {        // 清空當前列表並更新為子項目
        // Clearing and refilling keeps the adapter bound to the same list. No back stack entry is
        // added, so Back does not return to the parent list, and the parent title stays until the
        // next onResume resets it.
        asthmaItems.clear();
        // 轉換子項目為 CareSectionItem
        for (CareSectionV2Model section : childSections) {
            ArticleListView.CareSectionItem item = new ArticleListView.CareSectionItem(
                section.getId(),
                section.getCode(),
                section.getName()
            );
            asthmaItems.add(item);
        }
        // 更新適配器
        adapter.notifyDataSetChanged();
        // 更新工具列標題
        toolbarTitle.setText(parentTitle);

        DebugLog.v("devlog", "顯示子項目: " + new Gson().toJson(childSections));
    }
    
    /**
     * 導航至照護內容列表頁面
     *
     * @param sectionId   項目ID
     * @param sectionName 項目名稱
     */
    private void navigateToCareContentList(int sectionId, String sectionName) {
        // replace swaps this fragment out of tab_inquire_container, and addToBackStack(null) lets
        // Back bring it back, which recreates its view through onCreateView.
        CareContentListFragment fragment = CareContentListFragment.newInstance(sectionId, sectionName);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.tab_inquire_container, fragment, "CareContentListFragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }
    
    /**
     * 直接開啟指定網址
     *
     * @param url 網址
     * @param title 標題
     */
    private void openDirectUrl(String url, String title) {
        // Page parameters go as extras: the URL and title to show, plus two boolean flags, both
        // set to true, for the web view activity to read.
        Intent intent = new Intent(context, DummyWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putBoolean("show_exit", true);
        bundle.putBoolean("close_connection", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
