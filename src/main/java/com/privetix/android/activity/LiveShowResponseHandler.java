/*
 * Empty response handler bound to LiveShowActivity2; it only inherits the library's default
 * callbacks.
 */
package com.privetix.android.activity;

class LiveShowResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
    final LiveShowActivity2 activity;
    
    LiveShowResponseHandler(LiveShowActivity2 activity) {
        this.activity = activity;
    }
}
