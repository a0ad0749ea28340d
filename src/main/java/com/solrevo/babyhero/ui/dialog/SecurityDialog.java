/*
 * Shows an alarm screen with a message from SecurityActivity, the default alarm sound, a long
 * vibration and a map centred on the phone's location. The activity acts as the map's
 * LocationSource. When the map enables its location layer it calls activate, which requests
 * location data every 2000 ms or 10 m. Each fix is passed on to the map's listener, and the
 * location icon is turned to the camera bearing. Pausing stops location updates. Destroying the
 * activity releases the player, the vibration and the map, and resets the static instance.
 */
package com.solrevo.babyhero.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MyLocationStyle;
import com.solrevo.babyhero.BHApplication;
import com.solrevo.babyhero.R;
import com.solrevo.babyhero.util.AppLog;
import com.solrevo.babyhero.ui.activity.SecurityActivity;

import java.io.IOException;

@SuppressLint("NewApi")
public class SecurityDialog extends Activity implements LocationSource,	AMapLocationListener {

	private AMap aMap;
	private MapView mapView;
	Vibrator vibrator;
	MediaPlayer player;
	private LocationSource.OnLocationChangedListener locationListener;
	private LocationManagerProxy locationManager;

	/**
	 * This starts as an instance that is not attached to any context. onCreate swaps in the live
	 * activity, and onDestroy swaps the placeholder back.
	 */
	private static SecurityDialog instance = new SecurityDialog();

	public static SecurityDialog getInstance() {
		return instance;
	}

	private void setupViews() {
		setFinishOnTouchOutside(false);

		((TextView) findViewById(R.id.tv_security_toast)) .setText(SecurityActivity.buildAlarmText(this));

		playAlarm();

		// The vibration pattern has 26 entries that alternate between waiting and vibrating,
		// starting with a wait. That makes 13 pulses of 500 ms over about 13 s, and the repeat
		// index of -1 plays it only once.
		long[] pattern = { 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500,
				500, 500, 500, 500, 500, 500, 500, 500, 500, 500 };
		vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		vibrator.vibrate(pattern, -1);

		findViewById(R.id.btn_security_know).setOnClickListener(new SecurityKnowClickListener(this));

		setupMap();
	}

	private void playAlarm() {
		// Without a default alarm sound, or with one that can't be played, the alarm only vibrates.
		Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM);
		// MediaPlayer.create returns a player that is already prepared, or null if it fails.
		player = alarm == null ? null : MediaPlayer.create(this, alarm);
		if (player == null) {
			return;
		}
		try {
			// Preparing an already prepared player throws IllegalStateException. That exception is
			// caught, so start still runs on the player that create prepared.
			player.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		player.start();
	}

	private void setupMap() {
		// The map is fetched once and reused on later calls.
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(2);

		MyLocationStyle locationStyle = new MyLocationStyle();
		locationStyle.radiusFillColor(Color.TRANSPARENT);
		locationStyle.strokeColor(Color.TRANSPARENT);
		SharedPreferences sp = getSharedPreferences("loginSp", Context.MODE_PRIVATE);
		// Reads the key "M" with a default of "M". Any other stored value picks the second icon.
		String sex = sp.getString("M", "M");
		if (sex.equals("M")) {
			locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.location_boy));
		}else {
			locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.location_gilr));
		}
		aMap.setMyLocationStyle(locationStyle);

		aMap.getUiSettings().setZoomControlsEnabled(false);
		// Hides the zoom buttons and starts at zoom level 18.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		locationListener = listener;
		// Location data is requested only when no manager exists yet. deactivate clears the
		// manager, so the next activate requests it again.
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
			locationManager.requestLocationData("lbs", 2000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		locationListener = null;
		// Removes this listener and destroys the proxy. Nulling the field afterwards lets activate
		// start over.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
		locationManager = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.security_dialog);
		
		com.avos.avoscloud.AVAnalytics.onEvent(this, "AntiLost");
		
		mapView = (MapView) findViewById(R.id.map);
		// The MapView receives the activity's create, resume, pause, save and destroy calls, so
		// that its map follows the activity's lifecycle.
		mapView.onCreate(savedInstanceState);

		setupViews();

		// Points the static instance at the running activity until onDestroy resets it.
		instance = this;
		BHApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}
		// Stops any part of the pattern that is still running.
		vibrator.cancel();

		mapView.onDestroy();
		// The static instance lets go of this activity once it is gone.
		if (instance == this) {
			instance = new SecurityDialog();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {

		AppLog.log("onLocationChanged", "" + aMap.getCameraPosition());

		// Fixes are dropped once deactivate has cleared the listener.
		if (locationListener != null && amapLocation != null) {
			locationListener.onLocationChanged(amapLocation);

			// Turns the location icon to match the camera's current bearing.
			float bearing = aMap.getCameraPosition().bearing;
			aMap.setMyLocationRotateAngle(bearing);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location updates whenever the screen is paused.
		deactivate();
	}

	@Override
	public void onProviderDisabled(String arg0) {

	}

	@Override
	public void onProviderEnabled(String arg0) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

}
