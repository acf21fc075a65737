package com.belrerel.wendys.fragment;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Tells whether the device can give a location, and gives its last known fix. Both are called
 * from background tasks, so nothing here asks for location updates.
 */
public class GPSTracker {

	private final LocationManager locationManager;

	public GPSTracker(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * True when the GPS or the network location provider is switched on.
	 */
	public boolean canGetLocation() {
		// This says only that a provider is switched on, not that a fix exists; getLocation may
		// still return null.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * The last known GPS fix, else the last known network fix; null when there is none or the
	 * app may not read the location.
	 */
	public Location getLocation() {
		try {
			// Any GPS fix wins, even one older than the network fix.
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			return location;
		} catch (SecurityException e) {
			return null;
		}
	}
}
