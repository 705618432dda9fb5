/*
 * Groups a headline with its list of item models. The list reference is stored and returned as
 * given, with no copy made.
 */
package org.pelnolia.app.more;

import java.util.List;

public class MoreInfoModel {
    String headLine;
    List<MoreItemInfoModel> itemList;

    public MoreInfoModel(String headLine, List<MoreItemInfoModel> itemList) {
        this.headLine = headLine;
        this.itemList = itemList;
    }

    public String getHeadLine() {
        return headLine;
    }

    public void setHeadLine(String headLine) {
        this.headLine = headLine;
    }

    public List<MoreItemInfoModel> getItemList() {
        return itemList;
    }

    public void setItemList(List<MoreItemInfoModel> itemList) {
        this.itemList = itemList;
    }
}
