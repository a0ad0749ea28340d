package com.solrevo.babyhero.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * 屏幕尺寸与导航栏
 */
public class ScreenUtils {

	/**
	 * Taken from the current display metrics, so width and height follow the current orientation.
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 系统是否显示虚拟导航栏
	 */
	public static boolean hasNavigationBar(Context context) {
		Resources res = context.getResources();
		// Looks up the framework's config_showNavigationBar boolean by name. An id of 0 means the
		// resource is absent, which is reported as no navigation bar.
		int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
		return id > 0 && res.getBoolean(id);
	}
}
