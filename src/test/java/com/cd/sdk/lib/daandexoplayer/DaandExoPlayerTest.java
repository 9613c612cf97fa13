/*
 * Plays generated Smooth Streaming content through DaandExoPlayer under Robolectric and checks
 * player state, position, captions and listener events. Positions follow the time the test idles
 * the main looper through: after 2000 ms the position is 2 seconds. The listener turns started,
 * seek, end, stopped and error callbacks into strings in one list, which tests poll with idleUntil
 * or compare whole.
 */
package com.cd.sdk.lib.daandexoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.cd.sdk.lib.interfaces.playback.IMediaPlayer;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.playback.SideloadedCaption;
import com.cd.sdk.lib.playback.MediaPlaybackInfo;
import com.cd.sdk.lib.playback.delegates.PlaybackEventListener;
import com.obmelia.drmagent.v2.internal.DrmTestSupport;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = DrmTestSupport.DrmApp.class)
public class DaandExoPlayerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DrmTestSupport.DrmApp app;
    /**
     * Synchronized because the test reads the list while player callbacks add to it, possibly from
     * other threads.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private final PlaybackEventListener listener = new PlaybackEventListener() {
        @Override public void onSeekComplete() { events.add("seek"); }
        @Override public void onBufferingBegin() { }
        @Override public void onBufferingEnd() { }
        @Override public void onPlaybackStopped() { events.add("stopped"); }
        @Override public void onInitializingPlayback() { }
        @Override public void onPlaybackStarted() { events.add("started"); }
        @Override public void onPlaybackContentInformationAvailable(MediaPlaybackInfo playbackInfo) { }
        @Override public void onEndOfContent() { events.add("end"); }
        @Override public void onBeforePlaybackStopped() { }
        @Override public void onPlaybackProgress(long bookmark) { }
        @Override public void onVideoSizeChanged(int width, int height, float ratio) { }
        @Override public void onError(PlaybackErrorType errType, Object param) { events.add("error " + errType); }
        // Subtitle track 0 is the one chosen when playback starts.
        @Override public Integer getInitialSubtitleTrack() { return 0; }
    };

    @Before
    public void setUp() throws Exception {
        // DrmTestSupport is reset before and after each test so its state cannot leak from one
        // test into the next.
        DrmTestSupport.reset();
        app = (DrmTestSupport.DrmApp) RuntimeEnvironment.getApplication();
        DrmTestSupport.agentBehindCheck(app);
    }

    @After
    public void tearDown() throws Exception {
        DrmTestSupport.reset();
    }

    private DaandExoPlayer newPlayer(TextView captions) {
        // Every player shares the test's single listener, so events from all players in a test
        // land in the same list.
        return new DaandExoPlayer(app, captions, new DaandExoPlayerInitArgs(app.getPlayReadyResourceProvider(), listener, 1280, 720, false), null);
    }

    @Test
    public void playsAContentWithItsSideloadedCaptions() throws Exception {
        // Content made with no licence URL, unlike the protected case in the last test. Its
        // duration comes out as 10 seconds below.
        File manifest = DrmTestSupport.smoothStreamingContent(folder.getRoot(), 5, null);
        File dfxp = folder.newFile("captions.dfxp");
        // One cue from 1 s to 4 s. Its <br/> must become a newline in the TextView.
        Files.write(dfxp.toPath(), ("<tt xmlns=\"http://www.w3.org/ns/ttml\"><body><div>"
                + "<p begin=\"00:00:01.000\" end=\"00:00:04.000\">Hello<br/>world</p></div></body></tt>").getBytes(StandardCharsets.UTF_8));
        SideloadedCaption caption = new SideloadedCaption("English", "en", "http://captions/en.dfxp");
        caption.setLocalPath(dfxp.getPath());
        final TextView captions = new TextView(app);
        final DaandExoPlayer player = newPlayer(captions);

        // SideloadedOnly with the single caption makes the local dfxp file the only caption
        // source.
        player.play(null, manifest.toURI().toString(), Enums.MediaFormatType.SmoothStreaming, false, 0,
                Enums.CaptionTypePreference.SideloadedOnly, Collections.singletonList(caption), null);
        DrmTestSupport.idleUntil(() -> events.contains("started"));
        assertEquals(IMediaPlayer.PlayerState.PLAYING.getValue(), player.getPlayerState());
        assertEquals(10, player.getContentDurationSeconds());

        // Two seconds of looper time put playback at 2 s, inside the cue's 1 to 4 s window, so the
        // cue text then shows.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(2, player.getPlaybackPositionSeconds());
        DrmTestSupport.idleUntil(() -> "Hello\nworld".equals(captions.getText().toString()));

        player.pause();
        // While paused, three more seconds pass without moving the position from 2.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(IMediaPlayer.PlayerState.PAUSED.getValue(), player.getPlayerState());
        assertEquals(2, player.getPlaybackPositionSeconds());

        player.resume();
        // seekTo takes milliseconds, so 9000 is 9 s. Then 1.5 s of playing passes the 10 s end,
        // which fires the end event.
        player.seekTo(9000);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(events.contains("end"));

        // The stopped event arrives before stop returns, since it is checked with no idling in
        // between.
        player.stop();
        assertTrue(events.contains("stopped"));
    }

    @Test
    public void aCaptionColouredInRgbaIsShownInThatColourOnItsOwnWord() throws Exception {
        File manifest = DrmTestSupport.smoothStreamingContent(folder.getRoot(), 5, null);
        File dfxp = folder.newFile("captions.dfxp");
        // rgba puts alpha last, in the 0 to 255 range, so rgba(255,0,0,128) must become
        // Color.argb(128,255,0,0), with alpha moved first.
        Files.write(dfxp.toPath(), ("<tt xmlns=\"http://www.w3.org/ns/ttml\" xmlns:tts=\"http://www.w3.org/ns/ttml#styling\"><body><div>"
                + "<p begin=\"00:00:01.000\" end=\"00:00:04.000\">Hello<br/>big <span tts:color=\"rgba(255,0,0,128)\">world</span></p>"
                + "</div></body></tt>").getBytes(StandardCharsets.UTF_8));
        SideloadedCaption caption = new SideloadedCaption("English", "en", "http://captions/en.dfxp");
        caption.setLocalPath(dfxp.getPath());
        final TextView captions = new TextView(app);

        newPlayer(captions).play(null, manifest.toURI().toString(), Enums.MediaFormatType.SmoothStreaming, false, 0,
                Enums.CaptionTypePreference.SideloadedOnly, Collections.singletonList(caption), null);
        DrmTestSupport.idleUntil(() -> "Hello\nbig world".equals(captions.getText().toString()));

        Spanned shown = (Spanned) captions.getText();
        ForegroundColorSpan[] colours = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
        // Only the span's word is coloured; the rest of the cue gets no colour span.
        assertEquals(1, colours.length);
        assertEquals(Color.argb(128, 255, 0, 0), colours[0].getForegroundColor());
        // In "Hello\nbig world" the span starts at index 10, where "world" begins.
        assertEquals(shown.toString().indexOf("world"), shown.getSpanStart(colours[0]));
    }

    @Test
    public void aProtectedContentWithoutRightsIsNotPlayed() throws Exception {
        // Protected content whose licence URL points at port 9 on the local host, so no licence is
        // expected to come back.
        File manifest = DrmTestSupport.smoothStreamingContent(folder.getRoot(), 2, "http://127.0.0.1:9/licence");
        DaandExoPlayer player = newPlayer(new TextView(app));

        player.play(null, manifest.toURI().toString(), Enums.MediaFormatType.SmoothStreaming, true, 0,
                Enums.CaptionTypePreference.SideloadedOnly, null, null);
        DrmTestSupport.idleUntil(() -> !events.isEmpty());

        // The licence error is the only event: playback never reports started, and the state stays
        // NONE.
        assertEquals(Collections.singletonList("error " + PlaybackEventListener.PlaybackErrorType.LICENSE_UNAVAILABLE), events);
        assertEquals(IMediaPlayer.PlayerState.NONE.getValue(), player.getPlayerState());
    }
}
