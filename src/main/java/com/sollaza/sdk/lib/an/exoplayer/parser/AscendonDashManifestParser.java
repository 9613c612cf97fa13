/*
 * Parses a DASH MPD with ExoPlayer's parser while capturing the MPD's profiles attribute, and
 * returns an AscendonDashManifest that carries the profile. The profile travels through the
 * dashProfile field: parseMediaPresentationDescription fills it via parseProfiles before
 * delegating to the superclass, and the superclass then calls the overridden
 * buildMediaPresentationDescription, which copies the field into the manifest. The field must
 * therefore be set before delegation, and each parse overwrites the value left by the previous
 * one.
 */
package com.sollaza.sdk.lib.an.exoplayer.parser;

import android.net.Uri;
import android.text.TextUtils;

import com.sollaza.sdk.lib.an.exoplayer.manifest.AscendonDashManifest;
import com.cd.sdk.lib.models.enums.Enums;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.UtcTimingElement;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.logging.Level;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import sdk.contentdirect.common.SdkLog;

/**
 * DASH manifest parser that also records the DASH profile of the manifest.
 */
public class AscendonDashManifestParser extends DashManifestParser {

    /**
     * These are profile URNs from the MPEG-DASH standard. They are lowercase because
     * getProfileType lowercases the attribute before searching it.
     */
    private final String liveProfileUrn = "urn:mpeg:dash:profile:isoff-live:2011";
    private final String onDemandProfileUrn = "urn:mpeg:dash:profile:isoff-on-demand:2011";
    private Enums.DashProfile dashProfile;


    /**
     * The cast holds because buildMediaPresentationDescription below returns an
     * AscendonDashManifest.
     */
    @Override
    public AscendonDashManifest parse(Uri uri, InputStream inputStream) throws IOException {
        SdkLog.getLogger().log(Level.FINE, "parse started");

        // parse the manifest
        return (AscendonDashManifest) super.parse(uri, inputStream);
    }

    @Override
    protected AscendonDashManifest parseMediaPresentationDescription(XmlPullParser xpp, String baseUrl)
            throws XmlPullParserException, IOException {

        // The profile has to be read first, because the superclass call moves past the MPD element
        // and builds the manifest from dashProfile. Reading it afterwards would leave the value
        // from the previous parse, or null.
        SdkLog.getLogger().log(Level.FINE, "parseMediaPresentationDescription started");
        // get DASH profile value from mpd file as string
        parseProfiles(xpp);

        // parse the manifest
        return (AscendonDashManifest) super.parseMediaPresentationDescription(xpp, baseUrl);
    }

    /**
     * custom implementation for parsing profile
     *
     * @param xpp XmlPullParser
     */
    protected void parseProfiles(XmlPullParser xpp) {
        SdkLog.getLogger().log(Level.FINE, "parseProfiles started");
        // The parser is still on the MPD start tag here, so this reads the MPD's own profiles
        // attribute. When the attribute is absent the value is null, and getProfileType maps it to
        // UNKNOWN.
        String profileStr = xpp.getAttributeValue(null, "profiles");

        // set the current profile value
        dashProfile = getProfileType(profileStr);
    }


    @Override
    protected AscendonDashManifest buildMediaPresentationDescription(long availabilityDurationMs, long availabilityStartTimeMs,
                                                                     long minBufferTimeMs, boolean dynamic, long minUpdateTimeMs,
                                                                     long timeShiftBufferDepthMs, long suggestedPresentationDelayMs,
                                                                     UtcTimingElement utcTiming, Uri location, List<Period> periods) {

        SdkLog.getLogger().log(Level.FINE, "building  AscendonDashManifest ");
        return new AscendonDashManifest(availabilityDurationMs, availabilityStartTimeMs, minBufferTimeMs, dynamic,
                minUpdateTimeMs, timeShiftBufferDepthMs, suggestedPresentationDelayMs,
                utcTiming, location, periods, dashProfile);
    }


    /**
     * Gets {@link com.cd.sdk.lib.models.enums.Enums.DashProfile} for DASH Profile type
     *
     * @param profileType
     * @return
     */
    protected Enums.DashProfile getProfileType(String profileType) {

        //Checking for the empty conditions
        if (TextUtils.isEmpty(profileType)) {
            SdkLog.getLogger().log(Level.FINE, "profile input val is empty");
            return Enums.DashProfile.UNKNOWN;
        } else if (profileType.toLowerCase().contains(liveProfileUrn)) {
            SdkLog.getLogger().log(Level.FINE, "dash live profile exist");
            return Enums.DashProfile.LIVE;
        } else if (profileType.toLowerCase().contains(onDemandProfileUrn)) {
            SdkLog.getLogger().log(Level.FINE, "dash on demand profile exist");
            return Enums.DashProfile.ONDEMAND;
        } else {
            SdkLog.getLogger().log(Level.FINE, "un-known profile for val " + profileType);
            return Enums.DashProfile.UNKNOWN;
        }
    }
}
