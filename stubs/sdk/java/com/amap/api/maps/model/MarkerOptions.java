// Stand-in for the AMap 3D map SDK (marker options): the anchor and icon of a new marker.
package com.amap.api.maps.model;

public final class MarkerOptions {

	float anchorU = 0.5f;
	float anchorV = 1.0f;
	BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
