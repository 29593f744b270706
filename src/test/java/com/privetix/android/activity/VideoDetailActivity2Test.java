/*
 * Tests VideoDetailActivity2. Opening video 1 lists its comments and plays the video once the
 * surface exists, and a failed follow request leaves the follow button usable again. openVideo1
 * retargets the captured Intent at VideoDetailActivity2, so the page gets the same extras the app
 * would give it. Row lookup, the play counter and surface creation reuse the helpers of the
 * sibling test classes.
 */
package com.privetix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.privetix.android.AppTest;
import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.tools.VideoPlayControl;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The detail page of devices below API 14, built with the Intent that VideoPlayControl sends. */
public class VideoDetailActivity2Test extends AppTest {

    /** Video 1's detail page, opened with the Intent that VideoPlayControl sends. */
    private static VideoDetailActivity2 openVideo1() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayControl.playVideoViaVideoId(host, "1");
        assertTrue(until(() -> shadowOf(host).peekNextStartedActivity() != null));
        Intent intent = shadowOf(host).getNextStartedActivity();
        // setClass swaps only the target component and keeps the extras.
        intent.setClass(host, VideoDetailActivity2.class);
        return Robolectric.buildActivity(VideoDetailActivity2.class, intent).setup().get();
    }

    @Test
    public void listsCommentsAndPlays() {
        // Registers 60 seconds of media for the video URL, so the shadow player can prepare and
        // play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://m.videoapp.example/flv/1.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        VideoDetailActivity2 detail = openVideo1();
        ListView list = (ListView) detail.findViewById(R.id.pinned_section_listview_1);
        assertTrue(until(() -> VideoDetailActivityTest.findRow(list, "Great guide!") != null));
        // The play counter is read before the surface exists, so a later increase shows this
        // playback was recorded.
        int loadTimes = VideoDetailActivityTest.loadTimes();
        VideoPlayActivityTest.createSurface(detail.findViewById(R.id.video_surfaceview));
        assertTrue(until(() -> PrivetixApplication.getInstance().mediaPlayer.isPlaying() && VideoDetailActivityTest.loadTimes() > loadTimes));
    }

    @Test
    public void followButtonIsUsableAgainAfterAFailedRequest() {
        VideoDetailActivity2 detail = openVideo1();
        View follow = new View(detail);
        follow.setEnabled(false);
        // The failure path is called directly with a disabled button: it must show the failure
        // toast and enable the button again.
        new AddIdolResponseHandler2(detail, detail, "201", "tester", follow).onFailure(new IOException("down"), null);
        assertEquals(detail.getString(R.string.video_detail_activity_add_idol_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(follow.isEnabled());
    }
}
