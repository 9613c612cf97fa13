// Stand-in for ExoPlayer 2.5's source.MergingMediaSource: plays several sources together (e.g. a stream and its
// sideloaded captions); the first source gives the timeline and manifest, the tracks are those of all of them.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MergingMediaSource implements MediaSource {

    private final MediaSource[] mediaSources;
    private TrackGroupArray trackGroups;

    public MergingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
    }

    @Override
    public void prepareSource() throws IOException {
        List<TrackGroup> groups = new ArrayList<>();
        for (MediaSource source : mediaSources) {
            // Sources are prepared one after another on the calling thread, and nothing checks
            // that their timelines agree. ExoPlayer's MergingMediaSource instead reports an
            // IllegalMergeException when the sources' period counts differ.
            source.prepareSource();
            TrackGroupArray sourceGroups = source.getTrackGroups();
            for (int i = 0; i < sourceGroups.length; i++) {
                groups.add(sourceGroups.get(i));
            }
        }
        trackGroups = new TrackGroupArray(groups.toArray(new TrackGroup[0]));
    }

    @Override
    public Timeline getTimeline() {
        return mediaSources[0].getTimeline();
    }

    @Override
    public Object getManifest() {
        return mediaSources[0].getManifest();
    }

    @Override
    public TrackGroupArray getTrackGroups() {
        return trackGroups;
    }

    @Override
    public void loadSelectedMedia(List<Format> selectedFormats) throws IOException {
        for (MediaSource source : mediaSources) {
            source.loadSelectedMedia(selectedFormats);
        }
    }

    @Override
    public byte[] getSampleData(Format format) {
        for (MediaSource source : mediaSources) {
            byte[] data = source.getSampleData(format);
            if (data != null) {
                return data;
            }
        }
        return null;
    }

    @Override
    public void releaseSource() {
        for (MediaSource source : mediaSources) {
            source.releaseSource();
        }
    }
}
