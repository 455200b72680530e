/*
 * Writes the replies attached to moments into the content provider's reply table, one row per
 * reply, with the replies of all moments sent together in one array. It offers no loader, since
 * getCursorLoader returns null.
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

public class ReplyDataHelper extends BaseDataHelper{

	String mTaskId;

	public ReplyDataHelper(Context context, String taskId) {
		super(context);
		this.mTaskId = taskId;
	}

	@Override
	protected Uri getContentUri() {
		return NewsListProvider.CONTENT_URL_SOUTH_MONEY_REPLY;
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
        // Replies are gathered moment by moment in list order: moments with 2 and 1 replies give
        // three rows, the first two from the first moment.
        for (int i = 0; i < value.getIndexs().size(); i++) {
            List<ContentValues> replyValues = getContentValues(value, i);
            for (ContentValues cv: replyValues) {
                contentValues.add(cv);
            }
        }

        ContentValues[] valueArray = new ContentValues[contentValues.size()];
        // The array, which is empty when no moment has replies, goes to the inherited array
        // bulkInsert.
        bulkInsert(contentValues.toArray(valueArray));
    }

    private List<ContentValues> getContentValues(SouthMomentsListItem item, int i) {

        List<ContentValues> contentValues = new ArrayList<>();
        // An empty or absent (null) reply list adds nothing.
        if (item.getIndexs().get(i).getReplay() != null && item.getIndexs().get(i).getReplay().size() > 0) {
            // Same bound as j < size(), written the other way round.
            for (int j = 0; item.getIndexs().get(i).getReplay().size() > j; j++) {
                ContentValues replyValue = new ContentValues();

                // talkId is read from each reply's own task id rather than from mTaskId.
                replyValue.put("talkId", item.getIndexs().get(i).getReplay().get(j).getTaskID());
                replyValue.put("replayId", item.getIndexs().get(i).getReplay().get(j).getReplyCreateID());
                replyValue.put("replayContent", item.getIndexs().get(i).getReplay().get(j).getReplyContent());
                replyValue.put("replayMark", item.getIndexs().get(i).getReplay().get(j).getReplyID());
                replyValue.put("replayName", item.getIndexs().get(i).getReplay().get(j).getReplyCreateName());
                replyValue.put("replayTime", item.getIndexs().get(i).getReplay().get(j).getReplyCreateTime());
                contentValues.add(replyValue);
            }
        }

        return contentValues;
    }

}
