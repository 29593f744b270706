package com.privetix.android.base;

import android.provider.Settings;

/**
 * The app's own Application on a device that has an id: Robolectric's device has no ANDROID_ID,
 * which every real device has before the app starts.
 */
public class TestPrivetixApplication extends PrivetixApplication {

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        super.onCreate();
    }
}
