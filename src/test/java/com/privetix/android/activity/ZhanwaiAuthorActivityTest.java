/*
 * Robolectric tests for the off-site author's video list. Each activity is built from an intent
 * carrying a title, the list address (uservideo) and an author bid. The list helpers count, item,
 * pullUp and title come from ChannelActivityTest. The tests check the action bar title, how a list
 * row is shown, the paging and refresh toasts, and the error view shown after an empty or failed
 * first load.
 */
package com.privetix.android.activity;

import static com.privetix.android.activity.ChannelActivityTest.count;
import static com.privetix.android.activity.ChannelActivityTest.item;
import static com.privetix.android.activity.ChannelActivityTest.pullUp;
import static com.privetix.android.activity.ChannelActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.privetix.android.AppTest;
import com.privetix.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ZhanwaiAuthorActivityTest extends AppTest {

	/**
	 * Builds the intent ZhanwaiAuthorActivity reads: a fixed title for the action bar, the list
	 * address and the author bid.
	 */
	static Intent zhanwai(String bid, String uservideo) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhanwaiAuthorActivity.class);
		intent.putExtra("title", "Dave");
		intent.putExtra("uservideo", uservideo);
		intent.putExtra("bid", bid);
		return intent;
	}

	@Test
	public void offSiteAuthorVideosPageAndRefresh() {
		ZhanwaiAuthorActivity activity = Robolectric.buildActivity(ZhanwaiAuthorActivity.class,
				zhanwai("104", "http://m.videoapp.example/mobile/apps/video_action-zhanwai_bid-104_appver-a1.0_page-1.html")).setup().get();
		View bar = activity.getSupportActionBar().getCustomView();
		assertEquals("Dave", ((TextView) bar.findViewById(R.id.tv_title)).getText().toString());
		// The list loads asynchronously, so the test polls until the single off-site video
		// appears.
		assertTrue(until(() -> count(activity) == 1));
		assertEquals("Off-site DNF speedrun", title(activity, 0));
		// Off-site rows hide both the author block and the game label.
		assertEquals(View.GONE, item(activity, 0).findViewById(R.id.rl_author).getVisibility());
		assertEquals(View.GONE, item(activity, 0).findViewById(R.id.tv_game).getVisibility());

		// Pulling up asks for the next page; with only one page available, the no-more-data toast
		// is expected.
		pullUp(activity);
		assertTrue(until(() -> activity.getString(R.string.loading_no_more_data).equals(ShadowToast.getTextOfLatestToast())));
		// The refresh button reloads the first page, reports success and still shows exactly one
		// item.
		bar.findViewById(R.id.ibtn_refresh).performClick();
		assertTrue(until(() -> activity.getString(R.string.refresh_success).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(1, count(activity));
	}

	@Test
	public void emptyOrFailedFirstLoadShowsRetry() {
		// Bid 999 returns an empty list, which must also bring up the error view.
		ZhanwaiAuthorActivity empty = Robolectric.buildActivity(ZhanwaiAuthorActivity.class,
				zhanwai("999", "http://m.videoapp.example/mobile/apps/video_action-zhanwai_bid-999_appver-a1.0_page-1.html")).setup().get();
		assertTrue(until(() -> empty.findViewById(R.id.network_load_error).getVisibility() == View.VISIBLE));

		// This list address points to a missing action, so the first request fails.
		ZhanwaiAuthorActivity failed = Robolectric.buildActivity(ZhanwaiAuthorActivity.class,
				zhanwai("104", "http://m.videoapp.example/mobile/apps/video_action-missing_appver-a1.0_page-1.html")).setup().get();
		View error = failed.findViewById(R.id.network_load_error);
		assertTrue(until(() -> error.getVisibility() == View.VISIBLE));
		// Retry shows the loading view at once; the repeated failure then brings the error view
		// back.
		failed.findViewById(R.id.btn_retry).performClick();
		assertEquals(View.VISIBLE, failed.findViewById(R.id.network_loading).getVisibility());
		assertTrue(until(() -> error.getVisibility() == View.VISIBLE));
	}
}
