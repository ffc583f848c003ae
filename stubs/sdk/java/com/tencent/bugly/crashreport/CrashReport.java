// Stand-in for the Bugly SDK (crash reports): accepts the set-up calls; nothing is reported.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

	public static class UserStrategy {
		public UserStrategy(Context context) {
		}

		public void setAppChannel(String channel) {
		}

		public void setAppVersion(String version) {
		}

		public void setAppReportDelay(long delay) {
		}
	}

	public static void initCrashReport(Context context, String appId, boolean debug) {
	}
}
