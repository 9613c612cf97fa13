// Stand-in for ExoPlayer 2.5's source.smoothstreaming.SsMediaSource: a Smooth Streaming stream. It loads the
// manifest (duration, a track group per stream element), then the first chunk of each selected quality level.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaLoads;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.ParsingLoadable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class SsMediaSource implements MediaSource {

    private final Uri manifestUri;
    private final DataSource.Factory manifestDataSourceFactory;
    private final SsChunkSource.Factory chunkSourceFactory;
    private final MediaLoads loads;
    private final Map<Format, SsManifest.StreamElement> streams = new IdentityHashMap<>();

    private SsManifest manifest;
    private TrackGroupArray trackGroups;

    public SsMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
            SsChunkSource.Factory chunkSourceFactory, Handler eventHandler,
            AdaptiveMediaSourceEventListener eventListener) {
        // The URI is kept as given; ExoPlayer's SsMediaSource appends a Manifest path segment when
        // the last segment is not manifest, which also changes the base that chunk URLs resolve
        // against.
        this.manifestUri = manifestUri;
        this.manifestDataSourceFactory = manifestDataSourceFactory;
        this.chunkSourceFactory = chunkSourceFactory;
        this.loads = new MediaLoads(eventHandler, eventListener);
    }

    @Override
    public void prepareSource() throws IOException {
        manifest = loads.loadManifest(new ParsingLoadable<>(manifestDataSourceFactory.createDataSource(), manifestUri,
                new ParsingLoadable.Parser<SsManifest>() {
                    @Override
                    public SsManifest parse(Uri uri, InputStream inputStream) throws IOException {
                        return SsManifest.parse(inputStream);
                    }
                }));
        List<TrackGroup> groups = new ArrayList<>();
        for (SsManifest.StreamElement stream : manifest.streamElements) {
            if (!stream.formats.isEmpty()) {
                for (Format format : stream.formats) {
                    streams.put(format, stream);
                }
                groups.add(new TrackGroup(stream.formats.toArray(new Format[0])));
            }
        }
        trackGroups = new TrackGroupArray(groups.toArray(new TrackGroup[0]));
    }

    @Override
    public Timeline getTimeline() {
        return new Timeline(manifest.isLive ? C.TIME_UNSET : manifest.durationUs);
    }

    @Override
    public Object getManifest() {
        return manifest;
    }

    @Override
    public TrackGroupArray getTrackGroups() {
        return trackGroups;
    }

    @Override
    public void loadSelectedMedia(List<Format> selectedFormats) throws IOException {
        SsChunkSource chunkSource = chunkSourceFactory.createChunkSource(loads);
        for (Format format : selectedFormats) {
            SsManifest.StreamElement stream = streams.get(format);
            if (stream != null && !stream.chunkStartTimes.isEmpty() && stream.urlTemplate != null) {
                chunkSource.loadChunk(new DataSpec(Uri.parse(stream.chunkUrl(manifestUri.toString(), format, 0))));
            }
        }
    }

    @Override
    public byte[] getSampleData(Format format) {
        return null;
    }

    /**
     * The body is empty in this stub, while ExoPlayer's SsMediaSource releases its manifest loader
     * here.
     */
    @Override
    public void releaseSource() {
    }
}
