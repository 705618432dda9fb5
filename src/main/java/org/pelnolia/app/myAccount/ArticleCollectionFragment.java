/*
 * Shows the user's saved articles from the local database in a list, with an empty-state panel
 * when there are none. onCreateView sets up an empty EducationArticleAdapter and asks
 * ArticleCollectionPresenter to load, and the presenter calls back into loadCollectionList with
 * the articles and the ids of saved ones. Tapping a card opens the article in
 * DummyWebViewActivity, while tapping the heart toggles saving through the presenter and reloads
 * the list.
 */
package org.pelnolia.app.myAccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.pelnolia.app.DummyWebViewActivity;
import org.pelnolia.app.R;
import org.pelnolia.app.common.StateFragment;
import org.pelnolia.app.inquire.education.EducationArticleAdapter;
import org.pelnolia.app.inquire.education.EducationArticleModel;
import org.pelnolia.app.util.ToastUtils;

public class ArticleCollectionFragment extends StateFragment implements ArticleCollectionPresenter.ArticleCollectionView, EducationArticleAdapter.OnItemClickListener {

    private Toolbar toolbar;
    private RecyclerView rvCollection;
    private LinearLayout llNoRecord;
    private ArticleCollectionPresenter articleListPresenter;
    private EducationArticleAdapter adapter;

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar is installed as the action bar on every resume, with an empty title and an
        // up arrow that pops this fragment.
        if (this.context instanceof AppCompatActivity) {
            AppCompatActivity context = (AppCompatActivity) this.context;
            context.setSupportActionBar(toolbar); //set the toolbar view as ActionBar
            context.getSupportActionBar().setTitle(""); //for providing title
            context.getSupportActionBar().setDisplayHomeAsUpEnabled(true); //for enabling back button
            context.getSupportActionBar().setHomeButtonEnabled(true); //for enabling back button

            //Setting back navigation icon action
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_article_collection, container, false);

        toolbar = rootView.findViewById(R.id.toolbar);
        rvCollection = rootView.findViewById(R.id.rv_collection);
        llNoRecord = rootView.findViewById(R.id.ll_no_record);

        // Starts with empty lists; rows only appear after the presenter's first callback.
        adapter = new EducationArticleAdapter(getContext(), new ArrayList<>(), new ArrayList<>());
        adapter.setOnItemClickListener(this);
        rvCollection.setLayoutManager(new LinearLayoutManager(getContext()));
        rvCollection.setAdapter(adapter);

        // initData is called after the adapter is set, since its callback fills that adapter.
        articleListPresenter = new ArticleCollectionPresenter(this, context);
        articleListPresenter.initData();

        return rootView;
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onItemClick(View v, EducationArticleModel data, int position) {
        // The clicked view's id tells which part of the row was hit, the card or the favourite
        // icon; any other id does nothing.
        if (v.getId() == R.id.cv_article_item) {
            Intent intent = new Intent(getActivity(), DummyWebViewActivity.class);
            Bundle bundle = new Bundle();
            // The URL is passed with an empty title, and the show_exit and close_connection flags
            // go along in the same bundle.
            bundle.putString("url", data.getUrl());
            bundle.putString("title", "");
            bundle.putBoolean("show_exit", true);
            bundle.putBoolean("close_connection", true);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (v.getId() == R.id.iv_favorite) {
            // Membership is checked against the presenter's id list, so the icon and toast follow
            // the state before the toggle.
            if (articleListPresenter.isCollection(data)) {
                ((ImageView) v).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_gray));
                articleListPresenter.removeCollection(data);
                ToastUtils.showToast(getContext(), "已取消文章", Toast.LENGTH_LONG);

            } else {
                ((ImageView) v).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite_red_fill));
                articleListPresenter.insertCollection(data);
                ToastUtils.showToast(getContext(), "已收藏文章", Toast.LENGTH_LONG);
            }
            // Reloading from the database makes an article removed from the collection drop out of
            // this list.
            articleListPresenter.initData();
        }
    }

    @Override
    public void loadCollectionList(List<EducationArticleModel> modelList, List<String> collectionList) {
        // On an empty list the adapter is not refreshed; it keeps its old rows, but the
        // RecyclerView is hidden.
        if (modelList.size() == 0) {
            llNoRecord.setVisibility(View.VISIBLE);
            rvCollection.setVisibility(View.GONE);
        } else {
            llNoRecord.setVisibility(View.GONE);
            rvCollection.setVisibility(View.VISIBLE);
            adapter.refreshData(modelList, collectionList);
        }

    }
}
