/*
 * Callback interface that LocalLocationManager calls for each resolved position.
 */
package com.telnozo.sdk.location;

/** A position fix from LocalLocationManager, with its address and city ("" when unknown). */
public interface IGetLocationCompletedListener {
	void onLocationCompleted(double latitude, double longitude, String address, String city);
}
