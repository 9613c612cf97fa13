// Stand-in for ExoPlayer 2.5's source.SingleSampleMediaSource: one track that is a single sample read whole from a
// URI (a sideloaded caption file), lasting the given duration.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.List;

public final class SingleSampleMediaSource implements MediaSource {

    private static final int MAX_SAMPLE_BYTES = 4 * 1024 * 1024;

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final Format format;
    private final long durationUs;
    private final TrackGroupArray trackGroups;
    private volatile byte[] sampleData;

    public SingleSampleMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Format format, long durationUs) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.format = format;
        this.durationUs = durationUs;
        this.trackGroups = new TrackGroupArray(new TrackGroup(format));
    }

    @Override
    public void prepareSource() throws IOException {
        // The sample is read here in prepareSource, and only its first MAX_SAMPLE_BYTES bytes are
        // kept. ExoPlayer instead loads the whole sample later, through the media period it
        // creates.
        sampleData = new MediaLoads(null, null).loadMedia(dataSourceFactory.createDataSource(), new DataSpec(uri),
                MAX_SAMPLE_BYTES);
    }

    @Override
    public Timeline getTimeline() {
        return new Timeline(durationUs);
    }

    @Override
    public Object getManifest() {
        return null;
    }

    @Override
    public TrackGroupArray getTrackGroups() {
        return trackGroups;
    }

    @Override
    public void loadSelectedMedia(List<Format> selectedFormats) {
        // The sample was read whole by prepareSource.
    }

    @Override
    public byte[] getSampleData(Format format) {
        return format == this.format ? sampleData : null;
    }

    @Override
    public void releaseSource() {
        sampleData = null;
    }
}
