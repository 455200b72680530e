/*
 * Saves the groups a user follows through the content provider and reads them back by user id.
 * Each list entry becomes one row whose userId comes from the constructor, which is also the value
 * getCursorLoader filters on. getContentValues is public, so a caller can build the row for a
 * single entry without inserting it.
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

public class FocusGroupDataHelper extends BaseDataHelper{

	private String mUserId;

	public FocusGroupDataHelper(Context context, String userId) {
		super(context);
		this.mUserId = userId;
	}

	@Override
	protected Uri getContentUri() {
		return NewsListProvider.CONTENT_URI_SOUTH_FOCUS_GROUP;
	}

    public ContentValues getContentValues(SouthMomentsListItem focusGroupList, int item) {
		ContentValues value = new ContentValues();
        value.put("userId", mUserId);
        // focusMark holds the entry's own ID, separate from its GroupID.
        value.put("focusMark", focusGroupList.getList().get(item).getID());
        value.put("GroupID", focusGroupList.getList().get(item).getGroupID());
        value.put("GroupName", focusGroupList.getList().get(item).getGroupName());
        value.put("Manager", focusGroupList.getList().get(item).getManager());
        value.put("Note", focusGroupList.getList().get(item).getNote());
        // flag, Name and Place are stored as empty strings; unlike the created-group rows, no time
        // column is written.
        value.put("flag", "");
        value.put("img", focusGroupList.getList().get(item).getImg());
        value.put("Name", "");
        value.put("Place", "");
        value.put("Rs", focusGroupList.getList().get(item).getMenberNum());


		return value;
	}

	@Override
	public CursorLoader getCursorLoader(Context context, int page) {
	
		// page has no effect here; all of this user's rows are returned, in no requested order.
		return new CursorLoader(context, getContentUri(), null, "userId=?",
				 new String[]{mUserId}, null);
	}

	@Override
	public void bulkInsert(BaseList value) {
	}

	@Override
	public void bulkInsert(SouthMomentsListItem focusGroupList) {
		ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
	
		// One row per entry, in list order; an empty list yields a zero-length array for the
		// inherited array bulkInsert.
		for (int item = 0; item < focusGroupList.getList().size(); item++) {
			ContentValues value = getContentValues(focusGroupList, item);
			contentValues.add(value);
		}
		
		ContentValues[] valueArray = new ContentValues[contentValues.size()];
		bulkInsert(contentValues.toArray(valueArray));
	}
}
