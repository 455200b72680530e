/*
 * Column names for the replay table. It shares the talkId key with the praise table, so the
 * praises and replies belonging to one talk can be selected by the same id.
 */
package com.melvolia.southmoney.dao.dbinfo;

import android.provider.BaseColumns;

public class ReplayDBInfo implements BaseColumns {
    public static final String TABLE_NAME     = "replay";
    //外键，对应点赞和回复所属的聊天Id
    public static final String TALK_ID        = "talkId";
    //回复对应的数据库Id
    public static final String REPLAY_ID      = "replayId";
    //回复发送时的唯一标示
    public static final String REPLAY_MARK    = "replayMark";
    //回复的内容
    public static final String REPLAY_CONTENT = "replayContent";
    //回复时间
    public static final String REPLAY_TIME    = "replayTime";
    //回复人姓名
    public static final String REPLAY_NAME    = "replayName";
}
