/*
 * Caches one group's moment posts through the content provider and pages them back newest first.
 * Building each moment's row also writes that moment's praise and reply rows through their own
 * helpers. One bulkInsert call therefore fans out into provider inserts for three URIs, and the
 * context is kept so those helpers can be created.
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

public class MomentsDataHelper extends BaseDataHelper {

	private String mGroupId;
	private Context mContext;

	public MomentsDataHelper(Context context, String groupId) {
		super(context);
		this.mGroupId = groupId;
		this.mContext = context;
	}

	@Override
	protected Uri getContentUri() {
		return NewsListProvider.CONTENT_URL_SOUTH_MONEY_MOMENTS;
	}

	@Override
	public CursorLoader getCursorLoader(Context context, int page) {
	
		// The limit travels inside the sort string: page 2 gives "time DESC LIMIT 0,100", the
		// newest 100 moments of the group, and page 0 gives a limit of 0.
		return new CursorLoader(context, getContentUri(), null, "groupId=?",
				new String[]{mGroupId}, "time DESC LIMIT " + 0 + "," + page * 50);
	}

	@Override
	public void bulkInsert(BaseList value) {
	}

	@Override
	public void bulkInsert(SouthMomentsListItem momentsList) {
		List<ContentValues> contentValues = new ArrayList<>();
		
		// Moments come from getIndexs, not from getList as in the group helpers.
		for (int item = 0; item < momentsList.getIndexs().size(); item++) {
			ContentValues value = getContentValues(momentsList, item);
			contentValues.add(value);
		}
		
		ContentValues[] valueArray = new ContentValues[contentValues.size()];
		// By this point every moment's praise and reply rows have been submitted; an empty list
		// submits nothing to those helpers and a zero-length array here.
		bulkInsert(contentValues.toArray(valueArray));
	}

	private ContentValues getContentValues(SouthMomentsListItem item, int i) {
		ContentValues value = new ContentValues();

		value.put("groupId", item.getIndexs().get(i).getGroupID());
		value.put("taskId", item.getIndexs().get(i).getTaskID());
		value.put("content", item.getIndexs().get(i).getContent());
		value.put("picture", item.getIndexs().get(i).getPicture());
		value.put("id", item.getIndexs().get(i).getCreateID());
		value.put("avatar", item.getIndexs().get(i).getCreatePicture());
		value.put("name", item.getIndexs().get(i).getCreateName());
		value.put("time", item.getIndexs().get(i).getCreateTime());
		value.put("VisualPerson", item.getIndexs().get(i).getVisualPerson());
        value.put("condition", item.getIndexs().get(i).getVisualPerson());

		// Each helper is handed entry i alone, so every praise and reply row is submitted once,
		// before the moment rows themselves are inserted.
		SouthMomentsListItem entry = new SouthMomentsListItem();
		// subList is a one-element view on the caller's list, not a copy.
		entry.setIndexs(item.getIndexs().subList(i, i + 1));
		// Each moment gets fresh praise and reply helpers built with its task id.
		PraiseDataHelper praiseHelper = new PraiseDataHelper(mContext, item.getIndexs().get(i).getTaskID());
		praiseHelper.bulkInsert(entry);

		ReplyDataHelper replyHelper = new ReplyDataHelper(mContext, item.getIndexs().get(i).getTaskID());

		replyHelper.bulkInsert(entry);

		return value;
	}
}
