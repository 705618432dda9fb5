/*
 * Loads education articles and the user's saved article IDs from two databases, hands both lists
 * to an ArticleListView, and adds, removes or checks saved entries. initData must run first: it
 * fills the two list fields, then posts a message whose handler passes those fields to the view,
 * so the view call happens on the handler's thread after initData returns. Saved entries are keyed
 * by an ID cut from each article's URL, and all three collection methods derive it the same way.
 */
package org.pelnolia.app.inquire.education;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.List;

import org.pelnolia.app.db.CathayHospitalDBHelper;
import org.pelnolia.app.db.LocalDBHelper;

public class ArticleListPresenter {

    private Context mContext;
    private ArticleListView articleListView;
    private List<EducationArticleModel> educationArticleModelList;
    private List<String> collectionList;

    private static final String TAG = ArticleListPresenter.class.getName();

    /**
     * Message code that initData posts; the handler reacts only to this value.
     */
    private final int DB_SUCESS = 1;

    public ArticleListPresenter(ArticleListView articleListView, Context context) {
        this.articleListView = articleListView;
        this.mContext = context;
    }

    // todo fix memory leak here
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case DB_SUCESS:
                    // call view
                    articleListView.loadArticleList(educationArticleModelList, collectionList);
                    break;
            }
        }
    };

    /**
     * classificationId must be non-null, because equals is called on it; "0" selects every
     * article, and any other value filters by that class.
     */
    public void initData(String classificationId) {
        CathayHospitalDBHelper hospitalDBHelper = new CathayHospitalDBHelper(mContext);
        LocalDBHelper localDBHelper = new LocalDBHelper(mContext);

        // get article list from db
        if(classificationId.equals("0")){
            educationArticleModelList = hospitalDBHelper.getAllArticle();
        }else {
            educationArticleModelList = hospitalDBHelper.getEducationArticleByClass(new String[]{classificationId});
        }

        // get article collection list from db
        collectionList = localDBHelper.getArticleCollectionIdList();

        mHandler.sendEmptyMessage(DB_SUCESS);
    }

    public void insertCollection(EducationArticleModel model) {
        LocalDBHelper localDBHelper = new LocalDBHelper(mContext);

        int firstIndex = model.getUrl().lastIndexOf("/");
        // The ID is the last path segment with ".pdf" removed, so "docs/A12.pdf" gives "A12"; with
        // no slash, lastIndexOf returns -1 and the whole URL is used.
        String id = model.getUrl().substring(firstIndex + 1).replace(".pdf","").trim();
        localDBHelper.insertArticleCollection(model, id);
    }

    public void removeCollection(EducationArticleModel model) {
        int firstIndex = model.getUrl().lastIndexOf("/");
        String id = model.getUrl().substring(firstIndex + 1).replace(".pdf", "").trim();
        LocalDBHelper localDBHelper = new LocalDBHelper(mContext);
        localDBHelper.deleteArticleCollection(id);
    }

    /**
     * Checks the list passed in, not the field filled by initData.
     */
    public boolean isCollection(List<String> collectionList, EducationArticleModel model) {
        int firstIndex = model.getUrl().lastIndexOf("/");
        String id = model.getUrl().substring(firstIndex + 1).replace(".pdf","").trim();
        return collectionList.contains(id);
    }
}
