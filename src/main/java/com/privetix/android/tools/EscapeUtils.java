package com.privetix.android.tools;

public class EscapeUtils {

	/**
	 * Decodes JavaScript escape() text: "%uXXXX" and "%XX" become their characters. A '%' not
	 * followed by hex digits stays as it is, like JavaScript's unescape.
	 */
	public static String unescape(String src) {
		StringBuilder sb = new StringBuilder(src.length());
		int i = 0;
		while (i < src.length()) {
			char c = src.charAt(i);
			if (c == '%' && isHex(src, i + 2, 4) && src.charAt(i + 1) == 'u') {
				sb.append((char) Integer.parseInt(src.substring(i + 2, i + 6), 16));
				i += 6;
			} else if (c == '%' && isHex(src, i + 1, 2)) {
				sb.append((char) Integer.parseInt(src.substring(i + 1, i + 3), 16));
				i += 3;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	private static boolean isHex(String s, int start, int count) {
		if (start + count > s.length()) {
			return false;
		}
		for (int i = start; i < start + count; i++) {
			if (Character.digit(s.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}
}
