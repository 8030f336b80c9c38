// Stand-in for Universal Image Loader's FadeInBitmapDisplayer (renamed copy); hands on to the real UIL 1.9.5 animation.
package com.b.a.b.c;

import android.view.View;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public final class b {

	private b() {
	}

	public static void a(View imageView, int durationMillis) {
		FadeInBitmapDisplayer.animate(imageView, durationMillis);
	}
}
