/*
 * Drives ConcurrentPlaybackController.play with IMediaPlayer objects built by
 * java.lang.reflect.Proxy. These players record calls, answer every int-returning method with a
 * fixed player state and every boolean-returning one with false. Each test's holder decides which
 * player getCurrentPlayer and switchPlayer hand out. The first test checks the exact arguments
 * that play forwards for a preview with no start position. The second checks that a request in
 * another format first stops the playing session and starts the new player only after the stopped
 * event reaches the controller's listener.
 */
package com.cd.sdk.lib.playback.controllers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.cd.sdk.lib.interfaces.playback.IMediaPlayer;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.requests.AcquireLicenseRequest;
import com.cd.sdk.lib.models.requests.PlayMediaRequest;
import com.cd.sdk.lib.playback.delegates.PlaybackEventListener;
import com.cd.sdk.lib.playback.interfaces.IMediaPlayerHolder;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The player screens hand every request to the controller, which starts it on an idle player.
 */
@RunWith(RobolectricTestRunner.class)
public class ConcurrentPlaybackControllerTest {

    @Test
    public void aRequestWithoutStartPositionStartsAtZeroWithTheMaxBitrate() {
        // The argument array of each play call is kept so it can be compared as a whole.
        final List<Object[]> plays = new ArrayList<>();
        final IMediaPlayer player = (IMediaPlayer) Proxy.newProxyInstance(IMediaPlayer.class.getClassLoader(),
                new Class<?>[] {IMediaPlayer.class}, (proxy, method, args) -> {
                    if (method.getName().equals("play")) {
                        plays.add(args);
                    }
                    Class<?> type = method.getReturnType();
                    return type == int.class ? Integer.valueOf(IMediaPlayer.PlayerState.NONE.getValue())
                            : type == boolean.class ? Boolean.FALSE : null;
                });
        // Both methods return the same player, so switching never changes it.
        IMediaPlayerHolder holder = new IMediaPlayerHolder() {
            @Override
            public IMediaPlayer getCurrentPlayer() {
                return player;
            }

            @Override
            public IMediaPlayer switchPlayer(Enums.MediaFormatType mediaFormat, String contentURL, Object captionView,
                                             Object cueView, View view, PlaybackEventListener eventListener) {
                return player;
            }
        };
        // The preview is created without a start position; its URL and format are set directly
        // afterwards.
        PlayMediaRequest preview = PlayMediaRequest.createPreviewRequest(5, "Trailer", null, "U", 1, 10,
                Enums.CaptionTypePreference.InStreamOnly, null, null, null, null, 0);
        preview.contentUrl = "http://127.0.0.1/media/hls/5/index.m3u8";
        preview.contentFormatType = Enums.MediaFormatType.HLS.getValue();
        // A licence request with a null token. It is expected back unchanged as the first argument
        // of play.
        AcquireLicenseRequest licence = new AcquireLicenseRequest(preview.contentUrl, null, Enums.MediaFormatType.HLS);

        // 1500000 is passed as the last argument and must reach the player's play call unchanged.
        new ConcurrentPlaybackController(holder, null, null, null, null).play(licence, preview, null, 1500000);

        assertEquals(1, plays.size());
        // The expected arguments in order: licence, URL, format, false, start position 0 (the null
        // start becomes 0), caption preference, null, and the 1500000 bitrate.
        assertArrayEquals(new Object[] {licence, preview.contentUrl, Enums.MediaFormatType.HLS, false, 0,
                Enums.CaptionTypePreference.InStreamOnly, null, 1500000}, plays.get(0));
    }

    /**
     * Returns a proxy that logs "name play" or "name stop" into the shared list and reports the
     * given state from every int-returning method.
     */
    private static IMediaPlayer player(String name, IMediaPlayer.PlayerState state, List<String> calls) {
        return (IMediaPlayer) Proxy.newProxyInstance(IMediaPlayer.class.getClassLoader(),
                new Class<?>[] {IMediaPlayer.class}, (proxy, method, args) -> {
                    if (method.getName().equals("play") || method.getName().equals("stop")) {
                        calls.add(name + " " + method.getName());
                    }
                    Class<?> type = method.getReturnType();
                    return type == int.class ? Integer.valueOf(state.getValue()) : type == boolean.class ? Boolean.FALSE : null;
                });
    }

    @Test
    public void aRequestInAnotherFormatStopsThePlayingSessionBeforeItStarts() {
        final List<String> calls = new ArrayList<>();
        final IMediaPlayer smooth = player("smooth", IMediaPlayer.PlayerState.PLAYING, calls);
        final IMediaPlayer hls = player("hls", IMediaPlayer.PlayerState.NONE, calls);
        // A one-slot array lets switchPlayer swap the current player from inside the anonymous
        // holder.
        final IMediaPlayer[] current = {smooth};
        IMediaPlayerHolder holder = new IMediaPlayerHolder() {
            @Override
            public IMediaPlayer getCurrentPlayer() {
                return current[0];
            }

            @Override
            public IMediaPlayer switchPlayer(Enums.MediaFormatType mediaFormat, String contentURL, Object captionView,
                                             Object cueView, View view, PlaybackEventListener eventListener) {
                // HLS requests get the hls player; any other format gets the smooth one.
                current[0] = mediaFormat == Enums.MediaFormatType.HLS ? hls : smooth;
                return current[0];
            }
        };
        PlayMediaRequest preview = PlayMediaRequest.createPreviewRequest(5, "Trailer", null, "U", 1, 10,
                Enums.CaptionTypePreference.InStreamOnly, null, null, null, null, 0);
        preview.contentUrl = "http://127.0.0.1/media/hls/5/index.m3u8";
        preview.contentFormatType = Enums.MediaFormatType.HLS.getValue();
        ConcurrentPlaybackController controller = new ConcurrentPlaybackController(holder, null, null, null, null);

        // The current player reports PLAYING and belongs to the other format, so play only stops
        // it and nothing is started yet.
        controller.play(null, preview, null, null);
        assertEquals(Collections.singletonList("smooth stop"), calls);

        // Passing the stopped event to the controller's listener lets the held request start on
        // the HLS player.
        controller.mPlaybackEventListener.onPlaybackStopped();
        assertEquals(Arrays.asList("smooth stop", "hls play"), calls);
    }
}
