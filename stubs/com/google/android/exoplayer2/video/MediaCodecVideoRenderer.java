// Stand-in for ExoPlayer 2.5's video.MediaCodecVideoRenderer: a video renderer that draws nothing. It takes any
// video format (the player fails protected media when it has no DRM session manager).
package com.google.android.exoplayer2.video;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.util.MimeTypes;

public class MediaCodecVideoRenderer implements RendererCapabilities {

    public MediaCodecVideoRenderer(Context context, MediaCodecSelector mediaCodecSelector, long allowedJoiningTimeMs,
            DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, boolean playClearSamplesWithoutKeys,
            Handler eventHandler, VideoRendererEventListener eventListener, int maxDroppedFramesToNotify) {
    }

    @Override
    public int getTrackType() {
        return C.TRACK_TYPE_VIDEO;
    }

    @Override
    public int supportsFormat(Format format) {
        if (!MimeTypes.isVideo(format.sampleMimeType)) {
            return FORMAT_UNSUPPORTED_TYPE;
        }
        return FORMAT_HANDLED | ADAPTIVE_SEAMLESS;
    }
}
