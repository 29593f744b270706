/*
 * Tests the info tab, type "5", which the init data does not have. The test adds such a tab to the
 * server's init tabs for one main-screen start and removes it afterwards. It checks that the tab
 * shows an empty list rather than the error panel, and that a pull-down refresh whose request
 * fails toasts the network error and leaves the list empty. The pullDown helper sends one long
 * downward drag as touch events.
 */
package com.privetix.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import backend.BackendServer;

import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.privetix.android.AppTest;
import com.privetix.android.R;
import com.privetix.android.activity.MainActivity_RadioTab;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MyWebViewFragmentTest extends AppTest {

    /** The main screen on a tab of this type, added to the init data for this start only (the data has none). */
    @SuppressWarnings("unchecked")
    static MainActivity_RadioTab mainOnAddedTab(String type) throws Exception {
        BackendServer server = BackendServer.start();
        List<Object> tabs = (List<Object>) ((Map<String, Object>) server.data().get("init")).get("tabs");
        Map<String, Object> tab = new LinkedHashMap<String, Object>();
        tab.put("id", type);
        tab.put("type", type);
        tab.put("name", "资讯");
        // The tab's URL is built from its type, following the pattern of the other tab URLs.
        tab.put("url", "http://m.videoapp.example/mobile/apps/video_action-tab_id-" + type + "_appver-a1.0.html");
        synchronized (server) {
            tabs.add(tab);
        }
        try {
            return StarFragmentTest.mainOnTab(type).get();
        } finally {
            synchronized (server) {
                tabs.remove(tab);
            }
        }
    }

    /** A finger dragging the list down from its top and letting go. */
    static void pullDown(View list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Down at y 10, moves from 50 to 810 in 40-pixel steps, and up at 810, all at the same
        // time t: a drag of 800 pixels.
        for (int y = 50; y <= 810; y += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 810, 0));
    }

    @Test
    public void infoTabShowsEmptyListAndPullDownReportsFailedRequest() throws Exception {
        MainActivity_RadioTab main = mainOnAddedTab("5");
        MyWebViewFragment info = null;
        // Keeps the last MyWebViewFragment found; info stays null when there is none, and the next
        // statement dereferences it.
        for (Object page : MainActivity_RadioTab.mNewBaseFragments) {
            if (page instanceof MyWebViewFragment) {
                info = (MyWebViewFragment) page;
            }
        }
        View view = info.getView();
        // Unlike the other tabs, an empty list here keeps the list visible and shows no error
        // panel.
        assertEquals(0, info.mStaggeredAdapter.getCount());
        assertEquals(View.VISIBLE, view.findViewById(R.id.ptr_staggereGridView_base).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.network_load_error).getVisibility());

        PullToRefreshStaggeredGridView list = (PullToRefreshStaggeredGridView) view.findViewById(R.id.ptr_staggereGridView_base);
        // Waits for the list to be laid out before dragging it.
        assertTrue(until(() -> list.getHeight() > 0));
        pullDown(list);
        assertTrue(until(() -> main.getString(R.string.netword_error).equals(ShadowToast.getTextOfLatestToast())));
        // The failed refresh leaves the list empty.
        assertEquals(0, info.mStaggeredAdapter.getCount());
    }
}
