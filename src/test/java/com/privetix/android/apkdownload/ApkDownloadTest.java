/*
 * Exercises stored app downloads end to end against the local back end. Before each test,
 * storedDownload drops the download DAO singleton, empties the application's static record and
 * task lists, deletes any game.apk left in the download directory and stores one unfinished task
 * for URL, so every test starts from that single task. The first test lets the main screen restart
 * the task and opens the video screen while the server is held, so the task pauses part-way;
 * destroying that screen must resume it to the end. The other tests continue a paused task from
 * the notification dialog and retry after a failed start, and all three end with
 * finishesAndOpensInstaller.
 */
package com.privetix.android.apkdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import backend.BackendServer;

import com.privetix.android.AppTest;
import com.privetix.android.activity.MainActivity_RadioTab;
import com.privetix.android.activity.PrivetixSplashActivity;
import com.privetix.android.activity.VideoDetailActivity;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.tools.VideoPlayControl;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Stored app downloads: the main screen restarts them, the video screen pauses them while it plays. */
public class ApkDownloadTest extends AppTest {

    /**
     * Tasks are looked up by this URL, so the stored task, updateStateByUrl and getTasksByUrl must
     * all use the same string.
     */
    static final String URL = "http://www.privetix.com/download/game.apk";

    Application app;

    @Before
    public void storedDownload() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(ApkDownloadDao.class, "instance", null); // a new process
        // These lists are static and outlive a test; without clearing them, the record count
        // checked in the first test would include earlier runs.
        PrivetixApplication.downloadRecords.clear();
        PrivetixApplication.downloadTasks.clear();
        new File(PrivetixApplication.DOWNLOAD_DIR).mkdirs();
        // Removing the old file keeps the partial-length check and the installer content check to
        // the bytes of this run.
        new File(PrivetixApplication.DOWNLOAD_DIR + "game.apk").delete();
        // nothing in the code stores a task: one is left as an earlier run would leave it
        ApkDownloadDao.getInstance(app).insertTasks(Arrays.asList(
                new DownloadInfo(URL, "game", 0, 0, "com.example.game", "APK_DOWNLOAD_CONTINUE", 0)));
    }

    /**
     * The main screen is built from the intent the splash starts, not from a bare intent; the
     * splash starts it after a delay, so the peek is polled before the intent is taken.
     */
    static Intent mainIntent() {
        PrivetixSplashActivity splash = Robolectric.buildActivity(PrivetixSplashActivity.class).setup().get();
        assertTrue(until(() -> shadowOf(splash).peekNextStartedActivity() != null));
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Waits for the completion toast for the task named game. It then checks that the next screen
     * the application started views an APK file whose content equals apk, and that the DAO keeps
     * no unfinished task.
     */
    void finishesAndOpensInstaller(String apk) throws Exception {
        assertTrue(until(() -> "game下载完成！".equals(ShadowToast.getTextOfLatestToast())));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The whole file behind the intent's data path is compared, so a cut-short or doubled
        // download fails here.
        assertEquals(apk, new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
        assertTrue(ApkDownloadDao.getInstance(app).getUnfinishedTasks().isEmpty());
    }

    @Test
    public void mainRestartsStoredDownloadAndVideoScreenPausesItTillClosed() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayControl.playVideoViaVideoId(host, "1");
        assertTrue(until(() -> shadowOf(host).peekNextStartedActivity() != null));
        Intent video = shadowOf(host).getNextStartedActivity();
        Intent main = mainIntent();
        BackendServer server = BackendServer.start();
        Object small = server.data().get("apk");
        // The body is the server's usual apk value repeated until it reaches 3 * 4096 characters;
        // for a 10-character value that is 1229 copies, or 12290 characters.
        StringBuilder apk = new StringBuilder();
        while (apk.length() < 3 * 4096) { // more than the one block read before the task sees the pause
            apk.append(small);
        }
        ActivityController<VideoDetailActivity> detail;
        try {
            synchronized (server) { // the download waits for its answer while the video screen opens
                server.data().put("apk", apk.toString());
                Robolectric.buildActivity(MainActivity_RadioTab.class, main).setup();
                // Exactly one record means the main screen restarted the stored task and no other.
                assertEquals(1, PrivetixApplication.downloadRecords.size());
                detail = Robolectric.buildActivity(VideoDetailActivity.class, video).setup();
                assertEquals("后台下载已暂停，视频播放更流畅！", ShadowToast.getTextOfLatestToast());
            }
            assertTrue(until(() -> ApkDownloadDao.getInstance(app).isPaused("game")));
            // A file shorter than the body shows that the pause stopped the download part-way.
            assertTrue(new File(PrivetixApplication.DOWNLOAD_DIR + "game.apk").length() < apk.length());

            detail.pause().stop().destroy();
            assertEquals("后台下载已经重新启动！", ShadowToast.getTextOfLatestToast());
            finishesAndOpensInstaller(apk.toString());
        } finally {
            // The short body is put back under the same lock, so later tests are served the usual
            // apk.
            synchronized (server) {
                server.data().put("apk", small);
            }
        }
    }

    /**
     * Two paused tasks are stored and the dialog is opened for game only; its continue button must
     * finish game while other stays paused.
     */
    @Test
    public void notificationDialogContinuesOnlyItsOwnPausedDownload() throws Exception {
        BackendServer.start();
        ApkDownloadDao dao = ApkDownloadDao.getInstance(app);
        dao.updateStateByUrl(URL, "APK_DOWNLOAD_PAUSE");
        dao.insertTasks(Arrays.asList(new DownloadInfo("http://www.privetix.com/download/other.apk", "other", 0, 0,
                "com.example.other", "APK_DOWNLOAD_PAUSE", 1)));
        // The dialog works from the application's task list, so that list is filled from the DAO
        // with both paused tasks.
        PrivetixApplication.downloadTasks = dao.getUnfinishedTasks();
        Intent intent = new Intent(app, DownloadDialogActivity.class).putExtra("info", dao.getTasksByUrl(URL).get(0));
        Robolectric.buildActivity(DownloadDialogActivity.class, intent).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("继续下载", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(until(() -> "game下载完成！".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(dao.isPaused("other"));
    }

    /**
     * With the server stopped, the main screen's restart fails with the network toast and keeps no
     * record; once the server is back, the task must be retried and finish.
     */
    @Test
    public void failedDownloadRetriesOnceTheNetworkAnswers() throws Exception {
        Intent main = mainIntent();
        BackendServer.stop();
        try {
            Robolectric.buildActivity(MainActivity_RadioTab.class, main).setup();
            assertTrue(until(() -> "网络异常！".equals(ShadowToast.getTextOfLatestToast())));
            assertTrue(PrivetixApplication.downloadRecords.isEmpty());
        } finally {
            BackendServer.start();
        }
        finishesAndOpensInstaller("PK-stand-in-apk");
    }
}
