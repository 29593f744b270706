/*
 * Delivers push messages straight to the push agent and checks the notifications the application
 * posts for them. deliver waits until one more notification exists and reads the one at
 * notificationId - 1, relying on the application's counter being one past the id it last used. It
 * returns the last intent of that notification's content intent. custom builds a message of
 * display type custom whose body holds action, data and memo, so each case names only those three.
 */
package com.privetix.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.privetix.android.AppTest;
import com.privetix.android.R;
import com.privetix.android.activity.AuthorActivity;
import com.privetix.android.activity.ChannelActivity;
import com.privetix.android.activity.IdolActivity;
import com.privetix.android.activity.LieyouActivity;
import com.privetix.android.activity.NormalWebActivity;
import com.privetix.android.activity.PrivetixSplashActivity;
import com.privetix.android.activity.VideoDetailActivity;
import com.privetix.android.entity.VideoInfo;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushTest extends AppTest {

	Application app = RuntimeEnvironment.getApplication();
	ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	/** Delivers the message and returns the Intent that the notification it posts opens. */
	Intent deliver(JSONObject raw) {
		int before = notifications.size();
		PushAgent.getInstance(app).deliver(new UMessage(raw));
		assertTrue(until(() -> notifications.size() > before));
		Notification posted = notifications.getNotification(PrivetixApplication.notificationId - 1);
		Intent[] opened = shadowOf(posted.contentIntent).getSavedIntents();
		// A content intent can hold several intents; the last one is the screen that opens.
		return opened[opened.length - 1];
	}

	Intent custom(int action, String data, String memo) throws Exception {
		JSONObject custom = new JSONObject().put("action", action).put("title", "New").put("content", "Look").put("remind", 7)
				.put("data", data).put("memo", memo);
		return deliver(new JSONObject().put("display_type", "custom").put("body", new JSONObject().put("custom", custom.toString())));
	}

	@Test
	public void customMessageNotificationOpensScreenByAction() throws Exception {
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("login_account", "tester@example.com").commit();
		// Each row lists action, data, memo, expected screen, extra name and extra value. Action 5
		// picks its screen by memo, and action 8 carries the stored login account as user, which
		// is why one is stored above.
		Object[][] cases = {
			{ 4, "201", "Tester", AuthorActivity.class, "bid", "201" },
			{ 1, "", "", PrivetixSplashActivity.class, "fromPushMsgNotifi", true },
			{ 2, "1063", "DNF", ChannelActivity.class, "gameId", "1063" },
			{ 8, "", "", IdolActivity.class, "user", "tester@example.com" },
			{ 5, "http://m.videoapp.example/mobile/news_id-3.html", "lieyou", LieyouActivity.class, "baseUrl", "http://m.videoapp.example/mobile/news_id-3.html" },
			{ 5, "http://m.videoapp.example/mobile/news_id-3.html", "news", NormalWebActivity.class, "firstUrl", "http://m.videoapp.example/mobile/news_id-3.html" },
		};
		for (Object[] c : cases) {
			Intent opened = custom((Integer) c[0], (String) c[1], (String) c[2]);
			assertEquals(((Class<?>) c[3]).getName(), opened.getComponent().getClassName());
			assertEquals(c[5], opened.getExtras().get((String) c[4]));
		}
		Intent author = custom(4, "201", "Tester");
		assertEquals("http://m.videoshare.example/mobile/home_action-card_bid-201.html?from=android&videoMobile=1", author.getStringExtra("baseUrl"));
		assertEquals("Tester", author.getStringExtra("title"));
		// a newer author push leaves the older notification opening its own author
		int older = PrivetixApplication.notificationId - 1;
		assertEquals("202", custom(4, "202", "Other").getStringExtra("bid"));
		Intent[] olderOpens = shadowOf(notifications.getNotification(older).contentIntent).getSavedIntents();
		assertEquals("201", olderOpens[olderOpens.length - 1].getStringExtra("bid"));
		// A news page gets this fixed title, while a channel takes its memo as its title.
		assertEquals("详情", custom(5, "http://m.videoapp.example/a.html", "news").getStringExtra("title"));
		assertEquals("DNF", custom(2, "1063", "DNF").getStringExtra("title"));

		Intent browser = custom(6, "http://m.videoapp.example/event.html", "");
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://m.videoapp.example/event.html", browser.getDataString());

		Intent video = custom(3, "2", "");
		assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("2", ((VideoInfo) video.getParcelableExtra("VideoInfo")).id);
	}

	@Test
	public void customMessageTheAppHandsBackGetsPlainNotification() throws Exception {
		// An action the app does not handle and a body that is not JSON both fall back to a plain
		// notification that uses the message's title and text.
		for (String custom : new String[] { new JSONObject().put("action", 99).toString(), "not json" }) {
			PushAgent.getInstance(app).deliver(new UMessage(new JSONObject().put("display_type", "custom")
					.put("body", new JSONObject().put("custom", custom).put("title", "Hi").put("text", custom))));
			boolean shown = false;
			// Every posted notification is searched, because the check needs only one of them to
			// match.
			for (Notification n : notifications.getAllNotifications()) {
				shown |= "Hi".equals(String.valueOf(shadowOf(n).getContentTitle())) && custom.equals(String.valueOf(shadowOf(n).getContentText()));
			}
			assertTrue(custom, shown);
		}
	}

	@Test
	public void plainMessageUsesNotificationView() throws Exception {
		PushAgent.getInstance(app).deliver(new UMessage(new JSONObject().put("display_type", "notification")
				.put("body", new JSONObject().put("title", "Hello").put("text", "World").put("builder_id", 1))));
		List<Notification> all = notifications.getAllNotifications();
		// The last posted notification is the one this message produced.
		assertEquals(R.layout.notification_view, all.get(all.size() - 1).contentView.getLayoutId());
	}
}
