// Stand-in for Universal Image Loader's QueueProcessingType (renamed copy); maps to the real UIL 1.9.5 order.
package com.b.a.b.a;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public enum g {
	b(QueueProcessingType.LIFO);

	public final QueueProcessingType type;

	g(QueueProcessingType type) {
		this.type = type;
	}
}
