package keyboard;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers for the dialogs' text fields.
 */
public final class KeyboardUtils {

	private KeyboardUtils() {
	}

	/**
	 * Focuses the view and asks the input method to show the keyboard for it. Callers post this
	 * so the view is attached to its window first.
	 */
	public static void showKeyboard(View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
}
