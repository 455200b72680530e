/*
 * Routes content URIs to SQLite tables. sUriMatcher turns a URI whose path is a table name into an
 * index of TABLES, and each operation runs on that table of the shared NewsListDatabase. Writes
 * hold DBLock and then notify the URI. query registers the same URI on its cursor, so loaders
 * watching a table re-query after any write to it. Reads do not take the lock.
 */
package com.melvolia.southmoney.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.melvolia.southmoney.AppData;
import com.melvolia.southmoney.dao.dbinfo.CommentItemDBInfo;
import com.melvolia.southmoney.dao.dbinfo.CreateGroupDBInfo;
import com.melvolia.southmoney.dao.dbinfo.FocusGroupDBInfo;
import com.melvolia.southmoney.dao.dbinfo.MomentsDBInfo;
import com.melvolia.southmoney.dao.dbinfo.NewsItemDBInfo;
import com.melvolia.southmoney.dao.dbinfo.PraiseDBInfo;
import com.melvolia.southmoney.dao.dbinfo.ReplayDBInfo;

/**
 * Serves the tables of NewsListDatabase, one content URI per table. It is also made with new and
 * used without onCreate, so the database is static and opened on first use.
 */
public class NewsListProvider extends ContentProvider {

    public static final String AUTHORITY = "com.melvolia.southmoney.provider";

    /**
     * Each URI is the authority plus a table name, the form sUriMatcher expects; for example,
     * CONTENT_URI_NEWS_COMMENT matches code 1 and reaches CommentItemDBInfo.TABLE_NAME.
     */
    public static final Uri CONTENT_URI_NEWS_LIST = Uri.parse("content://" + AUTHORITY + "/" + NewsItemDBInfo.TABLE_NAME);
    public static final Uri CONTENT_URI_NEWS_COMMENT = Uri.parse("content://" + AUTHORITY + "/" + CommentItemDBInfo.TABLE_NAME);
    public static final Uri CONTENT_URL_SOUTH_CREATE_GROUP = Uri.parse("content://" + AUTHORITY + "/" + CreateGroupDBInfo.TABLE_NAME);
    public static final Uri CONTENT_URI_SOUTH_FOCUS_GROUP = Uri.parse("content://" + AUTHORITY + "/" + FocusGroupDBInfo.TABLE_NAME);
    public static final Uri CONTENT_URL_SOUTH_MONEY_MOMENTS = Uri.parse("content://" + AUTHORITY + "/" + MomentsDBInfo.TABLE_NAME);
    public static final Uri CONTENT_URL_SOUTH_MONEY_PRAISE = Uri.parse("content://" + AUTHORITY + "/" + PraiseDBInfo.TABLE_NAME);
    public static final Uri CONTENT_URL_SOUTH_MONEY_REPLY = Uri.parse("content://" + AUTHORITY + "/" + ReplayDBInfo.TABLE_NAME);

    /**
     * Held by every write, here and in NewsListDataHelper.deleteAll.
     */
    public static final Object DBLock = new Object();

    /**
     * The tables served, indexed by the codes of sUriMatcher.
     */
    private static final String[] TABLES = {NewsItemDBInfo.TABLE_NAME, CommentItemDBInfo.TABLE_NAME,
            CreateGroupDBInfo.TABLE_NAME, FocusGroupDBInfo.TABLE_NAME, MomentsDBInfo.TABLE_NAME,
            PraiseDBInfo.TABLE_NAME, ReplayDBInfo.TABLE_NAME};

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The code is the table's position in TABLES, so getTable maps it back with no separate
        // mapping; a new table needs only an entry in TABLES and a URI constant built from the
        // same name.
        for (int i = 0; i < TABLES.length; i++) {
            // Only the bare table path is registered, so a URI with anything after the table name,
            // such as an appended row id, matches nothing and getTable throws.
            sUriMatcher.addURI(AUTHORITY, TABLES[i], i);
        }
    }

    private static NewsListDatabase sDatabase;

    /**
     * Synchronized so that concurrent first calls create only one NewsListDatabase;
     * AppData.onCreate must have stored the context before the first call.
     */
    public static synchronized NewsListDatabase getDatabase() {
        if (sDatabase == null) {
            sDatabase = new NewsListDatabase(AppData.getContext());
        }
        return sDatabase;
    }

    @Override
    public boolean onCreate() {
        // Providers are created before Application.onCreate, so this uses the provider's own
        // context, because AppData's is not yet set here.
        sDatabase = new NewsListDatabase(getContext());
        return true;
    }

    private String getTable(Uri uri) {
        int match = sUriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown Uri " + uri);
        }
        return TABLES[match];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = getDatabase().getReadableDatabase().query(getTable(uri), projection, selection,
                selectionArgs, null, null, sortOrder);
        // The cursor watches exactly this URI, and writes notify their own URI, so a news-list
        // loader refreshes after news rows change but not after comment rows change.
        cursor.setNotificationUri(AppData.getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * A row whose UNIQUE column is already stored is skipped (CONFLICT_IGNORE), so fetching a page
     * again keeps the read mark of its news rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id;
        synchronized (DBLock) {
            id = getDatabase().getWritableDatabase().insertWithOnConflict(getTable(uri), null, values,
                    SQLiteDatabase.CONFLICT_IGNORE);
        }
        // Sent even when the row was skipped, so watching loaders re-query after every call.
        AppData.getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * Inserts all rows in one transaction, skipping rows as insert does.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Resolved before the lock is taken, so an unknown URI throws without touching the
        // database.
        String table = getTable(uri);
        synchronized (DBLock) {
            SQLiteDatabase db = getDatabase().getWritableDatabase();
            // The whole batch commits once. If any insert throws, endTransaction runs without the
            // success mark, every row of the batch is rolled back, and the exception propagates
            // with no change notification.
            db.beginTransaction();
            try {
                for (ContentValues value : values) {
                    db.insertWithOnConflict(table, null, value, SQLiteDatabase.CONFLICT_IGNORE);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        AppData.getContext().getContentResolver().notifyChange(uri, null);
        // This is the count of rows passed in, not of rows stored; 20 values of which 15 were
        // already present still return 20.
        return values.length;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        synchronized (DBLock) {
            // A null selection updates every row of the table.
            count = getDatabase().getWritableDatabase().update(getTable(uri), values, selection, selectionArgs);
        }
        AppData.getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        synchronized (DBLock) {
            // A null selection removes every row of the table.
            count = getDatabase().getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
        }
        AppData.getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
