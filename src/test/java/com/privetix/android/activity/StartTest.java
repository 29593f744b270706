/*
 * Follows app start from the launcher. The splash screen fetches init data from the backend, opens
 * MainActivity_RadioTab, and finishes. The main screen builds one radio tab per init tab and one
 * side-menu row per chouti entry, in backend order. Without a network, or when the init reply
 * holds no tabs, the splash stays open and shows a tip, and tapping the tip opens Wi-Fi settings.
 * The last test shows the splash trying again when it returns to the foreground after the tabs are
 * restored. names() reads the expected labels from the backend's init map.
 */
package com.privetix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.privetix.android.AppTest;
import com.privetix.android.R;
import com.privetix.android.base.NewBaseFragment_RadioTab;
import com.privetix.android.fragment.SlidingMenuListFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTest {

    /** A new process starts without the init data of the test before. */

    @Test
    public void launcherReachesMainScreenWithTabsAndMenu() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The manifest's launcher entry must be the splash screen, so the test starts where a user
        // would.
        assertEquals(PrivetixSplashActivity.class.getName(), launch.getComponent().getClassName());
        PrivetixSplashActivity splash = Robolectric.buildActivity(PrivetixSplashActivity.class, launch).setup().get();
        assertTrue(until(() -> shadowOf(splash).peekNextStartedActivity() != null));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity_RadioTab.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself after handing over to the main screen.
        assertTrue(splash.isFinishing());

        MainActivity_RadioTab main = Robolectric.buildActivity(MainActivity_RadioTab.class, next).setup().get();
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rg_nav_content);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((RadioButton) tabs.getChildAt(i)).getText().toString());
        }
        // Label order must match the init list: tab i shows the name of entry i.
        assertEquals(names("tabs"), titles);
        assertEquals(0, tabs.getCheckedRadioButtonId());
        // mNewBaseFragments is static on the activity, so its first entry is read from the class.
        assertTrue(MainActivity_RadioTab.mNewBaseFragments.get(0) instanceof NewBaseFragment_RadioTab);

        SlidingMenuListFragment menu = (SlidingMenuListFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        ListView rows = menu.getListView();
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Rows are bound through the adapter's getView rather than read from laid-out
            // children, so every entry is checked, not just those on screen.
            items.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.row_title)).getText().toString());
        }
        assertEquals(names("chouti"), items);
    }

    @Test
    public void offlineStartShowsTipThatOpensWifiSettings() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself as offline before the splash requests
        // anything.
        shadowOf(cm).setActiveNetworkInfo(null);
        PrivetixSplashActivity splash = Robolectric.buildActivity(PrivetixSplashActivity.class).setup().get();
        assertTrue(until(() -> splash.tipText.getText().toString().contains("当前网络不可用")));
        assertEquals(View.VISIBLE, splash.tipView.getVisibility());

        splash.tipView.performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        // The tap starts exactly one activity, the settings screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void initWithoutTabsKeepsSplashAndRetriesOnReturn() throws Exception {
        Map<String, Object> init = (Map<String, Object>) BackendServer.start().data().get("init");
        Object tabs = init.get("tabs");
        ActivityController<PrivetixSplashActivity> controller;
        try {
            // The swap is made while holding the server object, the same lock loadTimes in the
            // detail tests takes when reading shared data.
            synchronized (BackendServer.start()) {
                init.put("tabs", new ArrayList<Object>());
            }
            controller = Robolectric.buildActivity(PrivetixSplashActivity.class).setup();
            PrivetixSplashActivity splash = controller.get();
            // An init reply without tabs produces the same network tip as being offline.
            assertTrue(until(() -> splash.tipText.getText().toString().contains("当前网络不可用")));
            // Advancing the main looper by 5 seconds lets any delayed work run; nothing may be
            // started in that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertNull(shadowOf(splash).peekNextStartedActivity());
            assertFalse(splash.isFinishing());
            splash.tipView.performClick();
            assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        } finally {
            // Restored in finally, so that later tests and the retry below get the full init data.
            synchronized (BackendServer.start()) {
                init.put("tabs", tabs);
            }
        }
        // Pausing, stopping, restarting, starting and resuming mimics coming back from settings;
        // on return the splash asks again and now reaches the main screen.
        PrivetixSplashActivity splash = controller.pause().stop().restart().start().resume().get();
        assertTrue(until(() -> shadowOf(splash).peekNextStartedActivity() != null));
        assertEquals(MainActivity_RadioTab.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @SuppressWarnings("unchecked")
    private static List<String> names(String key) throws Exception {
        List<String> names = new ArrayList<String>();
        // Each entry under the key is a map whose name value is the label shown.
        for (Object entry : (List<Object>) ((Map<String, Object>) BackendServer.start().data().get("init")).get(key)) {
            names.add((String) ((Map<String, Object>) entry).get("name"));
        }
        return names;
    }
}
