// Stand-in for ExoPlayer 2.5's source.AdaptiveMediaSourceEventListener: told of the loads an adaptive source makes.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public interface AdaptiveMediaSourceEventListener {

    void onLoadCompleted(DataSpec dataSpec, long bytesLoaded);

    void onLoadError(DataSpec dataSpec, IOException error);
}
