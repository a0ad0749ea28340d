// Stand-in for Umeng's update SDK, which is not served: MainActivity calls update(context) to check
// for a newer app version. There is no update server here, so it does nothing.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}
