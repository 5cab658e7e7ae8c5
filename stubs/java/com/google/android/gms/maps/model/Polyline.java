// Stand-in for the Google Maps Android API (Play services host absent): a line kept by the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	final List<LatLng> points;
	final int color;
	final float width;
	private final MapContents owner;

	Polyline(PolylineOptions options, MapContents owner) {
		this.points = new ArrayList<LatLng>(options.points);
		this.color = options.color;
		this.width = options.width;
		this.owner = owner;
	}

	public void remove() {
		owner.polylines.remove(this);
		owner.changed();
	}
}
