/*
 * Drives the download service end to end under Robolectric. Each test builds DownloadedInfo items
 * and hands them to the service as start-command intents that carry an action and the item as
 * JSON. It then polls for broadcast statuses, the stored database row and the files on disk. A
 * receiver registered in setUp gathers every status message into one synchronized list that the
 * helpers search. Media and service answers come from local HTTP servers: the rule's backend, a
 * LocalService content service and per-test gated servers. Teardown first waits for the queue's
 * current request to clear, then stops the servers and resets singletons.
 */
package sdk.contentdirect.drmdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.RunningBackend.runUntil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.responses.DownloadRearrangeResponse;
import com.evtetec.disneylife.services.DownloaderService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import server.RunningBackend;
import sdk.contentdirect.common.message.DownloadStatusBroadcastMessage;
import sdk.contentdirect.common.message.DownloadStatusBroadcastReceiver;
import sdk.contentdirect.db.DownloadDataProvider;
import sdk.contentdirect.db.DownloadsTestSupport;
import sdk.contentdirect.drmdownload.downloadsources.DownloadQueueManager;
import sdk.contentdirect.webservice.LocalService;

/**
 * The download service's jobs through the app's own Application (which hands the SDK its
 * downloader factory, initialization flow and completion listener), service, controller, queue and
 * byte-range downloader. Downloads are kept to Wi-Fi by the app's default settings, so the tests
 * start on Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloaderServiceTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private DownloaderService service;
    private File folder;
    /**
     * Filled by the broadcast receiver and read by the polling helpers. Iterating a synchronized
     * list needs its lock, so message() takes it.
     */
    private final List<DownloadStatusBroadcastMessage> statuses = Collections.synchronizedList(new ArrayList<DownloadStatusBroadcastMessage>());
    /**
     * Gives each test a running server whose base URL serves the media files under /media/files/.
     */
    @Rule
    public RunningBackend backend = new RunningBackend();
    /**
     * Set only by the tests that need a content service or a hand-made media server; tearDown
     * stops whichever one was started.
     */
    private LocalService contentDelivery;
    private HttpServer gated;

    @Before
    public void setUp() throws Exception {
        DownloadsTestSupport.resetSingletons();
        // Starts every test on a connected Wi-Fi network, since downloads are kept to Wi-Fi.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        folder = new File(app.getFilesDir(), "downloads");
        // Registers 100000 total, free and available blocks for the files directory's file system,
        // so the service sees room to store downloads.
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
        // Keeps every status message in arrival order, so message() finds the first one of each
        // status.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add((DownloadStatusBroadcastMessage) intent.getParcelableExtra(DownloadStatusBroadcastReceiver.INTENT_ARG_DOWNLOAD_STATUS_MESSAGE));
            }
        }, new IntentFilter(DownloadStatusBroadcastReceiver.INTENT_DOWNLOAD_STATUS_UPDATE));
        // The app starts the service once started itself; its controller then hears the sticky connectivity broadcast.
        RunningBackend.startApp();
        // create() runs the service's onCreate; the tests then call onStartCommand on this
        // instance themselves.
        service = Robolectric.buildService(DownloaderService.class).create().get();
    }

    @After
    public void tearDown() throws Exception {
        // Waits for the running download to end before the servers stop, so no transfer is still
        // reaching a stopped server when the next test begins.
        waitFor(() -> DownloadQueueManager.getCurrentDownloadRequest() == null);
        if (contentDelivery != null) {
            contentDelivery.stop();
        }
        if (gated != null) {
            gated.stop(0);
        }
        DownloadsTestSupport.resetSingletons();
    }

    private DownloadedInfo item(int productId, String url) {
        DownloadedInfo info = new DownloadedInfo();
        info.ProductId = productId;
        info.ProductName = "Item " + productId;
        info.ContentURL = url;
        info.ContentFormatType = Enums.MediaFormatType.MP4.getValue();
        // Points at the folder, not at a file: the tests later find the media under the URL's file
        // name, for example downloads/1001.mp4.
        info.LocalVideoFilePath = folder.getPath();
        // The item the app downloads, as the app's download manager reads it from each status.
        info.ProductExternalId = String.valueOf(productId);
        info.AdditionalInfo = "{\"id\":\"" + productId + "\",\"name\":\"Item " + productId + "\",\"type\":\"movie\"}";
        return info;
    }

    /**
     * Calls onStartCommand directly with startId 1, the way the system would deliver the intent.
     * The item travels as Gson JSON under the full-info key.
     */
    private void send(Enums.DownloadAction action, DownloadedInfo info) {
        Intent intent = new Intent(app, DownloaderService.class);
        intent.putExtra(BaseDownloaderService.INTENT_ARG_DOWNLOAD_ACTION, action);
        intent.putExtra(BaseDownloaderService.INTENT_ARG_DOWNLOAD_INFO_FULL, new Gson().toJson(info));
        service.onStartCommand(intent, 0, 1);
    }

    /**
     * Returns the first received message with the given status, or null if none has arrived yet.
     */
    private DownloadStatusBroadcastMessage message(Enums.CDDLStatus status) {
        synchronized (statuses) {
            for (DownloadStatusBroadcastMessage message : statuses) {
                if (message.getCDDLStatus() == status) {
                    return message;
                }
            }
        }
        return null;
    }

    private boolean broadcast(Enums.CDDLStatus status) {
        return message(status) != null;
    }

    /**
     * Fails the test if the condition isn't met within runUntil's limit. It then idles the main
     * looper, so broadcasts and posted work queued meanwhile are delivered before the caller
     * asserts.
     */
    private static void waitFor(BooleanSupplier done) {
        assertTrue("timed out", runUntil(10, done));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DownloadedInfo stored(int productId) {
        // Looks the row up by product id alone; a null or empty result means the item is not
        // stored.
        List<DownloadedInfo> rows = DownloadDataProvider.getInstance(app).getDownloads(productId, null, null, null, null);
        return rows == null || rows.isEmpty() ? null : rows.get(0);
    }

    @Test
    public void downloadIntentFetchesAnUnprotectedItemBroadcastingProgressAndCompletionAndDeleteRemovesIt() throws Exception {
        // Answers every content-service call with an empty object; the calls are still recorded
        // for the checks below.
        contentDelivery = new LocalService((path, body) -> "{}");
        contentDelivery.initBaseRequest(app);
        // The same bytes the backend serves for the media URL, used to check the downloaded file
        // byte for byte.
        byte[] media = Files.readAllBytes(Paths.get("stubs/server/data/media/placeholder.bin"));

        send(Enums.DownloadAction.DOWNLOAD, item(1001, backend.server.getBaseUrl() + "/media/files/1001.mp4"));
        // The service runs on for the download; it stops itself only once its queue is done.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        // a progress message may already read complete: wait for the completion's own broadcast too
        waitFor(() -> broadcast(Enums.CDDLStatus.CDDLStatusDownloadComplete) && statuses.size() >= 4);

        assertTrue(broadcast(Enums.CDDLStatus.CDDLStatusDownloadQueued));
        assertTrue(broadcast(Enums.CDDLStatus.CDDLStatusDownloadStarted));
        // Queued, started, at least one progress update (its status may read complete already, as
        // the message is taken from the item the downloader goes on updating), complete.
        assertTrue(statuses.size() >= 4);
        DownloadedInfo done = stored(1001);
        assertEquals(Enums.CDDLStatus.CDDLStatusDownloadComplete, done.DownloadStatus);
        assertTrue(done.IsReadyToPlay);
        // The stored downloaded byte count must match the served file's length exactly.
        assertEquals(media.length, done.FileSizeDownloadedBytes);
        assertArrayEquals(media, Files.readAllBytes(new File(folder, "1001.mp4").toPath()));
        // The app's completion listener reports the finished download to the content service.
        waitFor(() -> !contentDelivery.callsTo("/CreateInteraction").isEmpty());
        JsonObject interaction = JsonParser.parseString(contentDelivery.callsTo("/CreateInteraction").get(0).body)
                .getAsJsonObject().getAsJsonObject("Interaction");
        assertEquals(Enums.InteractionType.DownloadComplete.getValue(), interaction.get("Type").getAsInt());
        assertEquals("Item 1001", interaction.get("Description").getAsString());
        // An unprotected item never asks the content service for a stream.
        assertTrue(contentDelivery.callsTo("/ViewContent").isEmpty());

        // Deletes using the stored row, which carries the local file path.
        send(Enums.DownloadAction.DELETE, done);
        waitFor(() -> broadcast(Enums.CDDLStatus.CDDLStatusDownloadDeleted));
        assertFalse(new File(folder, "1001.mp4").exists());
        waitFor(() -> stored(1001) == null);
    }

    @Test
    public void pausedDownloadResumesFromTheBytesOnDisk() throws Exception {
        // A repeating byte pattern, so a resume that appended at the wrong offset would show up in
        // the array compare.
        final byte[] media = new byte[40000];
        for (int i = 0; i < media.length; i++) {
            media[i] = (byte) (i * 31);
        }
        final int half = media.length / 2;
        final CountDownLatch release = new CountDownLatch(1);
        final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
        // Port 0 lets the system choose a free port; the chosen one is read back through
        // getAddress().
        gated = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gated.createContext("/film.mp4", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            // Takes the start offset from a "bytes=N-" header. For example, "bytes=20000-" gives
            // 20000, and no header gives 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            // A ranged request gets 206 and a length of what remains from its offset; a plain
            // request gets 200 and the whole length.
            exchange.sendResponseHeaders(range == null ? 200 : 206, media.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                if (range == null) {
                    // The first transfer stops half way until the test lets it go on.
                    out.write(media, 0, half);
                    out.flush();
                    release.await(10, TimeUnit.SECONDS);
                }
                // Sends the rest. The first response continues from the half; a ranged one sends
                // from its own offset, media.length - from bytes.
                out.write(media, range == null ? half : from, media.length - (range == null ? half : from));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        gated.start();
        File file = new File(folder, "film.mp4");

        send(Enums.DownloadAction.DOWNLOAD, item(2002, "http://127.0.0.1:" + gated.getAddress().getPort() + "/film.mp4"));
        // The pause is sent only once the first half is on disk, so there is something to resume
        // from.
        waitFor(() -> file.length() >= half);
        DownloadedInfo downloading = stored(2002);

        send(Enums.DownloadAction.PAUSE, downloading);
        // The queue marks the request paused while the server is still blocked, before any more
        // bytes can arrive.
        waitFor(() -> DownloadQueueManager.getCurrentDownloadRequest().downloadInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadPaused);
        Thread.sleep(100);
        // Unblocks the first response; the paused downloader then stops and broadcasts its paused
        // status.
        release.countDown();
        waitFor(() -> broadcast(Enums.CDDLStatus.CDDLStatusDownloadPaused));
        // The status is saved after its broadcast.
        waitFor(() -> stored(2002).DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadPaused);
        DownloadedInfo paused = stored(2002);
        // The file length at pause time is the offset the resume must ask for. It must be short of
        // the whole, or nothing would be left to fetch.
        long kept = file.length();
        assertTrue(kept < media.length);

        send(Enums.DownloadAction.RESUME, paused);
        waitFor(() -> broadcast(Enums.CDDLStatus.CDDLStatusDownloadComplete));

        // Exactly two requests: the first without a Range header (recorded as "null" by
        // String.valueOf), the second starting at the kept length.
        assertEquals(Arrays.asList("null", "bytes=" + kept + "-"), ranges);
        assertArrayEquals(media, Files.readAllBytes(file.toPath()));
        waitFor(() -> stored(2002).DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadComplete);
    }

    @Test
    public void protectedItemWithoutLicenceGoesToTheInitializationFlow() throws Exception {
        // The content service hands out the stream and a licence token; the DRM agent refused its
        // placeholder activation, so no licence comes and nothing is fetched.
        contentDelivery = new LocalService((path, body) -> path.endsWith("/ViewContent")
                ? "{\"ViewableMedia\":[{\"MediaId\":5,\"ContentUrl\":\"http://127.0.0.1:9/protected.ism/Manifest\","
                        + "\"LicenseRequestToken\":\"tok\",\"FormatType\":1}]}"
                : path.contains("/Media/") ? "{\"Media\":{\"Id\":5}}" : "{}");
        contentDelivery.initBaseRequest(app);
        DownloadedInfo info = item(3003, "http://127.0.0.1:9/protected.mpd");
        info.IsContentProtected = true;
        info.LicenseAcquired = false;

        send(Enums.DownloadAction.DOWNLOAD, info);
        waitFor(() -> broadcast(Enums.CDDLStatus.CDDLStatusDownloadErrored));

        // The initialization flow's first call asks to view the item's own product.
        assertEquals(3003, JsonParser.parseString(contentDelivery.callsTo("/ViewContent").get(0).body)
                .getAsJsonObject().get("ProductId").getAsInt());
        // its media's metadata came next, then the licence step
        assertEquals(1, contentDelivery.callsTo("/Id/5/").size());
        DownloadStatusBroadcastMessage errored = message(Enums.CDDLStatus.CDDLStatusDownloadErrored);
        assertEquals(Enums.CDDRMDownloadExceptionType.LicenseAcquisitionException, errored.getDownloadExceptionType());
        // The failed licence step leaves no media file behind.
        assertFalse(new File(folder, "protected.mpd").exists());
        // The errored item's row is removed, which can happen after the error broadcast, hence the
        // wait.
        waitFor(() -> stored(3003) == null);
        assertNull(stored(3003));
    }

    @Test
    public void pausingADownloadStillInitializingLetsTheNextOneRun() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        // Holds the first item's ViewContent call for up to 10 seconds, keeping that item inside
        // its initialization.
        contentDelivery = new LocalService((path, body) -> {
            try {
                // The content service keeps the first item's initialization waiting.
                if (path.endsWith("/ViewContent")) {
                    release.await(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return "{}";
        });
        contentDelivery.initBaseRequest(app);
        DownloadedInfo info = item(3004, "http://127.0.0.1:9/protected.mpd");
        info.IsContentProtected = true;
        info.LicenseAcquired = false;

        send(Enums.DownloadAction.DOWNLOAD, info);
        // Queued behind the protected item, which is still initializing.
        send(Enums.DownloadAction.DOWNLOAD, item(1006, backend.server.getBaseUrl() + "/media/files/1006.mp4"));
        // Ensures the first item has reached its blocked ViewContent call before it is paused.
        waitFor(() -> !contentDelivery.callsTo("/ViewContent").isEmpty());
        send(Enums.DownloadAction.PAUSE, stored(3004));

        // The second item finishes while the first is still blocked, so the pause freed the queue
        // without waiting for the initialization.
        waitFor(() -> stored(1006).DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadComplete);
        release.countDown();
        // After the initialization is released, the paused item's row still reads paused.
        assertEquals(Enums.CDDLStatus.CDDLStatusDownloadPaused, stored(3004).DownloadStatus);
    }

    @Test
    public void downloadWaitsSuspendedWithoutAConnectionAndGoesOnWhenOneComes() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection. The broadcast below lets the controller hear
        // the change, as it would from the system.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // as the system tells of the lost connection
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        send(Enums.DownloadAction.DOWNLOAD, item(1002, backend.server.getBaseUrl() + "/media/files/1002.mp4"));
        // With no connection the item is stored as suspended, and nothing is written to disk.
        waitFor(() -> broadcast(Enums.CDDLStatus.CDDLStatusDownloadSuspended));
        assertEquals(Enums.CDDLStatus.CDDLStatusDownloadSuspended, stored(1002).DownloadStatus);
        assertFalse(new File(folder, "1002.mp4").exists());

        // Restoring Wi-Fi and broadcasting the change lets the suspended download carry on to
        // completion.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> stored(1002).DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadComplete);
        assertTrue(new File(folder, "1002.mp4").length() > 0);
    }

    @Test
    public void restartPicksUpADownloadLeftUnfinishedFromWhereItsFileEnds() throws Exception {
        byte[] media = Files.readAllBytes(Paths.get("stubs/server/data/media/placeholder.bin"));
        restartWithTheFirstBytesStored(1003, backend.server.getBaseUrl() + "/media/files/1003.mp4", "1003.mp4", media);
    }

    /** Stores an unfinished download holding the media's first 1000 bytes, restarts the service and waits for it to finish whole. */
    private void restartWithTheFirstBytesStored(int id, String url, String name, byte[] media) throws Exception {
        File file = new File(folder, name);
        // The assertion requires the folder not to exist yet, so this helper can run only once per
        // test.
        assertTrue(folder.mkdirs());
        Files.write(file.toPath(), Arrays.copyOf(media, 1000));
        DownloadedInfo left = item(id, url);
        // Unlike a new item, a stored row holds the full path of its file.
        left.LocalVideoFilePath = file.getPath();
        // A downloading status, the full size and queue position 1 mark the row as a download left
        // unfinished, for RESTART to pick up.
        left.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloading;
        left.FileSizeTotalBytes = media.length;
        left.QueuePosition = 1;
        DownloadDataProvider.getInstance(app).persistDownload(left);

        // RESTART carries no item; the service works from what is stored.
        Intent restart = new Intent(app, DownloaderService.class);
        restart.putExtra(BaseDownloaderService.INTENT_ARG_DOWNLOAD_ACTION, Enums.DownloadAction.RESTART);
        service.onStartCommand(restart, 0, 1);
        waitFor(() -> broadcast(Enums.CDDLStatus.CDDLStatusDownloadComplete));

        // The finished file must equal the whole media. With a range-honouring server the fetch
        // continues from byte 1000; with a server that ignores Range, appending its answer to the
        // kept bytes would give 1000 + length bytes and fail this check.
        assertArrayEquals(media, Files.readAllBytes(file.toPath()));
        waitFor(() -> stored(id).DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadComplete);
    }

    @Test
    public void restartFromAServerThatIgnoresTheRangeFetchesTheFileWhole() throws Exception {
        byte[] media = Files.readAllBytes(Paths.get("stubs/server/data/media/placeholder.bin"));
        gated = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gated.createContext("/whole.mp4", exchange -> {
            // Every answer is the whole file, whatever Range was asked.
            exchange.sendResponseHeaders(200, media.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(media);
            }
        });
        gated.start();
        restartWithTheFirstBytesStored(1005, "http://127.0.0.1:" + gated.getAddress().getPort() + "/whole.mp4", "whole.mp4", media);
    }

    @Test
    public void rearrangeMovesAnItemToTheHeadOfASuspendedQueue() throws Exception {
        // Rearrange results come on the downloader-status action, not the per-item status action,
        // so a second receiver is needed.
        final List<DownloadRearrangeResponse> rearranged = Collections.synchronizedList(new ArrayList<DownloadRearrangeResponse>());
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                rearranged.add((DownloadRearrangeResponse) intent.getParcelableExtra(DownloadStatusBroadcastReceiver.INTENT_ARG_DOWNLOAD_STATUS_MESSAGE));
            }
        }, new IntentFilter(DownloadStatusBroadcastReceiver.INTENT_DOWNLOADER_STATUS_UPDATE));
        // With no connection the head item suspends and the second stays queued, keeping the queue
        // still while it is rearranged.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        send(Enums.DownloadAction.DOWNLOAD, item(1, "http://127.0.0.1:9/1.mp4"));
        send(Enums.DownloadAction.DOWNLOAD, item(2, "http://127.0.0.1:9/2.mp4"));
        // Waits until the second item is stored and the head has reported suspended.
        waitFor(() -> stored(2) != null && broadcast(Enums.CDDLStatus.CDDLStatusDownloadSuspended));
        assertEquals(Enums.CDDLStatus.CDDLStatusDownloadSuspended, stored(1).DownloadStatus);
        // One item waits queued behind the suspended head.
        assertEquals(1, DownloadQueueManager.getInitializedInstance().getQueuedItemCount());

        Intent intent = new Intent(app, DownloaderService.class);
        intent.putExtra(BaseDownloaderService.INTENT_ARG_DOWNLOAD_ACTION, Enums.DownloadAction.REARRANGE);
        intent.putExtra(BaseDownloaderService.INTENT_ARG_DOWNLOAD_INFO_FULL, new Gson().toJson(stored(2)));
        // Index 0 asks for the head position.
        intent.putExtra(BaseDownloaderService.INTENT_ARG_REARRANGE_DOWNLOAD_INDEX, 0);
        service.onStartCommand(intent, 0, 1);
        waitFor(() -> !rearranged.isEmpty());

        assertTrue(rearranged.get(0).isSuccessful());
        List<DownloadedInfo> queue = DownloadDataProvider.getInstance(app).getActiveDownloadsOrderedByQueuePosition(true, null);
        // Ordered by queue position, the second item now comes first.
        assertEquals(Arrays.asList(2, 1), Arrays.asList(queue.get(0).ProductId, queue.get(1).ProductId));
        // The head waits suspended for a connection; the one pushed down waits queued.
        assertEquals(Enums.CDDLStatus.CDDLStatusDownloadSuspended, queue.get(0).DownloadStatus);
        assertEquals(Enums.CDDLStatus.CDDLStatusDownloadQueued, queue.get(1).DownloadStatus);
    }
}
