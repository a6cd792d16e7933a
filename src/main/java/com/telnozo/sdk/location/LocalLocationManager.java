/*
 * Registers itself with LocationManager in its constructor, so creating one starts updates with no
 * further call. Each fix, the cached one and later ones alike, goes through report, which geocodes
 * on its own thread and posts to the main handler. mRemoved is checked both when a fix arrives and
 * just before the listener is called.
 */
package com.telnozo.sdk.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.Locale;

/**
 * Locates the device with Android's LocationManager as soon as it is created: the last known fix
 * at once, then each new fix from the network and GPS providers. The address and city come from
 * the Geocoder off the UI thread; the listener is called on the UI thread until
 * removeLocationManager().
 */
public class LocalLocationManager implements LocationListener {
	private static final String TAG = "LocalLocationManager";
	/**
	 * Passed to requestLocationUpdates as the minimum time (10 s) and distance (10 m) between
	 * updates.
	 */
	private static final long MIN_TIME_MS = 10000;
	private static final float MIN_DISTANCE_M = 10;

	private final Context mContext;
	private final IGetLocationCompletedListener mListener;
	private final LocationManager mLocationManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile boolean mRemoved = false;

	public LocalLocationManager(Context context, IGetLocationCompletedListener listener) {
		mContext = context;
		mListener = listener;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Without the location service no updates are requested and the listener is never called.
		if (mLocationManager == null) {
			return;
		}
		Location best = null;
		// Each provider is tried on its own, so a missing permission or an unknown provider on one
		// still lets the other register.
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			try {
				if (!mLocationManager.isProviderEnabled(provider)) {
					continue;
				}
				Location last = mLocationManager.getLastKnownLocation(provider);
				// Keeps the newest cached fix by its time; a network fix older than the GPS one
				// loses to it.
				if (last != null && (best == null || last.getTime() > best.getTime())) {
					best = last;
				}
				// Updates arrive on the main looper, so onLocationChanged runs on the UI thread.
				mLocationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this,
						Looper.getMainLooper());
			} catch (SecurityException e) {
				Log.i(TAG, provider + ": no location permission");
			} catch (IllegalArgumentException e) {
				Log.i(TAG, provider + ": " + e);
			}
		}
		if (best != null) {
			report(best);
		}
	}

	/** Stops the updates; fixes still being resolved are no longer reported. */
	public void removeLocationManager() {
		mRemoved = true;
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
		}
	}

	private void report(final Location location) {
		// A new thread per fix keeps the blocking Geocoder call off the UI thread; fixes resolve
		// independently, so their reports can arrive out of order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String address = "";
				String city = "";
				try {
					if (Geocoder.isPresent()) {
						List<Address> list = new Geocoder(mContext, Locale.getDefault()).getFromLocation(
								location.getLatitude(), location.getLongitude(), 1);
						if (list != null && !list.isEmpty()) {
							Address a = list.get(0);
							// Only the first address line is used, and only when the address has
							// one; a missing locality becomes "".
							address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "";
							city = a.getLocality() == null ? "" : a.getLocality();
						}
					}
				} catch (Exception e) {
					Log.i(TAG, "geocoder: " + e);
				}
				// A null address line is turned into "" for the listener.
				final String fAddress = address == null ? "" : address;
				final String fCity = city;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again on the UI thread, so a removal made after geocoding
						// started still suppresses the report.
						if (!mRemoved && mListener != null) {
							mListener.onLocationCompleted(location.getLatitude(), location.getLongitude(),
									fAddress, fCity);
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null && !mRemoved) {
			report(location);
		}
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
