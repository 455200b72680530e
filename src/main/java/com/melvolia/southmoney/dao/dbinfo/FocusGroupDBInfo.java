/*
 * Table and column names for the focusgroup table. Its column strings match CreateGroupDBInfo's
 * for every field the two share. This table adds focusMark and has no time column, so a row built
 * for one table fits the other except for those two columns.
 */
package com.melvolia.southmoney.dao.dbinfo;

import android.provider.BaseColumns;

public class FocusGroupDBInfo implements BaseColumns {

    public static final String TABLE_NAME = "focusgroup";

    public static final String GROUP_GROUP_NAME = "GroupName";
    public static final String GROUP_ID         = "GroupID";
    public static final String GROUP_IMG        = "img";
    public static final String GROUP_MANAGER    = "Manager";
    public static final String GROUP_NAME       = "Name";
    public static final String GROUP_NOTE       = "Note";
    public static final String GROUP_PLACE      = "Place";
    public static final String GROUP_RS         = "Rs";
    public static final String GROUP_FLAY      = "flag";
    public static final String GROUP_MARK      = "focusMark";
    public static final String USER_ID      = "userId";
}
