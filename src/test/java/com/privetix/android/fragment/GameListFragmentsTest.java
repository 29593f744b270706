/*
 * Tests the video-list fragments (recommend, anchor, CF, DNF and LOL) by hosting each one in a
 * bare SherlockFragmentActivity and checking its first page against the back end's videos. The
 * checks cover item counts, the first title, and the intents that tapping the picture, the author
 * and the game name start. The public static helpers take a fragment and its grid id, so other
 * test classes can call them as well. The error helpers stop the server or empty its video list
 * and undo that in finally blocks. They then check the retry panel and the action-bar refresh.
 */
package com.privetix.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.privetix.android.AppTest;
import com.privetix.android.R;
import com.privetix.android.activity.AuthorActivity;
import com.privetix.android.activity.VideoPlayActivity;
import com.selretro.library.views.StaggeredGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The game lists: nothing in the code creates them, so each runs in a plain host, as a pager page. */
public class GameListFragmentsTest extends AppTest {

    /** The fragment in its own host, shown as a pager shows its page; its grid, which the first page loads into. */
    public static StaggeredGridView hostedList(SherlockFragment fragment, int gridId) {
        // setup() takes the host through create, start and resume; the fragment commit runs
        // asynchronously, hence the wait for its view.
        SherlockFragmentActivity host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        assertTrue(until(() -> fragment.getView() != null));
        // Sets the hint a pager sets on its current page.
        fragment.setUserVisibleHint(true);
        return (StaggeredGridView) fragment.getView().findViewById(gridId);
    }

    static boolean loaded(StaggeredGridView grid) {
        // Needs at least one row, so an empty answer never satisfies it and the wait gives false.
        return until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
    }

    /** Shows the game's videos, first title given; the picture plays it, the author opens the author page. */
    public static View listsGameAndOpensPlayerAndAuthor(SherlockFragment fragment, int gridId, int count, String title, String bid) {
        StaggeredGridView grid = hostedList(fragment, gridId);
        assertTrue(loaded(grid));
        assertEquals(count, grid.getAdapter().getCount());
        // Builds a fresh row for position 0 from the adapter rather than reading a laid-out child,
        // so the check does not depend on layout.
        View item = grid.getAdapter().getView(0, null, grid);
        assertEquals(title, ((TextView) item.findViewById(R.id.tv_title)).getText().toString());
        item.findViewById(R.id.rl_pic).performClick();
        Intent play = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(title, play.getStringExtra("title"));
        // The video address travels under the key "flv"; only its .mp4 ending is checked.
        assertTrue(play.getStringExtra("flv").endsWith(".mp4"));
        item.findViewById(R.id.rl_author).performClick();
        Intent author = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(AuthorActivity.class.getName(), author.getComponent().getClassName());
        assertEquals(bid, author.getStringExtra("bid"));
        return item;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> video(String id) throws Exception {
        // Linear search of the server's videos by id; returns null when the id is absent, and the
        // caller then calls put on it.
        for (Object video : (List<Object>) BackendServer.start().data().get("videos")) {
            if (id.equals(((Map<String, Object>) video).get("id"))) {
                return (Map<String, Object>) video;
            }
        }
        return null;
    }

    @Test
    public void recommendListsTopVideosAndItsGameNameOpensTheGamePage() throws Exception {
        Map<String, Object> first = video("1");
        // Gives video 1 a game page so that tapping its game name has a link to open; finally
        // writes an empty string back.
        first.put("gameUrl", "http://m.videoapp.example/game/dnf.html");
        try {
            RecommendFragment fragment = new RecommendFragment();
            View item = listsGameAndOpensPlayerAndAuthor(fragment, R.id.staggereGridView_recommend, 4, "DNF boss guide part 1", "101");
            item.findViewById(R.id.tv_game).performClick();
            // The game name opens the link with ACTION_VIEW instead of an app screen.
            Intent game = shadowOf(fragment.getActivity()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, game.getAction());
            assertEquals("http://m.videoapp.example/game/dnf.html", game.getDataString());
        } finally {
            first.put("gameUrl", "");
        }
    }

    @Test
    public void anchorListsAnchorVideos() {
        listsGameAndOpensPlayerAndAuthor(new AnchorFragment(), R.id.staggereGridView_anchor, 1, "Anchor evening show", "102");
    }

    @Test
    public void cfListsCfVideos() {
        listsGameAndOpensPlayerAndAuthor(new CFFragment(), R.id.staggereGridView_cf, 3, "CF sniper highlights", "102");
    }

    @Test
    public void dnfListsDnfVideos() {
        // DNFFragment's grid carries the id staggereGridView_anchor.
        listsGameAndOpensPlayerAndAuthor(new DNFFragment(), R.id.staggereGridView_anchor, 4, "DNF boss guide part 1", "101");
    }

    @Test
    public void lolListsLolVideos() {
        listsGameAndOpensPlayerAndAuthor(new LOLFragment(), R.id.staggereGridView_lol, 3, "LOL mid lane basics", "103");
    }

    /** Failed or empty first load: the retry panel, whose button loads again. */
    public static void firstLoadErrorsShowRetryPanel(SherlockFragment failing, SherlockFragment empty, int gridId) throws Exception {
        // With the server down the first request fails; restarting it in finally keeps later tests
        // from running without a server.
        BackendServer.stop();
        try {
            hostedList(failing, gridId);
            assertTrue(until(() -> failing.getView().findViewById(R.id.network_load_error).getVisibility() == View.VISIBLE));
        } finally {
            BackendServer.start();
        }
        BackendServer server = BackendServer.start();
        @SuppressWarnings("unchecked")
        List<Object> videos = (List<Object>) server.data().get("videos");
        // Copies the list before clearing it, so the restore puts the same entries back in their
        // order.
        List<Object> saved = new ArrayList<Object>(videos);
        StaggeredGridView grid;
        synchronized (server) {
            videos.clear();
        }
        try {
            grid = hostedList(empty, gridId);
            assertTrue(until(() -> empty.getView().findViewById(R.id.network_load_error).getVisibility() == View.VISIBLE));
            // An empty answer hides the grid as well as showing the panel.
            assertEquals(View.GONE, grid.getVisibility());
        } finally {
            synchronized (server) {
                // The videos are restored before retry is pressed, so the retry loads real data.
                videos.addAll(saved);
            }
        }
        empty.getView().findViewById(R.id.btn_retry).performClick();
        assertTrue(loaded(grid));
        // One row, because the only caller passes AnchorFragment, which lists one video.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, empty.getView().findViewById(R.id.network_load_error).getVisibility());
    }

    /** The action bar's refresh reloads page one and says so; a failed one says so and keeps the list. */
    public static void refreshReloadsOrTellsOfFailure(SherlockFragment fragment, int gridId) throws Exception {
        StaggeredGridView grid = hostedList(fragment, gridId);
        assertTrue(loaded(grid));
        // The refresh button sits in the host activity's action-bar custom view, not in the
        // fragment's layout.
        View refresh = fragment.getSherlockActivity().getSupportActionBar().getCustomView().findViewById(R.id.ibtn_refresh);
        refresh.performClick();
        String refreshed = fragment.getString(R.string.refresh_success);
        assertTrue(until(() -> refreshed.equals(ShadowToast.getTextOfLatestToast())));
        // Still one row after a refresh: page one is replaced, not appended.
        assertEquals(1, grid.getAdapter().getCount());
        BackendServer.stop();
        try {
            refresh.performClick();
            String failed = fragment.getString(R.string.netword_error);
            assertTrue(until(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            BackendServer.start();
        }
        // A failed refresh keeps the row loaded earlier.
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void anchorFirstLoadErrorsShowRetryPanel() throws Exception {
        firstLoadErrorsShowRetryPanel(new AnchorFragment(), new AnchorFragment(), R.id.staggereGridView_anchor);
    }

    @Test
    public void anchorRefreshReloadsOrTellsOfFailure() throws Exception {
        refreshReloadsOrTellsOfFailure(new AnchorFragment(), R.id.staggereGridView_anchor);
    }
}
