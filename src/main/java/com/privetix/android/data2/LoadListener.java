/*
 * Callback pair reporting when a load starts and when it stops.
 */
package com.privetix.android.data2;

public interface LoadListener {
    public void onStart();

    public void onStop();
}
