/*
 * Tests the topic tab of the main screen (tab "3") and the topic screen it opens, using
 * StarFragmentTest's helpers to start the main screen on a tab and to reach that tab's init entry.
 * The first test checks that two topics are listed and that a tapped topic opens GanhuoActivity,
 * which lists that topic's two videos and shows the topic's name in its action bar. The second
 * test makes the tab's request fail, then empties the server's topic list, checking the error
 * panel each time and that retry reloads both topics.
 */
package com.privetix.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.privetix.android.AppTest;
import com.privetix.android.R;
import com.privetix.android.activity.GanhuoActivity;
import com.privetix.android.activity.MainActivity_RadioTab;
import com.selretro.library.views.StaggeredGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GanhuoFragmentTest extends AppTest {

    /**
     * Searches the main screen's static page list, so it finds the page made by the latest start;
     * returns null when there is none, and callers dereference it.
     */
    static GanhuoFragment topicTab() {
        for (Object page : MainActivity_RadioTab.mNewBaseFragments) {
            if (page instanceof GanhuoFragment) {
                return (GanhuoFragment) page;
            }
        }
        return null;
    }

    @Test
    public void topicTabListsTopicsAndTopicScreenListsItsVideos() {
        MainActivity_RadioTab main = StarFragmentTest.mainOnTab("3").get();
        GanhuoFragment topics = topicTab();
        assertTrue(until(() -> topics.mStaggeredAdapter != null && topics.mStaggeredAdapter.getCount() == 2));
        View first = topics.mStaggeredAdapter.getView(0, null, topics.mStaggeredGridView);
        assertEquals("Best of the week", ((TextView) first.findViewById(R.id.tv_name1)).getText().toString());
        assertEquals("Top picks", ((TextView) first.findViewById(R.id.tv_discription1)).getText().toString());

        first.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(GanhuoActivity.class.getName(), open.getComponent().getClassName());
        GanhuoActivity topic = Robolectric.buildActivity(GanhuoActivity.class, open).setup().get();
        StaggeredGridView grid = ((PullToRefreshStaggeredGridView) topic.findViewById(R.id.ptr_staggereGridView_base)).getRefreshableView();
        assertTrue(until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
        assertEquals("DNF boss guide part 1", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("CF sniper highlights", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Best of the week", ((TextView) topic.getSupportActionBar().getCustomView().findViewById(R.id.tv_title)).getText().toString());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void topicTabShowsErrorViewOnFailedRequestOrEmptyListAndRetryReloads() throws Exception {
        BackendServer server = BackendServer.start();
        Map<String, Object> tab = StarFragmentTest.initTab("3");
        Object url = tab.get("url");
        // Id 99 has no tab on the server, so the tab's list request fails.
        tab.put("url", "http://m.videoapp.example/mobile/apps/video_action-tab_id-99_appver-a1.0.html");
        StarFragmentTest.mainOnTab("3");
        GanhuoFragment failed = topicTab();
        // The result is stored and the URL restored before asserting, so a failed assertion does
        // not leave the bad URL for later tests.
        boolean errorShown = until(() -> failed.getView().findViewById(R.id.network_load_error).getVisibility() == View.VISIBLE);
        tab.put("url", url);
        assertTrue(errorShown);

        List<Object> topics = (List<Object>) server.data().get("topics");
        List<Object> saved = new ArrayList<Object>(topics);
        synchronized (server) {
            topics.clear();
        }
        StarFragmentTest.mainOnTab("3");
        GanhuoFragment empty = topicTab();
        // An empty topic list shows the same error panel as a failed request.
        errorShown = until(() -> empty.getView().findViewById(R.id.network_load_error).getVisibility() == View.VISIBLE);
        synchronized (server) {
            topics.addAll(saved);
        }
        assertTrue(errorShown);
        empty.getView().findViewById(R.id.btn_retry).performClick();
        assertTrue(until(() -> empty.mStaggeredAdapter.getCount() == 2));
        assertEquals(View.VISIBLE, empty.getView().findViewById(R.id.ptr_staggereGridView_base).getVisibility());
    }
}
