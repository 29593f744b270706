// Stands in for a class of the Domob offer wall SDK that the checkout lacks (cn.dm.android.util.Logger).
package cn.dm.android.util;

import android.util.Log;

public class Logger {

	private final String tag;

	public Logger(String tag) {
		this.tag = tag;
	}

	public void debug(String message) {
		Log.d(tag, message);
	}

	public void error(String message) {
		Log.e(tag, message);
	}
}
