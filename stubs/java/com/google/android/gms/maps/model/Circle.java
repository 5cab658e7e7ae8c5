// Stand-in for the Google Maps Android API (Play services host absent): a circle kept by the map,
// radius in metres.
package com.google.android.gms.maps.model;

public final class Circle {
	LatLng center;
	double radius;
	final float strokeWidth;
	int strokeColor;
	private final MapContents owner;

	Circle(CircleOptions options, MapContents owner) {
		this.center = options.center;
		this.radius = options.radius;
		this.strokeWidth = options.strokeWidth;
		this.strokeColor = options.strokeColor;
		this.owner = owner;
	}

	public LatLng getCenter() {
		return center;
	}

	public void setCenter(LatLng center) {
		this.center = center;
		owner.changed();
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
		owner.changed();
	}

	public void setStrokeColor(int color) {
		this.strokeColor = color;
		owner.changed();
	}
}
