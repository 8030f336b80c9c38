// Stand-in for JavaCV's opencv_core: an IplImage is a plain byte buffer of width x height x channels.
package com.googlecode.javacv.cpp;

import java.nio.ByteBuffer;

public class opencv_core {

	/** Unsigned 8-bit channels: one byte each. */
	public static final int IPL_DEPTH_8U = 8;

	public static class IplImage {

		private final byte[] data;

		private IplImage(int size) {
			data = new byte[size];
		}

		public static IplImage create(int width, int height, int depth, int channels) {
			return new IplImage(width * height * channels);
		}

		/** A fresh view of the image bytes, positioned at the start. */
		public ByteBuffer getByteBuffer() {
			return ByteBuffer.wrap(data);
		}
	}
}
