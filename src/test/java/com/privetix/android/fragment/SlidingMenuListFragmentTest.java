/*
 * Drives the app from the splash screen to the main screen under Robolectric and checks the side
 * menu fragment: each row of its main list, each row of its bottom list, and its login panel
 * through login, the idol page and logout. Each test calls startMenu first, because startMenu
 * stores the main activity controller in `main`, which click then reads. Intents are read with
 * getNextStartedActivity, which removes them from the queue, so each assertion sees only what the
 * last click started.
 */
package com.privetix.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privetix.android.AppTest;
import com.privetix.android.R;
import com.privetix.android.activity.ChannelActivity;
import com.privetix.android.activity.CreditsTaskActivity;
import com.privetix.android.activity.GameActivity;
import com.privetix.android.activity.GonglueActivity3;
import com.privetix.android.activity.LieyouActivity;
import com.privetix.android.activity.LoginActivity;
import com.privetix.android.activity.MainActivity_RadioTab;
import com.privetix.android.activity.MySettingsActivity;
import com.privetix.android.activity.PrivetixSplashActivity;
import com.privetix.android.activity.RecommendInstallActivity;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.entity.ChoutiInfo;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SlidingMenuListFragmentTest extends AppTest {

	/** The app's singletons outlive a test: the next test's app start must not find the wall switched on. */

	private ActivityController<MainActivity_RadioTab> main;

	/**
	 * Starts the splash activity, waits until it has started a next activity, then builds the main
	 * activity from that same intent so it gets whatever extras the splash passed. It returns the
	 * fragment held in the menu frame.
	 */
	private SlidingMenuListFragment startMenu() {
		PrivetixSplashActivity splash = Robolectric.buildActivity(PrivetixSplashActivity.class).setup().get();
		assertTrue(until(() -> shadowOf(splash).peekNextStartedActivity() != null));
		main = Robolectric.buildActivity(MainActivity_RadioTab.class, shadowOf(splash).getNextStartedActivity()).setup();
		// A condition that is already true asks for no particular state; the call is there only
		// for the work until does before it checks.
		until(() -> true);
		// Empties the queue of activities the main screen started at launch, so the first click in
		// a test reads its own intent and not one left from start-up.
		while (shadowOf(main.get()).getNextStartedActivity() != null) {
		}
		return (SlidingMenuListFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.menu_frame);
	}

	/**
	 * Builds a fresh row view through the adapter and hands it to performItemClick. It returns the
	 * next started intent, or null when the click started nothing.
	 */
	private Intent click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		return shadowOf(main.get()).getNextStartedActivity();
	}

	/**
	 * Throws NullPointerException for an intent with no component, such as the browser intent from
	 * row 5, so it is only called on explicit intents.
	 */
	private static String target(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void menuItemsOpenByType() {
		ListView list = startMenu().getListView();
		// Seven rows: 0 and 1 open the channel screen, 2 the game screen, 3 install
		// recommendations, 4 the guide screen, 5 the browser, and 6 starts nothing.
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("CF排行", ((ChoutiInfo) list.getAdapter().getItem(0)).name);

		Intent channel = click(list, 0);
		assertEquals(ChannelActivity.class.getName(), target(channel));
		assertEquals("CF排行", ((ChoutiInfo) channel.getParcelableExtra("menuInfo")).name);
		assertEquals(ChannelActivity.class.getName(), target(click(list, 1)));
		Intent game = click(list, 2);
		assertEquals(GameActivity.class.getName(), target(game));
		assertEquals("com.example.dnf", ((ChoutiInfo) game.getParcelableExtra("choutiInfo")).packname);
		assertEquals(RecommendInstallActivity.class.getName(), target(click(list, 3)));
		Intent guide = click(list, 4);
		assertEquals(GonglueActivity3.class.getName(), target(guide));
		assertEquals("http://m.privetix.com/mobile/gonglue.html", ((ChoutiInfo) guide.getParcelableExtra("choutiInfo")).url);
		Intent browser = click(list, 5);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.privetix.com/", browser.getDataString());
		// Row 6 is measured only by whether the static sliding menu's shown state flips.
		boolean showing = MainActivity_RadioTab.mSlidingMenu.isMenuShowing();
		assertNull(click(list, 6));
		assertEquals(!showing, MainActivity_RadioTab.mSlidingMenu.isMenuShowing());

		// Once the package manager holds a launcher activity for the game's package, row 2
		// launches that component directly instead of the game screen.
		ComponentName launcher = new ComponentName("com.example.dnf", "com.example.dnf.Main");
		shadowOf(main.get().getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(main.get().getPackageManager()).addIntentFilterForActivity(launcher, filter);
		assertEquals(launcher, click(list, 2).getComponent());
	}

	@Test
	public void bottomEntriesOpenCreditsAndSettings() {
		View view = startMenu().getView();
		ListView bottom = (ListView) view.findViewById(R.id.lv_bottom_menu_list);
		// The bottom list holds two plain string rows: the credits entry first, then settings.
		assertEquals(2, bottom.getAdapter().getCount());
		assertEquals("金币", bottom.getAdapter().getItem(0));
		assertEquals(CreditsTaskActivity.class.getName(), target(click(bottom, 0)));
		assertEquals(MySettingsActivity.class.getName(), target(click(bottom, 1)));
	}

	@Test
	public void loginPanelMyIdolsAndLogout() {
		// Login state is static and outlives a test, so it is cleared before the panel is built.
		PrivetixApplication.setLogined(false);
		View panel = startMenu().getView().findViewById(R.id.in_longin);
		assertEquals(View.VISIBLE, panel.findViewById(R.id.tv_not_login).getVisibility());
		assertEquals(View.GONE, panel.findViewById(R.id.ll_logined).getVisibility());

		panel.performClick();
		Intent loginIntent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), target(loginIntent));
		// Pauses the main screen while the login screen runs, so the resume below runs the main
		// screen's resume path with the new login state.
		main.pause();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		((EditText) login.findViewById(R.id.et_email)).setText("tester@example.com");
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(until(PrivetixApplication::isLogined));
		main.resume();
		until(() -> true);
		assertEquals(View.VISIBLE, panel.findViewById(R.id.ll_logined).getVisibility());
		assertEquals(View.GONE, panel.findViewById(R.id.tv_not_login).getVisibility());
		// The shown user name is the part of the login email before the at sign.
		assertEquals("tester", ((TextView) panel.findViewById(R.id.tv_user_name)).getText().toString());

		// Drops intents queued during login and resume, so the idol button's intent is the next
		// one read.
		while (shadowOf(main.get()).getNextStartedActivity() != null) {
		}
		panel.findViewById(R.id.btn_my_idol).performClick();
		Intent idols = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(LieyouActivity.class.getName(), target(idols));
		// The idol page address must carry bid 201, the account the test just logged into.
		assertTrue(idols.getStringExtra("baseUrl").startsWith("http://m.videosite.example/mobile/home.php?action=idol&bid=201&"));

		panel.findViewById(R.id.btn_exit_login).performClick();
		// The exit button only asks; the logout itself happens on the confirm button of the dialog
		// it shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
		assertFalse(PrivetixApplication.isLogined());
		assertEquals(View.VISIBLE, panel.findViewById(R.id.tv_not_login).getVisibility());
		// Logout leaves the stored account as an empty string rather than removing the key, which
		// would make getString return the null default.
		assertEquals("", main.get().getSharedPreferences(main.get().getPackageName(), Context.MODE_PRIVATE)
				.getString("login_account", null));
		// The last broadcast the application sent must carry the login action.
		List<Intent> sent = shadowOf(main.get().getApplication()).getBroadcastIntents();
		assertEquals("LOGIN_ACTION", sent.get(sent.size() - 1).getAction());
	}
}
