// Stand-in for JavaCV's FrameRecorder: keeps the encoder settings it is given; nothing is encoded.
package com.googlecode.javacv;

import java.util.HashMap;
import java.util.Map;

/** The settings stay readable in the public fields below. */
public abstract class FrameRecorder {

	public static class Exception extends java.lang.Exception {

		public Exception(String message) {
			super(message);
		}
	}

	public String format;
	public int sampleRate;
	public double frameRate;
	public int videoBitrate;
	public int videoCodec;
	public final Map<String, String> videoOptions = new HashMap<String, String>();
	/** Time of the next frame, in microseconds. */
	public volatile long timestamp;

	public void setFormat(String format) {
		this.format = format;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public void setFrameRate(double frameRate) {
		this.frameRate = frameRate;
	}

	public void setVideoBitrate(int videoBitrate) {
		this.videoBitrate = videoBitrate;
	}

	public void setVideoCodec(int videoCodec) {
		this.videoCodec = videoCodec;
	}

	public void setVideoOption(String key, String value) {
		videoOptions.put(key, value);
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
