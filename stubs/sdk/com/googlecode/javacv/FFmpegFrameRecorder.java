// Stand-in for JavaCV's FFmpegFrameRecorder (RTMP/FLV push): counts the frames and samples it gets; nothing is encoded or sent.
package com.googlecode.javacv;

import com.googlecode.javacv.cpp.opencv_core.IplImage;

import java.nio.Buffer;

/**
 * Test hooks (public fields): filename (the path or URL given), imageWidth, imageHeight,
 * audioChannels; started, stopped, released; frameCount (video frames recorded) and sampleCount
 * (audio samples recorded); the settings are in FrameRecorder's fields.
 */
public class FFmpegFrameRecorder extends FrameRecorder {

	public final String filename;
	public final int imageWidth;
	public final int imageHeight;
	public final int audioChannels;
	public volatile boolean started;
	public volatile boolean stopped;
	public volatile boolean released;
	public volatile int frameCount;
	public volatile long sampleCount;

	public FFmpegFrameRecorder(String filename, int imageWidth, int imageHeight, int audioChannels) {
		this.filename = filename;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.audioChannels = audioChannels;
	}

	public void start() throws FrameRecorder.Exception {
		started = true;
	}

	public void stop() throws FrameRecorder.Exception {
		stopped = true;
	}

	public void release() throws FrameRecorder.Exception {
		released = true;
	}

	public void record(IplImage image) throws FrameRecorder.Exception {
		frameCount++;
	}

	/** Counts the samples between position and limit of each buffer. */
	public void record(Buffer... samples) throws FrameRecorder.Exception {
		for (Buffer channel : samples) {
			sampleCount += channel.remaining();
		}
	}
}
