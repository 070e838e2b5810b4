/*
 * Keeps a list of reply message texts in the settingmsg table, one row per text in its name
 * column, inside the database that MySqlHelper opens. Each method opens its own database handle
 * and closes it before returning normally, so nothing stays open between calls.
 */
package com.evnelor.forestactivity.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evnelor.forestactivity.entity.SettingReply;
import com.evnelor.forestactivity.util.MySqlHelper;

import java.util.ArrayList;
import java.util.List;

public class SettingReplyDB {

	private MySqlHelper mySqlHelper;

	public SettingReplyDB(Context context) {
		mySqlHelper = new MySqlHelper(context);
	}

	/**
	 * 添加设置的短信
	 */
	public void addSettingRelyMsg(SettingReply settingReply) {
		SQLiteDatabase db = mySqlHelper.getWritableDatabase();
		Log.i("aaaa", " settingReply.getReplyMessage() = " + settingReply.getReplyMessage());
		ContentValues cv = new ContentValues();
		cv.put("name", settingReply.getReplyMessage());
		// The row id returned by insert is ignored, so a failed insert, which returns -1, goes
		// unnoticed by the caller.
		db.insert("settingmsg", null, cv);
		db.close();
	}
	
	
	/**
	 * 删除选中短信
	 */
	public void deleteSettingRelyMsg(String replyMessage) {
		SQLiteDatabase sqLiteDatabase = mySqlHelper.getWritableDatabase();
		// Removes every row whose text equals the argument exactly, so duplicate entries are all
		// deleted together.
		sqLiteDatabase.delete("settingmsg", "name=?", new String[]{replyMessage});
		sqLiteDatabase.close();
	}
	
	/**
	 * 更新选中短信
	 */
	public void updateSettingRelyMsg(String replyMessage) {
		SQLiteDatabase sqLiteDatabase = mySqlHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("name", replyMessage);
		sqLiteDatabase.update("settingmsg", cv, "name=?", new String[]{replyMessage});
		sqLiteDatabase.close();
	}

	/**
	 * 获取所有短信
	 */
	public List<SettingReply> SelectAllSettingRelyMsgs() {
		List<SettingReply> settingReplyLists = new ArrayList<SettingReply>();
		SQLiteDatabase sqLiteDatabase = mySqlHelper.getReadableDatabase();
		// Reads all columns of every row with no ordering clause, so list order is whatever SQLite
		// returns.
		Cursor cursor = sqLiteDatabase.query("settingmsg", null, null, null, null, null, null);
		Log.i("aaaa", " cursor.getCount() = " + cursor.getCount());
		// An empty table skips the loop and yields an empty list, never null.
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				SettingReply rly = new SettingReply();
				Log.i("aaaa", " name = " + name);
				rly.setReplyMessage(name);
				settingReplyLists.add(rly);
			}
		}
		cursor.close();
		sqLiteDatabase.close();
		return settingReplyLists;
	}
}
