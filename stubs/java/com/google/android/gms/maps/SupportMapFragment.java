// Stand-in for the Google Maps Android API (Play services host absent): a map fragment
// (support-v4 Fragment) that shows a plain view in place of map tiles; its map keeps what it is
// given and calls its listeners.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new PlainMapView(inflater.getContext(), map);
	}

	public GoogleMap getMap() {
		return map;
	}
}
