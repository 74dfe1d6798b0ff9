/*
 * Runs the download manager and its service end to end under Robolectric against a loopback HTTP
 * server. The tests cover a plain download, pause and ranged resume, a limit of three running
 * tasks, retries on a 404, cancel, restoring rows when the service starts, and the completed
 * notification's intents. Robolectric only records the service intents the manager starts, so
 * deliverStarts hands them to one service instance. await calls it on every poll and advances the
 * main looper, which lets the service's handler messages run. The server and the tests share the
 * release latch: any path starting with /held stalls after half its body until a test or tearDown
 * counts the latch down.
 */
package com.galmevo.downloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brirerel.galmevo.APPConfig;
import com.brirerel.galmevo.activity.QVideoManagerActivity;
import com.brirerel.galmevo.activity.QVideoPlayActivity;
import com.galmevo.downloader.core.QDownloadService;
import com.galmevo.downloader.db.dao.QDownloadEntryDao;
import com.galmevo.downloader.entities.DownloadEntry;
import com.galmevo.downloader.entities.DownloadEntry.DownloadStatus;
import com.galmevo.downloader.notify.QDataChanger;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import com.brirerel.galmevo.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Downloads through QDownloadManager and the service as Robolectric starts it, from an HTTP server
 * on loopback. Paths starting with /held send half of the body, then wait for release.
 */
@RunWith(RobolectricTestRunner.class)
public class QDownloadServiceTest {
    /**
     * Sixty-four KiB, filled in the static block with a varying pattern so assertArrayEquals
     * notices bytes written at the wrong offset; HALF is 32768, the point where held responses
     * stall.
     */
    private static final byte[] BODY = new byte[64 * 1024];
    private static final int HALF = BODY.length / 2;
    /**
     * Action of the broadcast the first test expects after a download completes; it is compared
     * verbatim.
     */
    private static final String COMPLETE = "com.privatebrowser.videodownloader.xiaoxueqiu.DOWNLOAD_COMPLETE";

    static {
        // The cast keeps the low 8 bits, e.g. i = 8 gives 248 + 1 = 249, stored as byte -7.
        for (int i = 0; i < BODY.length; i++) BODY[i] = (byte) (i * 31 + i / 7);
    }

    private HttpServer server;
    private String base;
    /**
     * One count, so a single countDown frees every stalled response at once. The latch stays open
     * afterwards, so held requests that arrive later are served whole without waiting.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /** "path range" of each request, in arrival order. */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private Application app;
    private QDownloadManager manager;
    private ServiceController<QDownloadService> service;
    /**
     * Increases with each delivered intent so every startCommand gets a distinct start id.
     */
    private int startId;

    @Before
    public void setUp() throws IOException {
        // The library's singletons outlive a test's application; each test starts from its own.
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        manager = QDownloadManager.getInstance(app);
        // Port 0 lets the system choose a free port, and backlog 0 takes the system default; base
        // is built from the chosen port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each exchange its own thread. A held response blocked in
        // release.await therefore cannot stop other requests from being answered, and the
        // concurrency test needs that.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String range = ex.getRequestHeaders().getFirst("Range");
            // Recorded before any branch, so 404 requests count too; the retry test counts them.
            requests.add(path + " " + range);
            if (path.equals("/missing")) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            // Takes the start offset from a "bytes=N-" header, e.g. "bytes=32768-" gives 32768; a
            // request with no Range header starts at 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            ex.getResponseHeaders().add("Accept-Ranges", "bytes");
            if (range != null) {
                // For a resume from 32768 this sends "bytes 32768-65535/65536".
                ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (BODY.length - 1) + "/" + BODY.length);
            }
            // Status 206 with the remaining length for ranged requests (32768 on resume),
            // otherwise 200 with the full 65536.
            ex.sendResponseHeaders(range == null ? 200 : 206, BODY.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                // Only a held request that starts from byte 0 stalls, so a ranged resume of a held
                // path is answered at once.
                if (path.startsWith("/held") && from == 0) {
                    out.write(BODY, 0, HALF);
                    out.flush();
                    // Waits at most 20 s, so a stalled response still ends if no test opens the
                    // latch.
                    release.await(20, TimeUnit.SECONDS);
                    out.write(BODY, HALF, BODY.length - HALF);
                } else {
                    out.write(BODY, from, BODY.length - from);
                }
            } catch (IOException | InterruptedException e) {
                // the client went away
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Opens the latch first so handler threads blocked in await can finish; stop(0) does not
        // wait for them.
        release.countDown();
        server.stop(0);
    }

    private DownloadEntry entry(String path, String name) {
        // The entry's id is the file name, and its path comes from the same config the assertions
        // read.
        return new DownloadEntry(base + path, QDownloadConfig.getConfig().getDownloadPath(name), name, APPConfig.VIDEO);
    }

    /** Hands what the app started to the service, creating it on the first intent. */
    private void deliverStarts() {
        Intent intent;
        // Drains every intent Robolectric recorded, in the order the app started them.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(QDownloadService.class.getName(), intent.getComponent().getClassName());
            // The first intent creates the service (onCreate runs once); later intents reuse that
            // instance.
            if (service == null) service = Robolectric.buildService(QDownloadService.class, intent).create();
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /**
     * Polls for up to 20 s of wall time. Each round delivers pending starts, then advances the
     * main looper by 100 ms so delayed messages fire. After success, a final idle drains messages
     * posted during that round.
     */
    private void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            deliverStarts();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            assertTrue("timed out waiting: " + what, System.currentTimeMillis() < end);
            // The short real sleep lets download and server threads make progress between polls.
            Thread.sleep(10);
        }
    }

    /** True once the service's handler has taken this entry's completion. */
    private boolean completed(String name) {
        // Completion shows as a REFRESH_ALUM_DATA broadcast whose DOWNLOAD_PATH extra equals this
        // name's file path.
        String path = QDownloadConfig.getConfig().getDownloadPath(name);
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("REFRESH_ALUM_DATA".equals(i.getAction()) && path.equals(i.getStringExtra("DOWNLOAD_PATH"))) return true;
        }
        return false;
    }

    /** True once no task runs on the service's pool, so every message a task sends is queued. */
    private boolean tasksEnded() {
        // Reads the service's private pool by reflection. Once no worker is active, none can post
        // more messages, so the next idle shows the final state.
        ThreadPoolExecutor pool = ReflectionHelpers.getField(service.get(), "mExecutors");
        return pool.getActiveCount() == 0;
    }

    private DownloadStatus status(String id) {
        // The manager's in-memory entry, which may run ahead of the stored row.
        DownloadEntry e = manager.queryDownloadEntry(id);
        return e == null ? null : e.status;
    }

    private DownloadEntry stored(String id) {
        // A fresh DAO reads the database directly, so checks see what was persisted rather than
        // the manager's cache.
        return new QDownloadEntryDao(app).queryById(id);
    }

    private int running() {
        // Size of the service's private map of running tasks, read by reflection.
        Map<?, ?> tasks = ReflectionHelpers.getField(service.get(), "mDownloadingTasks");
        return tasks.size();
    }

    private Notification notification(String name) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Per-download notifications are looked up with the file name as tag and its hashCode as
        // id.
        return shadowOf(nm).getNotification(name, name.hashCode());
    }

    @Test
    public void download_completesIntoFileBroadcastsAndIsListed() throws Exception {
        manager.add(entry("/video.mp4", "a.mp4"));
        await("completed", () -> completed("a.mp4"));

        File file = QDownloadConfig.getConfig().getDownloadFile("a.mp4");
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        DownloadEntry row = stored("a.mp4");
        assertEquals(DownloadStatus.completed, row.status);
        // Expects 65536, the server's full body length.
        assertEquals(BODY.length, row.totalLength);
        assertEquals(100, row.percent);
        boolean broadcast = false;
        // OR-ing over every broadcast passes if any one of them carries the completion action.
        for (Intent i : shadowOf(app).getBroadcastIntents()) broadcast |= COMPLETE.equals(i.getAction());
        assertTrue(broadcast);
        ArrayList<DownloadEntry> completed = manager.queryAllCompletedEntries();
        assertEquals(1, completed.size());
        assertEquals("a.mp4", completed.get(0).id);
        assertTrue(manager.queryAllDownloadingEntries().isEmpty());
        assertEquals(0, running());
        // With no download left, foreground mode ends and its untagged id-1 notification goes.
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tag-less lookup with id 1 finds the service's foreground notification.
        assertNull(shadowOf(nm).getNotification(1));
    }

    @Test
    public void pause_keepsBytes_resumeGoesOnWithRange() throws Exception {
        manager.add(entry("/held.mp4", "p.mp4"));
        // The server stalls at 32768 bytes, so the download waits here until this test acts.
        await("half read", () -> manager.queryDownloadEntry("p.mp4") != null
                && manager.queryDownloadEntry("p.mp4").currentLength == HALF);
        DownloadEntry e = manager.queryDownloadEntry("p.mp4");
        manager.pause(e);
        // Any start intent produced by pause reaches the service before the server is released, so
        // the pause is handled before the second half is sent.
        deliverStarts();
        release.countDown();
        // Both conditions are needed: paused status alone could be seen while a worker still
        // writes, and tasksEnded makes the file length final.
        await("paused", () -> status("p.mp4") == DownloadStatus.paused && tasksEnded());

        File file = new File(e.path);
        // Exactly 32768 bytes: nothing from the released second half reached the file.
        assertEquals(HALF, file.length());
        DownloadEntry row = stored("p.mp4");
        assertEquals(DownloadStatus.paused, row.status);
        assertEquals(HALF, row.currentLength);
        // The server sent Accept-Ranges, and the row is expected to record range support so resume
        // can continue from the offset.
        assertTrue(row.isSupportRange);
        assertEquals(0, running());

        manager.resume(e);
        await("completed", () -> completed("p.mp4"));
        assertEquals(DownloadStatus.completed, stored("p.mp4").status);
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        // The resume asks for "bytes=32768-", continuing where the file ends.
        assertEquals("/held.mp4 bytes=" + HALF + "-", requests.get(requests.size() - 1));
        // Only two requests: the first one and the resume, with no restart from zero.
        assertEquals(2, requests.size());
    }

    @Test
    public void atMostThreeRun_othersWaitAndStartAsSlotsFree() throws Exception {
        // Four held downloads, each of which would stall at 32768 bytes.
        for (int i = 1; i <= 4; i++) manager.add(entry("/held-" + i, "m" + i));
        // Checks only m1 to m3, expecting the first three added to be the ones running.
        await("three at half", () -> {
            int half = 0;
            for (int i = 1; i <= 3; i++) {
                DownloadEntry e = manager.queryDownloadEntry("m" + i);
                if (e != null && e.currentLength == HALF) half++;
            }
            return half == 3;
        });
        assertEquals(DownloadStatus.waiting, status("m4"));
        assertEquals(DownloadStatus.waiting, stored("m4").status);
        // Three requests and three tasks: the fourth never reached the server while three ran.
        assertEquals(3, requests.size());
        assertEquals(3, running());

        // Opening the latch lets the three finish; m4 then starts, and its held request passes
        // straight through because the latch is already open.
        release.countDown();
        await("all completed", () -> {
            for (int i = 1; i <= 4; i++) if (!completed("m" + i)) return false;
            return true;
        });
        // Four requests in total, so no download was retried or restarted.
        assertEquals(4, requests.size());
        assertArrayEquals(BODY, Files.readAllBytes(QDownloadConfig.getConfig().getDownloadFile("m4").toPath()));
        assertEquals(4, manager.queryAllCompletedEntries().size());
        assertEquals(0, running());
    }

    @Test
    public void wrongAddress_retriesUpToCount_thenErrorFreesItsSlot() throws Exception {
        // The two held downloads fill two of the three slots, so bad.mp4 gets the last one.
        // next.mp4 can complete only after bad.mp4 gives up its slot.
        manager.add(entry("/held-1", "h1"));
        manager.add(entry("/held-2", "h2"));
        manager.add(entry("/missing", "bad.mp4"));
        manager.add(entry("/video.mp4", "next.mp4"));
        await("next started", () -> completed("next.mp4"));

        int max = QDownloadConfig.getConfig().getMaxRetryCount();
        DownloadEntry bad = stored("bad.mp4");
        assertEquals(DownloadStatus.error, bad.status);
        assertEquals(max, bad.retry);
        int asked = 0;
        for (String r : requests) if (r.startsWith("/missing")) asked++;
        // One first attempt plus one per retry; with a max of 3 the server sees 4 requests.
        assertEquals(1 + max, asked);
        assertFalse(QDownloadConfig.getConfig().getDownloadFile("bad.mp4").exists());

        release.countDown();
        await("held completed", () -> completed("h1") && completed("h2"));
        // Advances ten more seconds of looper time, so a delayed retry would fire; status still
        // being error shows none came.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(DownloadStatus.error, status("bad.mp4"));
        assertEquals(0, running());
    }

    @Test
    public void cancel_deletesEntryFileAndNotification() throws Exception {
        manager.add(entry("/held.mp4", "c.mp4"));
        await("half read", () -> manager.queryDownloadEntry("c.mp4") != null
                && manager.queryDownloadEntry("c.mp4").currentLength == HALF);
        DownloadEntry e = manager.queryDownloadEntry("c.mp4");
        File file = new File(e.path);
        assertTrue(file.exists());
        assertNotNull(notification("c.mp4"));
        // Android 12 refuses pending intents that are neither immutable nor mutable.
        assertTrue(shadowOf(notification("c.mp4").contentIntent).isImmutable());

        // Cancels on the service directly rather than through the manager, then releases the
        // server so the blocked worker can notice the cancel.
        service.get().cancelDownload(e);
        release.countDown();
        // Polls the status on the same entry object that was passed to cancelDownload.
        await("cancelled", () -> e.status == DownloadStatus.cancelled && tasksEnded());
        assertFalse(file.exists());
        // Row, in-memory entry and notification are all expected to be gone.
        assertNull(stored("c.mp4"));
        assertNull(manager.queryDownloadEntry("c.mp4"));
        assertNull(notification("c.mp4"));
    }

    @Test
    public void serviceStart_restoresUnfinishedEntriesPausedOrIdle() {
        // Three rows are stored before any service exists: a ranged one mid-download with 100
        // bytes, a non-ranged waiting one with 50 bytes, and a completed one.
        DownloadEntry ranged = entry("/video.mp4", "r.mp4");
        ranged.status = DownloadStatus.downloading;
        ranged.isSupportRange = true;
        ranged.currentLength = 100;
        ranged.totalLength = BODY.length;
        DownloadEntry plain = entry("/video.mp4", "w.mp4");
        plain.status = DownloadStatus.waiting;
        plain.currentLength = 50;
        plain.totalLength = BODY.length;
        DownloadEntry done = entry("/video.mp4", "d.mp4");
        done.status = DownloadStatus.completed;
        manager.newOrUpdate(ranged);
        manager.newOrUpdate(plain);
        manager.newOrUpdate(done);

        // Built without a start intent, so only onCreate runs; the restore happens there.
        service = Robolectric.buildService(QDownloadService.class).create();

        DownloadEntry r = stored("r.mp4");
        assertEquals(DownloadStatus.paused, r.status);
        assertEquals(100, r.currentLength);
        DownloadEntry w = stored("w.mp4");
        assertEquals(DownloadStatus.idle, w.status);
        // The non-ranged entry becomes idle with its length reset to 0, since it cannot continue
        // from byte 50.
        assertEquals(0, w.currentLength);
        assertEquals(DownloadStatus.completed, stored("d.mp4").status);
        // The manager and QDataChanger must return the same object, so both see the restored
        // status.
        assertSame(manager.queryDownloadEntry("r.mp4"), QDataChanger.getInstance(app).queryDownloadEntryById("r.mp4"));
        assertEquals(DownloadStatus.paused, manager.queryDownloadEntry("r.mp4").status);
        // Restoring starts no download: the server got no request and no task runs.
        assertTrue(requests.isEmpty());
        assertEquals(0, running());
    }

    @Test
    public void completedNotification_clickOpensManagerAndPlayer_deleteRemovesIt() throws Exception {
        manager.add(entry("/video.mp4", "n.mp4"));
        await("completed", () -> completed("n.mp4"));
        Notification n = notification("n.mp4");
        assertNotNull(n);
        assertTrue(shadowOf(n.contentIntent).isImmutable() && shadowOf(n.deleteIntent).isImmutable());

        Intent click = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(QVideoManagerActivity.class.getName(), click.getComponent().getClassName());
        // Expects the manager screen to open on its first page; the extra name is used as it
        // stands.
        assertEquals(0, click.getIntExtra("CURREUNT_ITEM", -1));
        // Robolectric binds the screen to the running service only when told which binder to hand over.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, QDownloadService.class), service.get().onBind(click));
        // Runs the activity's lifecycle; the following idle delivers the binding and lets the
        // screen start the player.
        QVideoManagerActivity screen = Robolectric.buildActivity(QVideoManagerActivity.class, click).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(QVideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the downloaded file's path as its URL extra.
        assertEquals(QDownloadConfig.getConfig().getDownloadPath("n.mp4"), play.getStringExtra("URL"));

        // Sending the delete intent and idling the looper are expected to remove the notification.
        n.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notification("n.mp4"));
    }
}
