// Stand-in for AMap's map renderer (com.amap.api.maps, not served): builds camera moves.
package com.amap.api.maps;

public class CameraUpdateFactory {
	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(zoom);
	}
}
