/*
 * Keeps Java-serialized objects in the app's files directory, one file per key. The file's
 * modification time serves as the write time. Callers check isCacheExpired, then readSerializable
 * or, on a miss, fetch and writeSerializable.
 */
package com.calvevo.etcast.util2;

import android.content.Context;

import com.calvevo.etcast.config.CacheKeys;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Server replies kept as files named by their key in the app's files dir. An entry expires
 * CacheKeys.requestTimeout ms after it was written.
 */
public final class FileCacheUtil {

	/**
	 * A key with no file counts as expired. With requestTimeout T, a file written at t0 is expired
	 * only once more than T ms have passed.
	 */
	public static boolean isCacheExpired(String key, Context context) {
		File file = new File(context.getFilesDir(), key);
		return !file.exists()
				|| System.currentTimeMillis() - file.lastModified() > CacheKeys.requestTimeout;
	}

	/**
	 * The stored object, or null when there is none or it cannot be read.
	 */
	public static Object readSerializable(String key, Context context) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(new File(context.getFilesDir(), key)));
			// The object comes back as it was written, and callers cast it. A missing file, an
			// unreadable class or a corrupt stream all give null.
			return in.readObject();
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}

	public static void writeSerializable(Serializable value, String key, Context context) {
		ObjectOutputStream out = null;
		try {
			// A new write replaces the whole file and its modification time, so a rewrite restarts
			// the expiry.
			out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), key)));
			out.writeObject(value);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}
}
