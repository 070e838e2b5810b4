/*
 * Binds the shared provider base to the zuobiao table under its own authority, sorting newest _id
 * first by default; its projection map exposes _id and the LAT, LNG, TYPE, LOGINID and DWTIME
 * columns named in ZuoBiaoTableMetaData.
 */
package com.evnelor.forestactivity.provider;

import android.content.ContentValues;
import android.net.Uri;

import com.evnelor.forestactivity.provider.PatrolProviderMetaData.ZuoBiaoTableMetaData;

public class ZuoBiaoProvider extends BasicProvider{
	
	public ZuoBiaoProvider() {
		super("com.evnelor.forestactivity.ZuoBiaoProvider","zuobiao","zuobiao","_id desc",null);
		projectionMap.put("_id", "_id");
		projectionMap.put(ZuoBiaoTableMetaData.LAT, ZuoBiaoTableMetaData.LAT);
		projectionMap.put(ZuoBiaoTableMetaData.LNG, ZuoBiaoTableMetaData.LNG);
		projectionMap.put(ZuoBiaoTableMetaData.TYPE, ZuoBiaoTableMetaData.TYPE);
		projectionMap.put(ZuoBiaoTableMetaData.LOGINID, ZuoBiaoTableMetaData.LOGINID);
		projectionMap.put(ZuoBiaoTableMetaData.DWTIME, ZuoBiaoTableMetaData.DWTIME);
	}
	@Override
	public boolean _before_insert(Uri uri, ContentValues values) {
		return true;
	}
	@Override
	public boolean _before_update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		// Returning true lets every non-sync update proceed; getContent returns null and
		// onSyncFinish does nothing.
		return true;
	}
	@Override
	protected String getContent(Uri uri) {
		return null;
	}
	@Override
	protected void onSyncFinish(String result) {
		
	}
	

}
