/*
 * Table and column names for the moments table. Rows carry a groupId and a taskId. The CREATE_
 * constants map to the plain columns id, name, avatar and time, and VisualPerson is the only
 * capitalised column name.
 */
package com.melvolia.southmoney.dao.dbinfo;

import android.provider.BaseColumns;

public class MomentsDBInfo implements BaseColumns {

    public static final String TABLE_NAME = "moments";

    public static final String GROUP_ID = "groupId";
    public static final String TASK_ID  = "taskId";
    public static final String CREATE_NAME   = "name";
    public static final String CREATE_AVATAR = "avatar";
    public static final String CREATE_ID     = "id";
    public static final String CREATE_TIME   = "time";
    public static final String CONTENT       = "content";
    public static final String CONDITION     = "condition";
    public static final String PICTURE       = "picture";
    public static final String VISUAL_PERSON  = "VisualPerson";

}
