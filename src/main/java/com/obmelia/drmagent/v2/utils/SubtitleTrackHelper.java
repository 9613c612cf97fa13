package com.obmelia.drmagent.v2.utils;

import com.obmelia.drmagent.v2.DRMContent;

/**
 * Compares subtitle tracks by what identifies them: language, name and type.
 */
public class SubtitleTrackHelper {

    public static boolean isSame(DRMContent.SubtitleTrack a, DRMContent.SubtitleTrack b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return AudioTrackHelper.equal(a.mLanguage, b.mLanguage) && AudioTrackHelper.equal(a.mName, b.mName) && a.mType == b.mType;
    }
}
