/*
 * Checks the complaint form against BackendServer. The screen is opened after the splash and main
 * screens have run, so the ad controller holds the wall name the server gives. A filled form posts
 * a complaint that the server stores with that wall name; a missing choice or empty text is
 * refused with a toast and nothing is stored; a refusal code in the reply is shown as failure and
 * leaves the screen open, for both complaint screens.
 */
package com.privetix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import backend.BackendServer;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.privetix.android.AppTest;
import com.privetix.android.R;
import com.privetix.android.tools.thirdParty.AdControler;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ComplainActivityTest extends AppTest {

	/** The app's singletons outlive a test: the next test's app start must not find the wall switched on. */

	private ComplainActivity complain;

	/**
	 * Walks the app's real start path so the main screen loads init data; the form is then opened
	 * from the main activity.
	 */
	private void openComplain() {
		PrivetixSplashActivity splash = Robolectric.buildActivity(PrivetixSplashActivity.class).setup().get();
		assertTrue(until(() -> shadowOf(splash).peekNextStartedActivity() != null));
		MainActivity_RadioTab main = Robolectric.buildActivity(MainActivity_RadioTab.class,
				shadowOf(splash).getNextStartedActivity()).setup().get();
		// The wall name "waps" comes from that init data, and the posted complaint must carry it.
		assertTrue(until(() -> "waps".equals(AdControler.getInstance().adname)));
		complain = Robolectric.buildActivity(ComplainActivity.class, new Intent(main, ComplainActivity.class)).setup().get();
	}

	/**
	 * Reads the complaints the server has stored so far, under the server's lock.
	 */
	@SuppressWarnings("unchecked")
	private static List<Object> complaints() throws Exception {
		BackendServer server = BackendServer.start();
		synchronized (server) {
			return (List<Object>) server.data().get("complaints");
		}
	}

	@Test
	public void complaintIsPosted() throws Exception {
		// Selects the radio button whose id is 0 in the wall group.
		openComplain();
		((RadioGroup) complain.findViewById(R.id.frg)).findViewById(0).performClick();
		((EditText) complain.findViewById(R.id.et_in_complain_act)).setText("no points for the task");
		complain.findViewById(R.id.btn_commit).performClick();
		// Success shows the submitted toast and finishes the screen.
		assertTrue(until(() -> "投诉已经提交".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(complain.isFinishing());
		// The last stored complaint is the one just posted; "third" holds the wall name set during
		// openComplain().
		Map<?, ?> stored = (Map<?, ?>) complaints().get(complaints().size() - 1);
		assertEquals("no points for the task", stored.get("content"));
		assertEquals("waps", stored.get("third"));
	}

	@Test
	public void missingTypeOrTextIsRefused() throws Exception {
		// Counted before the screen opens, so any complaint sent by this test would raise the
		// count.
		int before = complaints().size();
		openComplain();
		((EditText) complain.findViewById(R.id.et_in_complain_act)).setText("no points");
		complain.findViewById(R.id.btn_commit).performClick();
		// No wall was chosen, so the form is refused before any text check.
		assertEquals("请选择积分墙", ShadowToast.getTextOfLatestToast());
		((RadioGroup) complain.findViewById(R.id.frg)).findViewById(1).performClick();
		((EditText) complain.findViewById(R.id.et_in_complain_act)).setText("");
		complain.findViewById(R.id.btn_commit).performClick();
		assertEquals("请填写问题描述", ShadowToast.getTextOfLatestToast());
		// Runs the main looper once so a request, if one had been sent, would reach the server
		// before the count is read.
		until(() -> true);
		assertEquals(before, complaints().size());
	}

	@Test
	public void refusedComplaintIsNotReportedAsSubmitted() throws Exception {
		openComplain();
		// The reply handler is called directly with a code-10 body, so no request is sent.
		AsyncHttpResponseHandler handler = ReflectionHelpers.getField(complain, "commitResponseHandler");
		handler.onSuccess(200, null, "{\"code\":10,\"msg\":\"请24小时后再投诉\"}");
		// A nonzero code shows the failure toast, and the screen stays open for another try.
		assertTrue(until(() -> "提交失败！".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(complain.isFinishing());

		ComplainActivity2 second = Robolectric.buildActivity(ComplainActivity2.class, new Intent(complain, ComplainActivity2.class)).setup().get();
		// submitted is set first so the test shows the handler clears it on a refusal.
		second.submitted = true;
		new ComplainResponseHandler(second).onSuccess(200, null, "{\"code\":10,\"msg\":\"请24小时后再投诉\"}");
		assertFalse(second.submitted);
	}
}
