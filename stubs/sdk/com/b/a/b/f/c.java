// Stand-in for Universal Image Loader's SimpleImageLoadingListener (renamed copy): every callback does nothing.
package com.b.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

public class c implements a_2 {

	@Override
	public void a() {
	}

	@Override
	public void a(com.b.a.b.a.b failReason) {
	}

	@Override
	public void a(String imageUri, View view, Bitmap loadedImage) {
	}
}
