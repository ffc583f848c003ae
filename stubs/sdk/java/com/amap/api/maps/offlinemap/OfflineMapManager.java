// Stand-in for the AMap 3D map SDK (offline map manager): the few cities whose offline map it
// knows, by province. A download shows LOADING until the main looper runs, then the city is
// downloaded; remove clears it. Which cities are downloaded is kept in the app's preferences
// "amap_offline"; the listener hears of each change on the main looper.
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class OfflineMapManager {

	public interface OfflineMapDownloadListener {
		void onDownload(int status, int completeCode, String downName);

		void onRemove(boolean success, String name, String describe);
	}

	private static final String[] PROVINCES = { "北京", "上海", "四川省" };
	private static final String[] CITIES = { "北京市", "上海市", "成都市" };
	private static final long[] SIZES = { 41943040L, 36700160L, 31457280L };

	private final SharedPreferences states;
	private final OfflineMapDownloadListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<OfflineMapProvince> provinces = new ArrayList<OfflineMapProvince>();

	public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
		this.states = context.getSharedPreferences("amap_offline", Context.MODE_PRIVATE);
		this.listener = listener;
		for (int i = 0; i < CITIES.length; i++) {
			OfflineMapProvince p = new OfflineMapProvince(PROVINCES[i]);
			p.getCityList().add(new OfflineMapCity(CITIES[i], SIZES[i], states.getBoolean(CITIES[i], false)));
			provinces.add(p);
		}
	}

	public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
		return provinces;
	}

	/**
	 * Reports the download once, at 100. AMap reports progress while the download runs.
	 */
	public void downloadByCityName(final String name) {
		final OfflineMapCity city = find(name);
		if (city == null) {
			return;
		}
		city.state = OfflineMapStatus.LOADING;
		city.completeCode = 0;
		handler.post(new Runnable() {
			@Override
			public void run() {
				states.edit().putBoolean(name, true).commit();
				city.state = OfflineMapStatus.SUCCESS;
				city.completeCode = 100;
				listener.onDownload(OfflineMapStatus.SUCCESS, 100, name);
			}
		});
	}

	public void remove(final String name) {
		final OfflineMapCity city = find(name);
		final boolean had = city != null && city.state == OfflineMapStatus.SUCCESS;
		if (had) {
			states.edit().remove(name).commit();
			city.state = OfflineMapStatus.NONE;
			city.completeCode = 0;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRemove(had, name, had ? "" : name + "没有离线地图");
			}
		});
	}

	private OfflineMapCity find(String name) {
		for (OfflineMapProvince p : provinces) {
			for (OfflineMapCity c : p.getCityList()) {
				if (c.getCity().equals(name)) {
					return c;
				}
			}
		}
		return null;
	}
}
