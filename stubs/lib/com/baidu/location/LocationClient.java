// 代替百度定位 SDK 的 LocationClient：定位取自 Android 的 LocationManager（gps 记为 61，network 记为 161），在主线程交给监听者
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private LocationManager manager;
	private boolean started;
	private final LocationListener systemListener = this::deliver;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public boolean isStarted() {
		return started;
	}

	/** 开始定位：只用设备时只听 GPS，否则听 GPS（setOpenGps(true) 时）和网络 */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean deviceOnly = option.locationMode == LocationClientOption.LocationMode.Device_Sensors;
		if (deviceOnly || option.openGps) {
			listen(LocationManager.GPS_PROVIDER);
		}
		if (!deviceOnly) {
			listen(LocationManager.NETWORK_PROVIDER);
		}
	}

	private void listen(String provider) {
		try {
			manager.requestLocationUpdates(provider, Math.max(0, option.scanSpan), 0, systemListener,
					Looper.getMainLooper());
		} catch (RuntimeException e) {
			// 设备没有这个定位源或没有定位权限
			Log.w("LocationClient", provider + ": " + e);
		}
	}

	public void stop() {
		if (started) {
			manager.removeUpdates(systemListener);
			started = false;
		}
	}

	/** 已开始时，把最近一次的定位（如有）再交给监听者 */
	public void requestLocation() {
		if (!started) {
			return;
		}
		Location last = null;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
			} catch (RuntimeException e) {
				Log.w("LocationClient", provider + ": " + e);
			}
		}
		if (last != null) {
			final Location fix = last;
			new Handler(Looper.getMainLooper()).post(() -> deliver(fix));
		}
	}

	private void deliver(Location l) {
		int type = LocationManager.GPS_PROVIDER.equals(l.getProvider()) ? BDLocation.TypeGpsLocation
				: BDLocation.TypeNetWorkLocation;
		BDLocation bd = new BDLocation(type, l.getLatitude(), l.getLongitude(),
				l.hasAccuracy() ? l.getAccuracy() : 0, l.getTime());
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(bd);
		}
	}
}
