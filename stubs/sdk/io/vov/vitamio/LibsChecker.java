// Stand-in for Vitamio's library check: there are no native libraries to check.
package io.vov.vitamio;

import android.app.Activity;

public final class LibsChecker {

	private LibsChecker() {
	}

	public static boolean checkVitamioLibs(Activity context) {
		// Always true here; Vitamio's check returns false while its libraries are not yet set up.
		return true;
	}
}
