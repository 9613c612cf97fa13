/*
 * ExoPlayer DASH manifest that also carries the DASH profile read from the MPD, so later code can
 * branch on live versus on-demand without parsing again. AscendonDashManifestParser builds it
 * through the constructor that takes the profile, and other code queries the stored value through
 * isLiveProfile and isONDemandProfile.
 */
package com.sollaza.sdk.lib.an.exoplayer.manifest;

import android.net.Uri;

import com.cd.sdk.lib.models.enums.Enums;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.UtcTimingElement;

import java.util.List;

public class AscendonDashManifest extends DashManifest {

    //Holds DASH Profile Type if it is valid or not supported
    public Enums.DashProfile mDashProfileType;

    /**
     * Leaves mDashProfileType null, so a manifest built this way answers false to both profile
     * checks.
     */
    public AscendonDashManifest(long availabilityDurationMs, long availabilityStartTimeMs, long minBufferTimeMs, boolean dynamic,
                                long minUpdateTimeMs, long timeShiftBufferDepthMs, long suggestedPresentationDelayMs, UtcTimingElement utcTiming, Uri location,
                                List<Period> periods) {
        super(availabilityDurationMs, availabilityStartTimeMs, minBufferTimeMs, dynamic, minUpdateTimeMs, timeShiftBufferDepthMs,
                suggestedPresentationDelayMs, utcTiming, location, periods);
    }

    /**
     * @param dashProfileType See {@link #mDashProfileType}.
     */
    public AscendonDashManifest(long availabilityDurationMs, long availabilityStartTimeMs, long minBufferTimeMs, boolean dynamic,
                                long minUpdateTimeMs, long timeShiftBufferDepthMs, long suggestedPresentationDelayMs, UtcTimingElement utcTiming, Uri location,
                                List<Period> periods, Enums.DashProfile dashProfileType) {

        super(availabilityDurationMs, availabilityStartTimeMs, minBufferTimeMs, dynamic, minUpdateTimeMs, timeShiftBufferDepthMs,
                suggestedPresentationDelayMs, utcTiming, location,
                periods);
        this.mDashProfileType = dashProfileType;
    }

    public boolean isLiveProfile()
    {
        // The field is null-checked before equals because the shorter constructor leaves it unset.
        // UNKNOWN also gives false here and in isONDemandProfile, so the two checks are not
        // complements of each other.
        return (mDashProfileType != null && mDashProfileType.equals(Enums.DashProfile.LIVE));
    }

    public boolean isONDemandProfile()
    {
        return (mDashProfileType != null && mDashProfileType.equals(Enums.DashProfile.ONDEMAND));
    }
}
