// Stands in for the Umeng social share SDK's ResContainer.
package com.umeng.socialize.common;

/**
 * Remembers the package whose resources the share screens are looked up in.
 */
public class ResContainer {

	private static String packageName;

	public static void setPackageName(String name) {
		packageName = name;
	}
}
