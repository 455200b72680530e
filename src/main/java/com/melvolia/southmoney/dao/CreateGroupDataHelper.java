/*
 * Stores a user's group list through the content provider and loads it back. bulkInsert turns each
 * entry of the list into one row stamped with the user id given to the constructor.
 * getCursorLoader queries the same URI filtered on that id, so rows written by one helper are read
 * back by any helper built for the same user id.
 */
package com.melvolia.southmoney.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.melvolia.southmoney.model.BaseList;
import com.melvolia.southmoney.model.SouthMomentsListItem;
import com.melvolia.southmoney.provider.NewsListProvider;

import java.util.ArrayList;
import java.util.List;

public class CreateGroupDataHelper extends BaseDataHelper {

    private String mUserId;

    public CreateGroupDataHelper(Context context, String userId) {
        super(context);
        this.mUserId = userId;
    }

    @Override
    protected Uri getContentUri() {
        return NewsListProvider.CONTENT_URL_SOUTH_CREATE_GROUP;
    }

    @Override
    public CursorLoader getCursorLoader(Context context, int page) {

        // page has no effect here: the loader returns every row for this user, with no sort order
        // given.
        return new CursorLoader(context, getContentUri(), null, "userId=?",
                new String[]{mUserId}, null);
    }

    @Override
    public void bulkInsert(BaseList value) {
    }

    @Override
    public void bulkInsert(SouthMomentsListItem createGroupList) {
        List<ContentValues> contentValues = new ArrayList<>();
        // An empty list still reaches the array bulkInsert, with a zero-length array.
        for (int item = 0; item < createGroupList.getList().size(); item++) {
            ContentValues value = getContentValues(createGroupList, item);
            contentValues.add(value);
        }

        ContentValues[] valueArray = new ContentValues[contentValues.size()];
        // The ContentValues array argument selects the inherited overload, not either bulkInsert
        // of this class.
        bulkInsert(contentValues.toArray(valueArray));
    }

    private ContentValues getContentValues(SouthMomentsListItem item, int i) {

        ContentValues value = new ContentValues();
        value.put("userId", mUserId);
        value.put("GroupID", item.getList().get(i).getGroupID());
        value.put("GroupName", item.getList().get(i).getGroupName());
        value.put("img", item.getList().get(i).getImg());
        value.put("Manager", item.getList().get(i).getManager());
        value.put("Note", item.getList().get(i).getNote());
        value.put("Rs", item.getList().get(i).getMenberNum());
        // These four columns take nothing from the item and are stored as empty strings.
        value.put("Name", "");
        value.put("flag", "");
        value.put("time", "");
        value.put("Place", "");

        return value;
    }
}
