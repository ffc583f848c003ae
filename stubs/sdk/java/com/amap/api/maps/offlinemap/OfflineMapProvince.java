// Stand-in for the AMap 3D map SDK (offline maps of one province): its name and cities.
package com.amap.api.maps.offlinemap;

import java.util.ArrayList;

public class OfflineMapProvince {

	private final String provinceName;
	private final ArrayList<OfflineMapCity> cityList = new ArrayList<OfflineMapCity>();

	OfflineMapProvince(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public ArrayList<OfflineMapCity> getCityList() {
		return cityList;
	}
}
