/*
 * Checks the game screen a menu entry of type "9" opens, against BackendServer: a focus row with
 * the game's videos, paging, search, an error view on a failed first load, and a cached feed shown
 * at once and then replaced by the fetched one. It reuses the grid helpers from
 * ChannelActivityTest.
 */
package com.privetix.android.activity;

import static com.privetix.android.activity.ChannelActivityTest.count;
import static com.privetix.android.activity.ChannelActivityTest.ptr;
import static com.privetix.android.activity.ChannelActivityTest.pullUp;
import static com.privetix.android.activity.ChannelActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.privetix.android.AppTest;
import com.privetix.android.R;
import com.privetix.android.entity.ChoutiInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GameActivityTest extends AppTest {

	/**
	 * The menu entry carries the screen's title, feed URL and a package name, and is passed whole
	 * as an extra.
	 */
	static Intent game(String url) {
		ChoutiInfo choutiInfo = new ChoutiInfo();
		choutiInfo.type = "9";
		choutiInfo.name = "DNF专区";
		choutiInfo.url = url;
		choutiInfo.packname = "com.example.dnf";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
		intent.putExtra("choutiInfo", choutiInfo);
		return intent;
	}

	@Test
	public void gamePageListsFeedAndPages() {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class,
				game("http://m.videoapp.example/mobile/apps/video_action-game_id-1063_appver-a1.0.html")).setup().get();
		// focus row and four videos
		assertTrue(until(() -> count(activity) == 5));
		// Position 1 because position 0 is the focus row.
		assertEquals("DNF boss guide part 1", title(activity, 1));
		// Pull-up adds the fifth video, so rows go from 5 to 6.
		pullUp(activity);
		assertTrue(until(() -> count(activity) == 6));
		assertEquals("DNF dungeon speed clear", title(activity, 5));

		activity.getSupportActionBar().getCustomView().findViewById(R.id.ibtn_search).performClick();
		assertEquals(SearchKeyWordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedFirstLoadShowsError() {
		// An unknown action in the URL makes the first request fail, which hides the grid.
		GameActivity activity = Robolectric.buildActivity(GameActivity.class,
				game("http://m.videoapp.example/mobile/apps/video_action-missing_id-1_appver-a1.0.html")).setup().get();
		assertTrue(until(() -> activity.findViewById(R.id.network_load_error).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, ptr(activity).getVisibility());
	}

	@Test
	public void cachedFeedShowsAtOnceThenFetchedFeedReplacesIt() {
		Context app = RuntimeEnvironment.getApplication();
		// The cached feed is written under the key the screen reads, before the activity is built;
		// commit() writes at once, so it is in place when setup() runs.
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
				.putString("fetched_content_in_NewBaseFragment_RadioTab",
						"{\"video\":[{\"id\":\"9\",\"title\":\"Cached video\"}]}")
				.commit();
		GameActivity activity = Robolectric.buildActivity(GameActivity.class,
				game("http://m.videoapp.example/mobile/apps/video_action-game_id-1063_appver-a1.0.html")).setup().get();
		// Checked without until(): the cached row must be present as soon as setup() returns,
		// before any reply is delivered.
		assertTrue(count(activity) > 0);
		assertEquals(View.VISIBLE, ptr(activity).getVisibility());
		// The fetched feed replaces the cached one: one cached row becomes the focus row and four
		// videos.
		assertTrue(until(() -> count(activity) == 5));
	}
}
