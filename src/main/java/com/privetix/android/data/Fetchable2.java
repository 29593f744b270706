/*
 * Same two operation names as Fetchable, but each takes one boolean flag.
 */
package com.privetix.android.data;

public interface Fetchable2 {
	void fetch(boolean flag);
	void more(boolean flag);
}
