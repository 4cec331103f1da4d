/*
 * Stand-in for the Baidu location SDK's BDLocation (no registry serves the SDK):
 * one position fix, taken from the fix that Android's location provider reported.
 */
package com.baidu.location;

import android.location.Location;

public class BDLocation {

	private final double latitude;
	private final double longitude;

	public BDLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
