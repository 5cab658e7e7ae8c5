package sg.eldaza.mobile.component;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets one fix of the device's current location from the Android location service and reports it
 * to the OnLocationResult callback on the main thread: gotLocation with the first fix from any
 * enabled provider (GPS or network), or, when none arrives within the time limit, the most recent
 * last-known location, else gotNoLocation.
 */
public class CurrentLocationProvider {

	private static final long TIMEOUT_MILLIS = 20000;

	private Context context;
	private OnLocationResult onLocationResult;
	private LocationManager locationManager;
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean finished = false;

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			finish(location);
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
	};

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			finish(getLastKnownLocation());
		}
	};

	public CurrentLocationProvider(Context context, OnLocationResult onLocationResult) {
		this.context = context;
		this.onLocationResult = onLocationResult;
	}

	/**
	 * Starts the lookup; the result comes later through the callback.
	 *
	 * @throws NoProviderEnabledException when neither GPS nor network location is switched on
	 */
	public void getLocation() throws NoProviderEnabledException {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = new ArrayList<String>();
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (locationManager.isProviderEnabled(provider)) {
				providers.add(provider);
			}
		}
		if (providers.isEmpty()) {
			throw new NoProviderEnabledException();
		}
		finished = false;
		for (String provider : providers) {
			locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
		}
		handler.postDelayed(timeout, TIMEOUT_MILLIS);
	}

	private Location getLastKnownLocation() {
		Location best = null;
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}

	private void finish(Location location) {
		if (finished) {
			return;
		}
		finished = true;
		handler.removeCallbacks(timeout);
		locationManager.removeUpdates(locationListener);
		if (location != null) {
			onLocationResult.gotLocation(location);
		} else {
			onLocationResult.gotNoLocation();
		}
	}

	public interface OnLocationResult {
		void gotLocation(Location location);

		void gotNoLocation();
	}

	public static class NoProviderEnabledException extends Exception {
		private static final long serialVersionUID = 1L;
	}
}
