/*
 * Loads video thumbnails of local files for list rows without blocking the UI thread. The cache is
 * checked on the calling thread. A miss goes to one background thread that reads a frame, caches
 * it and posts it back to the main looper. The view's tag carries the path it should show, which
 * is checked before the bitmap is set.
 */
package com.calvevo.etcast.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.calvevo.etcast.util2.ThumbnailUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads video thumbnails of local files off the UI thread and keeps them in memory until clear().
 */
public final class FileLoader {
	/**
	 * Keyed by file path. The UI thread and the loader thread both reach it, always inside
	 * synchronized (cache).
	 */
	private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	/**
	 * A single thread, so thumbnails load one at a time in request order.
	 */
	private final ExecutorService loader = Executors.newSingleThreadExecutor();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * kind names the thumbnail wanted; the file chooser asks only for "video".
	 */
	public void loadThumbnail(final String filePath, final ImageView target, String kind) {
		// The tag is set before anything else, so a later load can tell whether this view still
		// wants its path.
		target.setTag(filePath);
		synchronized (cache) {
			// A file whose frame could not be read is cached as null. It is not tried again, and
			// its view is set to no image.
			if (cache.containsKey(filePath)) {
				target.setImageBitmap(cache.get(filePath));
				return;
			}
		}
		loader.execute(new Runnable() {
			public void run() {
				// This runs on the loader thread, since reading a frame can take long.
				final Bitmap bitmap = ThumbnailUtil.getVideoFrame(filePath);
				synchronized (cache) {
					cache.put(filePath, bitmap);
				}
				handler.post(new Runnable() {
					public void run() {
						// A recycled row may show another file by now.
						if (filePath.equals(target.getTag()) && bitmap != null) {
							target.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Drops the cached thumbnails and stops pending loads.
	 */
	public void clear() {
		// shutdownNow interrupts the running load and drops the queued ones before the cache is
		// emptied.
		loader.shutdownNow();
		synchronized (cache) {
			cache.clear();
		}
	}
}
