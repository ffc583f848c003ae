// Stand-in for the AMap 3D map SDK (circle on the map): kept in its map's list until removed.
package com.amap.api.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

public final class Circle {

	private final List<Circle> owner;
	private final View view;
	private final int strokeColor, fillColor;
	private final float strokeWidth;
	private LatLng center;
	private double radius;

	public Circle(CircleOptions options, List<Circle> owner, View view) {
		this.owner = owner;
		this.view = view;
		center = options.center;
		radius = options.radius;
		strokeColor = options.strokeColor;
		fillColor = options.fillColor;
		strokeWidth = options.strokeWidth;
	}

	public void remove() {
		owner.remove(this);
		view.postInvalidate();
	}

	public LatLng getCenter() {
		return center;
	}

	public void setCenter(LatLng center) {
		this.center = center;
		view.postInvalidate();
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
		view.postInvalidate();
	}

	/** Fills and strokes the circle at (x, y) with r pixels of radius. */
	public void draw(Canvas canvas, float x, float y, float r, Paint paint) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fillColor);
		canvas.drawCircle(x, y, r, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(strokeColor);
		paint.setStrokeWidth(strokeWidth);
		canvas.drawCircle(x, y, r, paint);
		paint.setStyle(Paint.Style.FILL);
	}
}
