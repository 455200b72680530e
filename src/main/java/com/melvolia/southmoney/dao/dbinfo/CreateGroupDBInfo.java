/*
 * Table and column names for the creategroup table, kept as constants so that queries and inserts
 * spell them the same way; BaseColumns also brings in the _ID and _COUNT column names.
 */
package com.melvolia.southmoney.dao.dbinfo;

import android.provider.BaseColumns;

public class CreateGroupDBInfo implements BaseColumns {

    public static final String TABLE_NAME = "creategroup";

    /**
     * GroupName and Name (GROUP_NAME) are two separate columns.
     */
    public static final String GROUP_GROUP_NAME = "GroupName";
    public static final String GROUP_ID         = "GroupID";
    public static final String GROUP_IMG        = "img";
    public static final String GROUP_MANAGER    = "Manager";
    public static final String GROUP_NAME       = "Name";
    public static final String GROUP_NOTE       = "Note";
    public static final String GROUP_PLACE      = "Place";
    public static final String GROUP_RS         = "Rs";
    public static final String GROUP_FLAY       = "flag";
    public static final String USER_ID          = "userId";
    public static final String CREATE_TIME      = "time";

}
