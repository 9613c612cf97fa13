// Stand-in for ExoPlayer 2.5's mediacodec.MediaCodecSelector: which decoder a renderer uses. The stand-in's
// renderers decode nothing, so there is only the default selector and nothing to ask it.
package com.google.android.exoplayer2.mediacodec;

public interface MediaCodecSelector {

    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
