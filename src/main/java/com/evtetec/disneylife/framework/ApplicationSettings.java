package com.evtetec.disneylife.framework;

import com.cd.sdk.lib.models.enums.Enums;
import com.evtetec.disneylife.managers.HorizonAppBase;

/**
 * The settings the content SDK's playback and downloads are given: where downloads and their
 * captions are stored, how products are referenced, and the bitrate caps.
 */
public class ApplicationSettings {

    /** The cap on downloads when the user picks the good (smaller) quality, in bits per second. */
    private static final int GOOD_QUALITY_MAX_BITRATE = 1500000;

    private static ApplicationSettings _instance;

    /** No SD card is chosen: downloads go to the app's internal storage. */
    public String sdCardPath = null;
    public boolean canDownloadToExternalStorage = false;
    /** Products are referenced by their core id (BaseItemModel.getId) in the content-delivery requests, as the music service streams them. */
    public String productExternalReferenceType = "DisneyCoreId";

    public static synchronized ApplicationSettings getInstance() {
        if (_instance == null) {
            _instance = new ApplicationSettings();
        }
        return _instance;
    }

    /** Null (no cap) for the better quality, the default; a cap for the good one (device settings). */
    public Integer getManifestDownloadMaxBitrate() {
        HorizonAppBase app = HorizonAppBase.getInstance();
        if (app == null || app.getPreferences() == null || app.getPreferences().getDownloadQualityBetterPreference()) {
            return null;
        }
        return GOOD_QUALITY_MAX_BITRATE;
    }

    /** Streams are not capped. */
    public Integer getManifestStreamingMaxBitrate() {
        return null;
    }

    public int getPlaybackRewindSeconds() {
        return 15;
    }

    /** The players show the sideloaded captions only. */
    public Enums.CaptionTypePreference getCaptionPreferenceType() {
        return Enums.CaptionTypePreference.SideloadedOnly;
    }

    public String getSdCardPath() {
        return sdCardPath;
    }

    /** The folder, under the download folder, for downloaded captions. */
    public String getCcFolderPath() {
        return "/ClosedCaptions/";
    }
}
