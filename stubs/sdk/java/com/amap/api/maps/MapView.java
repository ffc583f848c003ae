// Stand-in for the AMap 3D map SDK (map view): a plain View that draws what its AMap keeps
// (polylines, circles, markers) around the camera target, and turns a tap into a marker or map click.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.PolylineOptions;

import java.util.List;

public class MapView extends View {

	private final AMap map = new AMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}

	// The stand-in keeps no tiles, so the lifecycle calls have nothing to do.
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}

	/** Pixels per degree at the camera zoom: 256 px span 360 degrees at zoom 0 (flat projection). */
	private double scale() {
		return 256 * Math.pow(2, map.zoom) / 360;
	}

	float x(LatLng p) {
		return (float) (getWidth() / 2 + (p.longitude - map.target.longitude) * scale());
	}

	float y(LatLng p) {
		return (float) (getHeight() / 2 - (p.latitude - map.target.latitude) * scale());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(236, 234, 226));
		paint.setStyle(Paint.Style.STROKE);
		for (PolylineOptions line : map.polylines) {
			paint.setColor(line.getColor());
			paint.setStrokeWidth(line.getWidth());
			List<LatLng> points = line.getPoints();
			for (int i = 1; i < points.size(); i++) {
				LatLng a = points.get(i - 1), b = points.get(i);
				canvas.drawLine(x(a), y(a), x(b), y(b), paint);
			}
		}
		for (Circle c : map.circles) {
			LatLng center = c.getCenter();
			c.draw(canvas, x(center), y(center), (float) (c.getRadius() / 111320 * scale()), paint);
		}
		paint.setStyle(Paint.Style.FILL);
		for (Marker m : map.markers) {
			if (m.getPosition() != null) {
				m.draw(canvas, x(m.getPosition()), y(m.getPosition()), paint);
			}
		}
	}

	/**
	 * Only a tap does anything. Unlike AMap's map, drags and pinches here never move or zoom the
	 * camera.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			map.tap(event.getX(), event.getY(), 24 * getResources().getDisplayMetrics().density);
		}
		return true;
	}

	LatLng at(float px, float py) {
		return new LatLng(map.target.latitude - (py - getHeight() / 2) / scale(),
				map.target.longitude + (px - getWidth() / 2) / scale());
	}
}
