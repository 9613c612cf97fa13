/*
 * Decides whether two audio tracks are the same by language and name only, with null-tolerant
 * equality; other fields are ignored.
 */
package com.obmelia.drmagent.v2.utils;

import com.obmelia.drmagent.v2.DRMContent;

/**
 * Compares audio tracks by what identifies them: language and name.
 */
public class AudioTrackHelper {

    public static boolean isSame(DRMContent.AudioTrack a, DRMContent.AudioTrack b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return equal(a.mLanguage, b.mLanguage) && equal(a.mName, b.mName);
    }

    static boolean equal(Object a, Object b) {
        // Two nulls count as equal, a null and a non-null as unequal.
        return a == null ? b == null : a.equals(b);
    }
}
