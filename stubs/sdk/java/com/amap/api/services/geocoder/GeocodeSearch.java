// Stand-in for the AMap search SDK (reverse geocoding): answers each query on the main looper,
// with code 0 and an address text made from the point.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public class GeocodeSearch {

	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		LatLonPoint p = query.point;
		final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(
				String.format(Locale.US, "纬度%.5f 经度%.5f", p.getLatitude(), p.getLongitude())));
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRegeocodeSearched(result, 0);
			}
		});
	}
}
