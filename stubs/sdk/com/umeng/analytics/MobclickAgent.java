// Stand-in for Umeng analytics: nothing is tracked or sent; the last error reported is kept (test hook lastError).
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {

	private MobclickAgent() {
	}

	/** Test hook: the last error reported. */
	public static volatile String lastError;

	public static void reportError(Context context, String error) {
		lastError = error;
	}

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onKillProcess(Context context) {
	}

	/**
	 * These calls do nothing here; Umeng's agent uses onPause and onResume to record session time
	 * for its reports.
	 */
	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}
