// Stand-in for AMap's map renderer (com.amap.api.maps, not served): the map of a MapView. It
// shows its own location, which it takes from the LocationSource it is given.
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.MyLocationStyle;

public class AMap {
	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private LocationSource source;
	private boolean myLocationEnabled;
	MyLocationStyle style;
	Location myLocation;
	float rotateAngle;
	private float zoom = 10;

	private final LocationSource.OnLocationChangedListener listener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
			view.showLocation(location);
		}
	};

	AMap(MapView view) {
		this.view = view;
	}

	public void setLocationSource(LocationSource source) {
		this.source = source;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		if (source != null) {
			if (enabled) {
				source.activate(listener);
			} else {
				source.deactivate();
			}
		}
	}

	/** This plain map always keeps its own location in the centre: the follow type (2) the app asks for. */
	public void setMyLocationType(int type) {
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		this.style = style;
		view.invalidate();
	}

	public void setMyLocationRotateAngle(float angle) {
		rotateAngle = angle;
		view.invalidate();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void moveCamera(CameraUpdate update) {
		zoom = update.zoom;
		view.invalidate();
	}

	public CameraPosition getCameraPosition() {
		return new CameraPosition(zoom, 0);
	}

	/** MapView.onResume: the screens stop their location source on pause, so it starts again here. */
	void resume() {
		if (myLocationEnabled) {
			setMyLocationEnabled(true);
		}
	}
}
