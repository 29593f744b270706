package com.privetix.android.base;

import android.provider.Settings;

/**
 * The app's own Application on a device that has an id: Robolectric's device has no ANDROID_ID,
 * which every real device has before the app starts. The load-time reports go to the back-end stand-in.
 */
public class TestPrivetixApplication extends PrivetixApplication {

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        LOAD_TIME_URL = "http://localhost/loadtime.shtml";
        super.onCreate();
    }
}
