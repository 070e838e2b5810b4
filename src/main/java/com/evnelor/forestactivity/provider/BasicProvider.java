/*
 * Implements an Android ContentProvider over one SQLite table per subclass, all sharing forest.db
 * through the nested DatabaseHelper, whose create and upgrade steps run the SQL lists in
 * Statement. Each constructor registers six URI shapes for its authority and path in a matcher
 * shared by all subclasses. query, update and delete switch on the matched code to add a row
 * filter on _id, sync_id or the assoc column. Subclasses fill projectionMap in their constructors
 * and supply the hooks. onCreate must run before any data call because it creates mOpenHelper.
 */
package com.evnelor.forestactivity.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class BasicProvider extends ContentProvider{
	
	private static final String TAG = "Patrol Provider";

	protected static final int COLLECTION_URI_INDICATOR = 1;
	protected static final int SINGLE_URI_INDICATOR = 2;
	protected static final int ASSOC_URI_INDICATOR = 3;
	protected static final int ROW_URI_INDICATOR = 4;
	protected static final int SYNC_COLLECTION_URI_INDICATOR = 5;
	protected static final int SYNC_SINGLE_URI_INDICATOR = 6;

	/**
	 * Static, so one matcher holds the patterns of every subclass; the authority in each pattern
	 * keeps providers apart, and a code means the same URI shape whichever provider matched it.
	 */
	protected static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	/**
	 * Shared across threads, so it is only used through the synchronized getDate.
	 */
	protected static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	protected static final String JSON_TYPE = "application/json";
	protected static final String FILE_TYPE = "form-data/multi-part-data";

	/**
	 * Maps client column names to table columns for SQLiteQueryBuilder; subclasses fill it, and a
	 * sync_flag or sync_id key turns on the sync default and the sync filter below.
	 */
	protected final Map<String, String> projectionMap = new HashMap<String, String>();
	protected final Uri content_uri;
	protected final String table;
	protected final String path;
	protected final String sort;
	protected DatabaseHelper mOpenHelper;
	/**
	 * Passed to insertOrThrow as its null-column-hack argument, the column SQLite fills with NULL
	 * when values is empty.
	 */
	protected final String hackColumn;
	/**
	 * Column compared with the number in path/assoc/# URIs; the five-argument constructor sets it
	 * to the table name.
	 */
	protected final String assoc;
	protected final String[] excludes_field = {"sync_flag"};
	
	/**
	 * Changes the caller's values in place: only tables whose projectionMap has sync_flag get
	 * sync_flag=1, and a value the caller already set is kept.
	 */
	private void _setValues(ContentValues values){
		// default sync_flag for tables that have one
		if(projectionMap.containsKey("sync_flag") && !values.containsKey("sync_flag")){
			values.put("sync_flag",1);
		}
	}
	
	public BasicProvider(String AUTHORITY, String table, String path, String sort, String hackColumn, String assoc){
		content_uri = Uri.parse("content://"+AUTHORITY+"/"+path);
		uriMatcher.addURI(AUTHORITY, path, COLLECTION_URI_INDICATOR);
		uriMatcher.addURI(AUTHORITY, path+"/#", SINGLE_URI_INDICATOR);
		uriMatcher.addURI(AUTHORITY,path+"/id/#",ROW_URI_INDICATOR);
		uriMatcher.addURI(AUTHORITY,path+"/assoc/#",ASSOC_URI_INDICATOR);
		uriMatcher.addURI(AUTHORITY, path+"/sync", SYNC_COLLECTION_URI_INDICATOR);
		uriMatcher.addURI(AUTHORITY, path+"/sync/#", SYNC_SINGLE_URI_INDICATOR);
		this.table = table;
		this.path = path;
		this.sort = sort;
		this.hackColumn = hackColumn;
		Log.d(TAG,"uri:"+uriMatcher.match(content_uri));
		
		this.assoc = assoc;
	}
	
	public BasicProvider(String AUTHORITY, String table, String path, String sort, String hackColumn){
		this(AUTHORITY, table, path, sort, hackColumn, table);
		
	}
	
	/*
	 * delete record from table which provider manage
	 * @param Uri uri:
	 * @param String where
	 * @param String[] whereArgs
	 * @return count of deleted rows
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		 System.out.println(uri);
		 System.out.println(uriMatcher.match(uri));
		 int count;
		 
		 switch (uriMatcher.match(uri)) {
		 case COLLECTION_URI_INDICATOR:
		 case SYNC_COLLECTION_URI_INDICATOR:
			 
			 count = db.delete(table, where, whereArgs);
			 break;
		 default:
			 // Any non-collection URI lands here; the row number is the last segment, matched
			 // against sync_id for path/id/#, the assoc column for path/assoc/#, else _id.
			 String rowid = uri.getLastPathSegment();
			 System.out.println(rowid);
			 String delrow = (uriMatcher.match(uri) == ROW_URI_INDICATOR ? "sync_id"
					 : uriMatcher.match(uri) == ASSOC_URI_INDICATOR ? assoc : "_id") + "=" + Long.parseLong(rowid);
			  
			 // The caller's where is wrapped in parentheses so that an OR inside it cannot widen
			 // the row filter, e.g. sync_id=5 and (status=?).
			 count = db.delete(table, delrow + (!TextUtils.isEmpty(where) ? " and (" + where + ')' : ""),whereArgs);
			 break;
		}
		Log.d(TAG, "delete record");
	    // Observers of the request URI are notified even when no row was deleted.
	    getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		String type;
		// Collection, assoc and sync-collection URIs report the dir type, single-row shapes report
		// the item type built from path, and unmatched URIs throw.
		switch(uriMatcher.match(uri)){
		case COLLECTION_URI_INDICATOR:
		case ASSOC_URI_INDICATOR:
		case SYNC_COLLECTION_URI_INDICATOR:
			type = "vnd.android.cursor.dir/vnd.forestactivity."+path;
			break;
		case SINGLE_URI_INDICATOR:
		case ROW_URI_INDICATOR:
		case SYNC_SINGLE_URI_INDICATOR:
			type = "vnd.android.item.dir/vnd.forestactivity."+path;
			break;
		default: throw new IllegalArgumentException("unknown uri"+uri);
		}
		return type;
	}
	
	protected static synchronized String getDate(){
		return sdf.format(new Date());
	}
	
	/*
	 * insert delegates to noideatable().
	 * you can override this method and intercept insert(), for your sub-provider
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values){
		Uri u =null;
		String FileString = "";
		// Both branches call noideatable with an empty third argument, so every table takes the
		// same insert path; _before_insert is not called here.
		if(this.table.equals("idea")){
				u =  noideatable(uri, values,FileString);
		} else {
			u = noideatable(uri , values,FileString);
		}
		return u;
	}
	
	public  void updel(Uri uri){
	}
	
	public  Uri noideatable(Uri uri, ContentValues values,String id){
		int opt = uriMatcher.match(uri);
		Uri model_uri;
		_setValues(values);
		System.out.println(opt +"opt");
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Log.d(TAG, "sync add new record:"+values.toString());
		// insertOrThrow raises SQLException on failure instead of returning -1, so the returned
		// URI always carries a real row id.
		long rowId = db.insertOrThrow(table, hackColumn,values);
		model_uri =  ContentUris.withAppendedId(content_uri, rowId);
		// Notification goes to the request URI, not to model_uri.
		getContext().getContentResolver().notifyChange(uri, null);
		return model_uri;
	}
	
	public abstract boolean _before_insert(Uri uri, ContentValues values);

	@Override
	public boolean onCreate() {
		Log.d(TAG, "provider create");
	    // SQLiteOpenHelper opens or creates forest.db lazily, on the first getReadableDatabase or
	    // getWritableDatabase call.
	    mOpenHelper = new DatabaseHelper(getContext()); 
	    return true;
	}
	/*
	 * get data from the content provider database
	 * the provider's default sort is used when no sort order is given
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs,
			String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (uriMatcher.match(uri)) {
		case COLLECTION_URI_INDICATOR:
			qb.setTables(table);
			qb.setProjectionMap(projectionMap);
			break;
		case SINGLE_URI_INDICATOR:
			qb.setTables(table);
			qb.setProjectionMap(projectionMap);
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		case ROW_URI_INDICATOR:
			qb.setTables(table);
			qb.setProjectionMap(projectionMap);
			qb.appendWhere("sync_id=" + uri.getPathSegments().get(2));
			break;
		case ASSOC_URI_INDICATOR:
			qb.setTables(table);
			qb.setProjectionMap(projectionMap);
			qb.appendWhere(assoc+"="+uri.getPathSegments().get(2));
			break;
		case SYNC_COLLECTION_URI_INDICATOR:
			qb.setTables(table);
			qb.setProjectionMap(projectionMap);
			// Only tables with sync_id in projectionMap are filtered, returning rows whose
			// sync_flag is 1 or 2, above 255 or below 0; other tables return every row.
			if(projectionMap.containsKey("sync_id"))
				qb.appendWhere("("+"sync_flag"+"="+1+" or "+"sync_flag"+"="+2+" or " + "sync_flag" + ">" +255+" or "+"sync_flag"+"<"+0+")");
			break;
		case SYNC_SINGLE_URI_INDICATOR:
			qb.setTables(table);
			qb.setProjectionMap(projectionMap);
			qb.appendWhere("_id=" + uri.getPathSegments().get(2));
		break;
		default:
			Log.d(TAG, table+":"+uriMatcher.match(uri)+" class:"+this.getClass().getName());
			throw new IllegalArgumentException("unknown uri:" + uri);
		}
		
		// An empty or null sortOrder falls back to the subclass default, such as _id desc.
		if(TextUtils.isEmpty(sortOrder)){
			sortOrder = sort;
		}
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();  
		// Builds the same SQL as the query below only so it can be logged.
		String sql = qb.buildQuery(projection, where, whereArgs, null, null, sortOrder, null);
		Log.d(TAG, "type"+uriMatcher.match(uri));  
	    Log.d(TAG,sql);                                                                        
	    Cursor c = qb.query(                                                                  
	            db, projection, where, whereArgs, null, null, sortOrder);                            
	                                                                                          
	    // Lets the cursor refresh when insert, update or delete notify this URI.
	    c.setNotificationUri(getContext().getContentResolver(), uri); 
		return c;
	}
	/*
	 * update data
	 * @param uri
	 * @param values
	 * @param where
	 * @param whereArgs
	 * @return result count  
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();System.out.println(uriMatcher.match(uri));
		int count;
		boolean direct_sync = false;
		// Sync URIs skip the sync_flag default and the _before_update hook; every other URI gets
		// both, and a false result from the hook aborts with IllegalArgumentException before
		// anything is written.
		switch(uriMatcher.match(uri)){
		case SYNC_COLLECTION_URI_INDICATOR:
		case SYNC_SINGLE_URI_INDICATOR:
			break;
		default:
			_setValues(values);
			if(!_before_update(uri, values,where,whereArgs)) {
				throw new IllegalArgumentException("con not");
			}
		}

		switch (uriMatcher.match(uri)) {
		case COLLECTION_URI_INDICATOR:
			count = db.update(table, values, where, whereArgs); break;
		case SINGLE_URI_INDICATOR:
			String rowid = uri.getPathSegments().get(1);
			String updaterow = "_id=" + rowid;
 
			count = db.update(table, values,
					updaterow+ (!TextUtils.isEmpty(where) ? " and (" + where + ')' : ""),
					whereArgs);
			break;
		case ASSOC_URI_INDICATOR:
			rowid = uri.getPathSegments().get(2);
			updaterow = ""+assoc+"="+rowid;
			count = db.update(table, values,
					updaterow+ (!TextUtils.isEmpty(where) ? " and (" + where + ')' : ""),
					whereArgs);  
			break;
		case ROW_URI_INDICATOR:
			rowid = uri.getPathSegments().get(2);
			updaterow =  "sync_id=" + rowid;

			count = db.update(table, values,
					updaterow+ (!TextUtils.isEmpty(where) ? " and (" + where + ')' : ""),
					whereArgs); 
		break;
		
		case SYNC_COLLECTION_URI_INDICATOR: 
			if(direct_sync){
				count =  10;
				break;
			}
			// Rows updated through the sync collection are marked with sync_flag 3 unless the
			// caller supplied a flag.
			if(!values.containsKey("sync_flag")){
				values.put("sync_flag", 3);
			}
			count = db.update(table, values, where, whereArgs);
			break;

		case SYNC_SINGLE_URI_INDICATOR: 
			if(direct_sync){
				String segment = uri.getPathSegments().get(1);
				count = 11;
				break;
			}
			// Unlike the collection form, this overwrites any sync_flag the caller supplied with
			// 3.
			values.put("sync_flag", 3);
			rowid = uri.getPathSegments().get(2);
			updaterow =  "_id=" + rowid;

			count = db.update(table, values,
					updaterow+ (!TextUtils.isEmpty(where) ? " and (" + where + ')' : ""),
					whereArgs); 
			break;
		default: throw new IllegalArgumentException("unknown uri"+uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	
	protected String getContentType(){
		return JSON_TYPE;
	}
	
	protected abstract String getContent(Uri uri);

	/**
	 * Stores the server id in sync_id and sets sync_flag 3 on local row _id, but leaves a row
	 * unchanged when its sync_flag is 2 or NULL, since neither passes the filter.
	 */
	protected void updateSync(int _id, int id){
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("sync_id", id);
		values.put("sync_flag", 3);
		Log.d(TAG, "updateSync:"+table);
		db.update(table,values, "_id=? and (sync_flag<>2 or sync_flag<0)", new String[]{String.valueOf(_id)});
	}

	protected void syncDelete(int id){
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// Removes every row whose sync_flag equals id, not rows matched by _id or sync_id.
		db.delete(table,"sync_flag=?", new String[]{String.valueOf(id)});
	}
	protected abstract void onSyncFinish(String result);
	
	public abstract boolean _before_update(Uri uri, ContentValues values, String where, String[] whereArgs);

	private static class DatabaseHelper extends SQLiteOpenHelper{
		
		private static final int DATABASE_VERSION = 2;
		private static final String DATABASE_NAME = "forest.db";
		
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d(TAG, "patrol db create");
			this._create(db);
		}
		
		/**
		 * Runs Statement.init in order, skipping empty strings; each INSERT depends on the CREATE
		 * TABLE before it.
		 */
		private void _create(SQLiteDatabase db){
			String[] sqls = Statement.init;
			for(String sql:sqls){
				if(sql.length()>0){
					Log.d("sql", sql);
					db.execSQL(sql);
				}
			}
				
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d(TAG, "patrol db upgrade");
			Log.d(TAG, "upgrading ver from " + oldVersion+" to "+newVersion+", which will destroy all old data");
			String[] sqls = Statement.destroy;
			for(String sql:sqls){
				if(sql.length()>0){
					Log.d("sql", sql);
					db.execSQL(sql);
				}
			}
			String [] createsqls = Statement.init;
			for(String sql:createsqls){
				if(sql.length()>0){
					Log.d("sql", sql);
					db.execSQL(sql);
				}
			}
		}

	}


	
	
}
