/*
 * Runs education-article queries on background threads and hands their results to FindArticleView
 * on the main thread. Each query takes a new number from searchSeq and posts its articles and
 * favorite ids to mHandler. The handler stores them in educationArticleModelList and
 * collectionList and updates the view only if no newer query has started. The collection methods
 * write the local database and also change collectionList, so they need a completed query first,
 * because that list is only assigned in setResults.
 */
package org.pelnolia.app.inquire.education;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

import org.pelnolia.app.db.CathayHospitalDBHelper;
import org.pelnolia.app.db.LocalDBHelper;

public class FindArticlePresenter {

    private FindArticleView findArticleView;
    private Context mContext;
    private List<EducationArticleModel> educationArticleModelList;
    private List<String> collectionList;
    /**
     * Incremented by each query, and a result is applied only while its captured number is still
     * the latest.
     */
    private int searchSeq;
    private final int UpdateFindArticle = 1;
    private final int LoadEverArticle = 2;
    private final int ClearEverArticle = 3;

    /**
     * 建構子
     * 注入介面與 Context
     * @param findArticleView Activity 跟 Fragment 需要實作的介面
     */
    public FindArticlePresenter(FindArticleView findArticleView, Context context) {
        this.findArticleView = findArticleView;
        this.mContext = context;
    }

    /**
     *  Handler 是用來更新 Activity 的 UI
     *  原因是不能在 thread 中更新 UI 介面
     *  將結果轉交給 mainthread 來更新 UI 介面
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // This runs on the main looper, so results posted from worker threads are applied and
            // shown here.
            switch (msg.what) {
                case UpdateFindArticle :
                    // Example: a search for "a" takes seq 1, then a search for "ab" takes seq 2.
                    // If the "a" result arrives last, its arg1 of 1 no longer equals 2 and it is
                    // dropped, so the list never falls back to an older search.
                    if (msg.arg1 == searchSeq) {
                        setResults(msg.obj);
                        findArticleView.updateFindArticleAdapter(educationArticleModelList, collectionList);
                    }
                    break;
                case LoadEverArticle :
                    if (msg.arg1 == searchSeq) {
                        setResults(msg.obj);
                        findArticleView.LoadEverArticleAdapter(educationArticleModelList, collectionList);
                    }
                    break;
                case ClearEverArticle :
                    // Clearing carries no sequence number, so it always reaches the view.
                    findArticleView.clearEverArticleTable();
                    break;
            }
        }
    };

    @SuppressWarnings("unchecked")
    private void setResults(Object obj) {
        // Expects the two-element array built by the query methods, with the articles at index 0
        // and the favorite ids at index 1.
        Object[] results = (Object[]) obj;
        educationArticleModelList = (List<EducationArticleModel>) results[0];
        collectionList = (List<String>) results[1];
    }
    
    /**
     * 依關鍵字在背景執行緒查詢文章，完成後交由 Handler 更新畫面
     * @param name 搜尋關鍵字
     */
    public void queryArticleByName(final String name) {
        // A null keyword starts no query and leaves searchSeq unchanged.
        if (name != null) {
            final int seq = ++searchSeq;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CathayHospitalDBHelper cathayHospitalDBHelper = new CathayHospitalDBHelper(mContext);
                    final List<EducationArticleModel> articles = cathayHospitalDBHelper.getArticleByName(name);
                    LocalDBHelper localDBHelper = new LocalDBHelper(mContext);
                    final List<String> collections = localDBHelper.getArticleCollectionIdList();
                    mHandler.obtainMessage(UpdateFindArticle, seq, 0, new Object[]{articles, collections}).sendToTarget();
                }
            }).start();
        }
    }

    /**
     * 查詢本機記錄的文章
     */
    public void queryEverArticle() {
        // This shares searchSeq with keyword search, so whichever of the two was started last
        // wins.
        final int seq = ++searchSeq;
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocalDBHelper helper = new LocalDBHelper(mContext);
                final List<EducationArticleModel> articles = helper.getEverArticle();
                LocalDBHelper collectionHelper = new LocalDBHelper(mContext);
                final List<String> collections = collectionHelper.getArticleCollectionIdList();
                mHandler.obtainMessage(LoadEverArticle, seq, 0, new Object[]{articles, collections}).sendToTarget();
            }
        }).start();
    }

    /**
     * 將文章寫入本機記錄
     */
    public void insertArticle(EducationArticleModel model) {
        // The write runs on the caller's thread.
        LocalDBHelper localDBHelper = new LocalDBHelper(mContext);
        localDBHelper.insertEducationArticle(model);
    }

    public void clearArticle() {
        LocalDBHelper localDBHelper = new LocalDBHelper(mContext);
        localDBHelper.clearEducationArticle();
        // The database is cleared synchronously, and the view update is then posted so it runs on
        // the main thread after the clear.
        mHandler.sendEmptyMessage(ClearEverArticle);
    }

    public void insertCollection(EducationArticleModel model) {
        LocalDBHelper localDBHelper = new LocalDBHelper(mContext);
        int lastIndex = model.getUrl().lastIndexOf("/");
        // Example: ".../A123.pdf " gives "A123" after ".pdf" is removed and the result is trimmed.
        // removeCollection and isCollection derive the id the same way, so the ids match.
        String articleId = model.getUrl().substring(lastIndex+1).replace(".pdf","").trim();
        localDBHelper.insertArticleCollection(model, articleId);
        // Keeps the in-memory list in step with the database, so isCollection and
        // getCollectionList reflect the change without a new query.
        collectionList.add(articleId);
    }

    public void removeCollection(EducationArticleModel model) {
        LocalDBHelper localDBHelper = new LocalDBHelper(mContext);
        int lastIndex = model.getUrl().lastIndexOf("/");
        String articleId = model.getUrl().substring(lastIndex+1).replace(".pdf","").trim();
        localDBHelper.deleteArticleCollection(articleId);
        // Removes the first matching entry from the in-memory list.
        collectionList.remove(articleId);
    }

    public boolean isCollection(EducationArticleModel model) {
        int lastIndex = model.getUrl().lastIndexOf("/");
        String articleId = model.getUrl().substring(lastIndex+1).replace(".pdf","").trim();
        return collectionList.contains(articleId);
    }

    public List<String> getCollectionList() {
        // Returns the field itself, so callers see later changes made by insertCollection,
        // removeCollection and new query results.
        return collectionList;
    }
}
