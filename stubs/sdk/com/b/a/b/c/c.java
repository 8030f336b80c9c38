// Stand-in for Universal Image Loader's RoundedBitmapDisplayer (renamed copy); it is the real UIL 1.9.5 displayer.
package com.b.a.b.c;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class c extends RoundedBitmapDisplayer {

	public c(int cornerRadiusPixels) {
		super(cornerRadiusPixels);
	}
}
