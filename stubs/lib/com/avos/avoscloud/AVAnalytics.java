// Stand-in for AVOSCloud's analytics (not served): QuiltDialog and SecurityDialog report an alarm
// event. No analytics here, it does nothing.
package com.avos.avoscloud;

import android.content.Context;

public class AVAnalytics {

	public static void onEvent(Context context, String event) {
	}
}
