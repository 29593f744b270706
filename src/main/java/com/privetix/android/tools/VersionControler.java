/*
 * Holds three public static boolean flags that any code can read or change at run time.
 */
package com.privetix.android.tools;

/**
 * 工程版本控制
 */
public class VersionControler {

	
	public static  boolean is3rdVersion = false;
	public static  boolean is4rdVersion = true;
	public static boolean tongyiDialogSize = true;
}
