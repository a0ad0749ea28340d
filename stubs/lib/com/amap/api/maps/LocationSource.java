// Stand-in for AMap's map renderer (com.amap.api.maps, not served): where a map gets its
// location from; the map hands its listener to activate when the location layer is enabled.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
