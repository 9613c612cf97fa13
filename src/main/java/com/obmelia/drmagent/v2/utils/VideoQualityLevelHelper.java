/*
 * Queries and reduces the video quality levels of a DRMContent through each level's mSelectors
 * map, a map from selector name to a set of allowed values. Selector names and values are gathered
 * into sets across all levels, and levels are kept when their set for a selector holds a given
 * value. removeDuplicatesIfExist relies on isSameVideoQualityLevel, which in turn relies on
 * isSameMetadata.
 */
package com.obmelia.drmagent.v2.utils;

import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContent.VideoQualityLevel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VideoQualityLevelHelper {

    private static final String TAG = "VideoQualityLevelHelper";

    /**
     * True as soon as at least one level has at least one selector key, even if that key's value
     * set is empty.
     */
    public static boolean hasVideoQualityLevelSelectors(DRMContent drmContent) {
        return (extractAvailableSelectors(drmContent).size() > 0);
    }

    public static Set<String> extractAvailableSelectors(DRMContent drmContent) {
        Set<String> result = new HashSet<>();

        List<VideoQualityLevel> videoQualityLevels = drmContent.getVideoQualityLevels();
        for (VideoQualityLevel videoQualityLevel : videoQualityLevels) {
            for (String selector : videoQualityLevel.mSelectors.keySet()) {
                result.add(selector);
            }
        }

        return result;
    }

    /**
     * Merges the value sets from every level that has the selector, so values seen on several
     * levels appear once.
     */
    public static Set<String> extractAvailableSelectorValues(DRMContent drmContent, String selector) {
        Set<String> result = new HashSet<>();

        List<VideoQualityLevel> videoQualityLevels = drmContent.getVideoQualityLevels();
        for (VideoQualityLevel videoQualityLevel : videoQualityLevels) {
            for (Map.Entry<String, Set<String>> entry : videoQualityLevel.mSelectors.entrySet()) {
                if (entry.getKey().equals(selector)) {
                    result.addAll(entry.getValue());
                }
            }
        }

        return result;
    }

    public static List<VideoQualityLevel> filterBySelectorAndSelectorValue(DRMContent drmContent, String selector, String selectorValue) {
        List<VideoQualityLevel> result = new ArrayList<>();

        List<VideoQualityLevel> videoQualityLevels = drmContent.getVideoQualityLevels();
        for (VideoQualityLevel videoQualityLevel : videoQualityLevels) {
            // A level without this selector gives null here and is skipped, so filtering on an
            // unknown selector returns an empty list; kept levels stay in input order.
            Set<String> selectorValues = videoQualityLevel.mSelectors.get(selector);
            if ((selectorValues != null) && selectorValues.contains(selectorValue)) {
                result.add(videoQualityLevel);
            }
        }

        return result;
    }

    /**
     * Keeps the first of each group of equal levels in input order by checking every candidate
     * against all those already kept, so the work grows with the square of the list length.
     */
    public static List<VideoQualityLevel> removeDuplicatesIfExist(List<VideoQualityLevel> videoQualityLevels) {
        List<VideoQualityLevel> result = new ArrayList<>();

        for (VideoQualityLevel videoQualityLevel : videoQualityLevels) {
            boolean alreadyAdded = false;
            for (VideoQualityLevel addedLevel : result) {
                if (isSameVideoQualityLevel(addedLevel, videoQualityLevel)) {
                    alreadyAdded = true;
                }
            }
            if (!alreadyAdded) {
                result.add(videoQualityLevel);
            }
        }

        return result;
    }

    public static boolean isSameVideoQualityLevel(VideoQualityLevel videoQualityLevel1, VideoQualityLevel videoQualityLevel2) {
        boolean sameVideoQualityLevel = false;

        // Two levels with bit rate zero are matched only by profile name; if just one rate is
        // zero, for example 0 and 500, the else branch runs and the rates differ, so the result is
        // false.
        if ((videoQualityLevel1.mBitRate == 0) && (videoQualityLevel2.mBitRate == 0)) {
            sameVideoQualityLevel = videoQualityLevel1.mVideoProfile.name().equals(videoQualityLevel2.mVideoProfile.name());
        } else {
            sameVideoQualityLevel = (videoQualityLevel1.mBitRate == videoQualityLevel2.mBitRate) &&
                    isSameMetadata(videoQualityLevel1.mMetaData, videoQualityLevel2.mMetaData);
        }

        return sameVideoQualityLevel;
    }

    /**
     * Equal maps need the same size and each key of the first to map to an equal value in the
     * second.
     */
    private static boolean isSameMetadata(Map<String, String> metaData1, Map<String, String> metaData2) {
        boolean sameMetaData = false;

        if (metaData1.size() == metaData2.size()) {
            sameMetaData = true;
            for (String key1 : metaData1.keySet()) {
                // A key missing from metaData2 gives null, so {a:1} against {b:1} passes the size
                // check but fails here.
                if (!metaData1.get(key1).equals(metaData2.get(key1))) {
                    sameMetaData = false;
                    break;
                }
            }
        }

        return sameMetaData;
    }
}
