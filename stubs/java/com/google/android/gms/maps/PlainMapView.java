// Stand-in for the Google Maps Android API (Play services host absent): not part of the real API.
// The plain view a map fragment shows in place of tiles: a grid that moves with the camera, the
// map's circles, lines and markers, and the open info window. A tap on a marker calls the click
// listener (then opens the info window unless the tap was consumed), a long press on a draggable
// marker drags it, any other drag pans the camera.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

class PlainMapView extends View {
	private final GoogleMap map;
	private final Paint gridPaint = new Paint();
	private final int touchSlop;
	private float downX, downY, lastX, lastY;
	private Marker touched;
	private boolean dragging, panning;
	private Bitmap infoBitmap;
	private Marker infoFor;
	private int infoVersion = -1;
	private Object infoAdapter;

	private final Runnable startDrag = new Runnable() {
		@Override
		public void run() {
			dragging = true;
			if (map.markerDragListener != null) {
				map.markerDragListener.onMarkerDragStart(touched);
			}
		}
	};

	PlainMapView(Context context, GoogleMap map) {
		super(context);
		this.map = map;
		map.view = this;
		gridPaint.setColor(Color.rgb(210, 206, 196));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setBackgroundColor(Color.rgb(233, 229, 220));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Projection projection = map.getProjection();
		Point origin = projection.toScreenLocation(map.camera.target);
		int step = (int) (64 * getResources().getDisplayMetrics().density);
		for (int x = origin.x % step; x < getWidth(); x += step) {
			canvas.drawLine(x, 0, x, getHeight(), gridPaint);
		}
		for (int y = origin.y % step; y < getHeight(); y += step) {
			canvas.drawLine(0, y, getWidth(), y, gridPaint);
		}
		map.contents.draw(canvas, getContext(), projection);
		Marker info = map.contents.getInfoMarker();
		RectF at = info == null ? null : map.contents.drawnBounds(info);
		if (at != null) {
			if (info != infoFor || map.contents.getInfoVersion() != infoVersion || map.infoWindowAdapter != infoAdapter) {
				infoFor = info;
				infoVersion = map.contents.getInfoVersion();
				infoAdapter = map.infoWindowAdapter;
				infoBitmap = renderInfoWindow(info);
			}
			canvas.drawBitmap(infoBitmap, at.centerX() - infoBitmap.getWidth() / 2f, at.top - infoBitmap.getHeight(), null);
		}
	}

	/** Builds the window once per opening, as the adapter or the default title/snippet gives it. */
	private Bitmap renderInfoWindow(Marker marker) {
		View window = null;
		if (map.infoWindowAdapter != null) {
			window = map.infoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				View contents = map.infoWindowAdapter.getInfoContents(marker);
				if (contents != null) {
					window = frame(contents);
				}
			}
		}
		if (window == null) {
			TextView text = new TextView(getContext());
			text.setTextColor(Color.BLACK);
			text.setMaxLines(3);
			text.setEllipsize(TextUtils.TruncateAt.END);
			String snippet = marker.getSnippet();
			text.setText(TextUtils.isEmpty(snippet) ? marker.getTitle() : marker.getTitle() + "\n" + snippet);
			window = frame(text);
		}
		int maxWidth = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		window.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
		Bitmap b = Bitmap.createBitmap(Math.max(1, window.getMeasuredWidth()), Math.max(1, window.getMeasuredHeight()),
				Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(b));
		return b;
	}

	private View frame(View contents) {
		if (contents.getParent() instanceof ViewGroup) {
			((ViewGroup) contents.getParent()).removeView(contents);
		}
		FrameLayout frame = new FrameLayout(getContext());
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		frame.setPadding(pad, pad, pad, pad);
		frame.setBackgroundColor(Color.WHITE);
		frame.addView(contents, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return frame;
	}

	/**
	 * Only the first pointer's position is read, so pinch and other multi-touch gestures neither
	 * zoom nor rotate the camera, unlike the real map, which zooms and rotates with them.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragging = panning = false;
			touched = map.contents.markerAt(x, y);
			if (touched != null && map.contents.isDraggable(touched)) {
				postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				touched.setPosition(map.getProjection().fromScreenLocation(new Point((int) x, (int) y)));
				if (map.markerDragListener != null) {
					map.markerDragListener.onMarkerDrag(touched);
				}
			} else if (panning || Math.hypot(x - downX, y - downY) > touchSlop) {
				removeCallbacks(startDrag);
				panning = true;
				Point center = new Point((int) (getWidth() / 2f - (x - lastX)), (int) (getHeight() / 2f - (y - lastY)));
				map.camera = new CameraPosition(map.getProjection().fromScreenLocation(center), map.camera.zoom);
				invalidate();
			}
			lastX = x;
			lastY = y;
			return true;
		case MotionEvent.ACTION_UP:
			removeCallbacks(startDrag);
			if (dragging) {
				if (map.markerDragListener != null) {
					map.markerDragListener.onMarkerDragEnd(touched);
				}
			} else if (panning) {
				map.cameraMoved();
			} else if (touched != null) {
				boolean consumed = map.markerClickListener != null && map.markerClickListener.onMarkerClick(touched);
				// When the click listener does not consume the tap, the real map also moves the
				// camera so the marker is centered; this stub only opens the info window.
				if (!consumed) {
					touched.showInfoWindow();
				}
			} else if (map.contents.getInfoMarker() != null) {
				map.contents.hideInfoWindow();
			}
			dragging = panning = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(startDrag);
			dragging = panning = false;
			return true;
		default:
			return true;
		}
	}
}
