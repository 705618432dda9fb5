/*
 * Callbacks the presenter invokes on the main thread to show keyword results, show locally
 * recorded articles with their favorite ids, or clear the record list.
 */
package org.pelnolia.app.inquire.education;

import java.util.List;

public interface FindArticleView {

    /**
     * 以關鍵字搜尋結果更新文章列表
     */
    void updateFindArticleAdapter(List<EducationArticleModel> educationArticleModelList, List<String> collectionList);


    void LoadEverArticleAdapter(List<EducationArticleModel> educationArticleModelList, List<String> collectionList);

    void clearEverArticleTable();
}
