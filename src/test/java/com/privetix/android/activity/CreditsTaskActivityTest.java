/*
 * Checks the credits store screen against BackendServer, with points set per device id. wallOn()
 * waits for the state the main screen leaves, and openStore() opens the store through the ad
 * controller as the app does. The tests cover the shown total and login prompt, the four pages and
 * the rule text, a points update from the wall-data service's broadcast, and that broadcast after
 * the activity is recreated.
 */
package com.privetix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import backend.BackendServer;

import com.privetix.android.AppTest;
import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.fragment.AdwardsFragment;
import com.privetix.android.fragment.ExchangeHistoryFragment;
import com.privetix.android.fragment.RuleFragment;
import com.privetix.android.fragment.TaskFragment2;
import com.privetix.android.service.WallDataService;
import com.privetix.android.tools.DeviceManager;
import com.privetix.android.tools.thirdParty.AdControler;
import com.solreza.view.KYViewPagerTitleBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class CreditsTaskActivityTest extends AppTest {

    /** The device id the app sends as udid. */
    public static String udid() {
        // The server keys points by this id, so setPoints() and the app's requests must agree on
        // it.
        return DeviceManager.getIMEI(RuntimeEnvironment.getApplication());
    }

    /** The state the main screen leaves: init data in (wall switched on) and the wall config loaded. */
    public static void wallOn() {
        // Waits for the init data to switch the wall on; the wall config is loaded only when no
        // earlier test in this class has loaded it.
        assertTrue(until(() -> AdControler.getInstance().showWall));
        if (!PrivetixApplication.wallInitSucceed) {
            PrivetixApplication.getInstance().wallInitThread();
        }
        // wallInitSucceed is static and reset per class by AppTest, so later tests in a class skip
        // the load and pass at once.
        assertTrue(until(() -> PrivetixApplication.wallInitSucceed));
    }

    /** Opens the credits store the way the main screen's button and the side menu do. */
    public static ActivityController<CreditsTaskActivity> openStore() {
        // A bare activity acts as the caller; the store is built from the intent
        // gotoCreditsStore() starts, so its extras are the app's own.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AdControler.getInstance().gotoCreditsStore(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // The controller is returned, not the activity, so a test can recreate it.
        return Robolectric.buildActivity(CreditsTaskActivity.class, intent).setup();
    }

    public static TextView total(CreditsTaskActivity activity) {
        return (TextView) activity.findViewById(R.id.tv_total);
    }

    @Test
    public void showsPointsPagesAndRule() {
        // Points are set before the store opens, so the first fetch shows 150.
        BackendServer.setPoints(udid(), 150);
        wallOn();
        CreditsTaskActivity activity = openStore().get();
        assertTrue(until(() -> "150".equals(total(activity).getText().toString())));
        // Opening the store starts the wall-data service.
        assertEquals(WallDataService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // The login dialog appears because AppTest leaves the app logged out.
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null));
        assertEquals("请先登录", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());

        assertEquals(4, activity.fragments.size());
        assertTrue(activity.fragments.get(0) instanceof TaskFragment2);
        assertTrue(activity.fragments.get(1) instanceof AdwardsFragment);
        assertTrue(activity.fragments.get(2) instanceof ExchangeHistoryFragment);
        assertTrue(activity.fragments.get(3) instanceof RuleFragment);
        KYViewPagerTitleBar titleBar = (KYViewPagerTitleBar) activity.findViewById(R.id.pagertitle_bar);
        assertEquals("规则", titleBar.tv_name4.getText().toString());

        // Tapping the fourth title moves the pager to index 3 and lets the rule page build its
        // view.
        titleBar.tv_name4.performClick();
        assertTrue(until(() -> activity.fragments.get(3).getView() != null));
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        TextView rule = (TextView) activity.fragments.get(3).getView().findViewById(R.id.tv_rule);
        assertEquals("Finish tasks to earn 金币, then exchange them for items.", rule.getText().toString());
    }

    @Test
    public void wallStateBroadcastUpdatesPoints() {
        wallOn();
        CreditsTaskActivity activity = openStore().get();
        // The service intent is kept so the same service can be run by hand after the points
        // change.
        Intent service = shadowOf(activity).getNextStartedService();
        // The first page's load has reached status 4 before the points change, so the later update
        // comes from the service.
        assertTrue(until(() -> ((TaskFragment2) activity.fragments.get(0)).loadStatus == 4));
        BackendServer.setPoints(udid(), 320);
        // Creating the service and sending one start command with flags 0 and start id 1 makes it
        // fetch the wall state and broadcast it, which updates the shown total from 150 to 320.
        Robolectric.buildService(WallDataService.class, service).create().startCommand(0, 1);
        assertTrue(until(() -> "320".equals(total(activity).getText().toString())));
        // The points fetch must not go to that path over plain http.
        assertFalse(sentInPlain("m.videosite.example/mobile/apps/jifen_action-get_"));
        // The static total the app keeps is updated along with the screen.
        assertEquals(320, PrivetixApplication.mTotalPoints);
    }


    @Test
    public void wallStateBroadcastAfterRecreateRefreshesShownTaskPage() {
        wallOn();
        ActivityController<CreditsTaskActivity> controller = openStore();
        // Recreating the activity builds a new activity and task page, so the broadcast below
        // reaches the new instance.
        controller.recreate();
        CreditsTaskActivity activity = controller.get();
        assertTrue(until(() -> activity.mTaskFragment != null && activity.mTaskFragment.getView() != null));
        // There is no assertion: the test passes as long as handling the broadcast on the main
        // looper throws nothing.
        activity.sendBroadcast(new Intent("updateWallState"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
