/*
 * Opens several secondary screens with Robolectric and checks what each one shows. These are the
 * two offer walls started by their controllers, the complaint form, the option picker and its
 * result, the download dialog reached through a notification's PendingIntent, and the start-up ad
 * screen with and without ads. The ad test edits the init data held by BackendServer under a lock
 * on the server and reloads it through the splash with loadInit. In finally it puts the old ads
 * back and reloads again, so later tests see the original data.
 */
package com.privetix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import backend.BackendServer;
import cn.immob.sdk.ImmobView;

import com.privetix.android.AppTest;
import com.privetix.android.R;
import com.privetix.android.ads.LimeiOfferController;
import com.privetix.android.apkdownload.DownloadDialogActivity;
import com.privetix.android.apkdownload.DownloadInfo;
import com.privetix.android.apkdownload.DownloadTask;
import com.privetix.android.tools.thirdParty.WinadControler;
import com.privetix.android.view.MyActionBarView;
import com.viewpagerindicator.CirclePageIndicator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class ManifestActivitiesTest extends AppTest {

    @Test
    public void offerWallsOpenFromTheirControllers() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // showOffers starts WinadActivity from caller, and that started Intent is used to build
        // the screen so any extras it carries reach it.
        WinadControler.getInstance().showOffers(caller);
        WinadActivity winad = Robolectric.buildActivity(WinadActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        MyActionBarView bar = (MyActionBarView) winad.getSupportActionBar().getCustomView();
        assertEquals(WinadControler.getInstance().name, bar.getTitle());
        TextView content = (TextView) ((ViewGroup) winad.findViewById(android.R.id.content)).getChildAt(0);
        // The wall's content is a single TextView holding this exact fixed text.
        assertEquals("sdhfdsdfdzhdfgszfxhbszdgbdzfbvzdxgbzfdb", content.getText().toString());

        LimeiOfferController.getInstance().showOfferWall(caller);
        LimeiWallActivity limei = Robolectric.buildActivity(LimeiWallActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        // Idling the main looper runs posted work, after which the wall container must hold an
        // ImmobView on a white background.
        shadowOf(Looper.getMainLooper()).idle();
        RelativeLayout container = (RelativeLayout) limei.findViewById(R.id.rl_wall_container);
        assertTrue(container.getChildAt(0) instanceof ImmobView);
        assertEquals(Color.WHITE, ((ColorDrawable) container.getBackground()).getColor());
        assertFalse(limei.isFinishing());
    }

    @Test
    public void complainAndOptionPickerShowTheirForms() {
        ComplainActivity2 complain = Robolectric.buildActivity(ComplainActivity2.class, new Intent()).setup().get();
        RadioGroup types = (RadioGroup) complain.findViewById(R.id.frg);
        // The radio buttons are looked up by the numeric ids 0 to 4, so the form must create them
        // with those ids. rb5 and rb6 must stay hidden.
        for (int i = 0; i < 5; i++) {
            assertEquals(View.VISIBLE, types.findViewById(i).getVisibility());
        }
        assertEquals(View.GONE, types.findViewById(R.id.rb5).getVisibility());
        assertEquals(View.GONE, types.findViewById(R.id.rb6).getVisibility());
        assertTrue(complain.findViewById(R.id.et_in_complain_act) instanceof EditText);
        assertTrue(complain.findViewById(R.id.btn_commit) instanceof Button);
        assertTrue(complain.findViewById(R.id.pb_committing) != null);

        // No caller: the Intent carries the "options" the activity reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OptionPickerActivity.class).putExtra("options", new String[] {"高清", "超清"});
        OptionPickerActivity picker = Robolectric.buildActivity(OptionPickerActivity.class, intent).setup().get();
        // The options group is read as the container's second child, so this depends on the
        // picker's layout order.
        RadioGroup options = (RadioGroup) ((RelativeLayout) picker.findViewById(R.id.root_activity_view_container)).getChildAt(1);
        assertEquals("高清", ((RadioButton) options.getChildAt(0)).getText().toString());
        assertEquals("超清", ((RadioButton) options.getChildAt(1)).getText().toString());
        // RadioGroup.check takes an id, not an index, so the second button must carry id 1 for the
        // result to be the second option.
        options.check(1);
        // Pressing back, not a confirm button, delivers the chosen option in the result's
        // selectedOption extra.
        picker.onBackPressed();
        assertEquals("超清", shadowOf(picker).getResultIntent().getStringExtra("selectedOption"));
    }

    @Test
    public void downloadNotificationOpensPauseOrCancelDialog() {
        Context context = RuntimeEnvironment.getApplication();
        // Building the DownloadTask is enough to post a notification under 7001, the id given as
        // the last constructor argument.
        DownloadInfo info = new DownloadInfo("http://www.privetix.com/game.apk", "game", 0, 0, "com.example.game", "APK_DOWNLOAD_CONTINUE", 7001);
        new DownloadTask(context, info);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The Intent saved inside the notification's content PendingIntent is the one a tap would
        // fire, so it is used to build the dialog screen.
        Intent intent = shadowOf(shadowOf(manager).getNotification(7001).contentIntent).getSavedIntent();
        DownloadDialogActivity activity = Robolectric.buildActivity(DownloadDialogActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("game", shadowOf(dialog).getTitle().toString());
        assertEquals("暂停下载", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("取消下载", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.dismiss();
        // The dismiss handling runs through the main looper, so the looper is idled before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void startUpAdGoesToMainOrShowsTheAdPictures() throws Exception {
        // finish() in onCreate: Android runs no onStart/onResume after it, so neither does the test.
        StartUpAdActivity noAd = Robolectric.buildActivity(StartUpAdActivity.class, new Intent()).create().get();
        // With no ads in the loaded init data, the screen goes straight to MainActivity_RadioTab.
        assertEquals(MainActivity_RadioTab.class.getName(), shadowOf(noAd).getNextStartedActivity().getComponent().getClassName());
        assertTrue(noAd.isFinishing());

        // The current initads value is kept so that finally can put it back.
        Map<String, Object> init = (Map<String, Object>) BackendServer.start().data().get("init");
        Object initads = init.get("initads");
        Map<String, Object> ad = new LinkedHashMap<String, Object>();
        ad.put("appType", "2");
        ad.put("name", "start ad");
        ad.put("pic1", "http://www.privetix.com/ad1.jpg");
        ad.put("pic2", "http://www.privetix.com/ad2.jpg");
        try {
            // The write is made under the server's own lock, the same lock offerNewVersion in
            // MySettingsActivityTest takes. pic1 and pic2 become the two pager pages asserted
            // below.
            synchronized (BackendServer.start()) {
                init.put("initads", new ArrayList<Object>(Arrays.asList(ad)));
            }
            // The edited ads reach the app only through loadInit, which runs the splash's init
            // load.
            loadInit();
            ActivityController<StartUpAdActivity> shown = Robolectric.buildActivity(StartUpAdActivity.class, new Intent()).setup();
            // With an ad to show, no activity is started right away.
            assertNull(shadowOf(shown.get()).getNextStartedActivity());
            // a rotation re-creates the screen and its picture pages
            StartUpAdActivity withAd = shown.recreate().get();
            ViewPager pager = (ViewPager) withAd.findViewById(R.id.viewPager);
            assertEquals(2, pager.getAdapter().getCount());
            // 100 ms of idle time lets the pager lay out its first page before that page's
            // ImageView is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertTrue(((ViewGroup) pager.getChildAt(0)).getChildAt(0) instanceof ImageView);
            assertEquals(View.VISIBLE, ((CirclePageIndicator) withAd.findViewById(R.id.indicator)).getVisibility());
            assertEquals(View.GONE, withAd.findViewById(R.id.tv_timer).getVisibility());
            // After 6 more seconds of simulated time, the ad screen leaves for the main screen by
            // itself and finishes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertEquals(MainActivity_RadioTab.class.getName(), shadowOf(withAd).getNextStartedActivity().getComponent().getClassName());
            assertTrue(withAd.isFinishing());
        } finally {
            synchronized (BackendServer.start()) {
                init.put("initads", initads);
            }
            // Reloading after the restore brings the app's loaded init data back in line with the
            // server.
            loadInit();
        }
    }

    /** The splash loads the init data (and the ads in it) before it leaves for the main screen. */
    private static void loadInit() {
        // The splash starts its next activity only after the load, so waiting for that start marks
        // the load as done. Taking the Intent off the queue keeps it from showing up in later
        // getNextStartedActivity calls.
        PrivetixSplashActivity splash = Robolectric.buildActivity(PrivetixSplashActivity.class).setup().get();
        assertTrue(until(() -> shadowOf(splash).peekNextStartedActivity() != null));
        shadowOf(splash).getNextStartedActivity();
    }
}
