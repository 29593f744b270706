/*
 * Checks a string against Android's email pattern; null is never an email.
 */
package com.privetix.android.tools;

import android.util.Patterns;

public class EmailUtils {

	public static boolean isEmail(String str) {
		return str != null && Patterns.EMAIL_ADDRESS.matcher(str).matches();
	}
}
