// Stand-in for the AMap search SDK (reverse geocoding query): the point to describe. The radius
// and coordinate type do not change the stand-in's answer.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

	final LatLonPoint point;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}
}
