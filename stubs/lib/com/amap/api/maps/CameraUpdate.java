// Stand-in for AMap's map renderer (com.amap.api.maps, not served): a camera move (a zoom level).
package com.amap.api.maps;

public class CameraUpdate {
	final float zoom;

	CameraUpdate(float zoom) {
		this.zoom = zoom;
	}
}
