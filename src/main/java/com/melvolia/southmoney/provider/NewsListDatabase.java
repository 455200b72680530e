/*
 * Creates and migrates the app's local SQLite database newslist.db through Android's
 * SQLiteOpenHelper, which calls onCreate when the file is new and onUpgrade when the stored
 * version is lower than VERSION. A new database gets the news and comment tables, plus six group
 * tables added through createSecode: focusgroup, creategroup, member, moments, replay and praise.
 * An upgrade rebuilds only the news table. Every table has a local autoincrement _id beside a
 * separate UNIQUE column, so SQLite refuses a second row with the same value in that column.
 */
package com.melvolia.southmoney.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NewsListDatabase extends SQLiteOpenHelper {
	private static final String DB_NAME = "newslist.db";
	/**
	 * Raising this number makes the helper call onUpgrade on devices that hold an older database,
	 * while a device already at 2 sees no change.
	 */
	private static final int VERSION = 2;

	public NewsListDatabase(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The read column is stored as TEXT and is NOT NULL, so each insert must supply it along
		// with the other five fields.
		db.execSQL("CREATE TABLE news ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "channel TEXT NOT NULL," + "description TEXT NOT NULL,"
				+ "id INTEGER NOT NULL UNIQUE,"
				+ "senddate INTEGER NOT NULL," + "title TEXT NOT NULL,"
				+ "read TEXT NOT NULL)");

		// Here time is UNIQUE and id is not, so several comments may share an article id, but two
		// comments with the same time value cannot both be stored.
		db.execSQL("CREATE TABLE comment ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id INTEGER NOT NULL," + "name TEXT NOT NULL,"
				+ "time INTEGER NOT NULL UNIQUE,"
				+ "avatar_url TEXT NOT NULL," + "comment TEXT NOT NULL)");
		// The group tables are created only here, when the database is first made, and onUpgrade
		// does not add them.
		createSecode(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		/**
		 * 将原表改名后重建news表，再删除原表（旧数据不保留）
		 */

		db.execSQL("ALTER TABLE news RENAME TO _temp_news");
		// The rename above frees the name news so this CREATE can succeed. The old version number
		// is not checked, so each upgrade runs the same rename, create and drop, and the other
		// tables keep their schema and rows.
		db.execSQL("CREATE TABLE news ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "channel TEXT NOT NULL," + "description TEXT NOT NULL,"
				+ "id INTEGER NOT NULL UNIQUE,"
				+ "senddate INTEGER NOT NULL," + "title TEXT NOT NULL,"
				+ "read TEXT NOT NULL)");
		db.execSQL("DROP TABLE _temp_news");
	}

	private void createFirst(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE news ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "channel TEXT NOT NULL," + "description TEXT NOT NULL,"
				+ "id INTEGER NOT NULL UNIQUE,"
				+ "senddate INTEGER NOT NULL," + "title TEXT NOT NULL)");

		db.execSQL("CREATE TABLE comment ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id INTEGER NOT NULL," + "name TEXT NOT NULL,"
				+ "time INTEGER NOT NULL UNIQUE,"
				+ "avatar_url TEXT NOT NULL," + "comment TEXT NOT NULL)");
	}

	/**
	 * This runs inside onCreate, which SQLiteOpenHelper wraps in one transaction, so a failing
	 * statement here leaves none of the tables behind.
	 */
	private void createSecode(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE focusgroup(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "focusMark INTEGER NOT NULL UNIQUE," + "userId TEXT NOT NULL," + "GroupID TEXT NOT NULL," +"GroupName TEXT NOT NULL,"
                + "Manager TEXT NOT NULL," + "Note TEXT NOT NULL," + "flag TEXT NOT NULL," + "img TEXT NOT NULL,"
                + "Name TEXT NOT NULL," + "Place TEXT NOT NULL," + "Rs TEXT NOT NULL)");
		
	    db.execSQL("CREATE TABLE creategroup(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "GroupID TEXT NOT NULL UNIQUE," + "userId TEXT NOT NULL,"
        		+ "GroupName TEXT NOT NULL," + "time TEXT NOT NULL," + "Manager TEXT NOT NULL," + "Note TEXT NOT NULL,"
                + "flag TEXT NOT NULL," + "img TEXT NOT NULL," + "Name TEXT NOT NULL," + "Place TEXT NOT NULL," + "Rs TEXT NOT NULL)");
	
	    // member.id is UNIQUE across all groups, so the same member id cannot be stored under two
	    // different groupId values.
	    db.execSQL("CREATE TABLE member(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "id TEXT NOT NULL UNIQUE," 
	    		+ "groupId TEXT NOT NULL,"+ "avatar TEXT NOT NULL," + "name TEXT NOT NULL," 
	    		+ "sex TEXT NOT NULL," + "condition TEXT NOT NULL)");
	    
	    db.execSQL("CREATE TABLE moments(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "taskId TEXT NOT NULL UNIQUE," 
	    		+ "groupId TEXT NOT NULL," + "content TEXT NOT NULL," + "id TEXT NOT NULL,"+ "name TEXT NOT NULL," 
	    		+ "avatar TEXT NOT NULL," + "time TEXT NOT NULL," + "picture TEXT NOT NULL," + "condition TEXT NOT NULL," 
	    		+ "VisualPerson TEXT NOT NULL)");
	    
	    // Rows in replay and praise are told apart by replayMark and praiseMark, while talkId may
	    // repeat across many rows.
	    db.execSQL("CREATE TABLE replay(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "replayMark TEXT NOT NULL UNIQUE," 
                + "talkId TEXT NOT NULL," + "replayId TEXT NOT NULL," + "replayContent TEXT NOT NULL," + "replayTime TEXT NOT NULL,"
                + "replayName TEXT NOT NULL)");

         db.execSQL("CREATE TABLE praise(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "praiseMark TEXT NOT NULL UNIQUE,"
                + "talkId TEXT NOT NULL," + "praiseId TEXT NOT NULL," + "praiseName TEXT NOT NULL,"
                + "praiseTime TEXT NOT NULL)");
	}

}
