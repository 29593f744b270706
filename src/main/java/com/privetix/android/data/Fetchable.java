/*
 * Declares two no-argument operations, fetch and more, for implementers to supply.
 */
package com.privetix.android.data;

public interface Fetchable {
	void fetch();
	void more();
}
