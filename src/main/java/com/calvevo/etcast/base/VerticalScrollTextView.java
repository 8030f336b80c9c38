/*
 * TextView that breaks its text into 12-character lines when measured and draws them rising from
 * below the bottom edge by 0.3 px per frame. It redraws continuously and restarts from the bottom
 * once the last line has passed the top.
 */
package com.calvevo.etcast.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

// 滚动textView
public class VerticalScrollTextView extends TextView {

	private float scrollOffset = 0.0f;

	private Paint paint = new Paint();

	/**
	 * Rebuilt on each measure that has non-empty text, and read by onDraw.
	 */
	private List<String> lines = new ArrayList<String>();

	private float viewWidth;

	public VerticalScrollTextView(Context context,
			AttributeSet attrs) {
		super(context, attrs);

	}

	public void onDraw(Canvas canvas) {
		// With no lines, nothing is drawn and no redraw is requested, so the animation stays idle.
		if (lines.size() != 0) {
			paint.setTextSize(40f);
			for (int i = 0; i < lines.size(); i++) {
				// Line i sits at height + (i + 1) * 40 - offset + 30. Example: at offset 0, the
				// first line is 70 px below the view's bottom edge.
				canvas.drawText(lines.get(i), 0,
						getHeight() + (i + 1) * paint.getTextSize()
								- scrollOffset + 30, paint);
			}
			// Requesting a redraw every frame keeps the scroll running, so its speed depends on
			// the frame rate.
			invalidate();

			scrollOffset = scrollOffset + 0.3f;
			// Restarts once the offset reaches lines * 40 + view height. Example: 3 lines in a 200
			// px view wrap at 320.
			if (scrollOffset >= (lines.size() * paint.getTextSize() + getHeight())) {
				scrollOffset = 0.0f;
			}
		}

	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);

		// Throws unless the width is EXACTLY, for example a fixed size or match_parent under a
		// fixed-size parent.
		if (widthMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"ScrollLayout only canmCurScreen run at EXACTLY mode!");
		}

		String text = getText().toString();
		// Empty text returns early, so the lines from the previous measure are kept.
		if (text == null | text.length() == 0) {
			return;
		}

		lines.clear();

		// 每12个字符分为一行
		StringBuilder sb = null;
		// Text is cut every 12 characters; a line is added to the list when its twelfth character
		// is appended, and the last, shorter line when the text ends.
		for (int i = 0; i < text.length(); i++) {
			if (i % 12 == 0) {
				sb = new StringBuilder();
			}
			if (i % 12 <= 11) {
				sb.append(text.charAt(i));
			}
			if (i % 12 == 11 || i == text.length() - 1) {
				lines.add(sb.toString());
			}
		}

		Log.e("textviewscroll", lines.size() + "");

	}

}
