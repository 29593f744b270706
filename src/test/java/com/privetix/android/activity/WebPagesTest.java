/*
 * Robolectric tests for the app's web-page activities. Each test builds an activity from an intent
 * and finds its WebView by walking the window's decor view. It then calls the shadow
 * WebViewClient's callbacks directly (shouldOverrideUrlLoading, onPageStarted, onReceivedError,
 * onPageFinished), in the order a WebView would. The tests check the URL loaded, the activity or
 * service started for app-scheme links, and which of page, loading and error views is visible. The
 * field page is set by follow and read afterwards by the download test. One test edits the backend
 * server's data and puts it back in a finally block.
 */
package com.privetix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import backend.BackendServer;

import com.privetix.android.AppTest;
import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.entity.ChoutiInfo;
import com.privetix.android.entity.StarInfo;
import com.privetix.android.entity.UserInfo;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.service.DownloadFileService;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class WebPagesTest extends AppTest {

	/**
	 * Author card page used as the start URL; some activities load it as is, others append
	 * "?from=android".
	 */
	static final String CARD = "http://m.app.example/mobile/home_action-card_bid-201.html";

	/**
	 * Depth-first search that returns the first WebView in child order, or null when the tree
	 * holds none.
	 */
	static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = webView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Polls until a WebView exists in the window, then returns the last URL its shadow recorded as
	 * loaded.
	 */
	static String loadedUrl(Activity activity) {
		until(() -> webView(activity.getWindow().getDecorView()) != null);
		return shadowOf(webView(activity.getWindow().getDecorView())).getLastLoadedUrl();
	}

	/**
	 * Extras come as key and value pairs: intent(X, "baseUrl", CARD, "title", "t") puts
	 * baseUrl=CARD and title=t. An odd count throws ArrayIndexOutOfBoundsException on the last
	 * key.
	 */
	static Intent intent(Class<?> page, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), page);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return intent;
	}

	@Test
	public void eachPageLoadsItsUrl() throws Exception {
		ChoutiInfo chouti = new ChoutiInfo(new JSONObject().put("name", "攻略").put("type", "6").put("url", CARD));
		StarInfo star = new StarInfo(new JSONObject().put("bid", "201").put("nickname", "tester").put("url", CARD));
		// Set before the pages are built because the two idol pages put the logged-in user's bid
		// (201) into their URL.
		PrivetixApplication.loginUserInfo = new UserInfo(new JSONObject().put("bid", "201").put("nickname", "tester"));
		// Each row pairs an intent with the URL its activity must load; the class to build is read
		// back from the intent's component.
		Object[][] pages = {
			{ intent(LieyouActivity.class, "baseUrl", CARD, "title", "t"), CARD },
			{ intent(PrivetixWebActivity.class, "baseUrl", CARD, "title", "t"), CARD },
			{ intent(NormalWebActivity.class, "firstUrl", CARD, "title", "详情"), CARD },
			{ intent(CommonWebViewActivity.class, "url", CARD, "title", "t"), CARD },
			{ intent(CommonWebViewActivity2.class, "firstUrl", CARD, "title", "t"), CARD },
			{ intent(WebViewActivity.class, "baseUrl", CARD, "title", "t"), CARD },
			{ intent(GonlueActivity.class).putExtra("choutiInfo", chouti), CARD },
			{ intent(GonlueActivity2.class).putExtra("choutiInfo", chouti), CARD },
			{ intent(GonglueActivity3.class).putExtra("choutiInfo", chouti), CARD + "?from=android" },
			{ intent(StarWebViewActivity.class).putExtra("StarInfo", star), CARD + "?from=android" },
			{ intent(StarWebViewActivity2.class).putExtra("StarInfo", star), CARD + "?from=android" },
			{ intent(StarWebViewActivity3.class).putExtra("StarInfo", star), CARD + "?from=android" },
			{ intent(InfomationDetailActivity.class), "http://m.videosite.example" },
			{ intent(StarDetailActivity.class), "http://m.privetix.com" },
			{ intent(MyIdolsWebViewActivity.class), "http://m.gamevideo.example/mobile/home.php?action=idol&bid=201&from=android&privetixMobile=1&t=" },
			{ intent(MyIdolsWebViewActivity2.class), "https://m.videosite.example/mobile/home.php?action=idol&bid=201&from=android&privetixMobile=1&t=" },
		};
		for (Object[] page : pages) {
			Intent intent = (Intent) page[0];
			String expected = (String) page[1];
			@SuppressWarnings("unchecked")
			Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
			String url = loadedUrl(activity);
			System.out.println(activity.getClass().getSimpleName() + " -> " + url);
			// Expected URLs ending in "&t=" are matched as a prefix, since the page appends a
			// value after t=; every other row must match exactly.
			assertTrue(activity.getClass().getSimpleName() + " loaded " + url, url != null && (url.equals(expected) || expected.endsWith("&t=") && url.startsWith(expected)));
			// This page must also have file access turned off in its WebView settings.
			if (activity instanceof MyIdolsWebViewActivity2) {
				assertFalse(webView(activity.getWindow().getDecorView()).getSettings().getAllowFileAccess());
			}
		}
	}

	/**
	 * Last activity built by follow; a caller that expects a service rather than an activity reads
	 * the started service from it.
	 */
	LieyouActivity page;

	/**
	 * Builds a fresh LieyouActivity on each call and hands the link to its WebViewClient. It polls
	 * for a started activity and returns it, consuming it from the shadow's queue, or null when
	 * none was started.
	 */
	Intent follow(String link) {
		page = Robolectric.buildActivity(LieyouActivity.class, intent(LieyouActivity.class, "baseUrl", CARD, "title", "t")).setup().get();
		WebView view = webView(page.getWindow().getDecorView());
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
		until(() -> shadowOf(page).peekNextStartedActivity() != null);
		return shadowOf(page).getNextStartedActivity();
	}

	@Test
	public void videoLinkOpensVideoDetail() {
		// An app-scheme video/<id> link looks up the video and opens VideoDetailActivity with the
		// VideoInfo as a parcelable extra. Id 999 finds no video, so follow returns null.
		Intent next = follow("privetix-vw://video/1");
		assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("DNF boss guide part 1", ((VideoInfo) next.getParcelableExtra("VideoInfo")).title);
		assertNull(follow("privetix-vw://video/999"));
	}

	@Test
	public void aLinkLeftByGoingBackOpensAgain() {
		// The controller is kept so the activity can be paused and resumed later in the test.
		ActivityController<LieyouActivity> shown = Robolectric.buildActivity(LieyouActivity.class, intent(LieyouActivity.class, "baseUrl", CARD, "title", "t")).setup();
		LieyouActivity activity = shown.get();
		WebView view = webView(activity.getWindow().getDecorView());
		WebViewClient client = shadowOf(view).getWebViewClient();
		String link = "http://m.app.example/mobile/next.html";
		// With canGoBack true, the back key is expected to make the WebView go back one page,
		// once, rather than leave the activity.
		shadowOf(view).setCanGoBack(true);
		client.shouldOverrideUrlLoading(view, link);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		client.shouldOverrideUrlLoading(view, link);
		// After going back, the same link must load again, with "?from=android" appended.
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertEquals(link + "?from=android", shadowOf(view).getLastLoadedUrl());

		// back from the video page that a link opened, the same link opens it again
		for (int i = 0; i < 2; i++) {
			// Each round consumes the started intent, so the next round's poll can only be
			// satisfied by a new start.
			client.shouldOverrideUrlLoading(view, "privetix-vw://video/1");
			assertTrue(until(() -> shadowOf(activity).peekNextStartedActivity() != null));
			assertEquals(VideoDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			shown.pause().resume();
		}
	}

	@Test
	public void channelLinkOpensChannel() {
		// The game link carries URL-encoded JSON; gid becomes the gameId extra and gname the title
		// extra of ChannelActivity.
		Intent next = follow("privetix-vw://game/" + URLEncoder.encode("{\"gid\":\"1063\",\"gname\":\"DNF\"}"));
		assertEquals(ChannelActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1063", next.getStringExtra("gameId"));
		assertEquals("DNF", next.getStringExtra("title"));
	}

	@Test
	public void authorLinkOpensAuthorCard() {
		// A home link with a bid opens another LieyouActivity on that author's card page, with
		// "?from=android&privetixMobile=1" appended.
		Intent next = follow("privetix-vw://home/" + URLEncoder.encode("{\"bid\":\"201\"}"));
		assertEquals(LieyouActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://m.app.example/mobile/home_action-card_bid-201.html?from=android&privetixMobile=1", next.getStringExtra("baseUrl"));
	}

	@Test
	public void downloadLinkStartsDownload() {
		// The return value of follow is ignored; the DownloadFileService start is read from page,
		// which follow left set, with link mapped to fileUrl.
		follow("privetix-vw://download/" + URLEncoder.encode("{\"link\":\"http://m.videoapp.example/download/dnfhelper.apk\",\"fileName\":\"dnfhelper.apk\"}"));
		Intent service = shadowOf(page).getNextStartedService();
		assertEquals(DownloadFileService.class.getName(), service.getComponent().getClassName());
		assertEquals("dnfhelper.apk", service.getStringExtra("fileName"));
		assertEquals("http://m.videoapp.example/download/dnfhelper.apk", service.getStringExtra("fileUrl"));
	}

	@Test
	public void mp4LinkPlaysFullScreen() {
		// A plain http link to an .mp4 file is played full screen and marked off-site, with the
		// link itself passed as flv.
		Intent next = follow("http://vhot2.qqvideo.tc.qq.com/clip.mp4");
		assertEquals(FullScreenVideoPlayActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://vhot2.qqvideo.tc.qq.com/clip.mp4", next.getStringExtra("flv"));
		assertTrue(next.getBooleanExtra("isZhanwaiVideo", false));
	}

	@Test
	public void firstPageErrorKeepsErrorHintAndRetryShowsPage() {
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent(WebViewActivity.class, "baseUrl", CARD, "title", "t")).setup().get();
		WebView page = (WebView) activity.findViewById(R.id.mWebView);
		WebViewClient client = shadowOf(page).getWebViewClient();
		View error = activity.findViewById(R.id.network_load_error);
		// An error between start and finish of the first page leaves the error view shown and the
		// WebView gone once the page finishes.
		client.onPageStarted(page, CARD, null);
		client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", CARD);
		client.onPageFinished(page, CARD);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(View.GONE, page.getVisibility());

		// Retry reloads CARD unchanged, and a clean start and finish swap the two views back.
		error.findViewById(R.id.btn_retry).performClick();
		assertEquals(CARD, shadowOf(page).getLastLoadedUrl());
		client.onPageStarted(page, CARD, null);
		client.onPageFinished(page, CARD);
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(View.GONE, error.getVisibility());
	}

	@Test
	public void starPageRetryAfterALaterPageErrorShowsThePageAgain() throws Exception {
		StarInfo star = new StarInfo(new JSONObject().put("bid", "201").put("nickname", "tester").put("url", CARD));
		StarWebViewActivity activity = Robolectric.buildActivity(StarWebViewActivity.class, intent(StarWebViewActivity.class).putExtra("StarInfo", star)).setup().get();
		WebView page = (WebView) activity.findViewById(R.id.mWebView);
		WebViewClient client = shadowOf(page).getWebViewClient();
		View error = activity.findViewById(R.id.network_load_error);
		client.onPageStarted(page, CARD, null);
		client.onPageFinished(page, CARD);
		// a login that the site refuses leaves the page as it is
		assertTrue(client.shouldOverrideUrlLoading(page, "privetix-vw://qqlogin/" + URLEncoder.encode("{\"code\":7}")));
		// A later page fails after the first one loaded, so the error comes from a page other than
		// the start page.
		client.onPageStarted(page, CARD + "#next", null);
		client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", CARD + "#next");
		client.onPageFinished(page, CARD + "#next");
		assertEquals(View.VISIBLE, error.getVisibility());

		error.findViewById(R.id.btn_retry).performClick();
		// Retry goes back to the start page with its "?from=android" suffix, not to the failed
		// "#next" address.
		assertEquals(CARD + "?from=android", shadowOf(page).getLastLoadedUrl());
		client.onPageStarted(page, CARD, null);
		client.onPageFinished(page, CARD);
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(View.GONE, error.getVisibility());
	}

	@Test
	public void guideStaysOnItsPageWhenLoginOrVideoLookupFails() throws Exception {
		ChoutiInfo chouti = new ChoutiInfo(new JSONObject().put("name", "攻略").put("type", "6").put("url", CARD));
		GonglueActivity3 activity = Robolectric.buildActivity(GonglueActivity3.class, intent(GonglueActivity3.class).putExtra("choutiInfo", chouti)).setup().get();
		WebView page = webView(activity.getWindow().getDecorView());
		WebViewClient client = shadowOf(page).getWebViewClient();
		// The refused login is consumed, and the last loaded URL stays the guide page.
		assertTrue(client.shouldOverrideUrlLoading(page, "privetix-vw://qqlogin/" + URLEncoder.encode("{\"code\":7}")));
		assertEquals(CARD + "?from=android", shadowOf(page).getLastLoadedUrl());

		// An http video link on the site is looked up on the server and opens the video detail
		// page with the VideoInfo extra.
		client.shouldOverrideUrlLoading(page, "http://m.app.example/video/1");
		assertTrue(until(() -> shadowOf(activity).peekNextStartedActivity() != null));
		assertEquals("DNF boss guide part 1", ((VideoInfo) shadowOf(activity).getNextStartedActivity().getParcelableExtra("VideoInfo")).title);
		// the server fails the lookup: no video page opens
		BackendServer server = BackendServer.start();
		// The original list is saved first so the finally block can restore it for later tests;
		// both writes lock on the server object.
		Object videos = server.data().get("videos");
		synchronized (server) {
			server.data().put("videos", null);
		}
		try {
			client.shouldOverrideUrlLoading(page, "http://m.app.example/video/1");
			long end = System.currentTimeMillis() + 1500;
			// Waits out 1500 ms so an asynchronous lookup would have had time to start an activity
			// if it were going to.
			until(() -> System.currentTimeMillis() > end);
			assertNull(shadowOf(activity).getNextStartedActivity());
		} finally {
			synchronized (server) {
				server.data().put("videos", videos);
			}
		}
	}

	@Test
	public void starHomeShowsItsPageAndItsErrorAndRetries() {
		// Started with no extras; this activity loads its fixed home address.
		StarDetailActivity activity = Robolectric.buildActivity(StarDetailActivity.class, intent(StarDetailActivity.class)).setup().get();
		WebView page = (WebView) activity.findViewById(R.id.mWebView);
		WebViewClient client = shadowOf(page).getWebViewClient();
		View error = activity.findViewById(R.id.network_load_error);
		client.onPageStarted(page, "http://m.privetix.com", null);
		client.onPageFinished(page, "http://m.privetix.com");
		assertEquals(View.VISIBLE, page.getVisibility());
		// An error after the page finished still brings up the error view.
		client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "http://m.privetix.com");
		assertEquals(View.VISIBLE, error.getVisibility());

		error.findViewById(R.id.btn_retry).performClick();
		client.onPageStarted(page, "http://m.privetix.com", null);
		// Between retry and finish, the loading view must be visible.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.network_loading).getVisibility());
		client.onPageFinished(page, "http://m.privetix.com");
		assertEquals(View.VISIBLE, page.getVisibility());
	}
}
