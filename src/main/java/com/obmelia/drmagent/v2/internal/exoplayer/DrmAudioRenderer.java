/*
 * Decodes audio through the MediaCodec audio renderer with DRM session support, plays clear
 * samples before keys arrive, and outputs on the music stream. It also reports each audio session
 * id to the delegate before the base renderer handles it.
 */
package com.obmelia.drmagent.v2.internal.exoplayer;

import android.media.AudioManager;
import android.os.Handler;

import com.obmelia.android.exoplayer.audio.AudioCapabilities;
import com.obmelia.android.exoplayer.audio.MediaCodecAudioRenderer;
import com.obmelia.android.exoplayer.drm.DrmSessionManager;
import com.obmelia.android.exoplayer.mediacodec.MediaCodecSelector;

public final class DrmAudioRenderer extends MediaCodecAudioRenderer {

    private ExoPlayerDelegate listener;

    public DrmAudioRenderer(DrmSessionManager drmSessionManager, Handler eventHandler, ExoPlayerDelegate eventListener, AudioCapabilities audioCapabilities) {
        super(MediaCodecSelector.DEFAULT, drmSessionManager, /* playClearSamplesWithoutKeys= */ true, eventHandler, eventListener, audioCapabilities, AudioManager.STREAM_MUSIC);
        listener = eventListener;
    }

    @Override
    protected final void onAudioSessionId(int audioSessionId) {
        // The delegate is told first; a null eventListener fails here rather than in the
        // constructor.
        listener.onAudioSessionId(audioSessionId);
        super.onAudioSessionId(audioSessionId);
    }
}
