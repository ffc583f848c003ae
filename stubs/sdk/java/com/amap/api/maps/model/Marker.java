// Stand-in for the AMap 3D map SDK (marker): an id, a position and an icon; MapView draws it.
package com.amap.api.maps.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public final class Marker {

	private final String id;
	private final View view;
	private final float anchorU, anchorV;
	private BitmapDescriptor icon;
	private LatLng position;

	public Marker(MarkerOptions options, String id, View view) {
		this.id = id;
		this.view = view;
		anchorU = options.anchorU;
		anchorV = options.anchorV;
		icon = options.icon;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		view.postInvalidate();
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
		view.postInvalidate();
	}

	/** Draws the icon with its anchor at (x, y); the default pin is a dot in its hue. */
	public void draw(Canvas canvas, float x, float y, Paint paint) {
		if (icon.bitmap != null) {
			canvas.drawBitmap(icon.bitmap, x - anchorU * icon.bitmap.getWidth(),
					y - anchorV * icon.bitmap.getHeight(), paint);
		} else {
			paint.setColor(Color.HSVToColor(new float[] { icon.hue, 1, 1 }));
			canvas.drawCircle(x, y - 12, 12, paint);
		}
	}
}
