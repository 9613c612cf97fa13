// Stand-in for ExoPlayer 2.5's source.smoothstreaming.DefaultSsChunkSource: loads Smooth Streaming chunks through a
// DataSource.
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.source.MediaLoads;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public final class DefaultSsChunkSource implements SsChunkSource {

    public static final class Factory implements SsChunkSource.Factory {

        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        @Override
        public SsChunkSource createChunkSource(MediaLoads loads) {
            return new DefaultSsChunkSource(dataSourceFactory.createDataSource(), loads);
        }
    }

    private final DataSource dataSource;
    private final MediaLoads loads;

    DefaultSsChunkSource(DataSource dataSource, MediaLoads loads) {
        this.dataSource = dataSource;
        this.loads = loads;
    }

    @Override
    public void loadChunk(DataSpec dataSpec) throws IOException {
        // The chunk is requested with a MediaLoads.MAX_INITIAL_BYTES budget, unlike ExoPlayer's
        // chunk source, which loads and extracts whole chunks.
        loads.loadMedia(dataSource, dataSpec, MediaLoads.MAX_INITIAL_BYTES);
    }
}
