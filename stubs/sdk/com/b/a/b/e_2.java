// Stand-in for Universal Image Loader's ImageLoaderConfiguration and its Builder (renamed copy); builds the real UIL 1.9.5 configuration.
package com.b.a.b;

import android.content.Context;

import com.b.a.a.a.b.c;
import com.b.a.b.a.g;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public final class e_2 {

	final ImageLoaderConfiguration configuration;

	e_2(ImageLoaderConfiguration configuration) {
		this.configuration = configuration;
	}

	public static class a_2 {

		private final ImageLoaderConfiguration.Builder builder;

		public a_2(Context context) {
			builder = new ImageLoaderConfiguration.Builder(context);
		}

		public a_2 a() {
			builder.threadPriority(Thread.NORM_PRIORITY - 2);
			return this;
		}

		public a_2 b() {
			builder.denyCacheImageMultipleSizesInMemory();
			return this;
		}

		public a_2 a(c fileNameGenerator) {
			builder.diskCacheFileNameGenerator(fileNameGenerator);
			return this;
		}

		public a_2 a(g order) {
			builder.tasksProcessingOrder(order.type);
			return this;
		}

		public a_2 c() {
			builder.writeDebugLogs();
			return this;
		}

		public e_2 d() {
			return new e_2(builder.build());
		}
	}
}
