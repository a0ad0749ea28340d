/*
 * Thin wrappers over android.util.Log: d logs at debug level, e at error level and log at info
 * level.
 */
package com.solrevo.babyhero.util;

import android.util.Log;

/**
 * 应用日志
 */
public class AppLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}
}
