// Stand-in for ExoPlayer 2.5's source.dash.manifest.AdaptationSet: an MPD AdaptationSet (its track type and
// representations).
package com.google.android.exoplayer2.source.dash.manifest;

import java.util.Collections;
import java.util.List;

public final class AdaptationSet {

    public final int id;
    /** One of C.TRACK_TYPE_*. */
    public final int type;
    public final List<Representation> representations;

    public AdaptationSet(int id, int type, List<Representation> representations) {
        this.id = id;
        this.type = type;
        this.representations = Collections.unmodifiableList(representations);
    }
}
