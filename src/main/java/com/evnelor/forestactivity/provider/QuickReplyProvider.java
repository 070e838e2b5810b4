/*
 * Binds the shared provider base to the quickreply table under its own authority, sorting newest
 * _id first by default and exposing _id plus the CONTENT and STATUS columns.
 */
package com.evnelor.forestactivity.provider;

import android.content.ContentValues;
import android.net.Uri;

import com.evnelor.forestactivity.provider.PatrolProviderMetaData.QuickReplyTableMetaData;

public class QuickReplyProvider extends BasicProvider{
	
	public QuickReplyProvider() {
		super("com.evnelor.forestactivity.QuickReplyProvider","quickreply","quickreply","_id desc",null);
		projectionMap.put("_id", "_id");
		projectionMap.put(QuickReplyTableMetaData.CONTENT, QuickReplyTableMetaData.CONTENT);
		projectionMap.put(QuickReplyTableMetaData.STATUS, QuickReplyTableMetaData.STATUS);
	}
	@Override
	public boolean _before_insert(Uri uri, ContentValues values) {
		// Both hooks always accept, so updates through non-sync URIs are never rejected.
		return true;
	}
	@Override
	public boolean _before_update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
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
