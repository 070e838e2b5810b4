/*
 * Application subclass that creates a Baidu LocationClient when the app starts and exposes it
 * through a public field.
 */
package com.evnelor.forestactivity;

import android.app.Application;

import com.baidu.location.LocationClient;

public class Location extends Application {
	private static String longitude;
	private static String latitude;
	public LocationClient client = null;

	@Override
	public void onCreate() {
		client = new LocationClient(this);
		super.onCreate();
	}

}
