/*
 * Stand-in for the Baidu location SDK's LocationService, which stands for the device and Baidu's
 * location server: start() asks Android's LocationManager for GPS updates and hands each fix to
 * the registered listeners as a BDLocation, until stop().
 */
package com.baidu.location.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationService implements LocationListener {

	private final LocationManager locationManager;
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();

	public LocationService(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean registerListener(BDLocationListener listener) {
		return listener != null && listeners.add(listener);
	}

	public void unregisterListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
	}

	public void stop() {
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		BDLocation bdLocation = new BDLocation(location);
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(bdLocation);
		}
	}
}
