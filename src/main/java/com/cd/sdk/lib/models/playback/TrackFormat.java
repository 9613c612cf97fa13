package com.cd.sdk.lib.models.playback;

/**
 * One audio, caption or video track of a content: its language, whether the content marks it as
 * default (forced), and its bitrate. Two tracks with the same values are equal.
 */
public class TrackFormat {
    public final String Language;
    public final boolean IsDefault;
    public final int Bitrate;

    public TrackFormat(String language, boolean isDefault, int bitrate) {
        Language = language;
        IsDefault = isDefault;
        Bitrate = bitrate;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TrackFormat)) {
            return false;
        }
        TrackFormat other = (TrackFormat) o;
        return IsDefault == other.IsDefault && Bitrate == other.Bitrate
                && (Language == null ? other.Language == null : Language.equals(other.Language));
    }

    @Override
    public int hashCode() {
        return 31 * (31 * (Language == null ? 0 : Language.hashCode()) + (IsDefault ? 1 : 0)) + Bitrate;
    }
}
