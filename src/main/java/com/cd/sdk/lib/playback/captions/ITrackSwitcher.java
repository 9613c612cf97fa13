package com.cd.sdk.lib.playback.captions;

/**
 * Switches a player's audio and subtitle tracks by their index in the content's track lists, and
 * tells its Listener when the language changed.
 */
public interface ITrackSwitcher {
    void setAudioTrack(Integer audioTrackId);

    /**
     * @param subtitleId the caption track's index, or null to show no captions
     */
    void setSubtitleTrack(Integer subtitleId);

    interface Listener {
        void onAudioLanguageChanged(Integer audioLanguageIndex);

        void onCaptionTrackLanguageChanged(Integer captionLanguageIndex);
    }
}
