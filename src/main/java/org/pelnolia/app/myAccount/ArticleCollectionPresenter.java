/*
 * Reads and changes the locally saved article collection for a view, keeping a list of saved
 * article ids in memory alongside the database. initData must run before the other methods, since
 * they use the id list it loads.
 */
package org.pelnolia.app.myAccount;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

import org.pelnolia.app.db.LocalDBHelper;
import org.pelnolia.app.inquire.education.EducationArticleModel;

public class ArticleCollectionPresenter {
    private static final String TAG = ArticleCollectionPresenter.class.getName();

    private ArticleCollectionView articleCollectionView;
    private Context mContext;

    private List<EducationArticleModel> educationArticleModelList;
    private List<String> collectionList;

    private Handler mHandler;
    /**
     * Message code posted by initData and handled on the main looper.
     */
    private final int DB_SUCESS = 1;

    public ArticleCollectionPresenter(ArticleCollectionView articleCollectionView, Context context) {
        // The handler is bound to the main looper, so loadCollectionList runs on the main thread
        // in a later pass of its loop, while the queries run on the caller's thread.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DB_SUCESS:
                        ArticleCollectionPresenter.this.articleCollectionView.loadCollectionList(educationArticleModelList, collectionList);
                        break;
                }
            }
        };
        this.articleCollectionView = articleCollectionView;
        this.mContext = context;
    }

    public void initData() { //初始化-文獻列表
        LocalDBHelper helper = new LocalDBHelper(mContext);
        educationArticleModelList = helper.queryCollection();
        collectionList = helper.getArticleCollectionIdList();
        mHandler.sendEmptyMessage(DB_SUCESS);
    }

    public void insertCollection(EducationArticleModel data) {
        LocalDBHelper helper = new LocalDBHelper(mContext);

        // The article id is the last path segment without .pdf: "docs/A01.pdf" gives index 4,
        // substring "A01.pdf" and id "A01"; a URL with no slash gives index -1 and keeps the whole
        // string.
        int index = data.getUrl().lastIndexOf("/");
        String articleId = data.getUrl().substring(index + 1).replace(".pdf", "").trim();

        helper.insertArticleCollection(data, articleId);
        // The id list is updated too, so isCollection answers correctly before the next initData.
        collectionList.add(articleId);
    }

    public void removeCollection(EducationArticleModel data) {
        int index = data.getUrl().lastIndexOf("/");
        String articleId = data.getUrl().substring(index + 1).replace(".pdf", "").trim();

        LocalDBHelper helper = new LocalDBHelper(mContext);
        helper.deleteArticleCollection(articleId);
        collectionList.remove(articleId);
    }

    public boolean isCollection(EducationArticleModel data) {
        int index = data.getUrl().lastIndexOf("/");
        String articleId = data.getUrl().substring(index + 1).replace(".pdf", "").trim();

        return collectionList.contains(articleId);
    }

    interface ArticleCollectionView {
        void loadCollectionList(List<EducationArticleModel> modelList, List<String> collectionList);
    }
}
