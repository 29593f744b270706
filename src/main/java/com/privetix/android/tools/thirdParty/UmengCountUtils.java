/*
 * Holds one mutable global flag, isReleased, which starts as true.
 */
package com.privetix.android.tools.thirdParty;

public class UmengCountUtils {
	
	public static boolean isReleased = true;
	
}
