// Stand-in for ExoPlayer 2.5's video.VideoRendererEventListener: told of the video format and size being played.
package com.google.android.exoplayer2.video;

import com.google.android.exoplayer2.Format;

public interface VideoRendererEventListener {

    void onVideoInputFormatChanged(Format format);

    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
}
