/*
 * Image view that drops to partial opacity whenever it is disabled and returns to full opacity
 * when enabled again.
 */
package com.calvevo.etcast.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that is dimmed when disabled.
 */
public class TwoStateImageView extends ImageView {
	private boolean dimWhenDisabled = true;

	public TwoStateImageView(Context context) {
		this(context, null);

	}

	public TwoStateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (dimWhenDisabled) {
			if (enabled) {
				setAlpha(255);
			} else {
				// setAlpha takes 0 to 255, so 0x66 (102) is about 40% opacity.
				setAlpha(0x66);
			}
		}
	}
}
