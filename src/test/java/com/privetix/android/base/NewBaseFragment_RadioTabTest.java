/*
 * Tests the first feed tab of the main screen and its neighbours against the local back end,
 * reaching the main screen through the splash screen as the app does. Fragments are found through
 * MainActivity_RadioTab's static fragment list, expected titles are read straight from the
 * server's data, and pulls are simulated by drag with synthetic touch events. Tests that change
 * the server's maps and lists do so while holding the lock of the object BackendServer.start
 * returns. They restore the data in finally blocks under the same lock, so later tests see the
 * usual data.
 */
package com.privetix.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.privetix.android.AppTest;
import com.privetix.android.R;
import com.privetix.android.activity.AuthorActivity;
import com.privetix.android.activity.HistoryActivity;
import com.privetix.android.activity.MainActivity_RadioTab;
import com.privetix.android.activity.PrivetixSplashActivity;
import com.privetix.android.activity.SearchKeyWordActivity;
import com.privetix.android.activity.VideoDetailActivity;
import com.privetix.android.activity.ZhanwaiAuthorActivity;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.fragment.HeroFragment;
import com.privetix.android.tools.thirdParty.AdControler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class NewBaseFragment_RadioTabTest extends AppTest {

    /** A new process starts without the init data of the test before. */

    @Test
    public void firstPageInColumnsWithFocusStickAndClicks() throws Exception {
        MainActivity_RadioTab main = startMain().get();
        NewBaseFragment_RadioTab feed = feed();
        // More than two children means the header row and at least two items are laid out.
        assertTrue(until(() -> feed.mStaggeredGridView.getChildCount() > 2));
        assertEquals(firstPageTitles(), titles(feed));

        ViewGroup top = null;
        Set<Integer> columns = new HashSet<Integer>();
        View item = null;
        // The child holding the focus pager is the header; every other child is an item whose left
        // edge marks its column, and the first item found is kept for the clicks below.
        for (int i = 0; i < feed.mStaggeredGridView.getChildCount(); i++) {
            View child = feed.mStaggeredGridView.getChildAt(i);
            if (child.findViewById(R.id.top_focus_pager) != null) {
                top = (ViewGroup) child;
            } else {
                columns.add(child.getLeft());
                item = item == null ? child : item;
            }
        }
        // Two distinct left edges among the items means they sit in two columns.
        assertEquals(2, columns.size());
        ViewPager focus = (ViewPager) top.findViewById(R.id.top_focus_pager);
        assertEquals(2, focus.getAdapter().getCount());
        assertEquals("Boss guide", ((TextView) top.findViewById(R.id.tv_focus_title)).getText().toString());
        ViewGroup sticks = (ViewGroup) top.findViewById(R.id.lv_infomations);
        assertEquals("Patch notes video", ((TextView) sticks.getChildAt(0).findViewById(R.id.tv_info_text)).getText().toString());

        // The picture area opens video 1, and the author area opens the author screen with that
        // author's bid and name; opened consumes each started intent, so the next check sees a
        // fresh one.
        item.findViewById(R.id.rl_pic).performClick();
        assertEquals("1", opened(main, VideoDetailActivity.class).<VideoInfo>getParcelableExtra("VideoInfo").id);
        item.findViewById(R.id.rl_author).performClick();
        Intent author = opened(main, AuthorActivity.class);
        assertEquals("101", author.getStringExtra("bid"));
        assertEquals("Alice", author.getStringExtra("title"));
        // The stick row's click starts its screen later than the item clicks, so the test waits
        // for it before taking the intent.
        sticks.getChildAt(0).performClick();
        assertTrue(until(() -> shadowOf(main).peekNextStartedActivity() != null));
        assertEquals("2", opened(main, VideoDetailActivity.class).<VideoInfo>getParcelableExtra("VideoInfo").id);
        // A down and an up at the same point 50 ms apart count as a tap on the pager, which opens
        // the video of the focus page shown first, video 1.
        long t = SystemClock.uptimeMillis();
        focus.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        focus.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        assertTrue(until(() -> shadowOf(main).peekNextStartedActivity() != null));
        assertEquals("1", opened(main, VideoDetailActivity.class).<VideoInfo>getParcelableExtra("VideoInfo").id);

        View actionBar = main.getSupportActionBar().getCustomView();
        actionBar.findViewById(R.id.ibtn_search).performClick();
        opened(main, SearchKeyWordActivity.class);
        actionBar.findViewById(R.id.ibtn_history).performClick();
        opened(main, HistoryActivity.class);
    }

    @Test
    public void laterStartShowsCachedPageFirstAndPullDownRefreshes() throws Exception {
        // The first start fills the cache; its activity is destroyed, so the second start begins
        // from that cache alone.
        ActivityController<MainActivity_RadioTab> first = startMain();
        NewBaseFragment_RadioTab firstFeed = feed();
        assertTrue(until(() -> firstFeed.mVideoList.size() > 0));
        List<String> cached = titles(firstFeed);
        first.pause().stop().destroy();

        Map<String, Object> video = video("1");
        try {
            synchronized (BackendServer.start()) {
                // Moving video 1 out of the tab changes what the server answers now, so the cached
                // page and a fresh one can be told apart.
                video.put("tab", "");
            }
            // The second start uses a bare intent, not the splash, and its titles are checked at
            // once, without waiting for any load.
            Robolectric.buildActivity(MainActivity_RadioTab.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity_RadioTab.class)).setup();
            NewBaseFragment_RadioTab feed = feed();
            assertEquals(cached, titles(feed));
            // The adapter holds one row more than the list: the header at position 0.
            assertEquals(cached.size() + 1, feed.mStaggeredGridView.getAdapter().getCount());

            PullToRefreshStaggeredGridView ptr = (PullToRefreshStaggeredGridView) feed.getView().findViewById(R.id.ptr_staggereGridView_base);
            // Dragging from 10% to 90% of the height pulls down, which reloads the first page from
            // the server.
            drag(ptr, 0.1f, 0.9f);
            assertTrue(until(() -> !titles(feed).equals(cached)));
            assertEquals(firstPageTitles(), titles(feed));
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.refresh_success), ShadowToast.getTextOfLatestToast());
        } finally {
            synchronized (BackendServer.start()) {
                video.put("tab", "1");
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void firstTimeLongPageIsHandedOutByPullUp() throws Exception {
        // Seven copies of videos 1 to 7, with ids 100 to 106, are added to tab 1 and the page size
        // is raised to 20, so one first answer brings more videos than the feed shows at first.
        Map<String, Object> data = BackendServer.start().data();
        List<Object> videos = (List<Object>) data.get("videos");
        Object pageSize = data.get("pageSize");
        List<Object> added = new ArrayList<Object>();
        try {
            for (int i = 0; i < 7; i++) {
                Map<String, Object> copy = new LinkedHashMap<String, Object>(video(String.valueOf(i + 1)));
                copy.put("id", String.valueOf(100 + i));
                copy.put("tab", "1");
                added.add(copy);
            }
            synchronized (BackendServer.start()) {
                videos.addAll(added);
                data.put("pageSize", 20L);
            }
            startMain();
            NewBaseFragment_RadioTab feed = feed();
            assertTrue(until(() -> feed.mVideoList.size() > 0));
            // Only 6 of that answer are shown at first; pull-ups hand out the rest until the list
            // reaches 14, and after that only the no-more toast appears.
            assertEquals(6, feed.mVideoList.size());

            PullToRefreshStaggeredGridView ptr = (PullToRefreshStaggeredGridView) feed.getView().findViewById(R.id.ptr_staggereGridView_base);
            // Each poll drags up again, so a pull-up that comes before the grid is ready to load
            // is simply repeated.
            assertTrue(until(() -> {
                drag(ptr, 0.9f, 0.1f);
                return feed.mVideoList.size() > 6;
            }));
            assertEquals(14, feed.mVideoList.size());
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.refresh_success), ShadowToast.getTextOfLatestToast());
            String noMore = RuntimeEnvironment.getApplication().getString(R.string.loading_no_more_data);
            assertTrue(until(() -> {
                drag(ptr, 0.9f, 0.1f);
                return noMore.equals(ShadowToast.getTextOfLatestToast());
            }));
            assertEquals(14, feed.mVideoList.size());

            // indexOf finds the first item titled like video 7; the copy made above keeps video
            // 7's uservideo, so either match gives the same value. The adapter position is one
            // higher because of the header row.
            int offSite = titles(feed).indexOf(video("7").get("title"));
            feed.mStaggeredGridView.getAdapter().getView(offSite + 1, null, feed.mStaggeredGridView).findViewById(R.id.rl_author).performClick();
            Intent author = opened((MainActivity_RadioTab) feed.getActivity(), ZhanwaiAuthorActivity.class);
            assertEquals(video("7").get("uservideo"), author.getStringExtra("uservideo"));
        } finally {
            synchronized (BackendServer.start()) {
                // removeAll matches by equality, so exactly the added copies are taken out before
                // the original page size is put back.
                videos.removeAll(added);
                data.put("pageSize", pageSize);
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void failedFirstLoadShowsErrorAndRetryLoads() throws Exception {
        // The splash runs with the tab list intact; the first tab is then removed before the main
        // screen is built, so the feed's first load fails.
        PrivetixSplashActivity splash = Robolectric.buildActivity(PrivetixSplashActivity.class).setup().get();
        assertTrue(until(() -> shadowOf(splash).peekNextStartedActivity() != null));
        Map<String, Object> init = (Map<String, Object>) BackendServer.start().data().get("init");
        List<Object> tabs = (List<Object>) init.get("tabs");
        Object tab = tabs.get(0);
        NewBaseFragment_RadioTab feed;
        try {
            synchronized (BackendServer.start()) {
                tabs.remove(0);
            }
            Robolectric.buildActivity(MainActivity_RadioTab.class, shadowOf(splash).getNextStartedActivity()).setup();
            feed = feed();
            View error = feed.getView().findViewById(R.id.network_load_error);
            assertTrue(until(() -> error.getVisibility() == View.VISIBLE));
            assertEquals(0, feed.mVideoList.size());
        } finally {
            synchronized (BackendServer.start()) {
                tabs.add(0, tab);
            }
        }
        // The retry comes after the finally block has put the tab back, so this time the load can
        // succeed and the grid replaces the error view.
        feed.getView().findViewById(R.id.btn_retry).performClick();
        assertTrue(until(() -> feed.mVideoList.size() > 0));
        assertEquals(View.GONE, feed.getView().findViewById(R.id.network_load_error).getVisibility());
        assertEquals(View.VISIBLE, feed.getView().findViewById(R.id.ptr_staggereGridView_base).getVisibility());
    }

    @Test
    public void eachFeedTabStartsWithItsOwnCachedPage() throws Exception {
        // Moving the pager to the last page makes that tab load too; the test waits until the
        // first feed, the last feed and the hero fragment before it have all loaded.
        ActivityController<MainActivity_RadioTab> first = startMain();
        int last = MainActivity_RadioTab.mNewBaseFragments.size() - 1;
        ((ViewPager) first.get().findViewById(R.id.pager)).setCurrentItem(last);
        NewBaseFragment_RadioTab feed = feed();
        NewBaseFragment_RadioTab latest = (NewBaseFragment_RadioTab) MainActivity_RadioTab.mNewBaseFragments.get(last);
        HeroFragment hero = (HeroFragment) MainActivity_RadioTab.mNewBaseFragments.get(last - 1);
        assertTrue(until(() -> feed.mVideoList.size() > 0 && latest.mVideoList.size() > 0 && hero.loadStatus == 4));
        List<String> feedTitles = titles(feed);
        List<String> latestTitles = titles(latest);
        first.pause().stop().destroy();

        // With the server stopped for the second start, any titles shown can only come from each
        // tab's own cache.
        BackendServer.stop();
        try {
            MainActivity_RadioTab again = Robolectric.buildActivity(MainActivity_RadioTab.class,
                    new Intent(RuntimeEnvironment.getApplication(), MainActivity_RadioTab.class)).setup().get();
            // feed() reads the static list at each call, so here it returns the new main screen's
            // first fragment.
            assertEquals(feedTitles, titles(feed()));
            ((ViewPager) again.findViewById(R.id.pager)).setCurrentItem(last);
            assertEquals(latestTitles, titles((NewBaseFragment_RadioTab) MainActivity_RadioTab.mNewBaseFragments.get(last)));
        } finally {
            BackendServer.start();
        }
    }

    /**
     * Runs the splash, waits for the screen it starts and builds the main screen from that intent.
     */
    private static ActivityController<MainActivity_RadioTab> startMain() {
        PrivetixSplashActivity splash = Robolectric.buildActivity(PrivetixSplashActivity.class).setup().get();
        assertTrue(until(() -> shadowOf(splash).peekNextStartedActivity() != null));
        return Robolectric.buildActivity(MainActivity_RadioTab.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    private static NewBaseFragment_RadioTab feed() {
        return (NewBaseFragment_RadioTab) MainActivity_RadioTab.mNewBaseFragments.get(0);
    }

    private static List<String> titles(NewBaseFragment_RadioTab feed) {
        List<String> titles = new ArrayList<String>();
        for (VideoInfo info : feed.mVideoList) {
            titles.add(info.title);
        }
        return titles;
    }

    @SuppressWarnings("unchecked")
    private static List<String> firstPageTitles() throws Exception {
        Map<String, Object> data = BackendServer.start().data();
        String tab = AdControler.getInstance().mTabInfos.get(0).id;
        List<String> titles = new ArrayList<String>();
        for (Object video : (List<Object>) data.get("videos")) {
            if (tab.equals(((Map<String, Object>) video).get("tab")) && titles.size() < ((Number) data.get("pageSize")).intValue()) {
                titles.add((String) ((Map<String, Object>) video).get("title"));
            }
        }
        return titles;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> video(String id) throws Exception {
        for (Object video : (List<Object>) BackendServer.start().data().get("videos")) {
            if (id.equals(((Map<String, Object>) video).get("id"))) {
                return (Map<String, Object>) video;
            }
        }
        return null;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so two calls in a row see two
     * different starts.
     */
    private static Intent opened(MainActivity_RadioTab main, Class<?> screen) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Drags from one height fraction of the view to another. */
    private static void drag(View view, float from, float to) {
        // The pointer stays at mid-width, moves in ten steps 20 ms apart and lifts at 400 ms; for
        // a 1000-pixel-high view dragged from 0.1 to 0.9, the moves go 180, 260 and so on up to
        // 900, a pull down.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float fromY = from * view.getHeight();
        float toY = to * view.getHeight();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, toY, 0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void focusThatArrivesWithAPullDownIsShownOnTop() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Removing this stored page makes the feed start without any focus cached by an earlier
        // run.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .remove("fetched_content_in_NewBaseFragment_RadioTab_1").commit();
        List<Object> focus = (List<Object>) BackendServer.start().data().get("focus");
        List<Object> saved = new ArrayList<Object>(focus);
        try {
            synchronized (BackendServer.start()) {
                focus.clear();
            }
            startMain();
            NewBaseFragment_RadioTab feed = feed();
            assertTrue(until(() -> feed.mVideoList.size() > 0));
            // With the server's focus list cleared, the first load brings no focus.
            assertEquals(0, feed.mFocusInfoList.size());
            synchronized (BackendServer.start()) {
                focus.addAll(saved);
            }
            drag(feed.getView().findViewById(R.id.ptr_staggereGridView_base), 0.1f, 0.9f);
            // Only the pull down, made after the focus is put back, brings the two focus entries;
            // the header built at position 0 must then show the focus area with the first title.
            assertTrue(until(() -> feed.mFocusInfoList.size() == 2));
            View top = feed.mStaggeredGridView.getAdapter().getView(0, null, feed.mStaggeredGridView);
            assertEquals(View.VISIBLE, top.findViewById(R.id.rl_top_focus).getVisibility());
            assertEquals("Boss guide", ((TextView) top.findViewById(R.id.tv_focus_title)).getText().toString());
        } finally {
            synchronized (BackendServer.start()) {
                // Clearing before adding back restores the list exactly as it was saved.
                focus.clear();
                focus.addAll(saved);
            }
        }
    }
}
