/*
 * Column names for the comment table; NewsCommentDataHelper writes the article id, not a
 * per-comment id, into ID and sorts rows by TIME.
 */
package com.melvolia.southmoney.dao.dbinfo;

import android.provider.BaseColumns;

public class CommentItemDBInfo implements BaseColumns{
    public static final String TABLE_NAME = "comment";
    public static final String ID         = "id";
    public static final String NAME       = "name";
    public static final String TIME       = "time";
    public static final String AVATAR_URL = "avatar_url";
    public static final String COMMENT    = "comment";
}
