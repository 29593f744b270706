/*
 * Tests the live-show screens, with the user logged out at the start of each test and helpers
 * reused from VideoDetailActivityTest and VideoPlayActivityTest. Each screen gets its Intent from
 * showIntent, which has VideoPlayControl.gotoLiveShowPage start it from a bare activity.
 * LiveShowActivity is expected to list the show and play its stream. A comment there forces a
 * log-in round trip, after which the posted comment must be listed. LiveShowActivity2 is expected
 * to play through its SurfaceView, list comments under its third tab, and show the no-comment text
 * for show 2.
 */
package com.privetix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.privetix.android.AppTest;
import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.entity.LiveShowInfo;
import com.privetix.android.tools.VideoPlayControl;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;


public class LiveShowActivityTest extends AppTest {

    /**
     * Starting logged out is what makes the comment post below open the log-in screen first.
     */
    @Before
    public void loggedOut() {
        PrivetixApplication.setLogined(false);
        PrivetixApplication.loginUserInfo = null;
    }

    @org.junit.Test
    public void showPlaysListsAndPostsComments() throws Exception {
        LiveShowActivity activity = Robolectric.buildActivity(LiveShowActivity.class, showIntent("1")).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.pinned_section_listview_1);
        assertTrue(until(() -> VideoDetailActivityTest.findRow(list, "Live now!") != null));

        // The load count is taken before playback so the wait can require at least one new load
        // caused by this play.
        int loadTimes = VideoDetailActivityTest.loadTimes();
        // play feeds test.Test.src into this list's player row and returns the shared media player
        // that the wait polls.
        PrivetixApplication.SingleTonMediaPlayer player = VideoDetailActivityTest.play(list, test.Test.src);
        assertTrue(until(() -> player.isPlaying() && VideoDetailActivityTest.loadTimes() > loadTimes));

        ((EditText) activity.findViewById(R.id.et_comment)).setText("Go go go!");
        activity.findViewById(R.id.btn_comment).performClick();
        // Posting while logged out starts LoginActivity for a result instead of sending the
        // comment.
        Intent loginIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        LoginActivity login = VideoDetailActivityTest.logIn(loginIntent);
        // The log-in screen's result code and Intent are handed back by hand, because activities
        // built separately in Robolectric do not pass results to each other. The pending comment
        // then appears in the list.
        shadowOf(activity).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertTrue(until(() -> VideoDetailActivityTest.findRow(list, "Go go go!") != null));
        assertFalse(sentInPlain("www.videosite.example/bus/comment/insert.php"));
        assertEquals(activity.getString(R.string.video_detail_activity_comment_success), ShadowToast.getTextOfLatestToast());
    }

    @org.junit.Test
    public void oldDevicesShowListsCommentsAndPlays() throws Exception {
        // Media info for the stream is registered before the activity is built, so the shadow
        // player already knows the source when the surface is created.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(test.Test.src), new ShadowMediaPlayer.MediaInfo(60000, 0));
        LiveShowActivity2 activity = Robolectric.buildActivity(LiveShowActivity2.class, showIntent("1")).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.pinned_section_listview_2);
        // Comments sit under this screen's third tab, so that tab is selected before waiting for
        // the row.
        list.findViewById(R.id.tv_tab3).performClick();
        assertTrue(until(() -> VideoDetailActivityTest.findRow(list, "Live now!") != null));
        int loadTimes = VideoDetailActivityTest.loadTimes();
        // createSurface fires the SurfaceView's surface creation, and playback then runs on the
        // application's shared mediaPlayer.
        VideoPlayActivityTest.createSurface(activity.findViewById(R.id.video_surfaceview));
        assertTrue(until(() -> PrivetixApplication.getInstance().mediaPlayer.isPlaying() && VideoDetailActivityTest.loadTimes() > loadTimes));
    }

    @org.junit.Test
    public void oldDevicesSayWhenAShowHasNoComments() throws Exception {
        LiveShowActivity2 activity = Robolectric.buildActivity(LiveShowActivity2.class, showIntent("2")).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.pinned_section_listview_2);
        list.findViewById(R.id.tv_tab3).performClick();
        // Show 2 has no comments, so the only row to find is the layout_no_comment text.
        assertTrue(until(() -> VideoDetailActivityTest.findRow(list, activity.getString(R.string.layout_no_comment)) != null));
    }

    /** The Intent that a tapped show in the live list sends. */
    static Intent showIntent(String id) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the id, the picture URL and the stream URL vary with the argument. The start and
        // end times are fixed strings.
        VideoPlayControl.gotoLiveShowPage(host, new LiveShowInfo(new JSONObject().put("id", id)
                .put("pic", "http://m.videoapp.example/pic/l" + id + ".jpg").put("url", "http://m.videoapp.example/live/" + id + ".m3u8")
                .put("startTime", "1704139200").put("endTime", "1704146400")));
        return shadowOf(host).getNextStartedActivity();
    }
}
