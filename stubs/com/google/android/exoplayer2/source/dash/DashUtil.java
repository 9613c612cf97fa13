// Stand-in for ExoPlayer 2.5's source.dash.DashUtil: the DRM init data of a DASH manifest. The stand-in takes it
// from the manifest's ContentProtection (it reads no PSSH from media), so the data source is not read.
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashUtil {

    private DashUtil() {
    }

    /**
     * The DRM init data of the first representation of the first period's video adaptation set
     * (else of its first adaptation set), or null if it has none.
     */
    public static DrmInitData loadDrmInitData(DataSource dataSource, DashManifest dashManifest) {
        if (dashManifest.getPeriodCount() == 0) {
            return null;
        }
        Period period = dashManifest.getPeriod(0);
        AdaptationSet chosen = null;
        for (AdaptationSet adaptationSet : period.adaptationSets) {
            if (!adaptationSet.representations.isEmpty()
                    && (chosen == null || (adaptationSet.type == C.TRACK_TYPE_VIDEO && chosen.type != C.TRACK_TYPE_VIDEO))) {
                chosen = adaptationSet;
            }
        }
        return chosen == null ? null : chosen.representations.get(0).format.drmInitData;
    }
}
