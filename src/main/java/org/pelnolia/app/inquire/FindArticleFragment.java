/*
 * Searches education articles by keyword and, while the search box is blank, shows articles looked
 * at before. The fragment builds the list and click handlers, creates a FindArticlePresenter and
 * asks it for the history. The presenter answers through LoadEverArticleAdapter,
 * updateFindArticleAdapter and clearEverArticleTable, which swap the adapter data and switch
 * between the list with its header and an icon with a hint. Typing is routed to
 * queryArticleByName. Tapping a card reports the article to the presenter and opens its URL, while
 * tapping the heart toggles the favourite.
 */
package org.pelnolia.app.inquire;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.pelnolia.app.DummyWebViewActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.inquire.education.EducationArticleAdapter;
import org.pelnolia.app.inquire.education.EducationArticleModel;
import org.pelnolia.app.inquire.education.FindArticlePresenter;
import org.pelnolia.app.inquire.education.FindArticleView;
import org.pelnolia.app.login.LoginActivity;
import org.pelnolia.app.registration.TextValidator;
import org.pelnolia.app.util.DebugLog;
import org.pelnolia.app.util.KeyboardUtils;
import org.pelnolia.app.util.SharedPreferencesUtils;
import org.pelnolia.app.util.ToastUtils;
import org.pelnolia.app.widget.dialog.DialogTools;

public class FindArticleFragment extends StateFragment implements FindArticleView, EducationArticleAdapter.OnItemClickListener {
    private FindArticlePresenter findArticlePresenter;
    private EditText etFoundArticle;
    private EducationArticleAdapter adapter;
    private RecyclerView rvArticleResult;
    private TextView tvCancel;
    private ImageButton ibClear;
    private ImageView ivIcon;
    private TextView tvIconContent;
    private TextView tvFindResult;
    private TextView tvClear;
    /**
     * Favourites list taken from the latest non-empty search result; LoadEverArticleAdapter has a
     * parameter of the same name that hides this field, so history loads leave it as it was.
     */
    private List<String> collectionList = new ArrayList<>();
    /**
     * Receives the fresh empty list given to the adapter when the history is empty or cleared.
     */
    private List<EducationArticleModel> datalist;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.find_article_fragment, container, false);
        ibClear = view.findViewById(R.id.ib_clear);
        tvCancel = view.findViewById(R.id.tv_cancel);
        etFoundArticle = view.findViewById(R.id.et_found_article);
        ivIcon = view.findViewById(R.id.iv_icon);
        tvIconContent = view.findViewById(R.id.tv_icon_content);
        tvFindResult = view.findViewById(R.id.tv_find_result);
        rvArticleResult = view.findViewById(R.id.rv_article_result);
        tvClear = view.findViewById(R.id.tv_clear);
        // Starts with empty article and favourite lists; rows appear only when a presenter
        // callback calls refreshData.
        adapter = new EducationArticleAdapter(context, new ArrayList<EducationArticleModel>(), new ArrayList<String>());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        adapter.setOnItemClickListener(this);

        rvArticleResult.setHasFixedSize(true);
        rvArticleResult.setNestedScrollingEnabled(false);
        rvArticleResult.setLayoutManager(linearLayoutManager);
        rvArticleResult.setAdapter(adapter);

        //清理按鈕
        ibClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the text fires the text watcher registered below, which treats blank
                // input as a request for the history.
                etFoundArticle.setText("");
            }
        });

        //回上頁tv
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(etFoundArticle, context);
                onBackPressed();
            }
        });


        //清理尋找紀錄tv按鈕
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findArticlePresenter.clearArticle();
            }
        });

        // The click handlers above read findArticlePresenter only when tapped, so assigning it
        // after they are registered is enough; the text watcher below is added after this line for
        // the same reason.
        findArticlePresenter = new FindArticlePresenter(this, context);

        // First load of the history before any typing; the result comes back through
        // LoadEverArticleAdapter.
        findArticlePresenter.queryEverArticle();

        //偵測搜尋bar輸入狀態
        etFoundArticle.addTextChangedListener(new TextValidator(etFoundArticle) {
            @Override
            public void validate(TextView textView, String text) {

                // isBlank also counts whitespace-only input, so typing only spaces returns to the
                // history view instead of searching.
                if (StringUtils.isBlank(text)) {
                    findArticlePresenter.queryEverArticle();
                } else {
                    // Switches to the result layout before the query runs; if the query comes back
                    // empty, updateFindArticleAdapter hides these views again.
                    rvArticleResult.setVisibility(View.VISIBLE);
                    tvFindResult.setVisibility(View.VISIBLE);

                    ivIcon.setVisibility(View.GONE);
                    tvIconContent.setVisibility(View.GONE);
                    tvClear.setVisibility(View.GONE);
                    tvFindResult.setText("查詢結果");
                    DebugLog.v("dev", text);
                    findArticlePresenter.queryArticleByName(text);
                }
            }
        });


        return view;
    }


    @Override
    protected void onSaveState(@NonNull Bundle outState) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    //回上頁
    public void onBackPressed() {

        // Popping the back stack reverts the transaction that put this fragment on screen.
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.popBackStack();
    }


    @Override
    public void updateFindArticleAdapter(List<EducationArticleModel> tableDataModel, List<String> collectionList) {

        // Non-empty results only swap the data, because the text watcher has already set the
        // layout.
        if (!tableDataModel.isEmpty()) {
            this.collectionList = collectionList;
            adapter.refreshData(tableDataModel, collectionList);

        } else {
            //若回傳值為空，清除按鈕隱藏
            ivIcon.setVisibility(View.VISIBLE);
            // Along with the icon, the list, its header and the clear-history button are hidden so
            // only the no-result hint shows; the adapter keeps its old rows behind the hidden
            // list.
            tvIconContent.setVisibility(View.VISIBLE);
            rvArticleResult.setVisibility(View.GONE);
            tvFindResult.setVisibility(View.GONE);
            tvClear.setVisibility(View.GONE);
            ivIcon.setImageResource(R.drawable.ic_no_record);
            tvIconContent.setText("找不到相關資料\n試試看依分類瀏覽方式查詢吧！");


        }

    }

    @Override
    public void LoadEverArticleAdapter(List<EducationArticleModel> educationArticleModels, List<String> collectionList) {
        // Non-empty history is shown under the 曾經找過 header, and only in this case is the
        // clear-history button visible.
        if (!educationArticleModels.isEmpty()) {
            tvFindResult.setText("曾經找過");
            adapter.refreshData(educationArticleModels, collectionList);
            rvArticleResult.setVisibility(View.VISIBLE);
            tvFindResult.setVisibility(View.VISIBLE);
            tvClear.setVisibility(View.VISIBLE);

            ivIcon.setVisibility(View.GONE);
            tvIconContent.setVisibility(View.GONE);

        } else {
            // Empty history falls back to the magnifier prompt, and the adapter is emptied as well
            // so earlier search results do not stay in it.
            ivIcon.setVisibility(View.VISIBLE);
            tvIconContent.setVisibility(View.VISIBLE);
            tvFindResult.setVisibility(View.GONE);
            rvArticleResult.setVisibility(View.GONE);
            tvClear.setVisibility(View.GONE);

            ivIcon.setImageResource(R.drawable.ic_magnifier);
            tvIconContent.setText("輸入關鍵字\n找尋相關衛教文章吧！");

            datalist = new ArrayList<>();
            // collectionList here is the method parameter, not the field.
            adapter.refreshData(datalist, collectionList);
        }
    }


    @Override
    public void clearEverArticleTable() {
        datalist = new ArrayList<>();
        // Only the adapter data is emptied, with an empty favourites list; the visibility of the
        // views is left unchanged.
        adapter.refreshData(datalist, new ArrayList<String>());
    }


    @Override
    public void onItemClick(View view, EducationArticleModel article, int position) {

        // Both the card and its heart icon report through this callback and are told apart by view
        // id.
        if (view.getId() == R.id.cv_article_item) {
            // The presenter is told about the opened article before the web activity starts.
            findArticlePresenter.insertArticle(article);

            //通往衛教文章

            Intent intent = new Intent(getActivity(), DummyWebViewActivity.class);
            Bundle bundle = new Bundle();
            // The activity gets the article URL, an empty title and both flags set to true.
            bundle.putString("url", article.getUrl());
            bundle.putString("title", "");
            bundle.putBoolean("show_exit", true);
            bundle.putBoolean("close_connection", true);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (view.getId() == R.id.iv_favorite) {
            // A null user id counts as not logged in: the dialog offers a way to LoginActivity,
            // and the return keeps the favourite state untouched.
            if (SharedPreferencesUtils.getUserId(context) == null) {
                DialogTools.showWantLoginDialog(getFragmentManager(),
                        "要登入才能收藏文章喔！",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                startActivity(intent);
                            }
                        }, null);
                return;
            }

            // The icon on the clicked view changes before the presenter call, so the cast relies
            // on iv_favorite being an ImageView.
            if (findArticlePresenter.isCollection(article)) {
                //收藏過則取消收藏
                ((ImageView) view).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_gray));
                findArticlePresenter.removeCollection(article);
                ToastUtils.showToast(getContext(), "已取消文章", Toast.LENGTH_LONG);
            } else {
                //未收藏過則加入收藏
                ((ImageView) view).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_red_fill));
                findArticlePresenter.insertCollection(article);
                ToastUtils.showToast(getContext(), "已收藏文章", Toast.LENGTH_LONG);

            }
        }

    }




}
