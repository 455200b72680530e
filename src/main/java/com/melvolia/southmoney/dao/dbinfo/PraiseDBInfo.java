/*
 * Column names for the praise table; talkId is the same key the replay table uses to tie each row
 * to its talk.
 */
package com.melvolia.southmoney.dao.dbinfo;

import android.provider.BaseColumns;

/**
 * 点赞对应的数据表
 */
public class PraiseDBInfo implements BaseColumns{

    public static final String TABLE_NAME = "praise";

    public static final String TALK_ID = "talkId";
    public static final String PRAISE_ID = "praiseId";
    public static final String PRAISE_MARK = "praiseMark";
    public static final String PRAISE_TIME = "praiseTime";
    public static final String PRAISE_NAME = "praiseName";

}
