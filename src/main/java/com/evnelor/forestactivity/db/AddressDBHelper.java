/*
 * Single SQLite helper for the province, city and county list. onCreate builds the area table from
 * the raw resource when the database file is first created. getListByParentCode returns the
 * children of a code as a Spinner adapter. The one instance keeps the application context.
 */
package com.evnelor.forestactivity.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.SimpleCursorAdapter;

import com.evnelor.forestactivity.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 省市县数据：首次打开时从res/raw/xst_province(每行"地区编码,上级编码,名称"，省的上级编码为0)建表，
 * 按上级编码查出下一级，行的_id即地区编码
 */
public class AddressDBHelper extends SQLiteOpenHelper {
	private static AddressDBHelper instance;
	private final Context context;

	private AddressDBHelper(Context context) {
		super(context, "xst_province.db", null, 1);
		this.context = context;
	}

	public static synchronized AddressDBHelper getInstance(Context c) {
		if (instance == null) {
			// The application context is used so the long-lived singleton holds no activity.
			instance = new AddressDBHelper(c.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE area (_id INTEGER PRIMARY KEY, parent_code TEXT, area_name TEXT)");
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(R.raw.xst_province), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines that do not split into exactly three fields are skipped. Each kept line's
				// values bind in order to _id, parent_code and area_name.
				String[] f = line.trim().split(",");
				if (f.length == 3) {
					db.execSQL("INSERT INTO area (_id, parent_code, area_name) VALUES (?, ?, ?)", f);
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 上级编码为code的地区，供Spinner显示area_name */
	public SimpleCursorAdapter getListByParentCode(Context context, String code) {
		// Rows come sorted by _id, the area code. Passing "0" gives the provinces, following the
		// format described above.
		Cursor cursor = getReadableDatabase().query("area", new String[] { "_id", "area_name" },
				"parent_code = ?", new String[] { code }, null, null, "_id");
		// 调用方随后就close本对象，这里先把各行读进游标
		cursor.getCount();
		// A flags value of 0 means the adapter registers no content observer and never requeries
		// on its own.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(context, android.R.layout.simple_spinner_item,
				cursor, new String[] { "area_name" }, new int[] { android.R.id.text1 }, 0);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}
}
