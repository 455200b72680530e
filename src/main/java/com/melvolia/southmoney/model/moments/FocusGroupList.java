/*
 * Wraps the FocusGroupListItem entries kept in indexs; a getter is the only way to read them.
 */
package com.melvolia.southmoney.model.moments;

import com.melvolia.southmoney.model.BaseList;

import java.util.List;

public class FocusGroupList extends BaseList {
    private List<FocusGroupListItem> indexs;

    public List<FocusGroupListItem> getIndexs() {
        return indexs;
    }

}
