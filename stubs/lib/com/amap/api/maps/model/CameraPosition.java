// Stand-in for AMap's map renderer (com.amap.api.maps.model, not served): the camera's zoom and
// bearing (degrees; this plain map is never rotated, so 0).
package com.amap.api.maps.model;

public final class CameraPosition {
	public final float zoom;
	public final float bearing;

	public CameraPosition(float zoom, float bearing) {
		this.zoom = zoom;
		this.bearing = bearing;
	}

	@Override
	public String toString() {
		return "zoom:" + zoom + " bearing:" + bearing;
	}
}
