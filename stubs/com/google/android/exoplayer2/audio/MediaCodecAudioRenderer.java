// Stand-in for ExoPlayer 2.5's audio.MediaCodecAudioRenderer: an audio renderer that outputs nothing. It takes any
// audio format (the player fails protected media when it has no DRM session manager).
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

    public MediaCodecAudioRenderer(MediaCodecSelector mediaCodecSelector,
            DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, boolean playClearSamplesWithoutKeys,
            Handler eventHandler, AudioRendererEventListener eventListener, AudioCapabilities audioCapabilities,
            AudioProcessor... audioProcessors) {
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
        return FORMAT_HANDLED | ADAPTIVE_NOT_SEAMLESS;
    }
}
