// Stand-in for ExoPlayer 2.5's source.dash.DashMediaSource: a DASH stream. It loads the MPD (its duration, and a
// track group per adaptation set of the first period), then the first chunk of each selected representation.
package com.google.android.exoplayer2.source.dash;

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
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.ParsingLoadable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class DashMediaSource implements MediaSource {

    private final Uri manifestUri;
    private final DataSource.Factory manifestDataSourceFactory;
    private final DashChunkSource.Factory chunkSourceFactory;
    private final MediaLoads loads;
    private final Map<Format, Representation> representations = new IdentityHashMap<>();

    private DashManifest manifest;
    private TrackGroupArray trackGroups;

    public DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
            DashChunkSource.Factory chunkSourceFactory, Handler eventHandler,
            AdaptiveMediaSourceEventListener eventListener) {
        this.manifestUri = manifestUri;
        this.manifestDataSourceFactory = manifestDataSourceFactory;
        this.chunkSourceFactory = chunkSourceFactory;
        this.loads = new MediaLoads(eventHandler, eventListener);
    }

    @Override
    public void prepareSource() throws IOException {
        manifest = loads.loadManifest(new ParsingLoadable<>(manifestDataSourceFactory.createDataSource(), manifestUri,
                new DashManifestParser()));
        List<TrackGroup> groups = new ArrayList<>();
        // Only the first period's adaptation sets become track groups, and an adaptation set
        // without representations is dropped. ExoPlayer's DashMediaSource exposes every period of
        // the manifest.
        if (manifest.getPeriodCount() > 0) {
            for (AdaptationSet adaptationSet : manifest.getPeriod(0).adaptationSets) {
                Format[] formats = new Format[adaptationSet.representations.size()];
                for (int i = 0; i < formats.length; i++) {
                    Representation representation = adaptationSet.representations.get(i);
                    formats[i] = representation.format;
                    representations.put(representation.format, representation);
                }
                if (formats.length > 0) {
                    groups.add(new TrackGroup(formats));
                }
            }
        }
        trackGroups = new TrackGroupArray(groups.toArray(new TrackGroup[0]));
    }

    @Override
    public Timeline getTimeline() {
        // A dynamic manifest gets an unknown duration here and is loaded only once. ExoPlayer
        // builds a live window from the manifest's availability and time-shift attributes and
        // reloads a dynamic manifest as it updates.
        long durationUs = manifest.dynamic || manifest.duration == C.TIME_UNSET ? C.TIME_UNSET : manifest.duration * 1000;
        return new Timeline(durationUs);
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
        DashChunkSource chunkSource = chunkSourceFactory.createDashChunkSource(loads);
        for (Format format : selectedFormats) {
            Representation representation = representations.get(format);
            if (representation != null) {
                chunkSource.loadFirstChunk(representation);
            }
        }
    }

    @Override
    public byte[] getSampleData(Format format) {
        return null;
    }

    @Override
    public void releaseSource() {
    }
}
