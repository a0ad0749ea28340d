/*
 * Protection screen driven by BHApplication.getSecurityStatus(). refreshState maps status 200, 201
 * or 202 to header text, icon, switch look and map visibility. The status is read again on every
 * SecurityStateEvent and the event's contents are ignored. Status 202 creates the AMap on first
 * use and shows it. The map gets the current position through this activity acting as its
 * LocationSource: activate starts AMap location updates, onLocationChanged forwards them, and
 * deactivate, called from onPause, stops them. The MapView lifecycle calls are forwarded from the
 * matching activity callbacks.
 */
package com.solrevo.babyhero.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MyLocationStyle;
import com.solrevo.babyhero.BHApplication;
import com.solrevo.babyhero.R;
import com.solrevo.babyhero.event.SecurityStateEvent;
import com.solrevo.babyhero.util.DateUtils;
import com.solrevo.babyhero.util.DensityUtils;
import com.solrevo.babyhero.util.ScreenUtils;

import java.util.Locale;

import de.greenrobot.event.EventBus;

public class SecurityActivity extends BaseActivity implements View.OnClickListener,
		LocationSource, AMapLocationListener {
	private ImageView headBg;
	private TextView dataText;
	private TextView titleText;
	private CheckBox switchBox;
	ImageView scanImage;
	private TextView toastText;
	private ImageView bigIcon;

	private MapView mapView;
	private AMap aMap;
	private OnLocationChangedListener locationChangedListener;
	private LocationManagerProxy locationManager;

	/**
	 * Formats the alarm string with the current time and colours part of it blue. For "zh", the
	 * span runs from just after the first "在" up to the first "与". For "en", it runs from just
	 * after the first "at" up to the first ",". Any other language gets the text with no colour.
	 */
	public static SpannableString buildAlarmText(Context context) {
		String str = context.getString(R.string.protect_toast_alarm,
				DateUtils.getCurrentTime());
		SpannableString string = new SpannableString(str);
		String language = Locale.getDefault().getLanguage();
		if (language.equals("zh")) {
			ForegroundColorSpan span = new ForegroundColorSpan(context
					.getResources().getColor(R.color.setting_blue));
			string.setSpan(
					span,
					str.indexOf("在") + 1,
					str.indexOf("与"),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		} else if (language.equals("en")) {
			ForegroundColorSpan span = new ForegroundColorSpan(context
					.getResources().getColor(R.color.setting_blue));
			string.setSpan(
					span,
					str.indexOf("at") + 2,
					str.indexOf(","),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return string;
	}

	private void initViews() {
		dataText = (TextView) findViewById(R.id.head_data);
		headBg = (ImageView) findViewById(R.id.head_bg);
		titleText = (TextView) findViewById(R.id.head_title);
		toastText = (TextView) findViewById(R.id.content_toast);
		bigIcon = (ImageView) findViewById(R.id.content_bigicon);
		switchBox = (CheckBox) findViewById(R.id.content_switch);
		scanImage = (ImageView) findViewById(R.id.security_scan);
	}

	private void setupViews() {
		titleText.setText(R.string.protect_title);

		// bgCenter is inherited, and refreshState needs the views from initViews and the mapView
		// assigned in onCreate.
		bgCenter(headBg);
		refreshState();

		View layout = findViewById(R.id.content_security);
		if (ScreenUtils.hasNavigationBar(this)) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout
					.getLayoutParams();
			// With a navigation bar present, the content block gets a 68dp bottom margin.
			layoutParams.setMargins(0, 0, 0, DensityUtils.dpToPx(this, 68));
			layout.setLayoutParams(layoutParams);
		}

		// Map height is 45% of the screen height left after 200dp, truncated to an int. Example:
		// 1920 px tall at density 3 gives 200dp = 600 px, and (1920 - 600) * 0.45 = 594 px.
		int height = (int) ((ScreenUtils.getScreenHeight(this) - DensityUtils
				.dpToPx(this, 200)) * 0.45);
		RelativeLayout.LayoutParams mapParams = (RelativeLayout.LayoutParams) mapView
				.getLayoutParams();
		mapParams.height = height;
		mapView.setLayoutParams(mapParams);
		findViewById(R.id.head_back).setOnClickListener(this);
		switchBox.setOnCheckedChangeListener(new SecurityCheckListener(this));
		// The scan line animates for every status other than 200.
		if (BHApplication.getSecurityStatus() != 200) {
			startScanAnimation();
		}
	}

	/**
	 * Moves the scan image 200dp down over one second and back, repeating without end: a 2 s round
	 * trip.
	 */
	final void startScanAnimation() {
		int offset = DensityUtils.dpToPx(this, 200);
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, offset);
		anim.setDuration(1000);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.REVERSE);
		scanImage.startAnimation(anim);
	}

	private void initMap() {
		// getMap is called once, and later calls reuse the same AMap.
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		// Registering this activity as the location source makes the map call activate and
		// deactivate when it needs position updates.
		aMap.setLocationSource(this);
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(2);
		MyLocationStyle style = new MyLocationStyle();
		// Transparent fill and stroke hide the accuracy circle, leaving only the icon.
		style.radiusFillColor(Color.TRANSPARENT);
		style.strokeColor(Color.TRANSPARENT);

		SharedPreferences sharedPreferences = getSharedPreferences("loginSp",
				Context.MODE_PRIVATE);
		// A missing value defaults to "M", so the boy icon is used unless the stored value is
		// something else.
		String babySex = sharedPreferences.getString("M", "M");
		if (babySex.equals("M")) {
			style.myLocationIcon(BitmapDescriptorFactory
					.fromResource(R.mipmap.location_boy));
		} else {
			style.myLocationIcon(BitmapDescriptorFactory
					.fromResource(R.mipmap.location_gilr));
		}
		aMap.setMyLocationStyle(style);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		// Zoom level 18 is applied each time initMap runs.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
	}

	final void refreshState() {
		switch (BHApplication.getSecurityStatus()) {
		case 200:
			dataText.setText(R.string.open_not);
			switchBox.setText(R.string.protect_open);
			toastText.setText(R.string.protect_toast_not_open);
			bigIcon.setVisibility(View.VISIBLE);
			bigIcon.setImageResource(R.mipmap.icon_protect_off);
			headBg.setImageResource(R.drawable.circle_gray_bg);
			switchBox.setBackgroundResource(R.mipmap.btn_security_open);
			mapView.setVisibility(View.GONE);
			break;

		case 201:
			dataText.setText(R.string.protect_safety);
			switchBox.setText(R.string.protect_close);
			bigIcon.setVisibility(View.VISIBLE);
			bigIcon.setImageResource(R.mipmap.icon_protect_on);
			toastText.setText(R.string.protect_toast_not_alarm);
			switchBox.setBackgroundResource(R.mipmap.btn_alarm_ok);
			headBg.setImageResource(R.drawable.circle_security_bg);
			mapView.setVisibility(View.GONE);
			break;

		case 202:
			dataText.setText(R.string.protect_danger);
			switchBox.setText(R.string.protect_close);
			bigIcon.setVisibility(View.GONE);
			toastText.setText(buildAlarmText(SecurityActivity.this));
			headBg.setImageResource(R.drawable.circle_alarm_bg);
			switchBox.setBackgroundResource(R.mipmap.btn_alarm_ok);
			mapView.setVisibility(View.GONE);
			// initMap runs only while aMap is null, so the map is set up on the first 202 and
			// reused after that.
			if (aMap == null) {
				initMap();
			}
			mapView.setVisibility(View.VISIBLE);
			break;
		// An unknown status leaves every view as it was.
		default:
			break;
		}
	}

	private void closeActivity() {
		// Posts the Integer 3 for subscribers that take an Integer, then finishes.
		EventBus.getDefault().post(3);
		finish();
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		locationChangedListener = listener;
		// Only one location manager is created while active. Updates are requested from the "lbs"
		// provider with a 2000 ms interval and a 10 m distance.
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
			locationManager.requestLocationData(
					"lbs", 2000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		// Clearing the listener makes onLocationChanged ignore any update that still arrives.
		locationChangedListener = null;
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destory();
		}
		// Set to null so the next activate builds a new manager.
		locationManager = null;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		closeActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			closeActivity();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security);
		setupStatusBar();

		mapView = (MapView) findViewById(R.id.security_map);
		mapView.onCreate(savedInstanceState);

		initViews();
		setupViews();

		EventBus.getDefault().register(this);
		BHApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		mapView.onDestroy();
	}

	public void onEvent(SecurityStateEvent event) {
		// The event's contents are not used, because the status is read again from BHApplication.
		refreshState();
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (locationChangedListener != null && aLocation != null) {
			// Passes the fix to the map so it moves the my-location icon, then turns the icon to
			// match the camera bearing.
			locationChangedListener.onLocationChanged(aLocation);
			float rotate = aMap.getCameraPosition().bearing;
			aMap.setMyLocationRotateAngle(rotate);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Location updates stop whenever the screen is paused.
		deactivate();
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
