// Stand-in for ExoPlayer 2.5's drm.FrameworkMediaCrypto: the crypto type of the platform DRM. The code names it
// only as a type argument, and the stand-in decodes nothing, so it is never made.
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto implements ExoMediaCrypto {

    private FrameworkMediaCrypto() {
    }
}
