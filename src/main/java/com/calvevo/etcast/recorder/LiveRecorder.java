/*
 * Records the live stream through FFmpegFrameRecorder with a single audio channel. It adds one
 * call that writes a video frame and, while the microphone is muted, a frame's worth of silent
 * samples. The caller must have the recorder started with its sampleRate and frameRate set before
 * calling recordFrame.
 */
package com.calvevo.etcast.recorder;

import com.googlecode.javacv.FFmpegFrameRecorder;
import com.googlecode.javacv.FrameRecorder;
import com.googlecode.javacv.cpp.opencv_core;

import java.nio.ShortBuffer;

/**
 * The live stream's recorder with one audio channel. While the microphone is muted each frame
 * also carries a frame's length of silence, so the audio timeline stays continuous.
 */
public class LiveRecorder extends FFmpegFrameRecorder {

	public LiveRecorder(String url, int width, int height) {
		super(url, width, height, 1);
	}

	public void recordFrame(opencv_core.IplImage frame, boolean audioMuted) throws FrameRecorder.Exception {
		// The video frame is written first, and the silence after it covers the same span of time.
		record(frame);
		// For example, sampleRate 44100 and frameRate 30 give 1470 zero samples; the int cast
		// drops any fraction.
		if (audioMuted) {
			// sampleRate / frameRate samples last as long as one frame.
			record(ShortBuffer.wrap(new short[(int) (sampleRate / frameRate)]));
		}
	}
}
