/*
 * Writes the praise entries attached to moments into the content provider's praise table.
 * bulkInsert walks each moment in the list, gathers a row for every praise it carries, and submits
 * them all in one array. There is no read path, since getCursorLoader returns null.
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

public class PraiseDataHelper extends BaseDataHelper {

	String mTaskId;

	public PraiseDataHelper(Context context, String taskId) {
		super(context);
		this.mTaskId = taskId;
	}

	@Override
	protected Uri getContentUri() {
		return NewsListProvider.CONTENT_URL_SOUTH_MONEY_PRAISE;
	}

	@Override
	public CursorLoader getCursorLoader(Context context, int page) {
		return null;
	}

	@Override
	public void bulkInsert(BaseList value) {
        
    }

    @Override
    public void bulkInsert(SouthMomentsListItem value) {
        List<ContentValues> contentValues = new ArrayList<>();
        // Rows from all moments are flattened in order: moments with 3 and 0 praises yield a
        // three-element array.
        for (int i = 0; i < value.getIndexs().size(); i++) {
            List<ContentValues> praiseValue = getContentValues(value, i);
            for (ContentValues cv: praiseValue) {
                contentValues.add(cv);
            }
        }

        ContentValues[] valueArray = new ContentValues[contentValues.size()];
        // A list with no praises still results in a zero-length array being passed to the
        // inherited bulkInsert.
        bulkInsert(contentValues.toArray(valueArray));
    }

    private List<ContentValues> getContentValues(SouthMomentsListItem item, int i) {
        List<ContentValues> contentValues = new ArrayList<>();

        // An empty or absent (null) praise list adds nothing.
        if (item.getIndexs().get(i).getPraise() != null && item.getIndexs().get(i).getPraise().size() > 0) {
            for (int j = 0; j < item.getIndexs().get(i).getPraise().size(); j++) {
                ContentValues praiseValue = new ContentValues();

                // talkId comes from each praise's own task id, not from mTaskId or the enclosing
                // moment.
                praiseValue.put("talkId", item.getIndexs().get(i).getPraise().get(j).getTaskID());
                praiseValue.put("praiseId", item.getIndexs().get(i).getPraise().get(j).getCreatePraiseID());
                praiseValue.put("praiseMark", item.getIndexs().get(i).getPraise().get(j).getPraiseID());
                praiseValue.put("praiseName", item.getIndexs().get(i).getPraise().get(j).getCreatePraiseName());
                praiseValue.put("praiseTime", item.getIndexs().get(i).getPraise().get(j).getReplyCreatePicture());
                contentValues.add(praiseValue);
            }
        }

        return contentValues;
    }

}
