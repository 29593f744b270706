/*
 * Drives the watch-history screen under Robolectric. The watch helper records a video by having
 * VideoPlayControl start the detail screen and then firing that screen's texture-view surface
 * callback, which plays the video and adds one row to the local database. The stored helper counts
 * those rows through DBManager. The first test checks the history list's adapter and titles,
 * cancels the clear dialog, then confirms it and expects an empty list, a success toast, the
 * empty-history tip and no stored rows. The second test opens the screen without watching anything
 * and expects the tip shown and the clear button disabled.
 */
package com.privetix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.privetix.android.AppTest;
import com.privetix.android.R;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.tools.DB.DBManager;
import com.privetix.android.tools.VideoPlayControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class HistoryActivityTest extends AppTest {

	@Test
	public void watchedVideosAreListedAndCleared() {
		// Each watch call asserts that exactly one stored row was added, so these two calls back
		// the list of two checked below.
		watch("1");
		watch("3");

		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		// The grid's adapter is read once, and the later counts are live reads of that same
		// adapter, so they see both the cancel and the clear.
		ListAdapter adapter = ((PullToRefreshStaggeredGridView) history.findViewById(R.id.ptr_staggereGridView_base)).getRefreshableView().getAdapter();
		List<String> titles = new ArrayList<String>();
		for (VideoInfo video : history.videoList) {
			titles.add(video.title);
		}
		assertEquals(2, adapter.getCount());
		assertEquals(Arrays.asList("CF sniper highlights", "DNF boss guide part 1"), titles);

		// Cancelling the dialog that ibtn_search opens must leave both entries in place, so the
		// count stays 2.
		history.findViewById(R.id.ibtn_search).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_cancel).performClick();
		assertEquals(2, adapter.getCount());

		history.findViewById(R.id.ibtn_search).performClick();
		// btn_1 in a fresh dialog confirms the clear. The deletion does not finish within the
		// click, hence the wait on the count before the assertions.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_1).performClick();
		until(() -> adapter.getCount() == 0);
		assertEquals(0, adapter.getCount());
		assertEquals(history.getString(R.string.history_activity_delete_success), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, history.findViewById(R.id.tv_no_history_tip).getVisibility());
		// stored reads the database directly, so this checks that the rows were really deleted and
		// not only dropped from the adapter.
		assertEquals(0, stored());
	}

	@Test
	public void emptyHistoryShowsTipAndNoClearing() {
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		// Waits for the activity's state field to reach 4 before checking the views, so the checks
		// do not race the load.
		until(() -> history.state == 4);
		assertEquals(View.VISIBLE, history.findViewById(R.id.tv_no_history_tip).getVisibility());
		assertFalse(history.findViewById(R.id.ibtn_search).isEnabled());
	}

	/**
	 * Plays one video the way the app does. playVideoViaVideoId on a bare host activity starts the
	 * detail screen, and that Intent is used to build VideoDetailActivity. Its player row must
	 * exist before the surface callback can be fired. Media info of 60000 ms is registered for the
	 * video's flv URL so the shadow player knows that source.
	 */
	private static void watch(String id) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		VideoPlayControl.playVideoViaVideoId(host, id);
		assertTrue(until(() -> shadowOf(host).peekNextStartedActivity() != null));
		Intent intent = shadowOf(host).getNextStartedActivity();
		VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
		ListView list = (ListView) detail.findViewById(R.id.pinned_section_listview_1);
		assertTrue(until(() -> list.findViewById(R.id.video_playerview_textureview) != null));
		String url = ((VideoInfo) intent.getParcelableExtra("VideoInfo")).flv;
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		TextureView texture = (TextureView) list.findViewById(R.id.video_playerview_textureview);
		// The count is taken before the surface appears, so the wait below detects exactly one new
		// row caused by this play.
		int before = stored();
		// The surface callback is invoked directly with a new SurfaceTexture and a 640x360 size to
		// start playback, which is what records the watch.
		texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
		assertTrue(until(() -> stored() == before + 1));
		detail.finish();
	}

	/**
	 * Opens its own DBManager on each call and closes it after queryAll, so no database handle
	 * stays open between the polls that until makes.
	 */
	private static int stored() {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		int count = db.queryAll().size();
		db.closeDB();
		return count;
	}
}
