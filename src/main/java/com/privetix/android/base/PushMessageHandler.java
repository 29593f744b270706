/*
 * Turns Umeng push payloads into local notifications. A custom message's JSON gives an action code
 * plus title, content, remind bits and optional data/memo fields. The code picks a target activity
 * and intent extras, then hands off to PrivetixApplication's showPushNotification, openUrlFromPush
 * or fetchCardForPush. Unknown actions or unparsable JSON fall back to the library's default
 * handling. getNotification gives builder id 1 a custom layout.
 */
package com.privetix.android.base;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.privetix.android.R;
import com.privetix.android.activity.PrivetixSplashActivity;
import com.privetix.android.activity.AuthorActivity;
import com.privetix.android.activity.ChannelActivity;
import com.privetix.android.activity.IdolActivity;
import com.privetix.android.activity.LieyouActivity;
import com.privetix.android.activity.MainActivity_RadioTab;
import com.privetix.android.activity.NormalWebActivity;
import com.umeng.message.UmengMessageHandler;

import org.json.JSONException;
import org.json.JSONObject;

class PushMessageHandler extends UmengMessageHandler {

    final PrivetixApplication application;

    PushMessageHandler(PrivetixApplication application) {
        this.application = application;
    }

    @Override
    public void dealWithCustomMessage(final Context context, final com.umeng.message.entity.UMessage msg) {
        // Posted before parsing, so the click is tracked even when the JSON turns out to be
        // invalid.
        new Handler(application.getMainLooper()).post(new ClickTrackTask(this, msg));
        try {
            JSONObject jobj = new JSONObject(msg.custom);
            // A missing action defaults to 1, which opens the splash screen; a missing remind
            // value reads as 0, meaning no sound, vibration or lights.
            int action = jobj.optInt("action", 1);
            String title = jobj.optString("title");
            String content = jobj.optString("content");
            int remindFlag = jobj.optInt("remind");
            switch (action) {
                case 1:
                    // start app
                    Intent gotoIntent = new Intent(context, PrivetixSplashActivity.class);
                    gotoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    application.showPushNotification(context, gotoIntent, PrivetixSplashActivity.class, title, content, remindFlag, msg);
                    break;
                case 2:
                    // to videolist
                    String gameId = jobj.optString("data");
                    String gameName = jobj.optString("memo");
                    gotoIntent = new Intent(context, ChannelActivity.class);
                    gotoIntent.putExtra(PrivetixApplication.GAMEID, gameId);
                    gotoIntent.putExtra("title", gameName);
                    gotoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    application.showPushNotification(context, gotoIntent, ChannelActivity.class, title, content, remindFlag, msg);
                    break;
                case 3:
                    // to video detail
                    String cardId = jobj.optString("data");
                    // Unlike the other cases, no intent is built here; the card is fetched by URL
                    // on a background thread first.
                    application.fetchCardForPush(context, cardId, title, content, remindFlag, msg);
                    break;
                case 4:
                    // to author page
                    String cardBid = jobj.optString("data");
                    String authorName = jobj.optString("memo");
                    Intent i = new Intent(context, AuthorActivity.class);
                    i.putExtra("bid", cardBid);
                    // Example: bid "55" gives
                    // ".../home_action-card_bid-55.html?from=android&videoappMobile=1".
                    i.putExtra("baseUrl",
                            "http://m.videoapp.example/mobile/home_action-card_bid-" + cardBid + ".html?from=android&videoappMobile=1");
                    i.putExtra("title", authorName);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    application.showPushNotification(context, i, AuthorActivity.class, title, content, remindFlag, msg);
                    break;
                case 5:
                    //to inner url
                    String firstUrl = jobj.optString("data");
                    String type = jobj.optString("memo");
                    // Only the memo "lieyou" selects LieyouActivity with a baseUrl extra; any
                    // other memo opens NormalWebActivity with a firstUrl extra and a fixed title.
                    if ("lieyou".equals(type)) {
                        Intent intent = new Intent(context, LieyouActivity.class);
                        intent.putExtra("baseUrl", firstUrl);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        application.showPushNotification(context, intent, LieyouActivity.class, title, content, remindFlag, msg);
                    } else {
                        Intent intent = new Intent(context, NormalWebActivity.class);
                        intent.putExtra("firstUrl", firstUrl);
                        intent.putExtra("title", "详情");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        application.showPushNotification(context, intent, NormalWebActivity.class, title, content, remindFlag, msg);
                    }
                    break;
                case 6:
                    //to outer url
                    String url = jobj.optString("data");
                    application.openUrlFromPush(context, url, MainActivity_RadioTab.class, title, content, remindFlag, msg);
                    break;
                // Action 7 is accepted but shows nothing.
                case 7:
                    break;
                case 8:
                    //to idol
                    String localAccount = application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE).getString("login_account", "");
                    Intent idolIntent = new Intent(context, IdolActivity.class);
                    idolIntent.putExtra("user", localAccount);
                    idolIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    application.showPushNotification(context, idolIntent, IdolActivity.class, title, content, remindFlag, msg);
                    break;
                default:
                    // Actions outside 1 to 8 go to the library's default handling, as a JSON parse
                    // failure does below.
                    super.handleMessage(context, msg);
                    break;
            }

        } catch (JSONException e) {
            super.handleMessage(context, msg);
            e.printStackTrace();
        }
    }

    @Override
    public Notification getNotification(Context context, com.umeng.message.entity.UMessage msg) {
        Notification nt = null;
        // Only builder id 1 gets the custom layout with title, text and both icons; every other id
        // uses the library's notification.
        switch (msg.builder_id) {
            case 1:
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                RemoteViews myNotificationView = new RemoteViews(context.getPackageName(),
                        R.layout.notification_view);
                myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                myNotificationView.setImageViewBitmap(R.id.notification_large_icon,
                        getLargeIcon(context, msg));
                myNotificationView.setImageViewResource(R.id.notification_small_icon,
                        getSmallIconId(context, msg));

                builder.setContent(myNotificationView);
                nt = builder.getNotification();
                // Assigns the custom view to the built notification directly as well as through
                // setContent.
                nt.contentView = myNotificationView;
                break;
            default:
                nt = super.getNotification(context, msg);
                break;
        }
        return nt;
    }
}
