// Stand-in for Universal Image Loader's ImageLoader (renamed copy); hands every call on to the real UIL 1.9.5 loader.
package com.b.a.b;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.b.a.b.f.a_2;
import com.b.a.b.f.b;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public final class d_2 {

	private static d_2 instance;
	private final ImageLoader loader = ImageLoader.getInstance();

	private d_2() {
	}

	public static synchronized d_2 a() {
		if (instance == null) {
			instance = new d_2();
		}
		return instance;
	}

	public void a(e_2 configuration) {
		loader.init(configuration.configuration);
	}

	public void a(String uri, ImageView imageView, c_2 options, a_2 listener) {
		a(uri, imageView, options, listener, null);
	}

	public void displayImage(String uri, ImageView imageView, c_2 options, a_2 listener) {
		a(uri, imageView, options, listener, null);
	}

	public void a(String uri, ImageView imageView, c_2 options, a_2 listener, b progressListener) {
		loader.displayImage(uri, imageView, options == null ? null : options.options, wrap(listener),
				wrap(progressListener));
	}

	private static ImageLoadingListener wrap(final a_2 listener) {
		if (listener == null) {
			return null;
		}
		return new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				listener.a();
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				listener.a(new com.b.a.b.a.b(failReason));
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				listener.a(imageUri, view, loadedImage);
			}
		};
	}

	private static ImageLoadingProgressListener wrap(final b listener) {
		if (listener == null) {
			return null;
		}
		return new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
				listener.a(current, total);
			}
		};
	}
}
