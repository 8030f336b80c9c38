/*
 * Image view that draws its drawable rotated about the view centre. rotateTo records a target
 * angle and a time window, and onDraw derives the current angle from elapsed time, invalidating
 * until the end time passes. The turn always takes the shorter direction at 270 degrees per
 * second.
 */
package com.calvevo.etcast.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class RotateImageView extends TwoStateImageView {

	/**
	 * Angles in degrees. currentAngle is what onDraw draws, and it moves from startAngle toward
	 * targetAngle.
	 */
	private int currentAngle = 0;
	private int startAngle = 0;
	private int targetAngle = 0;

	private boolean clockwise = false;
	private boolean animating = true;
	private long startTime = 0;
	private long endTime = 0;

	private static final int DURATION = 1000;
	private static final int SPEED = 270; // degrees/second

	public RotateImageView(Context context) {
		super(context);
	}

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void rotateTo(int degree) {
		// to make the angle in the range [0, 360)
		animating = true;
		// Example: -90 becomes -90 % 360 + 360 = 270, and 450 becomes 90.
		degree = (degree >= 0) ? (degree % 360) : (degree % 360 + 360);
		if (degree != targetAngle) {
			targetAngle = degree;
			if (animating) {
				startAngle = currentAngle;
				startTime = AnimationUtils.currentAnimationTimeMillis();

				// compute the rotating direction and rotate CW or CCW
				int diff = (targetAngle - currentAngle);
				if (diff < 0)
					diff += 360;
				if (diff > 180)
					diff -= 360;
				clockwise = (diff >= 0);
				// Duration in ms is |diff| * 1000 / 270. Example: a 90 degree turn ends 333 ms
				// after the start.
				endTime = startTime + Math.abs(diff) * DURATION / SPEED;
			} else {
				currentAngle = targetAngle;
			}
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null)
			return;

		Rect bounds = drawable.getBounds();
		int w = bounds.right - bounds.left;
		int h = bounds.bottom - bounds.top;

		if (w == 0 || h == 0)
			return; // nothing to draw

		if (currentAngle != targetAngle) {
			long time = AnimationUtils.currentAnimationTimeMillis();
			if (time < endTime) {
				int deltaTime = (int) (time - startTime);
				// Angle grows or shrinks by 0.27 degrees per elapsed ms from startAngle. Example:
				// 200 ms clockwise from 0 gives 54.
				int degree = startAngle + (clockwise ? deltaTime : -deltaTime)
						* SPEED / DURATION;
				currentAngle = (degree >= 0) ? (degree % 360)
						: (degree % 360 + 360);
				invalidate();
			} else {
				// Once the window has passed, the angle snaps to the target and invalidation
				// stops.
				currentAngle = targetAngle;
			}
		}

		int pl = getPaddingLeft();
		int pr = getPaddingRight();
		int pt = getPaddingTop();
		int pb = getPaddingBottom();

		int width = getWidth() - pl - pr;
		int height = getHeight() - pt - pb;

		int saveCount = canvas.getSaveCount();

		// Shrinks the drawable only when the padded space is smaller than it. It never enlarges.
		if (getScaleType() == ImageView.ScaleType.FIT_CENTER
				&& (width < w || height < h)) {
			float s = Math.min((float) width / w, (float) height / h);
			canvas.scale(s, s, width / 2f, height / 2f);
		}

		// Moves to the centre of the padded area, rotates by the negated angle, then shifts back
		// by half the drawable so it turns about its own centre.
		canvas.translate(pl + width / 2, pt + height / 2);
		canvas.rotate(-currentAngle);
		canvas.translate(-w / 2, -h / 2);
		drawable.draw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
