package com.privetix.android.tools;

import com.privetix.android.BuildConfig;

public class Constants {

	public static final boolean DEBUG = BuildConfig.DEBUG;

	/** Names of the menu entries, filled from the menu data when the main screen loads it. */
	public static String[] gameNames = new String[0];

	/** Game ids of the game channels (read by AuthorClickListener2); nothing fills it yet. */
	public static String[] gameIds = new String[0];
}
