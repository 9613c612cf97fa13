// Stand-in for ExoPlayer 2.5's Format: the description of one media track (mime types, bitrate, size, language).
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.drm.DrmInitData;

/**
 * Unlike ExoPlayer's Format, which compares field values in equals and hashCode, this stub keeps
 * Object's identity comparison, so two formats with the same values are not equal.
 */
public final class Format {

    public static final int NO_VALUE = -1;

    public final String id;
    public final int bitrate;
    public final String containerMimeType;
    public final String sampleMimeType;
    public final String codecs;
    public final int width;
    public final int height;
    public final int channelCount;
    public final int sampleRate;
    public final int selectionFlags;
    public final String language;
    public final DrmInitData drmInitData;

    public Format(String id, String containerMimeType, String sampleMimeType, String codecs, int bitrate,
            int width, int height, int channelCount, int sampleRate, int selectionFlags, String language,
            DrmInitData drmInitData) {
        this.id = id;
        this.containerMimeType = containerMimeType;
        this.sampleMimeType = sampleMimeType;
        this.codecs = codecs;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.selectionFlags = selectionFlags;
        this.language = language;
        this.drmInitData = drmInitData;
    }

    public static Format createTextSampleFormat(String id, String sampleMimeType, int selectionFlags, String language) {
        return new Format(id, null, sampleMimeType, null, NO_VALUE, NO_VALUE, NO_VALUE, NO_VALUE, NO_VALUE,
                selectionFlags, language, null);
    }

    @Override
    public String toString() {
        return "Format(" + id + ", " + containerMimeType + ", " + sampleMimeType + ", " + bitrate + ", " + language
                + ", [" + width + ", " + height + "], [" + channelCount + ", " + sampleRate + "])";
    }
}
