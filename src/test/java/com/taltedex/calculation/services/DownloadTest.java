/*
 * Exercises the download pipeline: DownLoadManagerService takes start and remove broadcasts,
 * queues them and asks for DownLoadService to be started, which fetches the file from a
 * StubServer, writes it under an apk folder and reports through broadcasts and a notification.
 * Robolectric records started services without running them, so runNext() takes the intent the
 * manager asked for and runs it, and await() polls the broadcasts caught by the receiver
 * registered in setUp(). Notification contents are read in text() by inflating their remote views.
 * Each test gets its own temp data folder and server, served files are random bytes seeded by
 * their size so contents can be compared, and tearDown() closes every server made.
 */
package com.taltedex.calculation.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltedex.calculation.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import server.DownloadEndpoints;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Action names as the services use them; the test only sends START and REMOVE and listens for
     * the other four.
     */
    private static final String START = "com.taltedex.calculation.download.start";
    private static final String COMPLETE = "com.taltedex.calculation.download.complete";
    private static final String FAIL = "com.taltedex.calculation.download.fail";
    private static final String CANCELLED = "DOWNLOAD_CANCELL.XIAOMI.calculation";
    private static final String STOP = "com.taltedex.calculation.download.stop";
    private static final String REMOVE = "DouDouDownloadUrl.com.taltedex.calculation.remove";
    private static final String URL = "http://dl.app-service.example/apk/calc.apk";
    private static final String OTHER = "http://dl.app-service.example/apk/other.apk";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Broadcasts caught by the receiver in arrival order; await() removes each one it returns, so
     * a later call finds a later match.
     */
    private final List<Intent> received = new ArrayList<>();
    /**
     * Every server made in a test, including a retry server, so tearDown closes them all.
     */
    private final List<StubServer> servers = new ArrayList<>();
    private File data;
    /**
     * Kept across runNext() calls so later downloads reach the same service instance with new
     * start ids.
     */
    private ServiceController<DownLoadService> download;
    private ServiceController<DownLoadManagerService> manager;

    @Before
    public void setUp() throws Exception {
        data = Files.createTempDirectory("download").toFile();
        // The apk folder is made up front because serve() writes files into it.
        new File(data, "apk").mkdir();
        StubServer server = server(0);
        server.useAsProxy();
        IntentFilter filter = new IntentFilter(COMPLETE);
        filter.addAction(FAIL);
        filter.addAction(CANCELLED);
        filter.addAction(STOP);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        // Created and given a start command before any test broadcast, so it is listening when
        // tests send START and REMOVE.
        manager = Robolectric.buildService(DownLoadManagerService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() throws Exception {
        for (StubServer server : servers) {
            server.close();
        }
    }

    /**
     * A 300 KiB file is fetched in full. The complete broadcast carries the saved path, the
     * position sent with start and stopService false; only one file is left, with no name ending
     * in _false.apk, and notification 1 shows 300kb/300kb, 100% and the install label.
     */
    @Test
    public void downloadSavesTheServedFileAndReportsCompletion() throws Exception {
        byte[] bytes = serve("calc.apk", 300 * 1024);
        start(URL, 3);
        runNext(1);
        Intent done = await(COMPLETE);
        File apk = new File(done.getStringExtra("downLoadPath"));
        assertArrayEquals(bytes, Files.readAllBytes(apk.toPath()));
        assertTrue(apk.getName().endsWith(".apk") && !apk.getName().endsWith("_false.apk"));
        assertEquals(1, apk.getParentFile().list().length);
        assertEquals(3, done.getIntExtra("position", 0));
        assertEquals("false", done.getStringExtra("stopService"));
        assertEquals("300kb/300kb", text(1, R.id.tv_size));
        assertEquals("100%", text(1, R.id.tv_progress));
        assertEquals(app.getString(R.string.download_install), text(1, R.id.bt));
    }

    /**
     * The second start comes while the first download runs, so no new service is started and
     * notification 2 shows the wait message; only after the first complete does runNext(2) find
     * the queued service intent.
     */
    @Test
    public void secondDownloadWaitsThenRunsAfterTheFirst() throws Exception {
        serve("calc.apk", 2048);
        byte[] second = serve("other.apk", 4096);
        start(URL, 1);
        runNext(1);
        // sent while the first runs: its complete comes at least 400 ms after the last byte
        start(OTHER, 2);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(app.getString(R.string.download_wait) + "...", text(2, R.id.tv_message));
        assertEquals(1, await(COMPLETE).getIntExtra("position", 0));
        runNext(2);
        Intent done = await(COMPLETE);
        assertEquals(2, done.getIntExtra("position", 0));
        assertArrayEquals(second, Files.readAllBytes(new File(done.getStringExtra("downLoadPath")).toPath()));
    }

    /**
     * A port taken from a just-closed ServerSocket has nothing listening, so the first try sends
     * FAIL for position 4, then a complete with stopService over, and the notification offers
     * retry. A server is then bound to that same port, and a start with new set to no and
     * NOTIFICATION_ID 1 retries the url, which now downloads the bytes.
     */
    @Test
    public void failureOffersRetryAndTheRetryDownloadsAgain() throws Exception {
        byte[] bytes = serve("calc.apk", 5000);
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String url = "http://localhost:" + port + "/apk/calc.apk";
        start(url, 4);
        runNext(1);
        assertEquals(4, await(FAIL).getIntExtra("position", 0));
        assertEquals("over", await(COMPLETE).getStringExtra("stopService"));
        assertEquals(app.getString(R.string.download_retry), text(1, R.id.bt));
        assertEquals(app.getString(R.string.download_fail), text(1, R.id.tv_message));

        server(port);
        app.sendBroadcast(new Intent(START).putExtra("downloadUrl", url).putExtra("new", "no")
                .putExtra("position", 4).putExtra("NOTIFICATION_ID", 1));
        shadowOf(Looper.getMainLooper()).idle();
        runNext(2);
        Intent done = await(COMPLETE);
        assertArrayEquals(bytes, Files.readAllBytes(new File(done.getStringExtra("downLoadPath")).toPath()));
    }

    /**
     * The remove is sent before the service runs, so the download ends in CANCELLED with its
     * position, no file is left in the apk folder and notification 1 is gone.
     */
    @Test
    public void removeStopsTheRunningDownload() throws Exception {
        serve("calc.apk", 400 * 1024);
        start(URL, 5);
        app.sendBroadcast(new Intent(REMOVE).putExtra("downloadUrl", URL));
        shadowOf(Looper.getMainLooper()).idle();
        runNext(1);
        assertEquals(5, await(CANCELLED).getIntExtra("position", 0));
        assertEquals(0, DownLoadManagerService.getApkDir(app).list().length);
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));
        assertTrue(DownLoadService.downloadRunning);
    }

    /**
     * Two starts are queued behind the first, one carrying only an eventUrl and no task_id, and
     * the other is removed by url. Once the first completes, the next service intent is for OTHER
     * with an empty task_id and the eventUrl passed through, so the removed entry was skipped.
     */
    @Test
    public void queuedDownloadStartsWithItsOwnTaskIdAndEventUrl() throws Exception {
        serve("calc.apk", 2048);
        start(URL, 1);
        start("http://dl.app-service.example/apk/gone.apk", 2);
        app.sendBroadcast(new Intent(START).putExtra("downloadUrl", OTHER).putExtra("eventUrl", "http://ad.app-service.example/ad/event"));
        app.sendBroadcast(new Intent(REMOVE).putExtra("downloadUrl", "http://dl.app-service.example/apk/gone.apk"));
        shadowOf(Looper.getMainLooper()).idle();
        runNext(1);
        await(COMPLETE);
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(OTHER, next.getStringExtra("downloadUrl"));
        assertEquals("", next.getStringExtra("task_id"));
        assertEquals("http://ad.app-service.example/ad/event", next.getStringExtra("eventUrl"));
    }

    /**
     * Removing the running download sends STOP, after which the queued one runs as start id 2; the
     * cancel broadcast carries task5, the removed task's own id, not the running one's.
     */
    @Test
    public void removedDownloadReportsItsOwnTaskIdWhileTheNextRuns() throws Exception {
        serve("calc.apk", 400 * 1024);
        serve("other.apk", 2048);
        start(URL, 5);
        start(OTHER, 6);
        app.sendBroadcast(new Intent(REMOVE).putExtra("downloadUrl", URL));
        shadowOf(Looper.getMainLooper()).idle();
        runNext(1);
        await(STOP);
        runNext(2);
        assertEquals("task5", await(CANCELLED).getStringExtra("task_id"));
        assertEquals(6, await(COMPLETE).getIntExtra("position", 0));
    }

    /**
     * With no file served at the url, the download ends in FAIL for position 6 and the
     * notification shows the failure message.
     */
    @Test
    public void serverErrorReportsFailure() throws Exception {
        start(URL, 6);
        runNext(1);
        assertEquals(6, await(FAIL).getIntExtra("position", 0));
        assertEquals(app.getString(R.string.download_fail), text(1, R.id.tv_message));
    }

    /**
     * The manager is destroyed while the first download runs and a new one is built from the next
     * started service intent; the complete still arrives, and only one manager receiver is left
     * registered for START.
     */
    @Test
    public void destroyedManagerLetsGoOfItsReceiverAndTheRestartedOneTakesTheComplete() throws Exception {
        serve("calc.apk", 2048);
        start(URL, 1);
        start(OTHER, 2);
        runNext(1);
        manager.destroy();
        Robolectric.buildService(DownLoadManagerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertEquals(1, await(COMPLETE).getIntExtra("position", 0));
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(START)).stream()
                .filter(receiver -> receiver instanceof DownLoadManagerService.DownLoadManagerReceiver).count());
    }

    /**
     * Registers the ad event path and both apk paths, and records the server so tearDown closes
     * it.
     */
    private StubServer server(int port) throws Exception {
        StubServer server = new StubServer(port, data);
        DownloadEndpoints.register(server, "/ad/event", "/apk/calc.apk", "/apk/other.apk");
        servers.add(server);
        return server;
    }

    private byte[] serve(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding Random with the size makes the bytes repeatable for a given size; the file goes
        // under the data folder's apk path.
        new Random(size).nextBytes(bytes);
        Files.write(new File(data, "apk/" + name).toPath(), bytes);
        return bytes;
    }

    private void start(String url, int position) {
        app.sendBroadcast(new Intent(START).putExtra("downloadUrl", url).putExtra("position", position)
                .putExtra("task_id", "task" + position));
        // Idling lets the manager's receiver handle the broadcast before the method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the DownLoadService intent the manager asked for, as Android would. */
    private void runNext(int startId) {
        Intent next = shadowOf(app).getNextStartedService();
        // Checks that the queued start is for DownLoadService before running it.
        assertEquals(DownLoadService.class.getName(), next.getComponent().getClassName());
        // The first call creates the service; later calls send the same instance a new start
        // command with the given start id.
        download = download == null
                ? Robolectric.buildService(DownLoadService.class, next).create().startCommand(0, startId)
                : download.withIntent(next).startCommand(0, startId);
    }

    /**
     * Polls up to 500 times, 20 ms apart, about ten seconds, idling the main looper each round so
     * broadcasts are delivered. The first caught intent with the action is removed and returned; a
     * timeout fails the test.
     */
    private Intent await(String action) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : received) {
                if (action.equals(intent.getAction())) {
                    received.remove(intent);
                    return intent;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + action);
    }

    private String text(int notificationId, int viewId) {
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(notificationId);
        // Inflates the notification's remote views into a throwaway FrameLayout to read one view's
        // text; a missing notification throws a NullPointerException.
        return ((TextView) notification.contentView.apply(app, new FrameLayout(app)).findViewById(viewId)).getText().toString();
    }
}
