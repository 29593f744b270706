/*
 * Tests the keyword search screen. The keywords the backend supplies are shown as tappable words,
 * and a tap opens SearchResultActivity with that word. When the result screen is left with back,
 * the word typed there returns to the keyword field. The second test empties the backend keyword
 * list to reach the error panel, and checks that a blank query is refused with a toast and no
 * navigation. keywords() reads the backend's live list, so the shown words are compared to
 * whatever it holds at that moment.
 */
package com.privetix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.privetix.android.AppTest;
import com.privetix.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SearchKeyWordActivityTest extends AppTest {

	@Test
	public void tappedKeywordIsSearchedAndResultWordComesBack() throws Exception {
		SearchKeyWordActivity activity = Robolectric.buildActivity(SearchKeyWordActivity.class).setup().get();
		ViewGroup flow = (ViewGroup) activity.findViewById(R.id.search_key_word);
		assertTrue(until(() -> flow.getChildCount() > 0));
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < flow.getChildCount(); i++) {
			shown.add(((TextView) flow.getChildAt(i)).getText().toString());
		}
		// Containment both ways compares the shown words with the backend list regardless of
		// order; duplicate counts are not compared.
		assertTrue(shown.containsAll(keywords()) && keywords().containsAll(shown));

		TextView word = (TextView) flow.getChildAt(0);
		word.performClick();
		assertTrue(until(() -> shadowOf(activity).peekNextStartedActivity() != null));
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(word.getText().toString(), search.getStringExtra("keyword"));

		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, search).setup().get();
		((EditText) result.findViewById(R.id.et_search_key_word)).setText("sniper");
		// Leaving with back after typing a new word should set a result carrying it; the shadow's
		// result code and Intent are then passed to the search screen as the framework would.
		result.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		shadowOf(activity).receiveResult(search, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
		assertEquals("sniper", ((EditText) activity.findViewById(R.id.et_search_key_word)).getText().toString());
	}

	@Test
	public void emptyFieldIsRefusedAndNoKeywordsShowTheErrorPanel() throws Exception {
		Map<String, Object> data = BackendServer.start().data();
		Object words = data.get("keywords");
		// The shared list is replaced rather than cleared, and the original object is put back in
		// finally.
		data.put("keywords", new ArrayList<Object>());
		try {
			SearchKeyWordActivity activity = Robolectric.buildActivity(SearchKeyWordActivity.class).setup().get();
			View error = activity.findViewById(R.id.network_load_error);
			assertTrue(until(() -> error.getVisibility() == View.VISIBLE));

			((EditText) activity.findViewById(R.id.et_search_key_word)).setText("  ");
			activity.findViewById(R.id.btn_search).performClick();
			assertEquals(activity.getString(R.string.search_activity_no_key_word), ShadowToast.getTextOfLatestToast());
			// Null shows that no activity was started, so the refusal happens before any
			// navigation.
			assertNull(shadowOf(activity).getNextStartedActivity());
		} finally {
			data.put("keywords", words);
		}
	}

	@SuppressWarnings("unchecked")
	private static List<String> keywords() throws Exception {
		return (List<String>) BackendServer.start().data().get("keywords");
	}
}
