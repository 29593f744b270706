/*
 * Hides or shows the on-screen keyboard for an activity through InputMethodManager.
 */
package com.privetix.android.tools;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SoftKeyBoardUtils {

	public static void hideSoftKeyBoard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The decor view's window token is used, so the keyboard hides whichever view in the
		// activity has focus.
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	public static void showSoftKeyBoard(Activity activity, EditText editText) {
		// Focus is requested first so that the keyboard opens for this field. SHOW_IMPLICIT lets
		// the system decline.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}
}
