// Stand-in for AMap's map renderer (com.amap.api.maps, not served): a view that draws a plain
// placeholder for the map and, in its centre, the location it was given, with its coordinates
// (also its content description).
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * Draws a flat background with the last location at its centre: an accuracy circle sized by
 * web-mercator metres per pixel at the camera zoom, the style's icon turned by the rotate angle or
 * else a dot, and the coordinates as text; AMap's MapView renders map tiles instead.
 */
public class MapView extends View {
	private static final String KEY_LOCATION = "amap_location";
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private AMap map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		if (map == null) {
			map = new AMap(this);
		}
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.getParcelable(KEY_LOCATION) != null) {
			showLocation(savedInstanceState.getParcelable(KEY_LOCATION));
		}
	}

	public void onResume() {
		if (map != null) {
			map.resume();
		}
	}

	/** Nothing runs in the background here: the map is drawn only when it changes. */
	public void onPause() {
	}

	public void onDestroy() {
		if (map != null) {
			map.setMyLocationEnabled(false);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		if (map != null && map.myLocation != null) {
			outState.putParcelable(KEY_LOCATION, map.myLocation);
		}
	}

	final void showLocation(Location location) {
		getMap().myLocation = location;
		setContentDescription(String.format(Locale.US, "%.6f, %.6f", location.getLatitude(), location.getLongitude()));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFEAE6DF);
		if (map == null || map.myLocation == null) {
			return;
		}
		float x = getWidth() / 2f, y = getHeight() / 2f;
		if (map.style != null && map.myLocation.hasAccuracy()) {
			// metres per pixel of web-mercator tiles at this zoom and latitude
			double mpp = 156543.03 * Math.cos(Math.toRadians(map.myLocation.getLatitude())) / Math.pow(2, map.getCameraPosition().zoom);
			float radius = (float) (map.myLocation.getAccuracy() / mpp);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(map.style.radiusFillColor);
			canvas.drawCircle(x, y, radius, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(map.style.strokeColor);
			canvas.drawCircle(x, y, radius, paint);
			paint.setStyle(Paint.Style.FILL);
		}
		Drawable icon = map.style != null && map.style.icon != null
				? getResources().getDrawable(map.style.icon.resId, null) : null;
		if (icon != null) {
			int w = icon.getIntrinsicWidth() / 2, h = icon.getIntrinsicHeight() / 2;
			canvas.save();
			canvas.rotate(map.rotateAngle, x, y);
			icon.setBounds((int) x - w, (int) y - h, (int) x + w, (int) y + h);
			icon.draw(canvas);
			canvas.restore();
		} else {
			paint.setColor(0xFF00A0FF);
			canvas.drawCircle(x, y, 12 * getResources().getDisplayMetrics().density, paint);
		}
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(getContentDescription().toString(), x, getHeight() - paint.getTextSize(), paint);
	}
}
