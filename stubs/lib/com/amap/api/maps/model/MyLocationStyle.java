// Stand-in for AMap's map renderer (com.amap.api.maps.model, not served): how the map draws its
// own location: the icon and the accuracy circle's colours.
package com.amap.api.maps.model;

public class MyLocationStyle {
	public BitmapDescriptor icon;
	public int radiusFillColor = 0x1800A0FF;
	public int strokeColor = 0xFF00A0FF;

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MyLocationStyle radiusFillColor(int color) {
		radiusFillColor = color;
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		strokeColor = color;
		return this;
	}
}
