/*
 * Column names for the news table, including read and channel columns; BaseColumns adds _ID
 * alongside the table's own id column.
 */
package com.melvolia.southmoney.dao.dbinfo;

import android.provider.BaseColumns;

/**
 * 新闻对应的数据表
 */
public class NewsItemDBInfo implements BaseColumns{

    public static final String TABLE_NAME = "news";
    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String SENDDATE = "senddate";
    public static final String CHANNEL = "channel";
    public static final String READ = "read";

}
