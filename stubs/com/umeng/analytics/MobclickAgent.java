/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent, which no registry here serves: it takes the
 * page's start and end and sends nothing anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
