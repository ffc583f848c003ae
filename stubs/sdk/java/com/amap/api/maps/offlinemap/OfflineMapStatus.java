// Stand-in for the AMap 3D map SDK (offline map states): a city has no map, is loading it, or has it.
package com.amap.api.maps.offlinemap;

public class OfflineMapStatus {

	public static final int NONE = 0;
	public static final int LOADING = 1;
	public static final int SUCCESS = 2;
}
