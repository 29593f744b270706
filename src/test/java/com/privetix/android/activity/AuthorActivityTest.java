/*
 * Drives the author's video list against BackendServer: first page, paging up to the end, refresh,
 * links to the game channel and search, a row list from a given user-video URL, and the retry view
 * on an empty or failed first load. The list helpers come from ChannelActivityTest, so both
 * screens are read the same way. The page size is changed on the server for one test and put back
 * to 4 in a finally block, since the other tests expect four rows on a first page.
 */
package com.privetix.android.activity;

import static com.privetix.android.activity.ChannelActivityTest.count;
import static com.privetix.android.activity.ChannelActivityTest.item;
import static com.privetix.android.activity.ChannelActivityTest.ptr;
import static com.privetix.android.activity.ChannelActivityTest.pullUp;
import static com.privetix.android.activity.ChannelActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import com.privetix.android.AppTest;
import com.privetix.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AuthorActivityTest extends AppTest {

	/**
	 * Writes the page size into the server's data map under the server's lock, as a Long, so the
	 * next list request uses it.
	 */
	static void pageSize(int size) throws Exception {
		BackendServer server = BackendServer.start();
		synchronized (server) {
			server.data().put("pageSize", Long.valueOf(size));
		}
	}

	/**
	 * Builds the intent AuthorActivity reads: the author id, the action bar title and an optional
	 * user-video URL, which is null when the list comes from the id.
	 */
	static Intent author(String bid, String title, String uservideo) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorActivity.class);
		intent.putExtra("bid", bid);
		intent.putExtra("title", title);
		intent.putExtra("uservideo", uservideo);
		return intent;
	}

	@Test
	public void authorVideosPageAndOpenTheirChannel() throws Exception {
		pageSize(3);
		try {
			// With page size 3, author 101's four videos fill one page of 3 and a second page of
			// 1.
			AuthorActivity activity = Robolectric.buildActivity(AuthorActivity.class, author("101", "Alice", null)).setup().get();
			View bar = activity.getSupportActionBar().getCustomView();
			assertEquals("Alice", ((TextView) bar.findViewById(R.id.tv_title)).getText().toString());
			assertTrue(until(() -> count(activity) == 3));
			assertEquals("DNF boss guide part 1", title(activity, 0));
			// The author block is hidden on rows of the author's own list.
			assertEquals(View.GONE, item(activity, 0).findViewById(R.id.rl_author).getVisibility());

			// Pull-up asks for page 2, which brings the fourth video; the next pull-up finds no
			// more and shows the no-more-data toast.
			pullUp(activity);
			assertTrue(until(() -> count(activity) == 4));
			assertEquals("DNF dungeon speed clear", title(activity, 3));
			pullUp(activity);
			assertTrue(until(() -> activity.getString(R.string.loading_no_more_data).equals(ShadowToast.getTextOfLatestToast())));

			// Refresh reloads page 1 only, so the count drops back from 4 to 3.
			bar.findViewById(R.id.ibtn_refresh).performClick();
			assertTrue(until(() -> activity.getString(R.string.refresh_success).equals(ShadowToast.getTextOfLatestToast())));
			assertEquals(3, count(activity));

			// The game label on a row opens that game's channel, passing the game id taken from
			// the video.
			View game = item(activity, 0).findViewById(R.id.tv_game);
			assertEquals(View.VISIBLE, game.getVisibility());
			game.performClick();
			Intent channel = shadowOf(activity).getNextStartedActivity();
			assertEquals(ChannelActivity.class.getName(), channel.getComponent().getClassName());
			assertEquals("1063", channel.getStringExtra("gameId"));
			bar.findViewById(R.id.ibtn_search).performClick();
			assertEquals(SearchKeyWordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		} finally {
			pageSize(4);
		}
	}

	@Test
	public void uservideoUrlIsListed() {
		AuthorActivity activity = Robolectric.buildActivity(AuthorActivity.class,
				author("102", "Bob", "http://www.videoapp.example/api/user.php?action=card&key=YOUR_API_KEY&bid=102")).setup().get();
		assertTrue(until(() -> count(activity) == 4));
		assertEquals("CF sniper highlights", title(activity, 0));
	}

	@Test
	public void emptyOrFailedFirstLoadShowsRetry() {
		// Author 999 has no videos: an empty first page shows the error view and hides the grid,
		// as a failed request would.
		AuthorActivity empty = Robolectric.buildActivity(AuthorActivity.class, author("999", "Nobody", null)).setup().get();
		assertTrue(until(() -> empty.findViewById(R.id.network_load_error).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, ptr(empty).getVisibility());

		// The user-video URL asks for an unknown action, so the first request fails.
		AuthorActivity failed = Robolectric.buildActivity(AuthorActivity.class,
				author("101", "Alice", "http://www.videoapp.example/api/user.php?action=missing")).setup().get();
		View error = failed.findViewById(R.id.network_load_error);
		assertTrue(until(() -> error.getVisibility() == View.VISIBLE));
		// Retry shows the loading view at once, before the new request returns, and the error view
		// comes back when it fails again.
		failed.findViewById(R.id.btn_retry).performClick();
		assertEquals(View.VISIBLE, failed.findViewById(R.id.network_loading).getVisibility());
		assertTrue(until(() -> error.getVisibility() == View.VISIBLE));
	}
}
