/*
 * Screen for the protection feature, whose state is the shared status in BabyHeroApplication: 200
 * off, 201 on and safe, 202 in danger. A switch sets 200 or 201 depending on the Bluetooth LE
 * connection, and changeState redraws from the shared value after each flip and on every
 * SecurityEvent. In the 202 state it builds an AMap view on first need and shows the phone's own
 * location on it. The activity acts as the map's location source: activate starts the location
 * manager and deactivate, which onPause also calls, stops it.
 */
package com.solrevo.babyhero.activity;

import android.content.Context;
import android.graphics.Color;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MyLocationStyle;
import com.solrevo.babyhero.BabyHeroApplication;
import com.solrevo.babyhero.R;
import com.solrevo.babyhero.bean.SecurityEvent;
import com.solrevo.babyhero.utils.DateTimeUtils;
import com.solrevo.babyhero.utils.DensityUtils;
import com.solrevo.babyhero.utils.ScreenUtils;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class SecurityActivity extends BaseActivity implements View.OnClickListener, LocationSource, AMapLocationListener {
	private CheckBox chxSwitch;
	private ImageView ivHeadBg, ivIcon;
	private TextView tvData, tvToast, tvTitle;
	private MapView mapView;
	private AMap aMap;// 定义一个地图对象
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security);
		initWindow();
		mapView = (MapView) findViewById(R.id.security_map);// 获取地图控件引用
		mapView.onCreate(savedInstanceState);// 创建地图
		// Runs after mapView.onCreate because initView's changeState calls setUpMap, and so
		// mapView.getMap, when the status is already 202.
		findView();
		initView();
		EventBus.getDefault().register(this);
	}

	private void findView() {
		tvData = (TextView) findViewById(R.id.head_data);
		ivHeadBg = (ImageView) findViewById(R.id.head_bg);
		tvTitle = (TextView) findViewById(R.id.head_title);
		tvToast = (TextView) findViewById(R.id.content_toast);
		ivIcon = (ImageView) findViewById(R.id.content_bigicon);
		chxSwitch = (CheckBox) findViewById(R.id.content_switch);
	}

	private void initView() {
		tvTitle.setText(R.string.protect_title);
		bgCenter(ivHeadBg);
		changeState();
		// The switch starts checked while protection is on, so a tap turns it off.
		chxSwitch.setChecked(BabyHeroApplication.getSecirotyStatus() != 200);
		View view = findViewById(R.id.content_security);
		if (ScreenUtils.checkDeviceHasNavigationBar(this)) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
			// Lifts the content 68 dp so that the on-screen navigation bar does not cover it.
			lp.setMargins(0, 0, 0, DensityUtils.dp2px(this, 68));
			view.setLayoutParams(lp);
		}
		// The map gets 45% of the height left after 200 dp; for example, a 1920-pixel screen where
		// 200 dp is 600 pixels gives (1920 - 600) * 0.45 = 594.
		int height = ScreenUtils.getScreenHeight(this) - DensityUtils.dp2px(this, 200);
		height = (int) (height * 0.45);
		RelativeLayout.LayoutParams mapParams = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
		mapParams.height = height;
		mapView.setLayoutParams(mapParams);
		findViewById(R.id.head_back).setOnClickListener(this);
		chxSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Without a connection the status is set back to 200 and the screen draws the off
				// state.
				if (isChecked) {
					// connect state 2: connected
					if (BabyHeroApplication.getBluetoothLeService() != null && BabyHeroApplication.getBluetoothLeService().getConnectState() == 2) {
						BabyHeroApplication.setSecirotyStatus(201);
					} else {
						BabyHeroApplication.setSecirotyStatus(200);
						Toast.makeText(SecurityActivity.this, "蓝牙未连接", Toast.LENGTH_SHORT).show();
					}
				} else {
					BabyHeroApplication.setSecirotyStatus(200);
				}
				changeState();
			}
		});
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// changeState calls this only while aMap is null, so the map is fetched and the styling
		// below is applied once.
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		// The map calls activate and deactivate on this activity to start and stop location
		// updates.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位
		aMap.setMyLocationType(2);
		  
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		// A transparent fill and stroke hide the accuracy circle, leaving only the icon.
		myLocationStyle.radiusFillColor(Color.TRANSPARENT);
		myLocationStyle.strokeColor(Color.TRANSPARENT);

		SharedPreferences preferences = getSharedPreferences("loginSp", MODE_PRIVATE);
		// A missing key also reads as M, so the boy icon is the default; any other stored value
		// picks the girl icon.
		if (preferences.getString("M", "M").equals("M")) {
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.location_boy));
		} else {
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.location_gilr));
		}

		aMap.setMyLocationStyle(myLocationStyle);

		UiSettings mapSettings = aMap.getUiSettings();
		mapSettings.setZoomControlsEnabled(false);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
	}

	/**
	 * The event's contents are not read; the screen redraws from the shared status in
	 * BabyHeroApplication.
	 */
	public void onEvent(SecurityEvent event) {
		changeState();
	}

	private void changeState() {
		// Statuses other than 200, 201 and 202 leave every view unchanged; only 202 shows the map.
		switch (BabyHeroApplication.getSecirotyStatus()) {
		case 200:
			tvData.setText(R.string.open_not);
			chxSwitch.setText(R.string.protect_open);
			tvToast.setText(R.string.protect_toast_not_open);
			ivIcon.setImageResource(R.mipmap.icon_protect_off);
			ivHeadBg.setImageResource(R.drawable.circle_gray_bg);
			chxSwitch.setBackgroundResource(R.mipmap.btn_security_open);
			mapView.setVisibility(View.GONE);
			break;
		case 201:
			tvData.setText(R.string.protect_safety);
			chxSwitch.setText(R.string.protect_close);
			ivIcon.setImageResource(R.mipmap.icon_protect_on);
			tvToast.setText(R.string.protect_toast_not_alarm);
			chxSwitch.setBackgroundResource(R.mipmap.btn_alarm_ok);
			ivHeadBg.setImageResource(R.drawable.circle_security_bg);
			mapView.setVisibility(View.GONE);
			break;
		case 202:
			tvData.setText(R.string.protect_danger);
			chxSwitch.setText(R.string.protect_close);
			ivIcon.setImageResource(R.mipmap.alarm_quilt);
			tvToast.setText(getLostToast(this));
			ivHeadBg.setImageResource(R.drawable.circle_alarm_bg);
			chxSwitch.setBackgroundResource(R.mipmap.btn_alarm_ok);
			mapView.setVisibility(View.GONE);
			// The map is built on the first danger state and kept for later ones.
			if (aMap == null) {
				setUpMap();
			}
			mapView.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Formats the current time into the alarm text and colors part of it blue for Chinese and
	 * English locales; other languages get plain text. The text must contain both markers in
	 * order, or setSpan receives an invalid range and throws.
	 */
	public static SpannableString getLostToast(Context context) {
		String time = DateTimeUtils.getTime();
		String toast = context.getString(R.string.protect_toast_alarm, time);
		SpannableString ss = new SpannableString(toast);
		if (Locale.getDefault().getLanguage().equals("zh")) {
			ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.setting_blue)), toast.indexOf("在") + 1, toast.indexOf("与"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (Locale.getDefault().getLanguage().equals("en")) {
			// Colors from two characters past the first "at" up to the first comma; for a text
			// like "Lost at 10:30, check", the start is 5 + 2 = 7 and the end is 13. An earlier
			// "at" inside another word would shift the start.
			ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.setting_blue)), toast.indexOf("at") + 2, toast.indexOf(","), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			resultFinish();
			break;
		}
	}

	private void resultFinish() {
		// QuiltActivity posts 1 the same way; 3 marks this screen.
		EventBus.getDefault().post(3);
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view keeps its own state and needs this call to restore it later through
		// mapView.onCreate.
		mapView.onSaveInstanceState(outState);
	}

	public void onBackPressed() {
		super.onBackPressed();
		resultFinish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		deactivate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Unregistering first means no SecurityEvent can reach changeState after the map view is
		// destroyed.
		mapView.onDestroy();
	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// Drops null fixes, and fixes that arrive after deactivate has cleared the listener.
		if (mListener != null && aMapLocation != null) {
			mListener.onLocationChanged(aMapLocation);
			// 显示系统小蓝点
			float angle = aMap.getCameraPosition().bearing;
			aMap.setMyLocationRotateAngle(angle);
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// A manager that is still live is reused, so repeated activate calls do not stack up
		// requests.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// Asks the "lbs" provider for updates every 2000 ms or 10 m, delivered to
			// onLocationChanged(AMapLocation).
			mAMapLocationManager.requestLocationData("lbs", 2000, 10, this);
		}
	}

	/**
	 * Called from onPause too: location updates stop whenever the screen is hidden, and the next
	 * activate builds a new manager.
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	/**
	 * Required by AMapLocationListener; only the AMapLocation overload above does any work.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}
}
