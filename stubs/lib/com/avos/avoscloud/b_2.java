// Stand-in for AVOSCloud's analytics event call (obfuscated name b_2.a(context, event)), which is
// not served: QuiltDialog and SecurityDialog report an alarm event. No analytics here, it does nothing.
package com.avos.avoscloud;

import android.content.Context;

public class b_2 {

	public static void a(Context context, String event) {
	}
}
