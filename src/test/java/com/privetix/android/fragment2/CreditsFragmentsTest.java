/*
 * Checks the awards and exchange history fragments, each added on top of an open credits store. It
 * covers the award listing and the tip dialog when points are short, the opening-time case, a
 * history refresh answered after the store is destroyed, and the logged-out history message. Tests
 * set login state and the device's points first, because both are shared with other tests.
 */
package com.privetix.android.fragment2;

import static com.privetix.android.activity.CreditsTaskActivityTest.openStore;
import static com.privetix.android.activity.CreditsTaskActivityTest.udid;
import static com.privetix.android.fragment.AdwardsFragmentTest.openingTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.privetix.android.AppTest;
import com.privetix.android.R;
import com.privetix.android.activity.CreditsTaskActivity;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.entity.UserInfo;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class CreditsFragmentsTest extends AppTest {

    /** The fragment added to the credits store, its host in CreditsTaskActivity's pager. */
    static <F extends SherlockFragment> F inStore(F fragment) {
        // Adds the fragment over the store's whole content area, not into a pager page, then waits
        // until its view exists.
        CreditsTaskActivity store = openStore().get();
        store.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        until(() -> fragment.getView() != null);
        return fragment;
    }

    @Test
    public void awardsListsItemsAndTipsWhenPointsAreShort() {
        PrivetixApplication.setLogined(false); // another test may have logged in
        // With zero points, any award is out of reach, so the exchange below must show the tip.
        BackendServer.setPoints(udid(), 0);
        AwardsFragment awards = inStore(new AwardsFragment());
        assertTrue(until(() -> awards.gridView.getAdapter() != null && awards.gridView.getAdapter().getCount() == 3));
        assertEquals("CF card 10", awards.taskList.get(0).name);
        assertEquals("VIP week", awards.taskList.get(1).name);
        assertEquals("Sticker pack", awards.taskList.get(2).name);

        // Finds the tip among all shown dialogs by its earn-credits button; if several have it,
        // the last one wins.
        awards.adapter.getView(0, null, awards.gridView).findViewById(R.id.btn_exchange).performClick();
        Dialog tip = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.btn_confirm_to_earn_credits) != null) {
                tip = dialog;
            }
        }
        assertNotNull(tip);
        assertTrue(tip.isShowing());
    }

    @Test
    public void awardsShowInTheOpeningTimeOnly() throws Exception {
        // 3 * 3600 * 1000 ms is 10,800,000 ms, three hours past the epoch, which falls inside the
        // window set below.
        SystemClock.setCurrentTimeMillis(3 * 3600 * 1000L);
        // open from 01:00 to 05:00; it is 03:00
        openingTime("3600", "18000");
        try {
            AwardsFragment awards = inStore(new AwardsFragment());
            assertTrue(until(() -> awards.gridView.getAdapter() != null));
        } finally {
            // Clears the opening time in finally, so later tests do not run with this window.
            openingTime(null, null);
        }
    }

    @Test
    public void historyRefreshAnsweredAfterTheStoreClosesChangesNothing() throws Exception {
        // Two exchange records for the test account, with ids 1 and 2.
        List<Object> records = new ArrayList<Object>();
        for (String id : new String[] { "1", "2" }) {
            Map<String, Object> record = new HashMap<String, Object>();
            record.put("id", id);
            record.put("name", "CF card 10");
            records.add(record);
        }
        BackendServer.setAccountField("tester@example.com", "myItems", records);
        PrivetixApplication.setLogined(true);
        // Logs in by setting the static fields directly with bid 201, skipping the login screen.
        PrivetixApplication.loginUserInfo = new UserInfo(new JSONObject().put("bid", "201"));
        ActivityController<CreditsTaskActivity> shown = openStore();
        ExchangeHistoryFragment2 history = new ExchangeHistoryFragment2();
        shown.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, history).commit();
        assertTrue(until(() -> history.items.size() == 2));
        ((ExchangeRefreshListener) ReflectionHelpers.getField(history.refreshLayout, "mOnRefreshListener2")).onPullDownToRefresh(history.refreshLayout);
        // The refresh started above, through the listener read by reflection, is still waiting
        // when the store is destroyed. The test then waits 1.5 s of real time for the answer and
        // passes if handling it throws nothing.
        shown.pause().stop().destroy();
        long end = System.currentTimeMillis() + 1500;
        until(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void exchangeHistoryAsksToLogInWhenLoggedOut() {
        PrivetixApplication.setLogined(false);
        ExchangeHistoryFragment2 history = inStore(new ExchangeHistoryFragment2());
        TextView tip = (TextView) history.getView().findViewById(R.id.no_history_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // Logged out, the history shows only the tip text and hides the refresh list.
        assertEquals("请先登录", tip.getText().toString());
        assertEquals(View.GONE, history.refreshLayout.getVisibility());
    }
}
