// Stand-in for Universal Image Loader's ImageLoadingProgressListener (renamed copy, URI and view stripped).
package com.b.a.b.f;

public interface b {

	void a(int current, int total);
}
