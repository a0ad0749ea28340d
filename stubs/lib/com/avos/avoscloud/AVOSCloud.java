// Stand-in for the AVOSCloud (LeanCloud) SDK, which is not served: BHApplication only calls
// initialize(context, appId, appKey). There is no cloud here, so it does nothing.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

	public static void initialize(Context context, String appId, String appKey) {
	}
}
