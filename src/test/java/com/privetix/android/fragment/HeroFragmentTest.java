/*
 * Tests the hero tab of the main screen (tab "7") and the hero screen it opens, using
 * StarFragmentTest's helpers to start the main screen and to reach the tab's init entry. The first
 * test checks that two heroes are listed and that tapping one opens HeroActivity, which lists that
 * hero's two LOL videos and shows the hero's name in its action bar. The other two tests show the
 * error panel for a failed request, an empty hero list and an answer that is not JSON. Retry
 * reloads the heroes, and the server data and tab URL are restored each time.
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
import com.privetix.android.activity.HeroActivity;
import com.privetix.android.activity.MainActivity_RadioTab;
import com.selretro.library.views.StaggeredGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HeroFragmentTest extends AppTest {

    /**
     * Returns the HeroFragment from the latest main-screen start, or null, which callers
     * dereference.
     */
    static HeroFragment heroTab() {
        for (Object page : MainActivity_RadioTab.mNewBaseFragments) {
            if (page instanceof HeroFragment) {
                return (HeroFragment) page;
            }
        }
        return null;
    }

    @Test
    public void heroTabListsHeroesAndHeroScreenListsTheHerosVideos() {
        MainActivity_RadioTab main = StarFragmentTest.mainOnTab("7").get();
        HeroFragment heroes = heroTab();
        assertTrue(until(() -> heroes.mStaggeredAdapter != null && heroes.mStaggeredAdapter.getCount() == 2));
        // Position 1 of the two heroes is Mage; a fresh row view is built for it from the adapter.
        View mage = heroes.mStaggeredAdapter.getView(1, null, heroes.mStaggeredGridView);
        assertEquals("Mage", ((TextView) mage.findViewById(R.id.tv_hero_name)).getText().toString());

        mage.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(HeroActivity.class.getName(), open.getComponent().getClassName());
        HeroActivity hero = Robolectric.buildActivity(HeroActivity.class, open).setup().get();
        StaggeredGridView grid = ((PullToRefreshStaggeredGridView) hero.findViewById(R.id.ptr_staggereGridView_base)).getRefreshableView();
        assertTrue(until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
        assertEquals("LOL mid lane basics", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("LOL jungle route", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Mage", ((TextView) hero.getSupportActionBar().getCustomView().findViewById(R.id.tv_title)).getText().toString());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void heroTabShowsErrorViewOnFailedRequestOrEmptyListAndRetryReloads() throws Exception {
        BackendServer server = BackendServer.start();
        Map<String, Object> tab = StarFragmentTest.initTab("7");
        Object url = tab.get("url");
        // Id 99 has no tab, so the hero list request fails.
        tab.put("url", "http://m.videoapp.example/mobile/apps/video_action-tab_id-99_appver-a1.0.html");
        StarFragmentTest.mainOnTab("7");
        HeroFragment failed = heroTab();
        // Keeps the result and restores the URL before asserting, so a failure cannot leave the
        // bad URL behind.
        boolean errorShown = until(() -> failed.getView().findViewById(R.id.network_load_error).getVisibility() == View.VISIBLE);
        tab.put("url", url);
        assertTrue(errorShown);

        List<Object> heroes = (List<Object>) server.data().get("heroes");
        List<Object> saved = new ArrayList<Object>(heroes);
        synchronized (server) {
            heroes.clear();
        }
        StarFragmentTest.mainOnTab("7");
        HeroFragment empty = heroTab();
        // An empty hero list also shows the error panel; the heroes are restored before retry is
        // clicked.
        errorShown = until(() -> empty.getView().findViewById(R.id.network_load_error).getVisibility() == View.VISIBLE);
        synchronized (server) {
            heroes.addAll(saved);
        }
        assertTrue(errorShown);
        empty.getView().findViewById(R.id.btn_retry).performClick();
        assertTrue(until(() -> empty.mStaggeredAdapter != null && empty.mStaggeredAdapter.getCount() == 2));
        assertEquals(View.VISIBLE, empty.getView().findViewById(R.id.ptr_staggereGridView_base).getVisibility());
    }

    @Test
    public void heroTabShowsErrorViewWhenTheAnswerIsNotJson() throws Exception {
        Map<String, Object> tab = StarFragmentTest.initTab("7");
        Object url = tab.get("url");
        // Points the tab at a page whose answer, as the test name says, is not JSON.
        tab.put("url", "http://m.videoapp.example/mobile/apps/video_action-guideMobile_appver-a1.0.html");
        try {
            StarFragmentTest.mainOnTab("7");
            HeroFragment hero = heroTab();
            assertTrue(until(() -> hero.getView().findViewById(R.id.network_load_error).getVisibility() == View.VISIBLE));
            // The loading view must be hidden too, so a failed parse ends the loading state as a
            // failed request does.
            assertEquals(View.GONE, hero.getView().findViewById(R.id.network_loading).getVisibility());
        } finally {
            tab.put("url", url);
        }
    }
}
