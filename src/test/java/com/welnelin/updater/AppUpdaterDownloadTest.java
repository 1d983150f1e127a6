/*
 * Checks the update download against a local HTTP server. Each test registers a path on the server
 * and starts the net manager's download with a Recorder as callback. It then idles the main looper
 * through LocalServer until the recorder holds a result, because the callbacks arrive as posts to
 * the main thread. The last argument of download is a tag: releasing that tag through the
 * controller cancels the download, so the cancel test passes an object of its own. A fresh server
 * is made before every test and closed after it.
 */
package com.welnelin.updater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.welnelin.testing.LocalServer;
import com.welnelin.updater.net.INetDownloadCallBack;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Job: the update download: AppUpdater's net manager writes the package to a file and reports
// progress, success, errors and cancel on the main thread.
@RunWith(RobolectricTestRunner.class)
public class AppUpdaterDownloadTest {

    /** Records what the download reports, and whether every call came on the main thread. */
    private static class Recorder implements INetDownloadCallBack {
        final List<Integer> progress = new ArrayList<>();
        File success;
        Throwable error;
        boolean offMain;

        private void check() {
            // |= keeps a true once set, so one off-thread call out of many still fails the
            // assertFalse checks.
            offMain |= Looper.myLooper() != Looper.getMainLooper();
        }

        @Override
        public void onSuccess(File file) {
            check();
            success = file;
        }

        @Override
        public void onProgress(int value) {
            check();
            progress.add(value);
        }

        @Override
        public void onError(Throwable throwable) {
            check();
            error = throwable;
        }

        /**
         * Progress reports alone don't count; a download is finished once it has reported success
         * or an error.
         */
        boolean done() {
            return success != null || error != null;
        }
    }

    private LocalServer server;
    private File dir;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // setUp doesn't create this folder, so a target's parent may not exist yet when a download
        // starts.
        dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "update");
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static byte[] apk() {
        // Values run 0 to 250 and start over, so byte 251 is 0 again; a chunk written twice or at
        // the wrong offset makes assertArrayEquals fail.
        byte[] data = new byte[100_000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i % 251);
        return data;
    }

    @Test
    public void downloadWritesTheFileAndReportsProgressAndSuccess() throws Exception {
        byte[] apk = apk();
        server.answer("/app-2.0.apk", 200, apk);
        File target = new File(dir, "app-2.0.apk");
        Recorder recorder = new Recorder();

        AppUpdater.getInstance().getNetManager().download(server.url("/app-2.0.apk"), target, recorder, this);
        // Callbacks are posted to the main looper, which the test thread has to run; idleUntil is
        // given done() as its stop condition.
        LocalServer.idleUntil(recorder::done);

        assertNull(recorder.error);
        assertEquals(target, recorder.success);
        assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
        // The last report must be exactly 100 and the first below it, so progress came in more
        // than one step and ended at the full size.
        assertEquals(100, (int) recorder.progress.get(recorder.progress.size() - 1));
        assertTrue(recorder.progress.get(0) < 100);
        assertFalse(recorder.offMain);
    }

    @Test
    public void cancelStopsADownloadWithoutAnyResult() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        byte[] apk = apk();
        // The handler gets 10_000 and the latch, and the latch is counted down only after
        // release(screen), so the cancel comes while the body is still unfinished.
        server.handle("/slow.apk", exchange -> LocalServer.writeInTwoParts(exchange, apk, 10_000, release));
        Recorder recorder = new Recorder();
        // A tag of its own, so releasing it can touch no other download.
        Object screen = new Object();

        AppUpdater.getInstance().getNetManager().download(server.url("/slow.apk"), new File(dir, "slow.apk"), recorder, screen);
        // Waiting for the first progress report makes sure the download is underway before it is
        // cancelled.
        LocalServer.idleUntil(() -> !recorder.progress.isEmpty());
        AppUpdater.getInstance().getController().release(screen);
        release.countDown();
        // 500 ms of idling gives any late success or error post time to be delivered; done()
        // staying false shows none came.
        LocalServer.idleFor(500);

        assertFalse(recorder.done());
    }

    @Test
    public void anUnreachableServerIsReportedAsAnError() throws Exception {
        Recorder recorder = new Recorder();
        AppUpdater.getInstance().getNetManager().download(LocalServer.unreachableUrl("/app.apk"), new File(dir, "x.apk"), recorder, this);
        LocalServer.idleUntil(recorder::done);
        // A connection failure must reach onError as an IOException, and still on the main thread.
        assertTrue(recorder.error instanceof java.io.IOException);
        assertFalse(recorder.offMain);
    }

    @Test
    public void aMissingFileIsAskedForFourTimes() throws Exception {
        server.answer("/gone.apk", 404, "no such package");
        Recorder recorder = new Recorder();
        AppUpdater.getInstance().getNetManager().download(server.url("/gone.apk"), new File(dir, "gone.apk"), recorder, this);
        LocalServer.idleUntil(recorder::done);
        // One download makes four requests for the 404 path, and the wait above ended, so a result
        // was still reported after the last of them.
        assertEquals(4, server.count("/gone.apk"));
    }
}
