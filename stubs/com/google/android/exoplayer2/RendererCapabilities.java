// Stand-in for ExoPlayer 2.5's RendererCapabilities: which formats a renderer can play.
package com.google.android.exoplayer2;

public interface RendererCapabilities {

    int FORMAT_SUPPORT_MASK = 0b111;
    int FORMAT_HANDLED = 0b100;
    int FORMAT_EXCEEDS_CAPABILITIES = 0b011;
    int FORMAT_UNSUPPORTED_SUBTYPE = 0b001;
    int FORMAT_UNSUPPORTED_TYPE = 0b000;

    int ADAPTIVE_SUPPORT_MASK = 0b11000;
    int ADAPTIVE_SEAMLESS = 0b10000;
    int ADAPTIVE_NOT_SEAMLESS = 0b01000;
    int ADAPTIVE_NOT_SUPPORTED = 0b00000;

    /** One of C.TRACK_TYPE_*. */
    int getTrackType();

    /** FORMAT_* support level, or'ed with an ADAPTIVE_* level. */
    int supportsFormat(Format format) throws ExoPlaybackException;
}
