package com.belrerel.wendys.fragment;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A fragment that keeps currentLocation filled from the device's location updates while it is
 * shown (between onResume and onPause). Subclasses read it from their background tasks, and may
 * set it themselves from another source.
 */
public class GPSFragment extends Fragment implements LocationListener {

	/**
	 * Minimum time between updates, in milliseconds.
	 */
	private static final long MIN_UPDATE_TIME = 1000;

	/**
	 * volatile because the location callbacks write this field on the main thread while subclass
	 * background tasks read it.
	 */
	protected volatile Location currentLocation;
	private LocationManager locationManager;

	@Override
	public void onResume() {
		super.onResume();
		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		try {
			// Only providers enabled now get a request; one switched on later is picked up at the
			// next onResume.
			for (String provider : locationManager.getProviders(true)) {
				// A minimum distance of 0 means updates are limited by time alone.
				locationManager.requestLocationUpdates(provider, MIN_UPDATE_TIME, 0, this);
			}
		} catch (SecurityException e) {
			// No location permission: currentLocation stays as it is.
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (locationManager != null) {
			// Updates stop while the fragment is hidden, and currentLocation keeps the last fix.
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		currentLocation = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
