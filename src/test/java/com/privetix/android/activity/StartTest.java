package com.privetix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.privetix.android.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void launcherReachesMainScreen() {
        PrivetixSplashActivity splash = Robolectric.buildActivity(PrivetixSplashActivity.class).setup().get();
        assertTrue(until(() -> shadowOf(splash).peekNextStartedActivity() != null));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("next: " + next);
        MainActivity_RadioTab main = Robolectric.buildActivity(MainActivity_RadioTab.class, next).setup().get();
        until(() -> false);
        System.out.println("main: " + main);
    }
}
