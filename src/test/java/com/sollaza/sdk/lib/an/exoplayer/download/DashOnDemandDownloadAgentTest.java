/*
 * Serves ON_DEMAND_MPD and filler media from a JDK HttpServer on a free localhost port, runs
 * DashOnDemandDownloadAgent into the temporary folder with a cap of 2,000,000, and polls its
 * listener until completion. The first test compares each stored item with the bytes served and
 * checks the recorded sizes. The second test stops the server before playing the same URL, so
 * playback must come from the downloaded files.
 */
package com.sollaza.sdk.lib.an.exoplayer.download;

import static com.sollaza.sdk.lib.an.exoplayer.PlaybackEvents.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cd.sdk.lib.interfaces.playback.IMediaPlayer;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.sollaza.sdk.lib.an.exoplayer.AscExoPlayer;
import com.sollaza.sdk.lib.an.exoplayer.AscExoPlayerTest;
import com.sollaza.sdk.lib.an.exoplayer.PlaybackEvents;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdk.contentdirect.db.persistentmodels.PersistentDashDownload;
import sdk.contentdirect.db.persistentmodels.PersistentDashOnDemandDownloadItem;

/**
 * A DASH content downloaded by the download agent from a server (the files of the manifest's
 * representations, with the sizes kept on the download), then played from the local files alone.
 */
@RunWith(RobolectricTestRunner.class)
public class DashOnDemandDownloadAgentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Keyed by the last path segment only; the handler strips the rest of the request path.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    private HttpServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        files.put("manifest.mpd", DashDownloadItemListTest.ON_DEMAND_MPD.getBytes(StandardCharsets.UTF_8));
        // size grows by 1000 before each allocation, so v500 gets 2000 bytes, v1200 3000, v3000
        // 4000, a_en 5000 and a_fr 6000, each filled with its name's first character.
        int size = 1000;
        for (String name : new String[] {"v500.mp4", "v1200.mp4", "v3000.mp4", "a_en.mp4", "a_fr.mp4", "sub_en.vtt"}) {
            byte[] data = new byte[size += 1000];
            Arrays.fill(data, (byte) name.charAt(0));
            files.put(name, data);
        }
        // Replaces the filler for the text track with a real one-cue WebVTT file of 44 bytes.
        files.put("sub_en.vtt", "WEBVTT\n\n00:00:00.000 --> 00:00:10.000\nHello\n".getBytes(StandardCharsets.UTF_8));
        // Serves the files whole, or the first byte of one when asked for bytes=0-0.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The greedy pattern drops everything up to the last slash: "/dash/7/v1200.mp4"
            // becomes "v1200.mp4".
            byte[] data = files.get(exchange.getRequestURI().getPath().replaceAll(".*/", ""));
            if (data == null) {
                // A length of -1 tells HttpServer to send no body.
                exchange.sendResponseHeaders(404, -1);
            } else if ("bytes=0-0".equals(exchange.getRequestHeaders().getFirst("Range"))) {
                // As in an HTTP range response, Content-Range gives the file's full length along
                // with the single byte sent.
                exchange.getResponseHeaders().set("Content-Range", "bytes 0-0/" + data.length);
                exchange.sendResponseHeaders(206, 1);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data, 0, 1);
                }
            } else {
                exchange.sendResponseHeaders(200, data.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data);
                }
            }
            exchange.close();
        });
        server.start();
        // Port 0 lets the system pick a free port; the path's "7" directory is where the
        // manifest's relative file names resolve.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/dash/7/manifest.mpd";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * completed is volatile because the test thread polls it while the agent reports completion.
     */
    private static class Progress extends DashOnDemandDownloadAgent.Listener {
        final List<String> calls = new ArrayList<>();
        volatile PersistentDashDownload completed;

        @Override
        public void onDownloadStarted(PersistentDashDownload download) {
            calls.add("started " + download.size);
        }

        @Override
        public void onDownloadCompleted(PersistentDashDownload download) {
            completed = download;
        }

        @Override
        public void onDownloadError(DRMDownloadException ex) {
            calls.add("error " + ex.getMessage());
        }
    }

    private PersistentDashDownload download() throws Exception {
        Progress progress = new Progress();
        DashOnDemandDownloadAgent.getAgent(context, url).startDownload(new DashDependencyProvider(),
                folder.getRoot().getPath(), 2000000, progress);
        // Polls wall-clock time every 10 ms for up to 20 s without running the looper; a failure
        // message lists the calls so far, errors included.
        long giveUp = System.currentTimeMillis() + 20000;
        while (progress.completed == null) {
            assertTrue("no completion: " + progress.calls, System.currentTimeMillis() < giveUp);
            Thread.sleep(10);
        }
        // 3000 + 5000 + 6000 + 44 = 14,044 bytes: the video kept under the cap, both audio files
        // and the WebVTT file.
        long total = files.get("v1200.mp4").length + files.get("a_en.mp4").length + files.get("a_fr.mp4").length
                + files.get("sub_en.vtt").length;
        // Exactly one start report with the full total and no error means the agent knew every
        // item's size when it reported the start.
        assertEquals(List.of("started " + total), progress.calls);
        return progress.completed;
    }

    @Test
    public void theAgentDownloadsTheChosenRepresentationsAndKeepsTheirSizes() throws Exception {
        PersistentDashDownload download = download();
        List<String> names = new ArrayList<>();
        long total = 0;
        for (PersistentDashOnDemandDownloadItem item : download.getDownloadItems()) {
            String name = item.url.substring(item.url.lastIndexOf('/') + 1);
            names.add(name);
            // Each local file must hold exactly the bytes served under its name, and the
            // downloaded count must equal that length.
            assertArrayEquals(files.get(name), Files.readAllBytes(new File(item.localPath).toPath()));
            assertEquals(files.get(name).length, item.getDownloadedBytes());
            total += item.getSizeInBytes();
        }
        assertEquals(List.of("v1200.mp4", "a_en.mp4", "a_fr.mp4", "sub_en.vtt"), names);
        // The download's size is the sum of its items' sizes, and a finished download has
        // downloaded all of it.
        assertEquals(Long.valueOf(total), download.size);
        assertEquals(download.size, download.downloadedSize);
        assertTrue(DashOnDemandDownloadAgent.getAgent(context, url).isFullyDownloaded());
        // 1,200,000 is the representation chosen under the 2,000,000 cap.
        assertEquals(1200000, DashOnDemandDownloadAgent.getAgent(context, url).getDownloadedVideoBitRate());
    }

    @Test
    public void aDownloadedItemPlaysFromItsLocalFiles() throws Exception {
        download();
        // With the server stopped, any request to it fails, so playback can only use the local
        // files.
        server.stop(0);
        PlaybackEvents events = new PlaybackEvents();
        AscExoPlayer player = AscExoPlayerTest.newPlayer(context, events);
        player.play(null, url, Enums.MediaFormatType.Dash, true, 0, null, null, null);
        idleUntil(() -> events.calls.contains("started"));
        // 1280x720 are the dimensions of the v1200 representation in the manifest.
        assertTrue(events.calls.toString(), events.calls.contains("size 1280x720"));
        // 30 comes from the manifest's PT30S duration.
        assertEquals(30, player.getContentDurationSeconds());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, player.getPlaybackPositionSeconds());
        assertEquals(IMediaPlayer.PlayerState.PLAYING.getValue(), player.getPlayerState());
        // This test has no tearDown for the player, so it releases the player here.
        player.releaseResources();
    }
}
