/*
 * Checks the star tab of the main screen against the local back end. It covers listing stars,
 * asking for login before following one, following one once logged in, redrawing on logout, and
 * showing the error view when the request fails or returns no stars. Tests reach the tab through
 * mainOnTab and starTab, and some edit the back end's data map directly under its lock. The @After
 * method undoes the login and the follow of star 102 that the second test makes, because the
 * application's login fields and the back end's data both outlive a test.
 */
package com.privetix.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.privetix.android.AppTest;
import com.privetix.android.R;
import com.privetix.android.activity.LoginActivity;
import com.privetix.android.activity.MainActivity_RadioTab;
import com.privetix.android.activity.PrivetixSplashActivity;
import com.privetix.android.activity.StarWebViewActivity3;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.entity.StarInfo;
import com.privetix.android.tools.thirdParty.AdControler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class StarFragmentTest extends AppTest {

    /**
     * Goes from the splash screen to the main screen as at start-up, then checks the radio button
     * at the position of each tab whose type matches, so the last match wins. RadioGroup.check
     * takes a view id, so this selects the tab only where button ids equal their positions. If no
     * tab matches, the default tab stays.
     */
    static ActivityController<MainActivity_RadioTab> mainOnTab(String type) {
        PrivetixSplashActivity splash = Robolectric.buildActivity(PrivetixSplashActivity.class).setup().get();
        assertTrue(until(() -> shadowOf(splash).peekNextStartedActivity() != null));
        ActivityController<MainActivity_RadioTab> main = Robolectric.buildActivity(MainActivity_RadioTab.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        for (int i = 0; i < AdControler.getInstance().mTabInfos.size(); i++) {
            if (type.equals(AdControler.getInstance().mTabInfos.get(i).type)) {
                ((RadioGroup) main.get().findViewById(R.id.rg_nav_content)).check(i);
            }
        }
        return main;
    }

    /**
     * Scans the static page list and returns the first star page, or null if there is none.
     */
    static StarFragment starTab() {
        for (Object page : MainActivity_RadioTab.mNewBaseFragments) {
            if (page instanceof StarFragment) {
                return (StarFragment) page;
            }
        }
        return null;
    }

    /**
     * Builds a fresh row through the adapter rather than reading the one on screen, so each call
     * reflects the adapter's data at that moment.
     */
    static View item(StarFragment star, int position) {
        return star.mStaggeredAdapter.getView(position, null, star.mStaggeredGridView);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> initTab(String type) throws Exception {
        for (Object tab : (List<Object>) ((Map<String, Object>) BackendServer.start().data().get("init")).get("tabs")) {
            if (type.equals(((Map<String, Object>) tab).get("type"))) {
                return (Map<String, Object>) tab;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @After
    public void logOutAndForgetNewIdolAndInitData() throws Exception {
        PrivetixApplication.setLogined(false);
        PrivetixApplication.loginUserInfo = null;
        PrivetixApplication.userExtraInfo = null;
        BackendServer server = BackendServer.start();
        // Edits the server's lists while holding its lock, as every test here does, so the edit
        // does not interleave with other code that locks the server.
        synchronized (server) {
            for (Object account : (List<Object>) server.data().get("accounts")) {
                // List.remove(Object) drops the first "102" and does nothing when the account
                // never followed that star.
                if ("201".equals(((Map<String, Object>) account).get("bid"))) {
                    ((List<Object>) ((Map<String, Object>) account).get("idols")).remove("102");
                }
            }
        }
    }

    @Test
    public void starTabListsStarsAsksLoginBeforeAddingIdolAndOpensStarPage() {
        MainActivity_RadioTab main = mainOnTab("2").get();
        StarFragment star = starTab();
        // The back end serves three stars; row 1 is star 102.
        assertTrue(until(() -> star.mStaggeredAdapter != null && star.mStaggeredAdapter.getCount() == 3));
        View bob = item(star, 1);
        assertEquals("Bob", ((TextView) bob.findViewById(R.id.tv_author_name)).getText().toString());
        assertEquals("CF highlights", ((TextView) bob.findViewById(R.id.tv_introduction)).getText().toString());

        // While logged out, the follow button opens the login screen instead of following.
        bob.findViewById(R.id.ibtn_add_idol).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        bob.performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(StarWebViewActivity3.class.getName(), page.getComponent().getClassName());
        assertEquals("102", ((StarInfo) page.getParcelableExtra("StarInfo")).getBid());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void afterLoginIdolsAreMarkedOneIsAddedAndLoginActionRedrawsList() throws Exception {
        ActivityController<MainActivity_RadioTab> controller = mainOnTab("2");
        MainActivity_RadioTab main = controller.get();
        StarFragment star = starTab();
        assertTrue(until(() -> star.mStaggeredAdapter != null && star.mStaggeredAdapter.getCount() == 3));

        item(star, 1).findViewById(R.id.ibtn_add_idol).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText("tester@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(until(login::isFinishing));
        // Takes the main screen through pause and resume after the login screen finishes, as a
        // return to it would.
        controller.pause().resume();

        // tester already follows Alice (101): the notify answer disables her button
        assertTrue(until(() -> !item(star, 0).findViewById(R.id.ibtn_add_idol).isEnabled()));
        View bobButton = item(star, 1).findViewById(R.id.ibtn_add_idol);
        assertTrue(bobButton.isEnabled());
        // Following star 102 shows a dialog titled with the add-success text and disables the
        // row's button. It also adds 102 to account 201 on the back end, which the @After method
        // removes again.
        bobButton.performClick();
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog added = ShadowDialog.getLatestDialog();
        assertFalse(sentInPlain("www.video-portal.example/apps/subscribe.php"));
        assertEquals(main.getString(R.string.video_detail_activity_dialog_add_idol_success),
                ((TextView) added.findViewById(R.id.tv_title)).getText().toString());
        assertFalse(item(star, 1).findViewById(R.id.ibtn_add_idol).isEnabled());
        BackendServer server = BackendServer.start();
        synchronized (server) {
            for (Object account : (List<Object>) server.data().get("accounts")) {
                if ("201".equals(((Map<String, Object>) account).get("bid"))) {
                    assertTrue(((List<Object>) ((Map<String, Object>) account).get("idols")).contains("102"));
                }
            }
        }
        added.dismiss();

        // Counts notifyDataSetChanged calls on the adapter from here on; the logout below must
        // make the list redraw at least once.
        AtomicInteger redraws = new AtomicInteger();
        star.mStaggeredAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws.incrementAndGet();
            }
        });
        main.findViewById(R.id.btn_exit_login).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        // Runs the main looper's pending tasks, so work posted by the logout has happened before
        // the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(redraws.get() > 0);
        assertFalse(PrivetixApplication.isLogined());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void starTabShowsErrorViewOnFailedRequestOrEmptyListAndRetryReloads() throws Exception {
        BackendServer server = BackendServer.start();
        Map<String, Object> tab = initTab("2");
        Object url = tab.get("url");
        // Points the star tab at the tab 99 address so the first load fails; the original address
        // is kept in url.
        tab.put("url", "http://m.videoapp.example/mobile/apps/video_action-tab_id-99_appver-a1.0.html");
        mainOnTab("2");
        StarFragment failed = starTab();
        boolean errorShown = until(() -> failed.getView().findViewById(R.id.network_load_error).getVisibility() == View.VISIBLE);
        // Restores the address before asserting, so a failed assertion still leaves the back end
        // as it was for later tests.
        tab.put("url", url);
        assertTrue(errorShown);

        List<Object> stars = (List<Object>) server.data().get("stars");
        // Copies the star list before clearing it, so the same entries can be put back.
        List<Object> saved = new ArrayList<Object>(stars);
        synchronized (server) {
            stars.clear();
        }
        mainOnTab("2");
        StarFragment star = starTab();
        errorShown = until(() -> star.getView().findViewById(R.id.network_load_error).getVisibility() == View.VISIBLE);
        // Puts the stars back before asserting, for the same reason, and so the retry below gets
        // three stars.
        synchronized (server) {
            stars.addAll(saved);
        }
        assertTrue(errorShown);
        // Retry reloads on the same fragment; with the list restored, it shows three items and
        // hides the error view.
        star.getView().findViewById(R.id.btn_retry).performClick();
        assertTrue(until(() -> star.mStaggeredAdapter.getCount() == 3));
        assertEquals(View.GONE, star.getView().findViewById(R.id.network_load_error).getVisibility());
        assertEquals(View.VISIBLE, star.getView().findViewById(R.id.ptr_staggereGridView_base).getVisibility());
    }
}
