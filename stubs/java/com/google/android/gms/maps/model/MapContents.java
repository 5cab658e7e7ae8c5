// Stand-in for the Google Maps Android API (Play services host absent): not part of the real API.
// Holds what the stand-in map is given (markers, circles, lines, the open info window) and draws it
// on a plain canvas in place of map tiles.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class MapContents {
	final List<Marker> markers = new ArrayList<Marker>();
	final List<Circle> circles = new ArrayList<Circle>();
	final List<Polyline> polylines = new ArrayList<Polyline>();
	Marker infoMarker;
	int infoVersion;
	private final Runnable onChange;
	private final Map<Marker, RectF> drawnAt = new IdentityHashMap<Marker, RectF>();
	private final Map<String, Bitmap> images = new HashMap<String, Bitmap>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapContents(Runnable onChange) {
		this.onChange = onChange;
	}

	void changed() {
		onChange.run();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, this);
		markers.add(marker);
		changed();
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options, this);
		circles.add(circle);
		changed();
		return circle;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options, this);
		polylines.add(polyline);
		changed();
		return polyline;
	}

	public Marker getInfoMarker() {
		return infoMarker;
	}

	/** Grows each time an info window is opened, so the view knows to build it again. */
	public int getInfoVersion() {
		return infoVersion;
	}

	public void hideInfoWindow() {
		infoMarker = null;
		changed();
	}

	public boolean isDraggable(Marker marker) {
		return marker.draggable;
	}

	/** The top-most marker drawn under the point, or null. */
	public Marker markerAt(float x, float y) {
		for (int i = markers.size() - 1; i >= 0; i--) {
			RectF r = drawnAt.get(markers.get(i));
			if (r != null && r.contains(x, y)) {
				return markers.get(i);
			}
		}
		return null;
	}

	/** Top of the marker as last drawn, where its info window sits. */
	public RectF drawnBounds(Marker marker) {
		return drawnAt.get(marker);
	}

	public void draw(Canvas canvas, Context context, Projection projection) {
		paint.setStyle(Paint.Style.STROKE);
		for (Circle circle : circles) {
			Point c = projection.toScreenLocation(circle.center);
			double dLng = Math.toDegrees(circle.radius / (6378137d * Math.cos(Math.toRadians(circle.center.latitude))));
			Point e = projection.toScreenLocation(new LatLng(circle.center.latitude, circle.center.longitude + dLng));
			paint.setColor(circle.strokeColor);
			paint.setStrokeWidth(circle.strokeWidth);
			canvas.drawCircle(c.x, c.y, Math.abs(e.x - c.x), paint);
		}
		for (Polyline line : polylines) {
			paint.setColor(line.color);
			paint.setStrokeWidth(line.width);
			for (int i = 1; i < line.points.size(); i++) {
				Point a = projection.toScreenLocation(line.points.get(i - 1));
				Point b = projection.toScreenLocation(line.points.get(i));
				canvas.drawLine(a.x, a.y, b.x, b.y, paint);
			}
		}
		drawnAt.clear();
		for (Marker marker : markers) {
			if (marker.getPosition() == null) {
				continue;
			}
			// A default marker is drawn as a plain pin tinted by its hue, not as the real map's
			// marker image.
			Bitmap image = image(marker.icon, context);
			Point p = projection.toScreenLocation(marker.getPosition());
			float left = p.x - marker.anchorU * image.getWidth();
			float top = p.y - marker.anchorV * image.getHeight();
			canvas.drawBitmap(image, left, top, null);
			drawnAt.put(marker, new RectF(left, top, left + image.getWidth(), top + image.getHeight()));
		}
	}

	private Bitmap image(BitmapDescriptor icon, Context context) {
		if (icon != null && icon.bitmap != null) {
			return icon.bitmap;
		}
		String key = icon != null && icon.resourceId != 0 ? "res" + icon.resourceId : "hue" + (icon == null ? 0f : icon.hue);
		Bitmap image = images.get(key);
		if (image == null) {
			if (icon != null && icon.resourceId != 0) {
				image = BitmapFactory.decodeResource(context.getResources(), icon.resourceId);
			}
			if (image == null) {
				image = pin(icon == null ? 0f : icon.hue, context.getResources().getDisplayMetrics().density);
			}
			images.put(key, image);
		}
		return image;
	}

	/** A plain pin: a coloured head over a point at the bottom centre. */
	private static Bitmap pin(float hue, float density) {
		int w = (int) (22 * density);
		int h = (int) (36 * density);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.HSVToColor(new float[] {hue, 0.9f, 0.9f}));
		Path path = new Path();
		path.moveTo(w * 0.15f, w * 0.7f);
		path.lineTo(w / 2f, h);
		path.lineTo(w * 0.85f, w * 0.7f);
		path.close();
		c.drawPath(path, p);
		c.drawCircle(w / 2f, w / 2f, w / 2f, p);
		p.setColor(Color.BLACK);
		c.drawCircle(w / 2f, w / 2f, w / 6f, p);
		return b;
	}
}
