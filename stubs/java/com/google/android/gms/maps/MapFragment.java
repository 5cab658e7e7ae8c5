// Stand-in for the Google Maps Android API (Play services host absent): a map fragment
// (android.app.Fragment) that shows a plain view in place of map tiles; its map keeps what it is
// given and calls its listeners.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new PlainMapView(inflater.getContext(), map);
	}

	public GoogleMap getMap() {
		return map;
	}

	/** Calls back on the main thread, after the caller's current step. */
	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}
}
