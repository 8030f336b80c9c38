/*
 * A video view that takes the full size its parent offers, ignoring the video's own proportions.
 */
package com.calvevo.etcast.etplayer;

import android.content.Context;

import io.vov.vitamio.widget.VideoView;

/**
 * A Vitamio VideoView that fills the size the player screens give it instead of keeping the
 * video's aspect ratio.
 */
public class CustomVideoView extends VideoView {

	public CustomVideoView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize returns the spec size for exact or at-most specs, and the suggested
		// minimum only when the spec is unspecified.
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
}
