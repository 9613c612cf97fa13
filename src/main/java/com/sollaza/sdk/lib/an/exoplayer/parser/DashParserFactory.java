/*
 * Chooses the manifest download parser that matches a DASH profile and hands the context and
 * renderer utility to it. getFactory returns a new factory with no state each time, and callers
 * then pass the profile to getParser.
 */
package com.sollaza.sdk.lib.an.exoplayer.parser;

import android.content.Context;
import android.support.annotation.NonNull;

import com.sollaza.sdk.lib.an.exoplayer.download.BaseDashManifestDownloadParser;
import com.sollaza.sdk.lib.an.exoplayer.download.DashLiveManifestDownloadParser;
import com.sollaza.sdk.lib.an.exoplayer.download.DashOnDemandManifestDownloadParser;
import com.sollaza.sdk.lib.an.exoplayer.interfaces.IRendererUtility;
import com.cd.sdk.lib.models.enums.Enums;

import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;

public class DashParserFactory {

    /**
     * Creates the instance of type Factory
     * @return
     */
    public static DashParserFactory getFactory() {
        return new DashParserFactory();
    }

    /**
     * Gets BaseDashManifestDownloadParser implementation based on profile-type
     * @param context
     * @param rendererUtility
     * @param dashProfileType
     * @return
     */
    public BaseDashManifestDownloadParser getParser(@NonNull Context context, @NonNull IRendererUtility rendererUtility, @NonNull Enums.DashProfile dashProfileType) {

        // This check only logs. Execution continues to the profile comparison whatever the result.
        if (dashProfileType == null || context == null || rendererUtility == null)
            SdkLog.getLogger().log(Level.INFO, "null parameters dashProfileType " + dashProfileType, " context " + context + "rendererUtility " + rendererUtility);

        // Stays null unless the profile is LIVE or ONDEMAND, so for any other profile the caller
        // receives null rather than a parser and has to check for it.
        BaseDashManifestDownloadParser manifestParser = null;

        // choose the download parser based on the profile
        if (dashProfileType.equals(Enums.DashProfile.LIVE)) {

            SdkLog.getLogger().log(Level.INFO, "Returning parser for live profile");
            manifestParser = new DashLiveManifestDownloadParser(context, rendererUtility);
        } else if (dashProfileType.equals(Enums.DashProfile.ONDEMAND)) {
            SdkLog.getLogger().log(Level.INFO, "Returning parser for on Demand profile");
            manifestParser = new DashOnDemandManifestDownloadParser(context, rendererUtility);
        } else {
            // This branch is reached for UNKNOWN, which AscendonDashManifestParser assigns when
            // the profiles attribute is missing or names neither supported URN.
            SdkLog.getLogger().log(Level.SEVERE, "un-supported profile type dashProfileType = " + dashProfileType.getValue());
        }
        return manifestParser;
    }

}
