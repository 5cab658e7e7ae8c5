// Stand-in for the Google Maps Android API (Play services host absent): a marker kept by the map.
// Only position, title and snippet are data (callers write the marker out as JSON); the rest is
// transient.
package com.google.android.gms.maps.model;

public final class Marker {
	private LatLng position;
	private String title;
	private String snippet;
	transient BitmapDescriptor icon;
	transient float anchorU;
	transient float anchorV;
	transient boolean draggable;
	transient MapContents owner;

	Marker(MarkerOptions options, MapContents owner) {
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
		this.icon = options.icon;
		this.anchorU = options.anchorU;
		this.anchorV = options.anchorV;
		this.draggable = options.draggable;
		this.owner = owner;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		owner.changed();
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
		owner.changed();
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
		owner.changed();
	}

	public void showInfoWindow() {
		owner.infoMarker = this;
		owner.infoVersion++;
		owner.changed();
	}
}
