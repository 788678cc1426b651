package com.baidu.stats;

import android.content.Context;

/**
 * Reports the pages shown to the statistics SDK (com.baidu.mobstat).
 */
public class StatisticsAgent {

	public static void onResume(Context context) {
		// Call this from each page's onResume, paired with onPause below.
		com.baidu.mobstat.a.a(context);
	}

	public static void onPause(Context context) {
		com.baidu.mobstat.a.b(context);
	}
}
