/*
 * Tests VideoDetailActivity for videos 1 and 2. The tests cover the header, comment and related
 * lists, playback, commenting, collecting, flowers, rewards, following and sharing. They also
 * cover login prompts while logged out, and the hand-over to full-screen playback and back. Each
 * test opens the page as the app does, through VideoPlayControl from a plain host activity, and
 * waits for asynchronous backend replies. The static helpers log in, start playback through the
 * texture listener, count plays recorded by the backend, read dialog text, and find list rows;
 * other test classes reuse them.
 */
package com.privetix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privetix.android.AppTest;
import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.tools.VideoPlayControl;

import backend.BackendServer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class VideoDetailActivityTest extends AppTest {

    @Before
    public void loggedOut() {
        PrivetixApplication.setLogined(false);
        PrivetixApplication.loginUserInfo = null;
        PrivetixApplication.userExtraInfo = null;
        PrivetixApplication.vipLevel = null;
    }

    @Test
    public void opensWithHeaderCommentsRelatedAndPlays() {
        VideoDetailActivity detail = openVideo("1");
        ListView list = (ListView) detail.findViewById(R.id.pinned_section_listview_1);
        assertTrue(until(() -> findRow(list, "Great guide!") != null));
        assertNotNull(findRow(list, "Very clear, thanks"));
        // Header fields are found with findViewById on the list itself, which reaches the header
        // row's views.
        assertEquals("DNF boss guide part 1", ((TextView) list.findViewById(R.id.tv_caption)).getText().toString());
        assertEquals("Alice", ((TextView) list.findViewById(R.id.tv_author_name2)).getText().toString());

        PrivetixApplication.SingleTonMediaPlayer player = play(list, "http://m.videoapp.example/flv/1.mp4");
        // Playback must start, and the backend must have recorded at least one play.
        assertTrue(until(() -> player.isPlaying() && loadTimes() > 0));

        list.findViewById(R.id.tv_tab2).performClick();
        assertTrue(until(() -> findRow(list, "DNF boss guide part 2") != null));
        // With the related tab chosen, the list holds 2 rows besides the 4 related videos.
        assertEquals(2 + 4, list.getAdapter().getCount());
    }

    @Test
    public void commentAsksLoginThenPosts() {
        VideoDetailActivity detail = openVideo("1");
        ListView list = (ListView) detail.findViewById(R.id.pinned_section_listview_1);
        assertTrue(until(() -> findRow(list, "Great guide!") != null));
        ((EditText) detail.findViewById(R.id.et_comment)).setText("Nice boss fight");
        detail.findViewById(R.id.btn_comment).performClick();
        // While logged out, commenting opens LoginActivity for a result instead of posting.
        Intent loginIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());

        LoginActivity login = logIn(loginIntent);
        // Returning the login result lets the pending comment be posted without a second tap.
        shadowOf(detail).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertTrue(until(() -> findRow(list, "Nice boss fight") != null));
        assertFalse(sentInPlain("www.videoapp.example/bus/comment/insert.php"));
        assertEquals(detail.getString(R.string.video_detail_activity_comment_success), ShadowToast.getTextOfLatestToast());

        ((EditText) detail.findViewById(R.id.et_comment)).setText("ok");
        detail.findViewById(R.id.btn_comment).performClick();
        // A two-letter comment is refused as too short.
        assertEquals(detail.getString(R.string.video_detail_activity_comment_too_short), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void collectionFlowersRewardIdolAndShare() {
        // Logs in first through a separately built LoginActivity, so the actions below run as a
        // logged-in user.
        logIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        VideoDetailActivity detail = openVideo("1");
        ListView list = (ListView) detail.findViewById(R.id.pinned_section_listview_1);
        assertTrue(until(() -> findRow(list, "Great guide!") != null));

        list.findViewById(R.id.btn_collection).performClick();
        assertTrue(until(() -> latestDialogText(R.id.tv_title) != null));
        assertEquals(detail.getString(R.string.video_detail_activity_dialog_add_paidan_success), latestDialogText(R.id.tv_title));
        ShadowDialog.getLatestDialog().dismiss();

        list.findViewById(R.id.btn_give_flower).performClick();
        Dialog flowers = ShadowDialog.getLatestDialog();
        // The flower dialog shows the user's 10 flowers; the first option gives 1, which moves the
        // count label to 6.
        assertEquals("你拥有10朵鲜花", latestDialogText(R.id.tv_asset));
        flowers.findViewById(R.id.rb_1).performClick();
        flowers.findViewById(R.id.btn_confirm).performClick();
        assertTrue(until(() -> "6".equals(((TextView) list.findViewById(R.id.tv_flower_count)).getText().toString())));
        assertEquals("成功赠送1朵鲜花", ShadowToast.getTextOfLatestToast());

        list.findViewById(R.id.btn_reward).performClick();
        // The reward dialog fills its balance asynchronously, so the test waits for 100 coins
        // before choosing the first option, which gives 10 coins.
        assertTrue(until(() -> "你拥有100金币".equals(latestDialogText(R.id.tv_asset))));
        Dialog reward = ShadowDialog.getLatestDialog();
        reward.findViewById(R.id.rb_1).performClick();
        reward.findViewById(R.id.btn_confirm).performClick();
        assertTrue(until(() -> "10".equals(((TextView) list.findViewById(R.id.tv_reward_count)).getText().toString())));
        assertEquals("成功打赏10金币，你已成为作者的铁粉！", ShadowToast.getTextOfLatestToast());
        // The reward also appears as a new row in the list.
        assertTrue(until(() -> findRow(list, "打赏了10金币") != null));

        list.findViewById(R.id.ibtn_add_idol2).performClick();
        assertTrue(until(() -> "你已经是Alice的粉丝了。".equals(latestDialogText(R.id.tv_title))));
        // Each action's endpoint is checked with sentInPlain, which must report false.
        for (String action : new String[] {"bus/property/sendFlower.php", "app/www/apps/getReward.php", "apps/subscribe.php"}) {
            assertFalse(action, sentInPlain("www.videoapp.example/" + action));
        }
        ShadowDialog.getLatestDialog().dismiss();

        list.findViewById(R.id.ibtn_share).performClick();
        // Sharing wraps a send Intent in a chooser; the send text starts with the author in
        // brackets followed by the title.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("【Alice】Boss fight walkthrough"));
    }

    @Test
    public void actionsAskLoginWhenLoggedOut() {
        VideoDetailActivity detail = openVideo("2");
        ListView list = (ListView) detail.findViewById(R.id.pinned_section_listview_1);
        list.findViewById(R.id.tv_tab2).performClick();
        assertTrue(until(() -> findRow(list, "DNF boss guide part 1") != null));
        list.findViewById(R.id.tv_tab3).performClick();
        assertTrue(until(() -> findRow(list, detail.getString(R.string.layout_no_comment)) != null));
        Intent login = null;
        // Each of the three actions asks for login on its own, and login ends up holding the last
        // Intent, the reward's.
        for (int id : new int[] { R.id.btn_collection, R.id.btn_give_flower, R.id.btn_reward }) {
            list.findViewById(id).performClick();
            login = shadowOf(detail).getNextStartedActivityForResult().intent;
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        }
        // logging in from reward does not run add idol, whose button was never tapped
        LoginActivity loggedIn = logIn(login);
        shadowOf(detail).receiveResult(login, shadowOf(loggedIn).getResultCode(), shadowOf(loggedIn).getResultIntent());
        assertTrue(PrivetixApplication.isLogined());
    }

    @Test
    public void fullScreenAndBack() {
        VideoDetailActivity detail = openVideo("1");
        ListView list = (ListView) detail.findViewById(R.id.pinned_section_listview_1);
        assertTrue(until(() -> findRow(list, "Great guide!") != null));
        PrivetixApplication.SingleTonMediaPlayer player = play(list, "http://m.videoapp.example/flv/1.mp4");
        assertTrue(until(player::isPlaying));
        // Waits for playback to pass 5 seconds, so the position handed to full screen can be
        // compared against it.
        until(() -> player.getCurrentPosition() >= 5000);

        list.findViewById(R.id.iv_video_full_screen).performClick();
        Intent full = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(FullScreenVideoPlayActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("http://m.videoapp.example/flv/1.mp4", full.getStringExtra("flv"));
        // The status passed along is 3 here, and full screen sends the same value back in its
        // broadcast.
        assertEquals(3, full.getIntExtra("mediaPlayerPreStatus", 0));
        assertTrue(full.getIntExtra("currentPosition", 0) >= 5000);
        // Playback on the detail page stops during the hand-over.
        assertTrue(!player.isPlaying());

        FullScreenVideoPlayActivity fullScreen = Robolectric.buildActivity(FullScreenVideoPlayActivity.class, full).setup().get();
        android.view.SurfaceView surface = (android.view.SurfaceView) fullScreen.findViewById(R.id.video_surfaceview_full_screen);
        // The fake surface holder creates no surface by itself, so each registered callback is
        // told directly, which resumes the shared player.
        for (android.view.SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        assertTrue(player.isPlaying());
        fullScreen.findViewById(R.id.iv_back_full_screen).performClick();
        assertTrue(fullScreen.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast sent is the one full screen sends on back, carrying status and
        // position back to the detail page.
        Intent back = sent.get(sent.size() - 1);
        assertEquals("form_full_screen", back.getAction());
        assertEquals(3, back.getIntExtra("mediaPlayerPreStatus", 0));
        assertTrue(back.getIntExtra("currentPosition", 0) >= 5000);
        // The detail page resumes the shared player after receiving that broadcast.
        assertTrue(until(player::isPlaying));
    }

    private VideoDetailActivity openVideo(String id) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // VideoPlayControl starts the detail page from the host, and the Intent is captured rather
        // than followed.
        VideoPlayControl.playVideoViaVideoId(host, id);
        assertTrue(until(() -> shadowOf(host).peekNextStartedActivity() != null));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, ((VideoInfo) intent.getParcelableExtra("VideoInfo")).id);
        return Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
    }

    static LoginActivity logIn(Intent intent) {
        // Logs in with an account the backend knows, then waits for the login screen to finish.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText("tester@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(until(login::isFinishing));
        return login;
    }

    static PrivetixApplication.SingleTonMediaPlayer play(View root, String url) {
        // Registers a 60-second duration for the URL, so the shadow MediaPlayer can prepare that
        // source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        TextureView texture = (TextureView) root.findViewById(R.id.video_playerview_textureview);
        // Calling the listener with a new SurfaceTexture at 640 by 360 starts playback as a real
        // surface would.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        // The player is the application's single shared instance, so callers can check its state
        // from any screen.
        return PrivetixApplication.getInstance().mediaPlayer;
    }

    static int loadTimes() {
        try {
            BackendServer server = BackendServer.start();
            // Reads the size under the server's lock, the same lock the tests take when swapping
            // shared data.
            synchronized (server) {
                return ((List<?>) server.data().get("loadTimes")).size();
            }
        } catch (java.io.IOException e) {
            // A failure to start the server becomes an assertion error, so callers inside until
            // need no checked exception.
            throw new AssertionError(e);
        }
    }

    static String latestDialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog is showing or it lacks the view, so until keeps waiting
        // instead of throwing.
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(id) == null) {
            return null;
        }
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The row of the list (below its header) showing this text, as the adapter binds it. */
    static View findRow(ListView list, String text) {
        // Starts at 1 to skip the header at position 0; each row is bound fresh, so rows not laid
        // out are searched too.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View found = find(list.getAdapter().getView(i, null, list), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View find(View view, String text) {
        // Depth-first: a TextView whose text equals the target matches, otherwise children are
        // searched in order and the first match wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
