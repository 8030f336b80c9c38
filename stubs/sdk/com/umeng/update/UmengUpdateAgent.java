// Stand-in for the Umeng auto-update service: every check answers "no update".
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UmengUpdateAgent {

	/** Update status "no newer version" (UpdateStatus.No). */
	private static final int NO_UPDATE = 1;
	private static UmengUpdateListener listener;

	private UmengUpdateAgent() {
	}

	public static void setUpdateCheckConfig(boolean check) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/** The set listener, if any, gets the answer on the main thread, as from a finished check. */
	public static void update(Context context) {
		// No server is asked; Umeng's agent queries its update service before it calls the
		// listener.
		final UmengUpdateListener current = listener;
		if (current != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					current.onUpdateReturned(NO_UPDATE, null);
				}
			});
		}
	}
}
