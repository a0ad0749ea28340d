// Stand-in for AMap's map renderer (com.amap.api.maps, not served): the map's control settings.
package com.amap.api.maps;

public class UiSettings {
	boolean zoomControlsEnabled = true;

	/**
	 * Never read: no zoom buttons are drawn here.
	 */
	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
