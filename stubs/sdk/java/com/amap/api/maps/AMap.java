// Stand-in for the AMap 3D map SDK (map controller): keeps the markers, circles, polylines,
// camera target and zoom it is given, and calls the click listeners it is given.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	final List<Marker> markers = new ArrayList<Marker>();
	final List<Circle> circles = new ArrayList<Circle>();
	final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	// The map opens over Beijing at city zoom until the camera is moved.
	LatLng target = new LatLng(39.9, 116.4);
	float zoom = 10;
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;

	AMap(MapView view) {
		this.view = view;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, "Marker" + (markers.size() + 1), view);
		markers.add(marker);
		view.postInvalidate();
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options, circles, view);
		circles.add(circle);
		view.postInvalidate();
		return circle;
	}

	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
		view.postInvalidate();
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		zoom = update.zoom;
		view.postInvalidate();
	}

	/** The stand-in does not animate: the camera jumps. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return new CameraPosition(target, zoom);
	}

	/**
	 * Returns every marker, on screen or not. AMap returns only the markers in the visible area.
	 */
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** Map labels are not drawn by the stand-in. */
	public void setMapTextZIndex(int zIndex) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	/** A tap within slop pixels of a marker clicks the nearest one; elsewhere it clicks the map. */
	void tap(float x, float y, float slop) {
		Marker hit = null;
		float best = slop;
		for (Marker m : markers) {
			if (m.getPosition() != null) {
				float d = (float) Math.hypot(view.x(m.getPosition()) - x, view.y(m.getPosition()) - y);
				if (d <= best) {
					best = d;
					hit = m;
				}
			}
		}
		if (hit != null) {
			if (markerClickListener != null) {
				markerClickListener.onMarkerClick(hit);
			}
		} else if (mapClickListener != null) {
			mapClickListener.onMapClick(view.at(x, y));
		}
	}
}
