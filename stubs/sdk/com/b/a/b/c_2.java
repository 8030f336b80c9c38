// Stand-in for Universal Image Loader's DisplayImageOptions and its Builder (renamed copy); builds real UIL 1.9.5 options.
package com.b.a.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public final class c_2 {

	final DisplayImageOptions options;

	c_2(DisplayImageOptions options) {
		this.options = options;
	}

	public static class a_2 {

		private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

		// a(), b() and c() stand for the loading, empty-URI and failure placeholders. Their drawable
		// ids did not survive the renaming, so they set no placeholder.
		public a_2 a() {
			return this;
		}

		public a_2 b() {
			return this;
		}

		public a_2 c() {
			return this;
		}

		public a_2 e() {
			builder.cacheInMemory(true);
			return this;
		}

		public a_2 f() {
			builder.cacheOnDisk(true);
			return this;
		}

		public a_2 g() {
			builder.considerExifParams(true);
			return this;
		}

		public a_2 a(Bitmap.Config config) {
			builder.bitmapConfig(config);
			return this;
		}

		public a_2 a(com.b.a.b.c.c displayer) {
			builder.displayer(displayer);
			return this;
		}

		public c_2 h() {
			return new c_2(builder.build());
		}
	}
}
