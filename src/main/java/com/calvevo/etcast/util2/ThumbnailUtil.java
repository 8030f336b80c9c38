/*
 * Lists the file extensions the pickers treat as images or videos, and reads one frame from a
 * local video file with MediaMetadataRetriever.
 */
package com.calvevo.etcast.util2;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.Arrays;
import java.util.List;

public final class ThumbnailUtil {

	/**
	 * Extensions keep their leading dot, as callers look up name.substring(lastIndexOf(".")).
	 */
	public static final List<String> imageExtensions = Arrays.asList(".jpg", ".jpeg", ".png",
			".gif", ".bmp", ".JPG", ".JPEG", ".PNG", ".GIF", ".BMP");
	/**
	 * contains is case-sensitive, which is why both lower and upper case forms are listed. A mixed
	 * case such as ".Mp4" matches neither list.
	 */
	public static final List<String> videoExtensions = Arrays.asList(".mp4", ".3gp", ".avi",
			".mkv", ".mov", ".flv", ".wmv", ".rmvb", ".ts", ".MP4", ".3GP", ".AVI", ".MKV",
			".MOV", ".FLV", ".WMV", ".RMVB", ".TS");

	/**
	 * A frame of the local video at path, or null when it cannot be read.
	 */
	public static Bitmap getVideoFrame(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// An unreadable or missing path throws here, and the catch below turns that into null.
			retriever.setDataSource(path);
			return retriever.getFrameAtTime();
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				// release runs on every path, including after a failure. Errors from it are
				// ignored so they cannot replace the result.
				retriever.release();
			} catch (Exception e) {
			}
		}
	}
}
