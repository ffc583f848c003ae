// Stand-in for the AMap 3D map SDK (map UI settings): the stand-in draws no logo, scale or zoom
// controls, so the settings are accepted and have no effect.
package com.amap.api.maps;

public class UiSettings {

	public void setLogoPosition(int position) {
	}

	public void setScaleControlsEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
