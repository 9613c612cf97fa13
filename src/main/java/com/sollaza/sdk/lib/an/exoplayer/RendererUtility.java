/*
 * Builds a map from track type to a new renderer for video, audio and text, returned as
 * RendererCapabilities so callers can query what each track type supports. Every call creates
 * fresh renderers. Video and audio each get their own Widevine DRM session manager from
 * createDrmSessionManager. If that manager cannot be created, the error is logged and null is
 * passed to the renderer instead.
 */
package com.sollaza.sdk.lib.an.exoplayer;

import android.content.Context;

import com.sollaza.sdk.lib.an.exoplayer.interfaces.IRendererUtility;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;

/// A utility class creating the renderers that the SDK supports
public class RendererUtility implements IRendererUtility
{
    private final Context context;

    public RendererUtility(Context context) {
        // Keeps the application context rather than the one passed in, so the stored reference is
        // tied to the application's lifetime.
        this.context = context.getApplicationContext();
    }


    /**
     * Creates and returns renderers for video, audio and captions that the SDK supports. The
     * DRM session managers are hard coded for Widevine.
     */
    @Override
    public HashMap<Integer, RendererCapabilities> getRendererCapabilities() {
        // Keyed by the C.TRACK_TYPE_* constants, with one renderer per type. The video renderer
        // gets a joining time of 0, no handler or listener, and Integer.MAX_VALUE as its
        // dropped-frame notification threshold. The audio renderer passes true for playing clear
        // samples without keys, where video passes false.
        HashMap<Integer, RendererCapabilities> rendererCapabilities = new HashMap<>();

        // add video renderer.
        rendererCapabilities.put(C.TRACK_TYPE_VIDEO,
                new MediaCodecVideoRenderer(context, MediaCodecSelector.DEFAULT, 0,
                        createDrmSessionManager(), false, /*playClearSamplesWithoutKeys*/ null, null, Integer.MAX_VALUE));

        // add audio renderer.
        rendererCapabilities.put(C.TRACK_TYPE_AUDIO,
                new MediaCodecAudioRenderer(MediaCodecSelector.DEFAULT, createDrmSessionManager(), true, null, null,
                        AudioCapabilities.getCapabilities(context)));

        // creating text renderer.
        rendererCapabilities.put(C.TRACK_TYPE_TEXT, new TextRenderer(new TextRenderer.Output() {
            // Cues are discarded; the text renderer is built only to be returned in the map.
            @Override
            public void onCues(List<Cue> cues) {

            }
        }, null));

        return rendererCapabilities;
    }

    private DefaultDrmSessionManager<FrameworkMediaCrypto> createDrmSessionManager()
    {
        try
        {
            // All four arguments are null, so no key-request callback, request parameters, event
            // handler or listener are supplied.
            return DefaultDrmSessionManager.newWidevineInstance(null,
                            null,
                            null,
                            null
                    );
        }
        catch (UnsupportedDrmException ex)
        {
            // UnsupportedDrmException is raised when the device cannot provide Widevine.
            SdkLog.getLogger().log(Level.SEVERE, "Error instantiating drm", ex);
        }
        // Reached only after the exception. The renderer then receives a null DRM session manager.
        return  null;
    }
}
