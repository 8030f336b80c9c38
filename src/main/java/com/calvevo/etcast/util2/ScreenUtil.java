/*
 * Returns the display metrics of the context's resources.
 */
package com.calvevo.etcast.util2;

import android.content.Context;
import android.util.DisplayMetrics;

public final class ScreenUtil {

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}
