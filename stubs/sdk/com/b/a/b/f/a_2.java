// Stand-in for Universal Image Loader's ImageLoadingListener (renamed copy, unused parameters stripped).
package com.b.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

public interface a_2 {

	/** Loading started. */
	void a();

	/** Loading failed. */
	void a(com.b.a.b.a.b failReason);

	/** Loading complete; the view is the ImageView that was given. */
	void a(String imageUri, View view, Bitmap loadedImage);
}
