// Stand-in for the AMap search SDK (place search hit): a name, an address text and a point.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.LatLonPoint;

public class PoiItem {

	private final String title;
	private final String snippet;
	private final LatLonPoint point;

	PoiItem(String title, String snippet, LatLonPoint point) {
		this.title = title;
		this.snippet = snippet;
		this.point = point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}
}
