// Stand-in for the (modified) Vitamio media controller: an empty bar placed on the player's frame; it shows and hides like any view.
package io.vov.vitamio.widget;

import android.content.Context;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

public class MediaController extends FrameLayout {

	public MediaController(Context context, boolean fromXml, AbsoluteLayout anchor, AbsoluteLayout.LayoutParams params) {
		super(context);
		anchor.addView(this, params);
	}
}
