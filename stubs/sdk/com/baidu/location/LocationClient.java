package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Stand-in for the Baidu location SDK (a device and a service, not rebuilt here): it hands on to
 * Android's LocationManager and passes each fix it delivers to the registered listener.
 */
public class LocationClient implements LocationListener {

	private final LocationManager manager;
	private BDLocationListener listener;
	private LocationClientOption option = new LocationClientOption();

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		String provider = option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		try {
			// A scan span of 0 here asks Android for continuous updates with no minimum interval,
			// whereas the Baidu SDK locates only once for spans under 1000 ms.
			manager.requestLocationUpdates(provider, option.scanSpan, 0, this, Looper.getMainLooper());
		} catch (SecurityException e) {
			// no location permission: no fixes
		}
	}

	public void stop() {
		manager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		listener.onReceiveLocation(new BDLocation(location.getLatitude(), location.getLongitude()));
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
