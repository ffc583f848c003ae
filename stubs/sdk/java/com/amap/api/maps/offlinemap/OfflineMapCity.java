// Stand-in for the AMap 3D map SDK (offline map of one city): name, size in bytes, state and
// download percentage; OfflineMapManager updates the state in place.
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {

	private final String city;
	private final long size;
	int state;
	int completeCode;

	OfflineMapCity(String city, long size, boolean downloaded) {
		this.city = city;
		this.size = size;
		state = downloaded ? OfflineMapStatus.SUCCESS : OfflineMapStatus.NONE;
		completeCode = downloaded ? 100 : 0;
	}

	public String getCity() {
		return city;
	}

	public long getSize() {
		return size;
	}

	public int getState() {
		return state;
	}

	public int getcompleteCode() {
		return completeCode;
	}
}
