// Stand-in for ExoPlayer 2.5's source.dash.DashChunkSource: loads the media chunks of DASH representations. The
// stand-in loads only the first one (initialization data, else the first segment, else the start of the file).
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.source.MediaLoads;
import com.google.android.exoplayer2.source.dash.manifest.Representation;

import java.io.IOException;

public interface DashChunkSource {

    interface Factory {

        DashChunkSource createDashChunkSource(MediaLoads loads);
    }

    void loadFirstChunk(Representation representation) throws IOException;
}
