/*
 * Robolectric tests for the list tabs of the main screen. Each test puts a tab fragment inside a
 * bare SherlockFragmentActivity, together with a TabInfo. That TabInfo comes from the init data in
 * the BackendServer, or is made up for a tab type that data lacks. The test then waits for the
 * grid to fill from the server and checks three things: the item text, the activity an item click
 * starts, and the empty or failed-load views. The helpers are shared by the tests: initTab and
 * addedTab build the TabInfo, host attaches the fragment and waits for its view, started reads the
 * next started activity, and pullDown drives a pull-to-refresh drag.
 */
package com.privetix.android.fragment2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.privetix.android.AppTest;
import com.privetix.android.R;
import com.privetix.android.activity.GanhuoActivity;
import com.privetix.android.activity.HeroActivity;
import com.privetix.android.activity.LoginActivity;
import com.privetix.android.activity.StarWebViewActivity3;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.entity.GanhuoInfo;
import com.privetix.android.entity.HeroInfo;
import com.privetix.android.entity.StarInfo;
import com.privetix.android.entity.TabInfo;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TabFragmentsTest extends AppTest {

    @Before
    public void logOut() {
        // Login state lives in static fields that outlive a single test, so the flag and the user
        // info are both cleared. The star test below relies on this when it expects the add-idol
        // button to open LoginActivity.
        PrivetixApplication.setLogined(false); // another test may have logged in
        PrivetixApplication.loginUserInfo = null;
    }

    /** The init data's tab of this type, as MainActivity_RadioTab gets it. */
    @SuppressWarnings("unchecked")
    static TabInfo initTab(String type) throws Exception {
        // Reads the "tabs" list of the "init" entry straight from the running server's live data,
        // not over HTTP. The first tab whose "type" string equals the argument wins. A type with
        // no tab gives null, which host would then put under "tabInfo".
        for (Object tab : (List<Object>) ((Map<String, Object>) BackendServer.start().data().get("init")).get("tabs")) {
            if (type.equals(((Map<String, Object>) tab).get("type"))) {
                // The tab's map is wrapped in a JSONObject because TabInfo is built from JSON, so
                // every field the data file gives that tab reaches the fragment.
                return new TabInfo(new JSONObject((Map<String, Object>) tab));
            }
        }
        return null;
    }

    /** A tab of a type the init data has none of. */
    static TabInfo addedTab(String type) throws Exception {
        // The id and the type are both the argument. On the BackendServer this URL parses to
        // action "tab" with id equal to the type. With no init tab of that id, the server answers
        // 404, which is the failed request the pull-down tests expect.
        return new TabInfo(new JSONObject().put("id", type).put("type", type).put("name", "资讯")
                .put("url", "http://m.videoapp.example/mobile/apps/video_action-tab_id-" + type + "_appver-a1.0.html"));
    }

    /** The fragment in its own host with the tab's TabInfo under "tabInfo", as MainActivity_RadioTab gives it. */
    static <F extends SherlockFragment> F host(F fragment, TabInfo tab) {
        // setup() takes the host through create, start and resume, so the fragment added next
        // joins an activity that is already resumed.
        SherlockFragmentActivity host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
        Bundle arguments = new Bundle();
        arguments.putParcelable("tabInfo", tab);
        fragment.setArguments(arguments);
        // commit() only schedules the transaction, so the fragment has no view until the
        // transaction runs. The wait below ensures callers get a fragment whose view exists.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        until(() -> fragment.getView() != null);
        return fragment;
    }

    static Intent started(SherlockFragment fragment) {
        // getNextStartedActivity removes the intent it returns. A test that clicks twice therefore
        // reads the two starts in order, each with its own call.
        return shadowOf(fragment.getActivity()).getNextStartedActivity();
    }

    static String text(View item, int id) {
        // Throws ClassCastException if the view with that id is not a TextView, and
        // NullPointerException if the item has no view with that id.
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /** A finger dragging the list down from its top and letting go. */
    static void pullDown(View list) {
        // All events share one down time and event time. The finger goes down at y 10, then moves
        // from 50 to 810 in 40-pixel steps (20 moves), then lifts at 810. That is an 800-pixel
        // drag downwards at x 100.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 50; y <= 810; y += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 810, 0));
    }

    @Test
    public void starTabListsStarsAsksLoginBeforeAddingIdolAndOpensStarPage() throws Exception {
        StarFragment2 star = host(new StarFragment2(), initTab("2"));
        // Three is the number of stars the data file holds. The adapter must exist and be full
        // before any item view is built.
        assertTrue(until(() -> star.gridView.getAdapter() != null && star.gridView.getAdapter().getCount() == 3));
        // A null convertView makes the adapter inflate a fresh item for position 1 (the second
        // star), with the click handlers it sets for that position.
        View bob = star.adapter.getView(1, null, star.gridView);
        assertEquals("Bob", text(bob, R.id.tv_author_name));
        assertEquals("CF highlights", text(bob, R.id.tv_introduction));

        // logOut cleared the login, so asking to add this star as an idol must start
        // LoginActivity.
        bob.findViewById(R.id.ibtn_add_idol).performClick();
        assertEquals(LoginActivity.class.getName(), started(star).getComponent().getClassName());
        bob.performClick();
        // Clicking the whole item opens the star page. The StarInfo extra must carry bid 102, the
        // bid of the second star.
        Intent page = started(star);
        assertEquals(StarWebViewActivity3.class.getName(), page.getComponent().getClassName());
        assertEquals("102", ((StarInfo) page.getParcelableExtra("StarInfo")).getBid());
    }

    @Test
    public void loginActionBroadcastRedrawsStarList() throws Exception {
        StarFragment2 star = host(new StarFragment2(), initTab("2"));
        assertTrue(until(() -> star.gridView.getAdapter() != null && star.gridView.getAdapter().getCount() == 3));
        // The anonymous observer can only touch effectively final locals, so the count is kept in
        // a mutable AtomicInteger.
        AtomicInteger redraws = new AtomicInteger();
        star.adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws.incrementAndGet();
            }
        });
        // A LOGIN_ACTION broadcast with loginResult true must change the adapter's data set
        // exactly once. Idling the main looper delivers the broadcast before the count is read.
        star.getActivity().sendBroadcast(new Intent("LOGIN_ACTION").putExtra("loginResult", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, redraws.get());
    }

    @Test
    public void topicsTabListsTopicsAndOpensTopic() throws Exception {
        GanhuoFragment2 topics = host(new GanhuoFragment2(), initTab("3"));
        // Two topics come from the data file. The second item's title and description are checked,
        // then its click must open GanhuoActivity with that topic's GanhuoInfo.
        assertTrue(until(() -> topics.gridView.getAdapter() != null && topics.gridView.getAdapter().getCount() == 2));
        View basics = topics.adapter.getView(1, null, topics.gridView);
        assertEquals("Learn the basics", text(basics, R.id.tv_name1));
        assertEquals("Beginner videos", text(basics, R.id.tv_discription1));

        basics.performClick();
        Intent open = started(topics);
        assertEquals(GanhuoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Learn the basics", ((GanhuoInfo) open.getParcelableExtra("GanhuoInfo")).getTitle());
    }

    @Test
    public void heroTabListsHeroesAndOpensHero() throws Exception {
        HeroFragment2 heroes = host(new HeroFragment2(), initTab("7"));
        // Two heroes come from the data file. A click on the second must open HeroActivity with
        // its HeroInfo.
        assertTrue(until(() -> heroes.gridView.getAdapter() != null && heroes.gridView.getAdapter().getCount() == 2));
        View mage = heroes.adapter.getView(1, null, heroes.gridView);
        assertEquals("Mage", text(mage, R.id.tv_hero_name));

        mage.performClick();
        Intent open = started(heroes);
        assertEquals(HeroActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Mage", ((HeroInfo) open.getParcelableExtra("HeroInfo")).title);
    }

    @Test
    public void starListTabShowsEmptyListAndPullDownReportsFailedRequest() throws Exception {
        // Tab type 5 is made up, so its list starts with no items while the pull-to-refresh view
        // stays visible.
        StarListFragment stars = host(new StarListFragment(), addedTab("5"));
        assertEquals(0, stars.gridView.getAdapter().getCount());
        assertEquals(View.VISIBLE, stars.refreshView.getVisibility());
        // A touch drag only acts on a view that has been laid out, so the gesture waits until the
        // refresh view has a height.
        assertTrue(until(() -> stars.refreshView.getHeight() > 0));
        pullDown(stars.refreshView);
        // The refresh request fails, so the app's network error string must appear as a toast and
        // the grid must stay empty.
        assertTrue(until(() -> stars.getString(R.string.netword_error).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, stars.gridView.getAdapter().getCount());
    }

    @Test
    public void infoTabShowsEmptyListAndPullDownReportsFailedRequest() throws Exception {
        InfoFragment info = host(new InfoFragment(), addedTab("6"));
        assertEquals(0, info.gridView.getAdapter().getCount());
        assertEquals(View.VISIBLE, info.refreshView.getVisibility());
        assertTrue(until(() -> info.refreshView.getHeight() > 0));
        pullDown(info.refreshView);
        assertTrue(until(() -> info.getString(R.string.netword_error).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, info.gridView.getAdapter().getCount());

        // a first load answered with a page that is no JSON shows the error view and its retry
        info.state = 3;
        // The fragment is put in the state the comment above calls a first load. The listener is
        // then called directly with status 200, no headers and an HTML body that cannot parse as
        // JSON, skipping the network.
        info.updateVisibility(true);
        info.loaderListener.onSuccess(200, null, "<html>busy</html>");
        assertEquals(View.VISIBLE, info.getView().findViewById(R.id.network_load_error).getVisibility());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void emptyListsShowErrorView() throws Exception {
        // start() returns the server that is already running, so this data map is the one the
        // fragments' requests are answered from.
        BackendServer server = BackendServer.start();
        String[] keys = { "stars", "topics", "heroes" };
        List<List<Object>> saved = new ArrayList<List<Object>>();
        // The server answers each request while holding its own lock. The three lists are
        // therefore copied and cleared under that lock, so no request sees them half-emptied.
        synchronized (server) {
            for (String key : keys) {
                saved.add(new ArrayList<Object>((List<Object>) server.data().get(key)));
                ((List<Object>) server.data().get(key)).clear();
            }
        }
        try {
            // Each fragment is hosted in turn against empty star, topic and hero lists. An empty
            // first page must show the load-error view and hide the pull-to-refresh grid.
            for (SherlockFragment tab : new SherlockFragment[] { host(new StarFragment2(), initTab("2")),
                    host(new GanhuoFragment2(), initTab("3")), host(new HeroFragment2(), initTab("7")) }) {
                View error = tab.getView().findViewById(R.id.network_load_error);
                assertTrue(until(() -> error.getVisibility() == View.VISIBLE));
                assertEquals(View.GONE, tab.getView().findViewById(R.id.ptr_staggereGridView_base).getVisibility());
            }
        } finally {
            // Restored in finally so a failed assertion does not leave the shared server with
            // empty lists for the tests that follow. addAll refills the same list objects that the
            // data map holds.
            synchronized (server) {
                for (int i = 0; i < keys.length; i++) {
                    ((List<Object>) server.data().get(keys[i])).addAll(saved.get(i));
                }
            }
        }
    }
}
