/*
 * Opens the ORMLite-backed SQLite database forest_info.db as one process-wide helper and hands out
 * DAOs for five entity classes. Callers reach the shared object through getInstance or getHelper;
 * both fill the same static field, so whichever runs first decides which Context the helper keeps.
 * Each typed getter goes through the overridden getDao, which caches one DAO per entity class. The
 * open helper drives table creation and the upgrade path, while deletetable and maininit empty the
 * ZuoBiaoEntry table without dropping it.
 */
package com.evnelor.forestactivity.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evnelor.forestactivity.entity.InfoContent;
import com.evnelor.forestactivity.entity.InfoImage;
import com.evnelor.forestactivity.entity.InfoImageContent;
import com.evnelor.forestactivity.entity.InfoType;
import com.evnelor.forestactivity.googlegps.ZuoBiaoEntry;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DataBaseHelper extends OrmLiteSqliteOpenHelper {
	/**
	 * One DAO per entity, keyed by getSimpleName(), so each entity class needs a distinct simple
	 * name to get its own cached DAO.
	 */
	private Map<String, Dao> daos = new HashMap<String, Dao>();
	public static final String TAG = "DateBaseHelper";
	public static final String DATABASE_NAME = "forest_info.db";
	/**
	 * Raising this number makes the open helper call onUpgrade on existing installs, which wipes
	 * the four tables it drops.
	 */
	public static final int DATABASE_VERSION = 2;

	/**
	 * Shared by getInstance and getHelper; whichever is called first creates it and fixes the
	 * Context it holds.
	 */
	private static DataBaseHelper instance;

	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Keeps whatever Context the first caller passes for as long as the instance lives; getHelper
	 * stores the application context instead.
	 */
	public static synchronized DataBaseHelper getInstance(Context c) {
		if (null == instance) {
			instance = new DataBaseHelper(c);
		}
		return instance;
	}

	public Dao<InfoType, Integer> getInfoDao() throws SQLException {
		return getDao(InfoType.class);
	}

	public Dao<ZuoBiaoEntry, Integer> getZuoBiaoDao() throws SQLException {
		return getDao(ZuoBiaoEntry.class);
	}

	public Dao<InfoContent, Integer> getInfoContentDao() throws SQLException {
		return getDao(InfoContent.class);
	}

	public Dao<InfoImageContent, Integer> getIICDao() throws SQLException {
		return getDao(InfoImageContent.class);
	}

	public Dao<InfoImage, Integer> getImageDao() throws SQLException {
		return getDao(InfoImage.class);
	}

	/**
	 * Called when the database file doesn't exist yet, and by onUpgrade. A failure here is only
	 * logged, so the app continues with whatever tables were created before the failing one.
	 */
	public void onCreate(SQLiteDatabase sqliteDatabase,
			ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, InfoType.class);
			TableUtils.createTable(connectionSource, InfoContent.class);
			TableUtils.createTable(connectionSource, InfoImage.class);
			TableUtils.createTable(connectionSource, InfoImageContent.class);
			TableUtils.createTableIfNotExists(connectionSource, ZuoBiaoEntry.class);
		} catch (SQLException e) {
			Log.e(TAG, "Unable to create tables.", e);
		}
	}

	/**
	 * Drops four tables and runs onCreate again, so they take the entities' current fields.
	 * ZuoBiaoEntry is not dropped here, so its rows survive a version bump; onCreate creates it
	 * only when it doesn't exist.
	 */
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// The true flag tells ORMLite to ignore errors, so a table that is already missing
			// does not stop the remaining drops and the rebuild.
			TableUtils.dropTable(connectionSource, InfoType.class, true);
			TableUtils.dropTable(connectionSource, InfoContent.class, true);
			TableUtils.dropTable(connectionSource, InfoImage.class, true);
			TableUtils.dropTable(connectionSource, InfoImageContent.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			Log.e(TAG, "Unable to update tables.", e);
		}
	}
	
	
	public void deletetable(){
		try{
			// Deletes every row of the ZuoBiaoEntry table but keeps the table and its columns.
			TableUtils.clearTable(connectionSource, ZuoBiaoEntry.class);
		}catch(SQLException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Empties the ZuoBiaoEntry table through the shared instance, creating that instance first if
	 * no caller has yet.
	 */
	public static void maininit(Context c){
		DataBaseHelper   dbHelper=DataBaseHelper.getInstance(c);
		 dbHelper.deletetable();
		
	}

	  /**
	   * Get helper for sqllite created in context that is used
	   */
	  public static synchronized DataBaseHelper getHelper(Context context)
	  {
	    // Only the application context is kept, so the long-lived helper holds no reference to an
	    // Activity.
	    context = context.getApplicationContext();
	    if (instance == null)
	    {
	      synchronized (DataBaseHelper.class)
	      {
	        // Checked again inside the lock because another thread may have created the instance
	        // between the first check and taking the lock.
	        if (instance == null)
	          instance = new DataBaseHelper(context);
	      }
	    }
	    return instance;
	  }
	

	@Override
	public synchronized Dao getDao(Class clazz) throws SQLException {
		Dao dao = null;
		String className = clazz.getSimpleName();

		if (daos.containsKey(className)) {
			dao = daos.get(className);
		}
		// On a miss ORMLite builds the DAO and it is stored, so later calls for the same class
		// return the same object; the synchronized method keeps two threads from building it at
		// once.
		if (dao == null) {
			dao = super.getDao(clazz);
			daos.put(className, dao);
		}
		return dao;
	}

	/**
	 * Close the database connections.
	 */
	@Override
	public void close() {
		super.close();
		for (String key : daos.keySet()) {
			Dao dao = daos.get(key);
			dao = null;
		}
	}

}
