// Stand-in for ExoPlayer 2.5's source.dash.manifest.Period: an MPD Period (its start and adaptation sets).
package com.google.android.exoplayer2.source.dash.manifest;

import java.util.Collections;
import java.util.List;

public final class Period {

    public final String id;
    public final long startMs;
    public final List<AdaptationSet> adaptationSets;

    public Period(String id, long startMs, List<AdaptationSet> adaptationSets) {
        this.id = id;
        this.startMs = startMs;
        this.adaptationSets = Collections.unmodifiableList(adaptationSets);
    }
}
