// Stand-in for ExoPlayer 2.5's source.dash.DefaultDashChunkSource: loads DASH chunks through a DataSource.
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.source.MediaLoads;
import com.google.android.exoplayer2.source.dash.manifest.RangedUri;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public final class DefaultDashChunkSource implements DashChunkSource {

    public static final class Factory implements DashChunkSource.Factory {

        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        @Override
        public DashChunkSource createDashChunkSource(MediaLoads loads) {
            return new DefaultDashChunkSource(dataSourceFactory.createDataSource(), loads);
        }
    }

    private final DataSource dataSource;
    private final MediaLoads loads;

    DefaultDashChunkSource(DataSource dataSource, MediaLoads loads) {
        this.dataSource = dataSource;
        this.loads = loads;
    }

    @Override
    public void loadFirstChunk(Representation representation) throws IOException {
        RangedUri chunk = representation.getInitializationUri();
        DashSegmentIndex index = representation.getIndex();
        if (chunk == null && index != null && index.getSegmentCount(com.google.android.exoplayer2.C.TIME_UNSET) != 0) {
            chunk = index.getSegmentUrl(index.getFirstSegmentNum());
        }
        if (chunk == null) {
            chunk = new RangedUri(null, 0, -1);
        }
        DataSpec dataSpec = new DataSpec(chunk.resolveUri(representation.baseUrl), null, chunk.start,
                chunk.length);
        // Only this one chunk is read, and only its first MAX_INITIAL_BYTES bytes, whereas
        // ExoPlayer's chunk source keeps fetching segments as playback advances.
        loads.loadMedia(dataSource, dataSpec, MediaLoads.MAX_INITIAL_BYTES);
    }
}
