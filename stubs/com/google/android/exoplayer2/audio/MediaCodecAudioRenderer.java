// Stand-in for ExoPlayer 2.5's audio.MediaCodecAudioRenderer: an audio renderer that outputs nothing. It plays any
// audio format (decoded audio would be mixed down to the output), protected ones only with a DRM session manager.
package com.google.android.exoplayer2.audio;

import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.util.MimeTypes;

public class MediaCodecAudioRenderer implements RendererCapabilities {

    private final DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;

    public MediaCodecAudioRenderer(MediaCodecSelector mediaCodecSelector,
            DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, boolean playClearSamplesWithoutKeys,
            Handler eventHandler, AudioRendererEventListener eventListener, AudioCapabilities audioCapabilities,
            AudioProcessor... audioProcessors) {
        this.drmSessionManager = drmSessionManager;
    }

    @Override
    public int getTrackType() {
        return C.TRACK_TYPE_AUDIO;
    }

    @Override
    public int supportsFormat(Format format) {
        if (!MimeTypes.isAudio(format.sampleMimeType)) {
            return FORMAT_UNSUPPORTED_TYPE;
        }
        if (format.drmInitData != null && drmSessionManager == null) {
            return FORMAT_UNSUPPORTED_DRM;
        }
        return FORMAT_HANDLED | ADAPTIVE_NOT_SEAMLESS;
    }
}
