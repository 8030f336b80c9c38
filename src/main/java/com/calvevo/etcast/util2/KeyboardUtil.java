/*
 * Shows or hides the soft keyboard for an EditText, through the InputMethodManager of the field's
 * own context.
 */
package com.calvevo.etcast.util2;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class KeyboardUtil {

	public static void showKeyboard(EditText editText) {
		// The field takes focus first, since the keyboard is shown for the focused view.
		editText.requestFocus();
		getManager(editText).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideKeyboard(EditText editText) {
		// The field's window token selects the window; a field not attached to a window has none.
		getManager(editText).hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	private static InputMethodManager getManager(EditText editText) {
		return (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
