// Stand-in for the AMap search SDK (place search by keyword): answers on the main looper with
// code 0 and the places it knows (a few city centres) whose name the keyword names, or, for a
// keyword "latitude,longitude", that point.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Locale;

public class PoiSearch {

	public static class Query {
		final String keyWord;

		/** The category and city do not narrow the stand-in's answer. */
		public Query(String keyWord, String ctgr, String city) {
			this.keyWord = keyWord;
		}
	}

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);
	}

	private static final String[] NAMES = { "北京市", "上海市", "成都市" };
	private static final double[][] POINTS = { { 39.904030, 116.407525 },
			{ 31.238068, 121.501654 }, { 30.679879, 104.064855 } };

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		String key = query.keyWord.trim();
		final ArrayList<PoiItem> items = new ArrayList<PoiItem>();
		for (int i = 0; i < NAMES.length; i++) {
			if (key.length() > 0 && (NAMES[i].contains(key) || key.contains(NAMES[i].substring(0, 2)))) {
				items.add(item(NAMES[i], POINTS[i][0], POINTS[i][1]));
			}
		}
		String[] parts = key.split(",");
		if (parts.length == 2) {
			try {
				items.add(item(key, Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())));
			} catch (NumberFormatException e) {
				// not a point
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onPoiSearched(new PoiResult(items), 0);
			}
		});
	}

	private static PoiItem item(String name, double lat, double lng) {
		return new PoiItem(name, String.format(Locale.US, "纬度%.5f 经度%.5f", lat, lng),
				new LatLonPoint(lat, lng));
	}
}
