// Stand-in for AMap's location service (com.amap.api.location, not served): a fix handed on
// from Android's LocationManager.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	public AMapLocation(Location location) {
		super(location);
	}
}
