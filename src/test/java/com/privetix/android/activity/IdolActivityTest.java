/*
 * Exercises IdolActivity, which lists videos for the user passed in the "user" extra. Helpers
 * unwrap the pull-to-refresh list's adapter and build single rows. The paging test sets
 * AuthorActivityTest's page size to 3 and expects a first page of 3, a second page that adds 1,
 * then the no-more-data toast, and a pull-down or action-bar refresh back to 3. It then expects a
 * row to open the author screen and the bar to open the search screen, and restores the page size
 * to 4 in finally. Other tests expect the retry view for an empty list and for a failed load, and
 * check click-count formatting under a German locale.
 */
package com.privetix.android.activity;

import static com.privetix.android.activity.AuthorActivityTest.pageSize;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privetix.android.AppTest;
import com.privetix.android.R;
import com.privetix.android.adapter.IdolPtrListViewAdatapter;
import com.privetix.android.data.ObservableList;
import com.privetix.android.entity.VideoInfo;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class IdolActivityTest extends AppTest {

	/**
	 * Once headers or footers are added, the ListView wraps the app's adapter in a
	 * HeaderViewListAdapter. Unwrapping it makes getCount count only data rows, not those extra
	 * views.
	 */
	static ListAdapter adapter(IdolActivity activity) {
		ListAdapter adapter = ((PullToRefreshListView) activity.findViewById(R.id.ptr_idol_work_list)).getRefreshableView().getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	static View item(IdolActivity activity, int position) {
		// Builds a fresh row with a null convertView each time, so the row reflects the adapter's
		// current data rather than a view already on screen.
		return adapter(activity).getView(position, null, ((PullToRefreshListView) activity.findViewById(R.id.ptr_idol_work_list)).getRefreshableView());
	}

	static Intent idol(String user) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IdolActivity.class);
		intent.putExtra("user", user);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void idolVideosPageAndOpenAuthor() throws Exception {
		// With a page size of 3, this user's videos arrive as 3 rows, then 4 in total, then
		// nothing more, as the waits below expect.
		pageSize(3);
		try {
			IdolActivity activity = Robolectric.buildActivity(IdolActivity.class, idol("tester@example.com")).setup().get();
			assertTrue(until(() -> adapter(activity).getCount() == 3));
			assertEquals("DNF boss guide part 1", ((TextView) item(activity, 0).findViewById(R.id.tv_title)).getText().toString());

			PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.ptr_idol_work_list);
			// The listener is read from the view's private mOnRefreshListener2 field so the pull
			// callbacks can be called directly, without simulating a drag.
			PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>) ReflectionHelpers.getField(ptr, "mOnRefreshListener2");
			listener.onPullUpToRefresh(ptr);
			assertTrue(until(() -> adapter(activity).getCount() == 4));
			// A third page request finds nothing beyond the 4 rows and only shows the no-more-data
			// toast.
			listener.onPullUpToRefresh(ptr);
			assertTrue(until(() -> activity.getString(R.string.loading_no_more_data).equals(ShadowToast.getTextOfLatestToast())));
			listener.onPullDownToRefresh(ptr);
			assertTrue(until(() -> activity.getString(R.string.refresh_success).equals(ShadowToast.getTextOfLatestToast())));
			// The pull-down reloads from the first page, so the 4 rows drop back to one page of 3.
			assertEquals(3, adapter(activity).getCount());
			// the action bar's refresh button does what the pull-down does
			ShadowToast.reset();
			activity.getSupportActionBar().getCustomView().findViewById(R.id.ibtn_refresh).performClick();
			assertTrue(until(() -> activity.getString(R.string.refresh_success).equals(ShadowToast.getTextOfLatestToast())));

			item(activity, 0).findViewById(R.id.rl_author).performClick();
			// Clicking the row's rl_author view must start AuthorActivity with the "bid" extra
			// set, here to 101 for the first row.
			Intent author = shadowOf(activity).getNextStartedActivity();
			assertEquals(AuthorActivity.class.getName(), author.getComponent().getClassName());
			assertEquals("101", author.getStringExtra("bid"));
			activity.getSupportActionBar().getCustomView().findViewById(R.id.ibtn_search).performClick();
			assertEquals(SearchKeyWordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		} finally {
			pageSize(4);
		}
	}

	@Test
	public void noIdolsOrFailedFirstLoadShowsRetry() {
		IdolActivity empty = Robolectric.buildActivity(IdolActivity.class, idol("viewer@example.com")).setup().get();
		assertTrue(until(() -> empty.findViewById(R.id.network_load_error).getVisibility() == View.VISIBLE));

		// a user that is no path segment: the server answers 404
		IdolActivity failed = Robolectric.buildActivity(IdolActivity.class, idol("x/missing")).setup().get();
		View error = failed.findViewById(R.id.network_load_error);
		assertTrue(until(() -> error.getVisibility() == View.VISIBLE));
		// Retry switches to the loading view at once, and the repeated failure then brings the
		// error view back.
		failed.findViewById(R.id.btn_retry).performClick();
		assertEquals(View.VISIBLE, failed.findViewById(R.id.network_loading).getVisibility());
		assertTrue(until(() -> error.getVisibility() == View.VISIBLE));
	}

	@Test
	public void bigClickCountShowsUnderACommaDecimalLocale() throws Exception {
		// The default locale is saved and restored in finally, so the German setting cannot leak
		// into later tests.
		Locale saved = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			ObservableList<VideoInfo> list = new ObservableList<VideoInfo>();
			list.add(new VideoInfo(new JSONObject().put("id", "1").put("title", "t").put("click", "150000")));
			// The adapter is built directly on a one-item list with a plain Activity, without
			// IdolActivity or the server.
			View row = new IdolPtrListViewAdatapter(activity, list).getView(0, null, new ListView(activity));
			// 150000 clicks are shown as 150000 / 10000 = 15 followed by the ten-thousand unit.
			// Under the German comma decimal separator the text must still carry no separator or
			// fraction.
			assertEquals("15万", ((TextView) row.findViewById(R.id.tv_click)).getText().toString());
		} finally {
			Locale.setDefault(saved);
		}
	}
}
