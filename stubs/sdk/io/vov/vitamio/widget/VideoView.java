// Stand-in for Vitamio's VideoView: keeps the URI and the play state and reports prepared, then completion; nothing is decoded or shown.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

/**
 * setVideoURI (and resume, which opens the same URI again) reports, on the main thread, prepared
 * and then completion: there is no content, so the stream ends at once. start() and pause() set
 * the playing and paused state; the position is the time spent playing since the URI was set.
 * Test hooks: getVideoURI(), isPlaying(), isPaused(), getCurrentPosition().
 */
public class VideoView extends SurfaceView {

	private final MediaPlayer player = new MediaPlayer();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private MediaPlayer.OnPreparedListener preparedListener;
	private MediaPlayer.OnCompletionListener completionListener;
	private volatile Uri uri;
	private volatile boolean playing;
	private volatile boolean paused;
	private volatile long position;
	private volatile long playingSince;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBufferSize(int bufferSize) {
		// Nothing is buffered.
	}

	public void setMediaController(MediaController controller) {
		// The controller places itself; with nothing playing there is nothing for it to drive.
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		preparedListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		completionListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		// Nothing is decoded, so no error is ever reported.
	}

	public void setVideoURI(Uri videoUri) {
		uri = videoUri;
		playing = false;
		paused = false;
		position = 0;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (preparedListener != null) {
					preparedListener.onPrepared(player);
				}
				position = getCurrentPosition();
				playing = false;
				if (completionListener != null) {
					completionListener.onCompletion(player);
				}
			}
		});
	}

	public Uri getVideoURI() {
		return uri;
	}

	public void start() {
		if (!playing) {
			playingSince = SystemClock.elapsedRealtime();
		}
		playing = true;
		paused = false;
	}

	public void pause() {
		position = getCurrentPosition();
		playing = false;
		paused = true;
	}

	public void resume() {
		if (uri != null) {
			setVideoURI(uri);
		}
	}

	public boolean isPlaying() {
		return playing;
	}

	public boolean isPaused() {
		return paused;
	}

	public long getCurrentPosition() {
		// Counts wall-clock milliseconds spent playing, not a place in the media, which Vitamio's
		// VideoView reads from the decoder.
		return playing ? position + SystemClock.elapsedRealtime() - playingSince : position;
	}
}
