// Stand-in for ExoPlayer 2.5's drm.FrameworkMediaCrypto: the platform MediaCrypto of a DRM session.
package com.google.android.exoplayer2.drm;

import android.media.MediaCrypto;

public final class FrameworkMediaCrypto implements ExoMediaCrypto {

    private final MediaCrypto mediaCrypto;

    public FrameworkMediaCrypto(MediaCrypto mediaCrypto) {
        this.mediaCrypto = mediaCrypto;
    }

    public MediaCrypto getWrappedMediaCrypto() {
        return mediaCrypto;
    }
}
