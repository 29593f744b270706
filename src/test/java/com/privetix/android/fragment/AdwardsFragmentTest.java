/*
 * Drives the credit store's awards page and exchange-history page from end to end under
 * Robolectric, against the test back end. Each test first resets the login flag and the device's
 * points, because both persist across tests. Helpers switch pager pages by clicking title-bar
 * tabs, wait for the awards grid to fill, find the latest dialog that holds a given view, and send
 * touch drags that load more. The tests cover tips when login or points are missing, exchanging
 * after logging in, card dialogs and point deductions, refusal of a sold-out item, history order
 * and validity, a refresh that answers late, and the opening-time window that hides the list.
 */
package com.privetix.android.fragment;

import static com.privetix.android.activity.CreditsTaskActivityTest.openStore;
import static com.privetix.android.activity.CreditsTaskActivityTest.total;
import static com.privetix.android.activity.CreditsTaskActivityTest.udid;
import static com.privetix.android.activity.CreditsTaskActivityTest.wallOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.privetix.android.AppTest;
import com.privetix.android.R;
import com.privetix.android.activity.CreditsTaskActivity;
import com.privetix.android.activity.LoginActivity;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.entity.ExchangeHistoryInfo;
import com.selretro.library.views.StaggeredGridView;
import com.solreza.view.KYViewPagerTitleBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class AdwardsFragmentTest extends AppTest {

    /**
     * Casts the found view to TextView, so an id that names another kind of view throws
     * ClassCastException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Page 1 clicks the second title; any other value clicks the third, which the tests use for
     * page 2, the history.
     */
    private static void showPage(CreditsTaskActivity store, int page) {
        KYViewPagerTitleBar titles = (KYViewPagerTitleBar) store.findViewById(R.id.pagertitle_bar);
        (page == 1 ? titles.tv_name2 : titles.tv_name3).performClick();
    }

    /** The awards page with its items laid out. */
    private static AdwardsFragment awards(CreditsTaskActivity store) {
        showPage(store, 1);
        AdwardsFragment awards = (AdwardsFragment) store.fragments.get(1);
        // Three children matches the three awards the back end lists here; if the count differs,
        // until gives false and the assertion fails.
        assertTrue(until(() -> awards.mStaggeredGridView.getChildCount() == 3));
        return awards;
    }

    /** The latest shown dialog holding a view with this id (the store's first-run tip may come in between). */
    private static Dialog dialogWith(int id) {
        // Keeps overwriting found, so the last match in show order wins; returns null when no
        // dialog holds the id, and callers dereference that at once.
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(id) != null) {
                found = dialog;
            }
        }
        return found;
    }

    /** Drags a list up twice, as a finger does to scroll to its end and then load the next page. */
    private static void pullUp(View list) {
        for (int drag = 0; drag < 2; drag++) {
            // Every event in one drag shares the time t; the finger goes down at y 300, moves up
            // in 20-pixel steps from 280 to 0, and lifts at 0.
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
            for (int y = 280; y >= 0; y -= 20) {
                list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 0, 0));
            until(() -> true);
        }
    }

    private static void tapExchange(AdwardsFragment awards, int item) {
        // The index is a child position in the grid, which matches a list position only while the
        // grid is scrolled to its top.
        awards.mStaggeredGridView.getChildAt(item).findViewById(R.id.btn_exchange).performClick();
    }

    @Test
    public void listsItemsAndTipsWhenPointsOrLoginAreMissing() {
        PrivetixApplication.setLogined(false); // another test may have logged in
        // Zero points, with no login, makes the first exchange tap show the earn-credits tip
        // rather than the login screen.
        BackendServer.setPoints(udid(), 0);
        wallOn();
        CreditsTaskActivity store = openStore().get();
        AdwardsFragment awards = awards(store);
        assertEquals("CF card 10", awards.mSource.get(0).getName());
        assertEquals("VIP week", awards.mSource.get(1).getName());
        assertEquals("Sticker pack", awards.mSource.get(2).getName());
        // Only three awards exist, so the load of page two comes back empty and the fragment
        // toasts that there are no more.
        pullUp(awards.getView().findViewById(R.id.ptr_staggereGridView_base));
        assertTrue(until(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast())));

        // In the next test the same tap, with 250 points and no login, opens the login screen
        // instead, so the points check comes before the login check.
        tapExchange(awards, 0);
        Dialog tip = dialogWith(R.id.btn_confirm_to_earn_credits);
        assertTrue(tip.isShowing());

        showPage(store, 2);
        ExchangeHistoryFragment history = (ExchangeHistoryFragment) store.fragments.get(2);
        // When logged out, the history page shows the log-in-first text in place of records.
        assertEquals("请先登录", text(history.getView(), R.id.no_history_tip));
    }

    @Test
    public void exchangeWithEnoughPointsShowsTheCardAndRecordsIt() {
        PrivetixApplication.setLogined(false);
        // Award 0 costs 100 points: the total goes 250, then 150, then 50 over the two exchanges
        // below.
        BackendServer.setPoints(udid(), 250);
        wallOn();
        CreditsTaskActivity store = openStore().get();
        // Waits for the store to show the loaded balance before any exchange is tried.
        assertTrue(until(() -> "250".equals(total(store).getText().toString())));
        AdwardsFragment awards = awards(store);

        // not logged in: the login screen opens
        tapExchange(awards, 0);
        Intent login = shadowOf(store).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Robolectric only records the started intent, so the test builds the login screen from it
        // and submits credentials.
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((TextView) loginActivity.findViewById(R.id.et_email)).setText("tester@example.com");
        ((TextView) loginActivity.findViewById(R.id.et_password)).setText("123456");
        loginActivity.findViewById(R.id.btn_login).performClick();
        // The awards fragment is the same instance as before, and it reads the now-set global flag
        // on the next tap.
        assertTrue(until(PrivetixApplication::isLogined));

        tapExchange(awards, 0);
        Dialog confirm = dialogWith(R.id.tv_exchange_money);
        assertEquals("CF card 10", text(confirm.getWindow().getDecorView(), R.id.tv_exchange_money));
        // Confirming sends the exchange request; the card dialog, holding tv_number, appears only
        // when the back end answers.
        confirm.findViewById(R.id.btn_exchange).performClick();
        assertTrue(until(() -> dialogWith(R.id.tv_number) != null));
        View card = dialogWith(R.id.tv_number).getWindow().getDecorView();
        assertEquals("CF-0001", text(card, R.id.tv_number));
        assertEquals("1111", text(card, R.id.tv_pwd));
        // 250 minus 100 is 150.
        assertEquals("150", total(store).getText().toString());

        // the same award again: the next card
        tapExchange(awards, 0);
        // The second exchange of the same award gets the next card, CF-0002, and takes the balance
        // from 150 to 50.
        dialogWith(R.id.tv_exchange_money).findViewById(R.id.btn_exchange).performClick();
        assertTrue(until(() -> "CF-0002".equals(text(dialogWith(R.id.tv_number).getWindow().getDecorView(), R.id.tv_number))));
        assertEquals("50", total(store).getText().toString());

        // the back end still decides: a sold-out item is refused with its message
        tapExchange(awards, 2);
        // Item 2 is the sticker pack; the refusal dialog shows the back end's sold-out message in
        // tv_01.
        dialogWith(R.id.tv_exchange_money).findViewById(R.id.btn_exchange).performClick();
        assertTrue(until(() -> dialogWith(R.id.tv_01) != null));
        assertEquals("已经兑完了", text(dialogWith(R.id.tv_01).getWindow().getDecorView(), R.id.tv_01));

        // back in the store later, the history lists both cards, newest first, with the hours they stay valid
        ActivityController<CreditsTaskActivity> shown = openStore();
        CreditsTaskActivity again = shown.get();
        showPage(again, 2);
        ExchangeHistoryFragment history = (ExchangeHistoryFragment) again.fragments.get(2);
        // History comes from the back end, so a new store activity lists both records with the
        // newest first.
        assertTrue(until(() -> history.mExchangeHistoryInfo.size() == 2));
        ExchangeHistoryInfo record = history.mExchangeHistoryInfo.get(0);
        assertEquals("CF card 10", record.name);
        assertEquals("CF-0002", record.key_num);
        assertEquals("CF-0001", history.mExchangeHistoryInfo.get(1).key_num);
        assertEquals(2, history.mStaggeredGridView.getAdapter().getCount());
        // Hours left until the card's expiry instant, in milliseconds, using integer division; the
        // app reads the clock at a slightly different moment, so one hour less is also accepted in
        // case an hour boundary falls between the two reads.
        long hours = (1924905600000L - System.currentTimeMillis()) / 3600000;
        String valid = text(history.mStaggeredGridView.getAdapter().getView(0, null, history.mStaggeredGridView), R.id.tv_dianjuan_effective_time);
        assertTrue(valid, valid.equals(hours + "小时内有效") || valid.equals((hours - 1) + "小时内有效"));
        // Only two records exist, so pulling up for page two toasts no-more data and the list
        // keeps its size.
        pullUp(history.getView().findViewById(R.id.ptr_staggereGridView_base));
        assertTrue(until(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, history.mExchangeHistoryInfo.size());

        // a refresh whose answer comes after the store is closed changes nothing
        @SuppressWarnings("unchecked")
        PullToRefreshBase<StaggeredGridView> ptr = (PullToRefreshBase<StaggeredGridView>) history.getView().findViewById(R.id.ptr_staggereGridView_base);
        ((PullToRefreshBase.OnRefreshListener2<StaggeredGridView>) ReflectionHelpers.getField(ptr, "mOnRefreshListener2")).onPullDownToRefresh(ptr);
        shown.pause().stop().destroy();
        // Destroys the store while the refresh is pending, then waits about 1.5 seconds of real
        // time so the answer lands on the destroyed fragment; the test passes when nothing throws.
        long end = System.currentTimeMillis() + 1500;
        until(() -> System.currentTimeMillis() > end);
    }

    /** Sets the back end's opening time (seconds, read in the device's zone) and waits for the app to load it; null for none. */
    @SuppressWarnings("unchecked")
    public static void openingTime(String start, String end) throws Exception {
        // Edits the shared server data while holding the server's monitor, as every data edit in
        // these tests does.
        BackendServer server = BackendServer.start();
        Map<String, Object> bucket = new HashMap<String, Object>();
        bucket.put("start", start);
        bucket.put("end", end);
        synchronized (server) {
            ((Map<String, Object>) ((Map<String, Object>) server.data().get("wallConfig")).get("android"))
                    .put("timeBucket", new ArrayList<Object>(start == null ? Arrays.asList() : Arrays.asList(bucket)));
        }
        wallOn();
        // Asks the app to reload the wall config, then waits until its parsed buckets are empty or
        // begin with this start.
        PrivetixApplication.getInstance().wallInitThread();
        assertTrue(until(() -> start == null ? PrivetixApplication.mTimeBuckets.isEmpty()
                : !PrivetixApplication.mTimeBuckets.isEmpty() && start.equals(PrivetixApplication.mTimeBuckets.get(0).start)));
    }

    @Test
    public void awardsShowOnlyInTheOpeningTime() throws Exception {
        PrivetixApplication.setLogined(false);
        BackendServer.setPoints(udid(), 0);
        // 3 * 3600 * 1000 is 10,800,000 ms, three hours past the epoch on the Robolectric clock.
        SystemClock.setCurrentTimeMillis(3 * 3600 * 1000L);
        try {
            // open from 01:00 to 05:00; it is 03:00
            openingTime("3600", "18000");
            // awards() asserts the grid fills, which is the check that the list shows inside the
            // window.
            awards(openStore().get());

            // open from 04:00 to 05:00: the opening time is shown instead
            openingTime("14400", "18000");
            CreditsTaskActivity store = openStore().get();
            showPage(store, 1);
            View tip = store.fragments.get(1).getView().findViewById(R.id.open_time_tip);
            assertTrue(until(() -> tip.getVisibility() == View.VISIBLE));
            // Outside the window the tip is shown and the list is GONE.
            assertEquals(View.GONE, store.fragments.get(1).getView().findViewById(R.id.ptr_staggereGridView_base).getVisibility());
        } finally {
            // Runs even when an assertion fails, so later tests start with no opening-time limit.
            openingTime(null, null);
        }
    }
}
