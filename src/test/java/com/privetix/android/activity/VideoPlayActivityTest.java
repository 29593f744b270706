/*
 * Robolectric tests for the video player screens. Each test registers media with ShadowMediaPlayer
 * for the address it will play, builds the activity from an intent, fires the surface callbacks by
 * hand, and polls with until for playback, labels, toasts, dialogs or started activities. Two
 * tests instead start in VideoPlayControl, from a video id or from a parsed video entry, and reach
 * a confirm dialog. That dialog's OK button either starts FullScreenVideoPlayActivity or shows a
 * failure tip. Where a test builds a player activity, createSurface runs before any playback
 * check.
 */
package com.privetix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privetix.android.AppTest;
import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.tools.VideoPlayControl;
import com.privetix.android.view.PlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class VideoPlayActivityTest extends AppTest {

    @Test
    public void playsWithTitleQualityAndCaptions() {
        // The shadow player only plays sources that have media info registered; MediaInfo(60000,
        // 0) gives a one-minute clip that prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://m.videoapp.example/flv/1.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, playIntent("http://m.videoapp.example/flv/1.mp4")).setup().get();
        PlayerView player = (PlayerView) activity.findViewById(R.id.mplayerview);
        // Robolectric creates no real surface, so surfaceCreated is called here by hand on every
        // callback that the player's SurfaceViews registered.
        createSurface(player);
        assertTrue(until(() -> player.isPlaying() && VideoDetailActivityTest.loadTimes() > 0));
        assertEquals("DNF boss guide part 1", text(activity, R.id.tv_title));
        assertEquals("Boss fight walkthrough", text(activity, R.id.tv_video_info));
        // The quality extra "13" set in playIntent is expected to show as the MP4 HD label.
        assertEquals(activity.getString(R.string.videoplay_MP4_HD), text(activity, R.id.tv_clarity));
        // Captions come from the infoFile address and can arrive after playback starts, so this
        // check is polled rather than read once.
        assertTrue(until(() -> "Welcome".equals(text(activity, R.id.tv_caption))));
    }

    @Test
    public void playbackErrorShowsHintAndReconnects() {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
        // Raises an unknown media error one second into playback; the test expects the no-error
        // hint toast first and then playback running again.
        info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://m.videoapp.example/flv/2.mp4"), info);
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, playIntent("http://m.videoapp.example/flv/2.mp4")).setup().get();
        PlayerView player = (PlayerView) activity.findViewById(R.id.mplayerview);
        createSurface(player);
        assertTrue(until(() -> activity.getString(R.string.video_noError_hint).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(until(player::isPlaying));
    }

    @Test
    public void offSiteVideoResolvesItsAddressAndPlaysFullScreen() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://m.videoapp.example/flv/7.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A bare Activity is the caller, so the activity it starts is recorded on its shadow where
        // the test can read it back.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayControl.playVideoViaVideoId(host, "7");
        // Resolving the id is asynchronous, so the test polls for the confirm dialog; the dialog's
        // info text carries the video title.
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Off-site DNF speedrun", ((TextView) confirm.findViewById(R.id.tv_update_info)).getText().toString());
        // OK resolves the playable address and starts the full-screen player, with the address in
        // flv and the off-site flag isZhanwaiVideo set.
        confirm.findViewById(R.id.btn_ok).performClick();
        assertTrue(until(() -> shadowOf(host).peekNextStartedActivity() != null));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(FullScreenVideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://m.videoapp.example/flv/7.mp4", intent.getStringExtra("flv"));
        assertTrue(intent.getBooleanExtra("isZhanwaiVideo", false));

        FullScreenVideoPlayActivity activity = Robolectric.buildActivity(FullScreenVideoPlayActivity.class, intent).setup().get();
        // The full-screen screen plays through the application's shared MediaPlayer rather than a
        // PlayerView, so that player is the one checked.
        MediaPlayer mediaPlayer = PrivetixApplication.getInstance().mediaPlayer;
        // EMULATE makes the shadow react to calls made in a state the real player rejects the way
        // a device would.
        shadowOf(mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        createSurface((View) activity.findViewById(R.id.video_surfaceview_full_screen));
        assertTrue(until(mediaPlayer::isPlaying));
        assertEquals("Off-site DNF speedrun", text(activity, R.id.tv_title_full_screen));
    }

    @Test
    public void offSiteVideoWithoutAddressShowsFailure() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The entry is off-site (zhanwai and zwtype both "1") and its url is a page address rather
        // than a media file, so resolving a playable address fails.
        com.privetix.android.entity.VideoInfo info = VideoPlayControl.getViedeoInfo("[{\"id\":\"99\",\"title\":\"Gone\",\"zhanwai\":\"1\",\"zwtype\":\"1\","
                + "\"url\":\"http://m.videoapp.example/mobile/apps/video_action-play_cid-99.html\"}]");
        VideoPlayControl.gotoVideoDetailPage(host, info);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_ok).performClick();
        // After OK the dialog stays open and its tip text switches to the failure message; the
        // next line checks that no activity was started.
        assertTrue(until(() -> "获取播放地址失败".equals(((TextView) confirm.findViewById(R.id.tip)).getText().toString())));
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }

    /**
     * Builds the extras VideoPlayActivity reads: media address, title, introduction, quality code
     * and caption file.
     */
    private static Intent playIntent(String flv) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class);
        intent.putExtra("flv", flv);
        intent.putExtra("title", "DNF boss guide part 1");
        intent.putExtra("videoIntroduction", "Boss fight walkthrough");
        intent.putExtra("quality", "13");
        intent.putExtra("infoFile", "http://m.videoapp.example/mobile/apps/caption_cid-1.xml");
        return intent;
    }

    /**
     * Walks the view tree depth first. Each SurfaceView gets surfaceCreated on every callback in
     * its fake holder, ViewGroups recurse into their children, and other views are skipped.
     */
    static void createSurface(View root) {
        if (root instanceof SurfaceView) {
            SurfaceView surface = (SurfaceView) root;
            for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(surface.getHolder());
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                createSurface(((ViewGroup) root).getChildAt(i));
            }
        }
    }

    /**
     * Throws NullPointerException if the id is not in the activity's layout, and
     * ClassCastException if that view is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void longVideoShowsHoursAndControlBarPlayResumes() {
        // A duration of 3700000 ms is 3700 s, that is 1 h, 1 min and 40 s, which the total-time
        // label must show as "01:01:40".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://m.videoapp.example/flv/3.mp4"), new ShadowMediaPlayer.MediaInfo(3700000, 0));
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, playIntent("http://m.videoapp.example/flv/3.mp4")).setup().get();
        PlayerView player = (PlayerView) activity.findViewById(R.id.mplayerview);
        createSurface(player);
        assertTrue(until(player::isPlaying));
        assertTrue(until(() -> "01:01:40".equals(text(activity, R.id.tv_total_time))));

        // Pause and resume are checked right after the clicks with no polling, so both must take
        // effect inside the click handlers.
        activity.findViewById(R.id.iv_central_pause).performClick();
        assertFalse(player.isPlaying());
        activity.findViewById(R.id.iv_contralbar_play).performClick();
        assertTrue(player.isPlaying());
    }
}
