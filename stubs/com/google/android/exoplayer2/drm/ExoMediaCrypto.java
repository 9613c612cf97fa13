// Stand-in for ExoPlayer 2.5's drm.ExoMediaCrypto: the crypto object a DRM session gives a decoder.
package com.google.android.exoplayer2.drm;

public interface ExoMediaCrypto {
}
