/*
 * Tests the search result grid for a keyword: the first page, paging by pulling up, the end of the
 * results, opening a video, and the case with no results. Pull-up is driven by calling the grid's
 * refresh listener directly, read by reflection from the pull-to-refresh view's
 * mOnRefreshListener2 field, rather than by a gesture. search() builds the activity with the
 * keyword extra.
 */
package com.privetix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.privetix.android.AppTest;
import com.privetix.android.R;
import com.privetix.android.entity.VideoInfo;
import com.selretro.library.views.StaggeredGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SearchResultActivityTest extends AppTest {
	@Test
	public void resultsShownAndAVideoOpened() {
		SearchResultActivity activity = search("DNF");
		PullToRefreshStaggeredGridView refresh = (PullToRefreshStaggeredGridView) activity.findViewById(R.id.staggereGridView_search_result);
		StaggeredGridView grid = refresh.getRefreshableView();
		// For this keyword the backend reports 5 results but the first page holds 4, so the count
		// text says 5 while the grid shows 4.
		assertTrue(until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4));
		assertEquals("共搜索到5个作品", ((TextView) activity.findViewById(R.id.tv_search_result_count)).getText().toString());
		PullToRefreshBase.OnRefreshListener2<StaggeredGridView> pull = ReflectionHelpers.getField(refresh, "mOnRefreshListener2");
		// One pull-up loads the fifth item; a second pull-up finds nothing more, shows only a
		// toast, and leaves the count at 5.
		pull.onPullUpToRefresh(refresh);
		assertTrue(until(() -> grid.getAdapter().getCount() == 5));
		assertEquals("DNF dungeon speed clear", activity.videoList.get(4).title);
		pull.onPullUpToRefresh(refresh);
		assertTrue(until(() -> activity.getString(R.string.loading_no_more_data).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(5, grid.getAdapter().getCount());

		// getView binds a fresh row for position 0, so its title can be tapped without a layout
		// pass.
		View item = grid.getAdapter().getView(0, null, grid);
		item.findViewById(R.id.tv_title).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail Intent carries the tapped item as a parcelable VideoInfo, whose id must match
		// the first list entry.
		assertEquals(activity.videoList.get(0).id, ((VideoInfo) detail.getParcelableExtra("VideoInfo")).id);
	}

	@Test
	public void noResultPanelAndEmptyField() {
		SearchResultActivity activity = search("nothing-like-this");
		View noResult = activity.findViewById(R.id.rl_search_no_result);
		// A keyword with no matches shows the no-result panel and a count of 0.
		assertTrue(until(() -> noResult.getVisibility() == View.VISIBLE));
		assertEquals("共搜索到0个作品", ((TextView) activity.findViewById(R.id.tv_search_result_count)).getText().toString());

		((EditText) activity.findViewById(R.id.et_search_key_word)).setText("");
		activity.findViewById(R.id.btn_search).performClick();
		assertEquals(activity.getString(R.string.search_activity_no_key_word), ShadowToast.getTextOfLatestToast());
	}

	private static SearchResultActivity search(String keyword) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
		intent.putExtra("keyword", keyword);
		return Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
	}
}
