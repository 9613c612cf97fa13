// Stand-in for ExoPlayer 2.5's source.smoothstreaming.SsChunkSource: loads the chunks of Smooth Streaming quality
// levels. The stand-in loads only the first chunk of a selected one.
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.source.MediaLoads;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public interface SsChunkSource {

    interface Factory {

        SsChunkSource createChunkSource(MediaLoads loads);
    }

    void loadChunk(DataSpec dataSpec) throws IOException;
}
