/*
 * Lists health-education articles for one category and lets logged-in users mark favorites.
 * onCreateView reads the category number, titles the toolbar from titleList, installs an empty
 * adapter and asks ArticleListPresenter to load. The presenter answers through loadArticleList,
 * which stores the favorites list and refreshes the adapter. Tapping a card records the article
 * locally and opens it in the web view. Tapping the heart checks login, toggles the favorite
 * through the presenter, updates the icon at once, then reloads.
 */
package org.pelnolia.app.inquire;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.pelnolia.app.DummyWebViewActivity;
import org.pelnolia.app.MainActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.db.LocalDBHelper;
import org.pelnolia.app.inquire.education.ArticleListPresenter;
import org.pelnolia.app.inquire.education.ArticleListView;
import org.pelnolia.app.inquire.education.EducationArticleAdapter;
import org.pelnolia.app.inquire.education.EducationArticleModel;
import org.pelnolia.app.login.LoginActivity;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.util.ToastUtils;
import org.pelnolia.app.widget.dialog.DialogTools;

public class ArticleListFragment extends StateFragment
        implements ArticleListView, EducationArticleAdapter.OnItemClickListener {
    public static final String KEY_ARTICLE_CLASS_NO = "key_class_no";
    public static final String KEY_ARTICLE_CLASS_NAME = "key_class_name";
    public static final String KEY_ARTICLE_IS_COLLECTION = "key_is_collection";

    private RecyclerView recyclerView;
    private EducationArticleAdapter adapter;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private String classNo;
    private List<EducationArticleModel> result;
    /**
     * Starts empty so isCollection can be called before the first load completes.
     */
    private List<String> collectionList = new ArrayList<>();
    private ArticleListPresenter articleListPresenter;
    /**
     * The position in this list is the category number: "0" maps to the first entry and "9" to the
     * last of the ten.
     */
    private List<String> titleList = Arrays.asList("全部文章","疾病與治療","飲食相關","運動復健","檢驗檢查"
            ,"藥物資訊","成人照護","兒科照護","婦產照護","外語資訊");

    @Override
    public void onResume() {
        super.onResume();
        // The up arrow pops this fragment. The cast then requires the host activity to be a
        // MainActivity, whose bottom navigation is hidden while this list shows.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) context;
            appCompatActivity.setSupportActionBar(toolbar);
            appCompatActivity.getSupportActionBar().setTitle("");
            appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            appCompatActivity.getSupportActionBar().setHomeButtonEnabled(true);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_all_article, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        toolbarTitle = view.findViewById(R.id.toolbar_title);

        if (getArguments() != null) {
            classNo = getArguments().getString(KEY_ARTICLE_CLASS_NO);
            if(classNo != null){
                // classNo must be a numeric string from 0 to 9 to index titleList; a null classNo
                // leaves the toolbar title unchanged.
                toolbarTitle.setText(titleList.get(Integer.parseInt(classNo)));
            }
        }

        recyclerView = view.findViewById(R.id.recyclerView);
        // Starts with empty lists; real data arrives only through loadArticleList.
        adapter = new EducationArticleAdapter(getContext(), new ArrayList<EducationArticleModel>(),new ArrayList<String>());
        adapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        articleListPresenter = new ArticleListPresenter(this, context);
        // classNo is passed as is, including null when the argument is absent.
        articleListPresenter.initData(classNo);

        return view;
    }

    /**
     * 返回上一頁
     * */
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onItemClick(View view, EducationArticleModel item, int position) {
        // Dispatches on the id of the tapped child view; ids other than the card and the heart
        // icon do nothing.
        switch (view.getId()) {
            case R.id.cv_article_item:
                LocalDBHelper db = new LocalDBHelper(context);
                // The article is saved through LocalDBHelper before the web view opens, with an
                // empty title.
                db.insertEducationArticle(item);
                Intent mIntent = new Intent(getActivity(), DummyWebViewActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("url", item.getUrl());
                mBundle.putString("title", "");
                mBundle.putBoolean("show_exit", true);
                mBundle.putBoolean("close_connection", true);
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
                break;
            case R.id.iv_favorite:
                String loginID = SharedPreferencesUtils.getUserId(context);
                // Without a login the favorite is not toggled; the dialog only offers to open
                // LoginActivity.
                if (loginID == null) {
                    DialogTools.showWantLoginDialog(getFragmentManager(), "要登入才能收藏文章喔！",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent mIntent = new Intent(context, LoginActivity.class);
                                    startActivity(mIntent);
                                }
                            },
                            null);

                } else {
                    // The check uses the favorites snapshot from the last load. The icon is
                    // changed immediately, before the reload, so the user sees the new state
                    // without waiting.
                    if (articleListPresenter.isCollection(collectionList, item)) {
                        ((ImageView) view).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_gray));
                        articleListPresenter.removeCollection(item);
                        ToastUtils.showToast(getContext(), "已取消文章", Toast.LENGTH_LONG);
                    } else {
                        ((ImageView) view).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_red_fill));
                        articleListPresenter.insertCollection(item);
                        ToastUtils.showToast(getContext(), "已收藏文章", Toast.LENGTH_LONG);
                    }
                    // Reloading refreshes collectionList, so the next tap on the same heart tests
                    // the updated state instead of the old one.
                    articleListPresenter.initData(classNo);
                }
                break;
        }
    }

    @Override
    public void loadArticleList(List<EducationArticleModel> result, List<String> collection) {
        // Kept for isCollection checks in onItemClick.
        this.collectionList = collection;
        this.adapter.refreshData(result, collection);
    }

    /**
     * No state is saved; classNo is read again from the arguments when the view is created.
     */
    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }
}
