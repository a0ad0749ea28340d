// Stand-in for AMap's map renderer (com.amap.api.maps.model, not served): an icon, as a drawable
// resource id.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
	public final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
