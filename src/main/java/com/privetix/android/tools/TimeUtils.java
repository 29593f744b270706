package com.privetix.android.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

	/**
	 * Formats a server time given in seconds since 1970, e.g. pattern "HH:mm" or "yyyy.MM.dd".
	 */
	public static String getStrTime(long seconds, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(new Date(seconds * 1000L));
	}
}
