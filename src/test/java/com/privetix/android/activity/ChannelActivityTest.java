/*
 * Drives the game channel screen against BackendServer and holds the helpers that read its
 * pull-to-refresh grid, which the author and game screen tests reuse. A channel opened by game id
 * shows four videos, one more on page 2, then a no-more-data toast; refresh goes back to page 1. A
 * menu entry opens the same screen from its own URL with a focus row first. An empty or failed
 * first load hides the grid and shows the retry view.
 */
package com.privetix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.privetix.android.AppTest;
import com.privetix.android.R;
import com.privetix.android.entity.ChoutiInfo;
import com.selretro.library.views.StaggeredGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ChannelActivityTest extends AppTest {

	/**
	 * All these screens share the grid id, so one lookup serves channel, author and game screens.
	 */
	static PullToRefreshStaggeredGridView ptr(Activity activity) {
		return (PullToRefreshStaggeredGridView) activity.findViewById(R.id.ptr_staggereGridView_base);
	}

	/**
	 * Returns 0 while no adapter is set, so until() can poll before the first reply; it counts
	 * adapter items, not the rows laid out on screen.
	 */
	static int count(Activity activity) {
		StaggeredGridView grid = ptr(activity).getRefreshableView();
		return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
	}

	/**
	 * Builds a new row view from the adapter with no view to reuse, so any position can be read
	 * even if the grid has not laid it out.
	 */
	static View item(Activity activity, int position) {
		StaggeredGridView grid = ptr(activity).getRefreshableView();
		return grid.getAdapter().getView(position, null, grid);
	}

	static String title(Activity activity, int position) {
		return ((TextView) item(activity, position).findViewById(R.id.tv_title)).getText().toString();
	}

	/**
	 * Calls the pull-up listener taken from the view's private field, skipping the touch gesture;
	 * this reads the same next page a real pull would.
	 */
	@SuppressWarnings("unchecked")
	static void pullUp(Activity activity) {
		PullToRefreshStaggeredGridView ptr = ptr(activity);
		((PullToRefreshBase.OnRefreshListener2<StaggeredGridView>) ReflectionHelpers.getField(ptr, "mOnRefreshListener2")).onPullUpToRefresh(ptr);
	}

	/**
	 * The intent the screen reads when opened by game id: the id for the request and the title for
	 * the action bar.
	 */
	static Intent channel(String gameId, String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelActivity.class);
		intent.putExtra("gameId", gameId);
		intent.putExtra("title", title);
		return intent;
	}

	@Test
	public void gameChannelListsPagesRefreshesAndSearches() {
		ChannelActivity activity = Robolectric.buildActivity(ChannelActivity.class, channel("1063", "DNF")).setup().get();
		View bar = activity.getSupportActionBar().getCustomView();
		assertEquals("DNF", ((TextView) bar.findViewById(R.id.tv_title)).getText().toString());
		// Game 1063 has five videos on the server: four on page 1, the fifth on page 2.
		assertTrue(until(() -> count(activity) == 4));
		assertEquals("DNF boss guide part 1", title(activity, 0));
		assertEquals(View.VISIBLE, ptr(activity).getVisibility());

		pullUp(activity);
		assertTrue(until(() -> count(activity) == 5));
		assertEquals("DNF dungeon speed clear", title(activity, 4));
		// A third page is empty, so the toast appears and the count stays at 5.
		pullUp(activity);
		assertTrue(until(() -> activity.getString(R.string.loading_no_more_data).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(5, count(activity));

		// Refresh reloads page 1 and replaces the list, so 5 items become 4.
		bar.findViewById(R.id.ibtn_refresh).performClick();
		assertTrue(until(() -> activity.getString(R.string.refresh_success).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(4, count(activity));

		// The author block on a row opens that author's list with the author's id.
		item(activity, 0).findViewById(R.id.rl_author).performClick();
		Intent author = shadowOf(activity).getNextStartedActivity();
		assertEquals(AuthorActivity.class.getName(), author.getComponent().getClassName());
		assertEquals("101", author.getStringExtra("bid"));

		bar.findViewById(R.id.ibtn_search).performClick();
		assertEquals(SearchKeyWordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuChannelShowsVideosAndFocus() {
		// A menu entry of type "2" gives the screen its URL and title instead of a game id.
		ChoutiInfo menu = new ChoutiInfo();
		menu.type = "2";
		menu.name = "LOL频道";
		menu.url = "http://www.videoapp.example/api/videoApp.php?action=channel&key=YOUR_API_KEY&gameId=25296&page=1";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelActivity.class);
		intent.putExtra("menuInfo", menu);
		ChannelActivity activity = Robolectric.buildActivity(ChannelActivity.class, intent).setup().get();
		// three LOL videos after the focus row
		assertTrue(until(() -> count(activity) == 4));
		// Position 1 because position 0 is the focus row.
		assertEquals("LOL mid lane basics", title(activity, 1));
		assertEquals("LOL频道", ((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void emptyOrFailedFirstLoadShowsRetry() {
		// Game 9999 has no videos, so an empty first page is treated like a failure.
		ChannelActivity empty = Robolectric.buildActivity(ChannelActivity.class, channel("9999", "None")).setup().get();
		assertTrue(until(() -> empty.findViewById(R.id.network_load_error).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, ptr(empty).getVisibility());

		ChoutiInfo menu = new ChoutiInfo();
		menu.type = "2";
		menu.name = "Gone";
		// An unknown action makes the request fail rather than return an empty list.
		menu.url = "http://www.videoapp.example/api/videoApp.php?action=missing&gameId=1&page=1";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelActivity.class);
		intent.putExtra("menuInfo", menu);
		ChannelActivity failed = Robolectric.buildActivity(ChannelActivity.class, intent).setup().get();
		View error = failed.findViewById(R.id.network_load_error);
		assertTrue(until(() -> error.getVisibility() == View.VISIBLE));
		failed.findViewById(R.id.btn_retry).performClick();
		assertEquals(View.VISIBLE, failed.findViewById(R.id.network_loading).getVisibility());
		assertTrue(until(() -> error.getVisibility() == View.VISIBLE));
	}
}
