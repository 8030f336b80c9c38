/*
 * Wraps android.util.Log and drops messages below minLevel, so verbose output is filtered at the
 * default DEBUG level. It puts "AS." before each tag, cuts the tag to 23 characters, and stamps
 * each message with elapsed time and the thread id. Each level method forwards to log, and error
 * also appends the stack trace.
 */
package com.calvevo.download;

import android.util.Log;

public final class Logger
{
	private static long startTime;
	private static String logPrefix = "AS.";
	private static int minLevel = Log.DEBUG;
	
	private static String formatElapsed()
	{
		long elapse = System.currentTimeMillis() - startTime;
		// Elapsed milliseconds are split into fields and hours wrap at 24; e.g. 3,723,004 ms
		// formats as 01:02:03.004.
		int hours = (int) (elapse / 3600000L) % 24;
		int minutes = (int) (elapse / 60000L) % 60;
		int seconds = (int) (elapse / 1000L) % 60;
		int millisecs = (int) (elapse % 1000L);
		return String.format("%02d:%02d:%02d.%03d", hours, minutes, seconds, millisecs);
	}
	
	private static void log(int level, String tag, String msg, Throwable thr)
	{
		if (level >= minLevel)
		{
			tag = logPrefix + tag;
			// Android log tags are limited to 23 characters
			if (tag.length() > 23)
			{
				// "AS." plus "FileDownloader" is 17 characters and passes unchanged, while longer
				// tags lose their tail.
				tag = tag.substring(0, 23);
			}
			
			String text = null;
			if (thr == null)
			{
				text = String.format("%s[%d] %s", formatElapsed(), Thread.currentThread().getId(), msg);
			}
			else
			{
				text = String.format("%s[%d] %s - %s", formatElapsed(), Thread.currentThread().getId(),
						msg, Log.getStackTraceString(thr));
			}
			Log.println(level, tag, text);
		}
	}
	
	public static void verbose(String tag, String msg)
	{
		log(Log.VERBOSE, tag, msg, null);
	}
	
	public static void error(String tag, String msg, Throwable thr)
	{
		log(Log.ERROR, tag, msg, thr);
	}
	
	public static void debug(String tag, String msg)
	{
		log(Log.DEBUG, tag, msg, null);
	}
	
	public static void info(String tag, String msg)
	{
		log(Log.INFO, tag, msg, null);
	}
	
	public static void warn(String tag, String msg)
	{
		log(Log.WARN, tag, msg, null);
	}
}
