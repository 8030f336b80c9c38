/*
 * Formats an epoch-milliseconds string as "yyyy-MM-dd HH:mm" in the device's default time zone,
 * and falls back to the input unchanged.
 */
package com.calvevo.etcast.util2;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateFormatUtil {

	/**
	 * timestamp is epoch milliseconds as text (a serialized Date's "time"). Anything else is
	 * returned as it came.
	 */
	public static String formatTimestamp(String timestamp) {
		// Non-numeric text fails parseLong and comes back as given. A null fails on trim and comes
		// back as null.
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long
					.parseLong(timestamp.trim())));
		} catch (Exception e) {
			return timestamp;
		}
	}
}
