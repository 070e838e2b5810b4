/*
 * Opens the SQLite file setting_reply.db at version 1 and defines one table of name and message
 * text keyed by an auto-increment _id.
 */
package com.evnelor.forestactivity.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySqlHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "setting_reply.db";
	public static final String TABLE_NAME = "settingmsg";
	public static final String NAME = "name";

	public MySqlHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Dropping first means the CREATE cannot fail on an existing table of that name.
		db.execSQL("DROP TABLE IF EXISTS "+ TABLE_NAME);
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + NAME +
				" TEXT, message VARCHAR)");

	}

	/**
	 * Left empty, so raising the constructor's version would leave the table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
