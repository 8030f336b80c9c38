// Stand-in for Vitamio's native-library loader: there is nothing to load.
package io.vov.vitamio;

import android.content.Context;

public final class Vitamio {

	private Vitamio() {
	}

	public static boolean isInitialized(Context context) {
		// Always true here; Vitamio reports whether its native libraries have been set up.
		return true;
	}
}
