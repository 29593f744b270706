/*
 * Smoke tests for two test activities. TestAct must show the app name in the first child of its
 * content layout. The texture-view player activity must show its player view and give the live
 * stream address to the application's shared media player.
 */
package com.privetix.android.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privetix.android.AppTest;
import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import test.TestAct;
import test.TestTextrueViewPlayerActivity;

public class TestActTest extends AppTest {

	@Test
	public void testActShowsItsText() {
		Activity activity = Robolectric.buildActivity(TestAct.class).setup().get();
		// The activity's own layout is the first child of the content frame. Its first child must
		// be the TextView that holds the app name.
		ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(activity.getString(R.string.app_name), ((TextView) content.getChildAt(0)).getText().toString());
	}

	@Test
	public void textureViewPlayerShowsPlayerWithLiveSource() {
		String source = "http://api.veryhd.net/live_proxy/jstv_andr0ido8/jsws_lt.m3u8";
		// The stream is registered with the shadow player first, as 60 seconds long with no
		// preparation delay, so the player recognises this data source when the activity sets it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(60000, 0));
		Activity activity = Robolectric.buildActivity(TestTextrueViewPlayerActivity.class).setup().get();
		View player = activity.findViewById(R.id.texttrueview_player);
		assertNotNull(player);
		assertTrue(player.isShown());
		PrivetixApplication.SingleTonMediaPlayer mediaPlayer = PrivetixApplication.getInstance().mediaPlayer;
		assertEquals(DataSource.toDataSource(source), shadowOf(mediaPlayer).getDataSource());
		assertEquals(1, mediaPlayer.currentStatus);
	}
}
