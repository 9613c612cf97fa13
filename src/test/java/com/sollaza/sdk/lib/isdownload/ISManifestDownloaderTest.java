/*
 * Runs ISManifestDownloader against a loopback HTTP server that serves a smooth streaming tree
 * generated into a temporary folder. The server's handler counts fragment requests in
 * fragmentsServed and holds each fragment after the third on the release latch. This lets the
 * first test pause while the fourth fragment is in flight and then check sizes, events and request
 * counts. The listener built by newRequest records pause and completion in events and error
 * responses in errors, and the tests read both. tearDown opens the latch before stopping the
 * server so no handler thread is left waiting.
 */
package com.sollaza.sdk.lib.isdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.cd.sdk.lib.interfaces.downloads.IDownloader;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.download.DownloaderCompletedResponse;
import com.cd.sdk.lib.models.download.DownloaderErroredResponse;
import com.cd.sdk.lib.models.download.DownloaderPauseRequest;
import com.cd.sdk.lib.models.download.DownloaderPausedResponse;
import com.cd.sdk.lib.models.download.DownloaderStartedResponse;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.responses.DeleteDownloadedProductResponse;
import com.obmelia.drmagent.v2.internal.DrmTestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import sdk.contentdirect.common.models.DownloaderRequest;

/**
 * setUp and the tests cast the Robolectric application to DrmApp, which relies on this config.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DrmTestSupport.DrmApp.class)
public class ISManifestDownloaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Bound to port 0 on loopback, so a free port is picked; newInfo reads the port back to build
     * the manifest URL.
     */
    private HttpServer server;
    /** Fragments after the third wait for this, so a download can be caught midway. */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Incremented before a request may wait, so the fourth fragment request sets it to 4 and only
     * then blocks.
     */
    private final AtomicInteger fragmentsServed = new AtomicInteger();
    /**
     * Root that request paths resolve against; the second test deletes a file under it to make the
     * server answer 404.
     */
    private File content;
    /**
     * Both lists are synchronized because the test thread reads them while the downloader's
     * callbacks may add to them from another thread.
     */
    private final List<DownloaderErroredResponse> errors = Collections.synchronizedList(new ArrayList<DownloaderErroredResponse>());
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        // Cleared again in tearDown, so each test starts from the same state.
        DrmTestSupport.reset();
        DrmTestSupport.agentBehindCheck((DrmTestSupport.DrmApp) RuntimeEnvironment.getApplication());
        content = folder.newFolder("content");
        // The first test expects ten fragment requests for a full download of this content.
        DrmTestSupport.smoothStreamingContent(content, 5, null);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request path is appended to the content folder, so "/Manifest" maps to
            // content/Manifest.
            File file = new File(content, exchange.getRequestURI().getPath());
            try {
                // The && means only files named Fragments... are counted: requests one to three
                // are served at once, and the fourth and later wait for release, for at most 10
                // seconds.
                if (file.getName().startsWith("Fragments") && fragmentsServed.incrementAndGet() > 3) {
                    release.await(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and the file is still served.
                Thread.currentThread().interrupt();
            }
            if (!file.exists()) {
                // A length of -1 sends no response body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        // Opening the latch frees any handler still waiting, so stop(0) does not leave blocked
        // threads.
        release.countDown();
        server.stop(0);
        DrmTestSupport.reset();
    }

    /**
     * Adds up file lengths under a tree; directories add nothing themselves, and a null listFiles
     * result is treated as no children. For example, a folder holding files of 1000 and 2500 bytes
     * gives 3500.
     */
    private static long sizeOf(File file) {
        long size = file.isFile() ? file.length() : 0;
        File[] children = file.listFiles();
        for (File child : children != null ? children : new File[0]) {
            size += sizeOf(child);
        }
        return size;
    }

    /**
     * Queued download of the server's manifest into cache; the second test relies on the
     * QualityLevels(1000000) fragments being fetched under this bit-rate cap.
     */
    private DownloadedInfo newInfo(File cache) {
        DownloadedInfo info = new DownloadedInfo();
        info.ContentURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/Manifest";
        info.ContentFormatType = Enums.MediaFormatType.SmoothStreaming.getValue();
        info.LocalVideoFilePath = cache.getPath();
        info.manifestDownloadMaxBitRate = 1500000;
        info.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadQueued;
        return info;
    }

    /**
     * Callbacks go through a main-looper handler; only pause, completion and error are recorded.
     */
    private DownloaderRequest newRequest(DownloadedInfo info) {
        return new DownloaderRequest(new Handler(Looper.getMainLooper()), new Object(),
                RuntimeEnvironment.getApplication(), info, new IDownloader.IListener() {
            @Override public void OnDownloadStarted(DownloaderStartedResponse response) { }
            @Override public void OnDownloadProgress(DownloadedInfo info) { }
            @Override public void OnDownloadPaused(DownloaderPausedResponse response) { events.add("paused"); }
            @Override public void OnDownloadCompleted(DownloaderCompletedResponse response) { events.add("completed"); }
            @Override public void OnDownloadErrored(DownloaderErroredResponse response) { errors.add(response); }
            @Override public void OnDownloadDeleted(DeleteDownloadedProductResponse response) { }
            @Override public void OnDownloadSuspended(DownloadedInfo info) { }
        });
    }

    @Test
    public void downloadReportsBytesPausesAndGoesOn() throws Exception {
        File cache = folder.newFolder("cache");
        DownloadedInfo info = newInfo(cache);
        ISManifestDownloader downloader = new ISManifestDownloader(newRequest(info), (DrmTestSupport.DrmApp) RuntimeEnvironment.getApplication());

        downloader.run();
        // The count reaches 4 when the fourth fragment is being held, so three fragments are on
        // disk; idling the main looper then applies the posted progress to info.
        DrmTestSupport.idleUntil(() -> fragmentsServed.get() == 4);
        ShadowLooper.idleMainLooper();
        assertEquals(Enums.CDDLStatus.CDDLStatusDownloading, info.DownloadStatus);
        // sizes in bytes, as on disk, and the whole estimated from them; not fragment counts
        assertEquals(sizeOf(cache), info.FileSizeDownloadedBytes);
        assertTrue(info.FileSizeDownloadedBytes > 3000);
        assertTrue(info.FileSizeTotalBytes > info.FileSizeDownloadedBytes);

        // The pause is requested while the fourth fragment is held; the release then lets that
        // request finish before the state leaves DOWNLOADING.
        downloader.pauseDownload(new DownloaderPauseRequest(null, false));
        release.countDown();
        DrmTestSupport.idleUntil(() -> downloader.getDRMContent().getDRMContentState() != com.obmelia.drmagent.v2.DRMContentState.DOWNLOADING);
        assertEquals(Collections.singletonList("paused"), events);
        assertEquals(Enums.CDDLStatus.CDDLStatusDownloadPaused, info.DownloadStatus);
        // Still 4 shows that no further fragment was requested after the pause.
        assertEquals(4, fragmentsServed.get());

        // Running again resumes: six more fragment requests bring the total to ten, and downloaded
        // bytes then equal the total.
        downloader.run();
        DrmTestSupport.idleUntil(() -> events.contains("completed"));
        assertEquals(10, fragmentsServed.get());
        assertEquals(info.FileSizeTotalBytes, info.FileSizeDownloadedBytes);
        assertTrue(info.FileSizeDownloadedBytes > 10000);
    }

    @Test
    public void aMissingFragmentEndsTheDownloadWithItsError() throws Exception {
        // The latch is opened first so that no fragment request waits in this test.
        release.countDown();
        new File(content, "QualityLevels(1000000)/Fragments(video=40000000)").delete();
        DownloadedInfo info = newInfo(folder.newFolder("cache"));
        ISManifestDownloader downloader = new ISManifestDownloader(newRequest(info), (DrmTestSupport.DrmApp) RuntimeEnvironment.getApplication());

        downloader.run();
        DrmTestSupport.idleUntil(() -> !errors.isEmpty());

        // The first error must carry the not-found type, and with events empty no pause or
        // completion was reported.
        assertEquals(Enums.CDDRMDownloadExceptionType.IO_HTTP_ERROR_NOT_FOUND, errors.get(0).getError().exceptionType);
        assertTrue(events.isEmpty());
    }
}
