/*
 * Each test either starts a BackendServer or writes local playlists into the temporary folder,
 * builds a player through newPlayer with a PlaybackEvents recorder, and calls play. It then waits
 * with idleUntil on the recorded callbacks and moves the main looper's clock with advance to check
 * position, progress and captions. The player and server fields are shared between a test and
 * tearDown. A test that stops its own server sets the field to null so tearDown does not stop it
 * again.
 */
package com.sollaza.sdk.lib.an.exoplayer;

import static com.sollaza.sdk.lib.an.exoplayer.PlaybackEvents.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;

import com.cd.sdk.lib.interfaces.playback.IMediaPlayer;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.playback.SideloadedCaption;
import com.cd.sdk.lib.models.requests.PlayMediaRequest;
import com.cd.sdk.lib.playback.controllers.ConcurrentPlaybackController;
import com.cd.sdk.lib.playback.delegates.PlaybackEventListener;
import com.cd.sdk.lib.playback.interfaces.IMediaPlayerHolder;
import com.google.android.exoplayer2.text.TextRenderer;
import com.sollaza.sdk.lib.an.exoplayer.download.DashDependencyProvider;
import com.sollaza.sdk.lib.an.exoplayer.tracks.AudioBasedForcedCaptionTrackHandler;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import sdk.contentdirect.db.persistentmodels.PersistentDashDownload;
import server.BackendServer;

/**
 * The HLS player the app picks for HLS, playing through the ExoPlayer stand-in: from the backend
 * stand-in's playlist (state, position, progress, pause, seek, stop), and with the captions the
 * content forces for the audio language.
 */
@RunWith(RobolectricTestRunner.class)
public class AscExoPlayerTest {

    /**
     * Holds the files written by write and subtitles; play receives them as file URIs.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final PlaybackEvents events = new PlaybackEvents();
    private BackendServer server;
    private AscExoPlayer player;

    /**
     * Runs after each test, failed or not; the null checks cover tests that never start a server
     * or never create a player.
     */
    @After
    public void tearDown() {
        if (player != null) {
            player.releaseResources();
        }
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Public so DashOnDemandDownloadAgentTest builds its player the same way; events serves as
     * both the event listener and the cue output, so caption text lands in events.caption.
     */
    public static AscExoPlayer newPlayer(Context context, PlaybackEvents events) {
        return newPlayer(context, events, events);
    }

    /**
     * The controller test passes a null cue output, so no caption recorder is wired for that
     * player.
     */
    private static AscExoPlayer newPlayer(Context context, PlaybackEventListener listener, TextRenderer.Output cues) {
        return new AscExoPlayer(new AscExoPlayerInitArgs(context, new DashDependencyProvider(), listener, new SurfaceView(context),
                1920, 1080, cues, "test", new AudioBasedForcedCaptionTrackHandler(), true));
    }

    /**
     * idleFor moves Robolectric's main-looper clock forward and runs the tasks due within that
     * span; the assertions below expect one progress report per advanced second.
     */
    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void playsAnHlsStreamReportingPositionAndProgressThroughPauseSeekAndStop() throws Exception {
        server = BackendServer.start();
        player = newPlayer(context, events);
        player.play(null, server.getBaseUrl() + "/media/hls/1001/index.m3u8", Enums.MediaFormatType.HLS, true, 0,
                null, null, null);
        idleUntil(() -> events.calls.contains("started"));
        assertEquals(IMediaPlayer.PlayerState.PLAYING.getValue(), player.getPlayerState());
        // The player reports seconds and the content info reports milliseconds: 5400 s × 1000 =
        // 5,400,000.
        assertEquals(5400, player.getContentDurationSeconds());
        assertEquals(5400000, events.info.getDuration());

        advance(3);
        assertEquals(3, player.getPlaybackPositionSeconds());
        // One report per second, each holding the position in seconds.
        assertEquals(List.of(1L, 2L, 3L), events.progress);

        player.pause();
        assertEquals(IMediaPlayer.PlayerState.PAUSED.getValue(), player.getPlayerState());
        // While paused, five seconds pass with no progress reports and no change in position.
        advance(5);
        assertEquals(3, player.getPlaybackPositionSeconds());
        assertEquals(3, events.progress.size());

        player.resume();
        // seekTo takes milliseconds: 60000 is 60 s, so after two more played seconds the position
        // is 62.
        player.seekTo(60000);
        // Comparing last indexes holds only once a bufferingEnd follows the latest bufferingBegin;
        // a plain contains check would already match the buffering pair from startup.
        idleUntil(() -> events.calls.lastIndexOf("bufferingEnd") > events.calls.lastIndexOf("bufferingBegin"));
        advance(2);
        assertEquals(62, player.getPlaybackPositionSeconds());
        assertEquals(Long.valueOf(62), events.progress.get(events.progress.size() - 1));

        player.stop();
        // Checked without idling, so stop must report the release before it returns.
        assertTrue(events.calls.contains("released"));
        assertEquals(IMediaPlayer.PlayerState.NONE.getValue(), player.getPlayerState());
        // Once stopped, three more seconds must add no progress reports.
        int reported = events.progress.size();
        advance(3);
        assertEquals(reported, events.progress.size());
    }

    @Test
    public void aStreamPlayedOverThePlayingOneReportsProgressOnceASecond() throws Exception {
        server = BackendServer.start();
        player = newPlayer(context, events);
        player.play(null, server.getBaseUrl() + "/media/hls/1001/index.m3u8", Enums.MediaFormatType.HLS, true, 0, null, null, null);
        idleUntil(() -> events.calls.contains("started"));
        player.play(null, server.getBaseUrl() + "/media/hls/1002/index.m3u8", Enums.MediaFormatType.HLS, true, 0, null, null, null);
        // Holds once "started" appears at two different indexes, meaning the second stream has
        // started.
        idleUntil(() -> events.calls.indexOf("started") != events.calls.lastIndexOf("started"));
        // Clears the reports from both streams so the count below covers only the seconds that
        // follow.
        events.progress.clear();
        advance(3);
        // Exactly three reports after three seconds; a first stream that kept reporting would make
        // this six.
        assertEquals(3, events.progress.size());
    }

    @Test
    public void anUnreachableServerAProtectedContentWithoutLicenceAndNoWidevineReportTheirErrors() throws Exception {
        // The server is started only to get a valid URL and then stopped, so play meets a refused
        // connection; the null stops tearDown from stopping it again.
        server = BackendServer.start();
        String url = server.getBaseUrl() + "/media/hls/1001/index.m3u8";
        server.stop();
        server = null;
        player = newPlayer(context, events);
        player.play(null, url, Enums.MediaFormatType.HLS, true, 0, null, null, null);
        idleUntil(() -> events.calls.toString().contains("error"));
        // PlaybackEvents stores errors as "error <type> <param>", so the prefix checks the error
        // type; the message prints all calls when the check fails.
        assertTrue(events.calls.toString(), events.calls.get(events.calls.size() - 1).startsWith("error IO_NO_NETWORK"));
        player.stop();

        // A local DASH manifest whose video set carries a ContentProtection element and nothing
        // else about a licence.
        String mpd = write("protected.mpd", "<MPD type=\"static\" mediaPresentationDuration=\"PT30S\"><Period>"
                + "<AdaptationSet contentType=\"video\" mimeType=\"video/mp4\" codecs=\"avc1.4d401f\">"
                + "<ContentProtection schemeIdUri=\"urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed\"/>"
                + "<Representation id=\"v\" bandwidth=\"500000\"><BaseURL>v.mp4</BaseURL></Representation>"
                + "</AdaptationSet></Period></MPD>");
        player.play(null, mpd, Enums.MediaFormatType.Dash, true, 0, null, null, null);
        idleUntil(() -> events.calls.get(events.calls.size() - 1).startsWith("error LICENSE_UNAVAILABLE"));
        player.stop();

        // A download's offline licence needs Widevine, which this device does not have.
        PersistentDashDownload.retrieveOrCreate(context, mpd).updateDrmKeyId("a2V5LXNldA==");
        player.play(null, mpd, Enums.MediaFormatType.Dash, true, 0, null, null, null);
        // Asserted right after play without idling, so this error must be reported synchronously
        // within play.
        assertTrue(events.calls.get(events.calls.size() - 1).startsWith("error DRM_NOT_SUPPORTED"));
    }

    @Test
    public void aSideloadedCaptionIsMergedUnlessInStreamCaptionsArePreferred() throws Exception {
        server = BackendServer.start();
        String url = server.getBaseUrl() + "/media/hls/1001/index.m3u8";
        // The caption carries both a URL on the server and the local path of the file written
        // here.
        write("side.vtt", "WEBVTT\n\n00:00:00.000 --> 00:01:00.000\nSideloaded\n");
        SideloadedCaption caption = new SideloadedCaption("English", "en", server.getBaseUrl() + "/captions/side.vtt");
        caption.setLocalPath(new File(folder.getRoot(), "side.vtt").getPath());
        player = newPlayer(context, events);
        player.play(null, url, Enums.MediaFormatType.HLS, true, 0, Enums.CaptionTypePreference.SideLoadedOverInStream,
                List.of(caption), null);
        idleUntil(() -> events.info != null);
        // The only listed language is the sideloaded caption's "en".
        assertEquals(List.of("en"), events.info.getContentInfo().getAllCCLanguages());
        // Index 0 picks the first language in the list, "en".
        player.setCCSelection(0);
        idleUntil(() -> events.caption.equals("Sideloaded"));
        player.stop();

        // Clearing info makes the wait below see the second play's info rather than the first
        // one's.
        events.info = null;
        player.play(null, url, Enums.MediaFormatType.HLS, true, 0, Enums.CaptionTypePreference.InStreamOnly,
                List.of(caption), null);
        idleUntil(() -> events.info != null);
        // With in-stream captions only, the sideloaded caption is left out, and this stream offers
        // none of its own, so the list is empty.
        assertEquals(List.of(), events.info.getContentInfo().getAllCCLanguages());
    }

    /**
     * Only the URL varies between calls; the HLS format value goes in the last argument, and the
     * other arguments are zero, empty, false or null.
     */
    private static PlayMediaRequest hlsRequest(String url) {
        return PlayMediaRequest.createDownloadedRequest(url, false, 0, 0, "", null, null, 0, null, null, null, 0, false, 0, 0, 0,
                null, Enums.MediaFormatType.HLS.getValue());
    }

    @Test
    public void anotherStreamPlayedThroughThePlaybackControllerReplacesThePlayingOne() throws Exception {
        server = BackendServer.start();
        // Creates the player on the first switch only and returns that same player afterwards, so
        // the second play below must reuse it, with the listener the controller passes in.
        IMediaPlayerHolder holder = new IMediaPlayerHolder() {
            @Override
            public IMediaPlayer getCurrentPlayer() {
                return player;
            }

            @Override
            public IMediaPlayer switchPlayer(Enums.MediaFormatType mediaFormat, String contentURL, Object captionView,
                    Object cueView, View view, PlaybackEventListener eventListener) {
                if (player == null) {
                    player = newPlayer(context, eventListener, null);
                }
                return player;
            }
        };
        ConcurrentPlaybackController controller = new ConcurrentPlaybackController(holder, events, null, null, null);
        controller.play(null, hlsRequest(server.getBaseUrl() + "/media/hls/1001/index.m3u8"), null, null);
        idleUntil(() -> events.calls.contains("started"));
        // Cleared so the wait below can only be met by the second stream's content info.
        events.info = null;

        controller.play(null, hlsRequest(server.getBaseUrl() + "/media/hls/1002/index.m3u8"), null, null);
        idleUntil(() -> events.info != null);
        // 6,000,000 ms is the second stream's duration and differs from the first one's 5,400,000,
        // which proves the info came from the new stream.
        assertEquals(6000000, events.info.getDuration());
        assertEquals(IMediaPlayer.PlayerState.PLAYING.getValue(), player.getPlayerState());
        // Replacing the stream through the controller must not report a stop; only controller.stop
        // does.
        assertFalse(events.calls.contains("stopped"));

        controller.stop();
        assertTrue(events.calls.contains("stopped"));
    }

    /**
     * Writes the text as UTF-8 into the temporary folder and returns the file's URI string, which
     * play accepts as a local address.
     */
    private String write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return Uri.fromFile(file).toString();
    }

    /**
     * Writes a single-cue WebVTT file covering 0–10 s and a one-segment media playlist that names
     * it relatively, and returns the playlist URI for the master playlist to reference.
     */
    private String subtitles(String name, String text) throws Exception {
        write(name + ".vtt", "WEBVTT\n\n00:00:00.000 --> 00:00:10.000\n" + text + "\n");
        return write(name + ".m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\n" + name + ".vtt\n#EXT-X-ENDLIST\n");
    }

    @Test
    public void forcedCaptionsFollowTheAudioLanguageUntilTheViewerPicksCaptions() throws Exception {
        // Both the video and the audio playlists point at this one ten-second segment.
        write("video.ts", "video");
        write("video.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\nvideo.ts\n#EXT-X-ENDLIST\n");
        write("audio.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\nvideo.ts\n#EXT-X-ENDLIST\n");
        // Two audio renditions (English as the default, French), then a forced and a full subtitle
        // rendition for each language, all tied to one variant through the groups "a" and "s".
        String master = write("master.m3u8", "#EXTM3U\n"
                + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"English\",LANGUAGE=\"en\",DEFAULT=YES,URI=\"audio.m3u8\"\n"
                + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"French\",LANGUAGE=\"fr\",URI=\"audio.m3u8\"\n"
                + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"s\",NAME=\"English forced\",LANGUAGE=\"en\",DEFAULT=YES,FORCED=YES,URI=\"" + subtitles("en-forced", "Forced EN") + "\"\n"
                + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"s\",NAME=\"French forced\",LANGUAGE=\"fr\",DEFAULT=YES,FORCED=YES,URI=\"" + subtitles("fr-forced", "Forced FR") + "\"\n"
                + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"s\",NAME=\"English\",LANGUAGE=\"en\",URI=\"" + subtitles("en", "Full EN") + "\"\n"
                + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"s\",NAME=\"French\",LANGUAGE=\"fr\",URI=\"" + subtitles("fr", "Full FR") + "\"\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=1280x720,CODECS=\"avc1.4d401f,mp4a.40.2\",AUDIO=\"a\",SUBTITLES=\"s\"\n"
                + "video.m3u8\n");
        player = newPlayer(context, events);
        player.play(null, master, Enums.MediaFormatType.HLS, true, 0, null, null, null);
        // Waits for the content info and for the first cue to be shown.
        idleUntil(() -> events.info != null && !events.caption.isEmpty());

        // The viewer is offered the full captions only; the forced ones follow the audio.
        assertEquals(List.of("en", "fr"), events.info.getContentInfo().getAllCCLanguages());
        assertEquals("Forced EN", events.caption);
        // Index 1 is the French audio, the second audio entry in the master playlist.
        player.setAudioSelection(1);
        idleUntil(() -> events.caption.equals("Forced FR"));

        // Index 0 picks "en" from the listed ["en", "fr"], so the full English captions replace
        // the forced ones.
        player.setCCSelection(0);
        idleUntil(() -> events.caption.equals("Full EN"));
        // A chosen caption stays when the audio changes.
        player.setAudioSelection(0);
        // idle runs every task already posted to the main looper without moving its clock, so any
        // caption change caused by the audio switch would be visible before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Full EN", events.caption);
    }
}
