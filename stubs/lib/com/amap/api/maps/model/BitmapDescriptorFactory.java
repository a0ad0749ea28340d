// Stand-in for AMap's map renderer (com.amap.api.maps.model, not served): builds icons.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
