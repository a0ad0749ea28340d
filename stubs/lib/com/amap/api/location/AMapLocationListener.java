// Stand-in for AMap's location service (com.amap.api.location, not served): the listener of
// LocationManagerProxy, an Android LocationListener that also takes AMap fixes.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
