/*
 * Table and column names for the member table. A row links the user stored under the column id to
 * a group through groupId, with name, sex, avatar and condition.
 */
package com.melvolia.southmoney.dao.dbinfo;

import android.provider.BaseColumns;

public class MemberDBInfo implements BaseColumns{
    public static final String TABLE_NAME    = "member";
    public static final String GROUP_ID      = "groupId";
    public static final String USER_ID       = "id";
    public static final String USER_NAME     = "name";
    public static final String USER_SEX      = "sex";
    public static final String USER_AVATAR   = "avatar";
    public static final String USER_CONDITION= "condition";
}
