// Stand-in for Universal Image Loader's FailReason (renamed copy); it carries the real UIL 1.9.5 reason.
package com.b.a.b.a;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class b extends FailReason {

	public b(FailReason reason) {
		super(reason.getType(), reason.getCause());
	}
}
