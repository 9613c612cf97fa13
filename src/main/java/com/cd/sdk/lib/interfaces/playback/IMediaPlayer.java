package com.cd.sdk.lib.interfaces.playback;

import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.playback.SideloadedCaption;
import com.cd.sdk.lib.models.requests.AcquireLicenseRequest;

import java.util.List;

/**
 * An interface that defines an IMediaPlayer plugin used within the CD SDK.
 */
public interface IMediaPlayer {

    /**
     * A list of all possible PlayerStates defined within an IMediaPlayer implementation
     */
    enum PlayerState {
        /**
         * getEnum looks states up by position, not by this number, so each value must equal its
         * declaration index (0 to 5). Reordering or renumbering breaks the mapping.
         */
        NONE(0), CLOSED(1), STOPPED(2), PLAYING(3), PAUSED(4), INITIALIZING(5);
        private int value;

        PlayerState(int value) {
            this.value = value;
        }

        /**
         * Converts the int from getPlayerState back to a state. For example, 3 gives PLAYING.
         * Anything outside 0 to 5, such as -1 or 6, gives NONE rather than throwing.
         */
        public final static PlayerState getEnum(int value){
            int index = value;
            // values() builds a new array on each call. The bounds check keeps the array index
            // from throwing.
            if(index < PlayerState.values().length && index >= 0){
                return PlayerState.values()[index];
            }
            else{
                // An unknown number is treated the same as no state.
                return PlayerState.NONE;
            }
        }

        /**
         * This is the int form that getPlayerState returns and getEnum accepts.
         */
        public final int getValue() {
            return value;
        }
    }

    /**
     * Gets the active player's state as described in {@link PlayerState}
     * @return  int
     */
    int getPlayerState();

    /**
     * Gets the total content duration
     * @return Long milliseconds
     */
    @Deprecated
    long getContentDuration();

    /**
     * Gets the total content duration in seconds represented by a long.
     * @return The total content duration
     */
    long getContentDurationSeconds();

    /**
     * Gets the current playback position of the content playing
     * @return Long seconds
     */
    long getPlaybackPositionSeconds();

    /**
     * Gets whether or not the underlying stream is live
     */
    boolean getIsLiveStream();

    /**
     * Plays the specified content.
     * @param  acquireLicenseRequest current contents DRM info in order to acquire license for playback
     * @param  contentUrl Url of the requested content
     * @param  mediaFormatType Format of the requested content
     * @param  sideloadedCaptions Sideloaded caption provided in the case of downloaded playback
     * @param startPositionSeconds position in seconds to start playing the content
     */
    void play(AcquireLicenseRequest acquireLicenseRequest, String contentUrl, Enums.MediaFormatType mediaFormatType, boolean isOfflineMode, int startPositionSeconds,
              Enums.CaptionTypePreference captionTypePreference, List<SideloadedCaption> sideloadedCaptions, Integer multiAudioIndex);

    /**
     * Pauses the currently playing content.
     */
    void pause();

    /**
     * Resumes the paused content.
     */
    void resume();

    /**
     * Update the view size with the given width and height.
     * @param  width to set to view dimensions.
     * @param  height to set to view dimensions.
     */
    void resize(int width, int height);

    /**
     * Seeks the content to the specified position
     * @param  startPositionMilliseconds position in milliseconds to start playing the content
     */
    int seekTo(int startPositionMilliseconds);

    /**
     * Returns a boolean indicating whether the current player implementation supports live streaming
     * @return boolean
     */
    boolean isLive();

    /**
     * Updates the cancellation state of the IMediaPlayer
     */
    void setIsCancelled(boolean isCancelled);


    /**
     * Returns a boolean indicating whether the current IMediaPlayer action execution has been cancelled
     * @return A boolean indicating whether the current IMediaPlayer action execution has been cancelled
     */
    boolean isCancelled();

    /**
     * Updates the live stream sought state of the IMediaPlayer
     */
    void setLiveStreamSought(boolean liveStreamSought);

    /**
     * Updates the selected audio track
     * @param selectedAudioTrackIndex An integer representing the selected audio track index
     */
    void setAudioSelection(Integer selectedAudioTrackIndex);


    /**
     * Updates the selected caption track
     * @param selectedCCTrackIndex An integer representing the selected caption track index
     */
    void setCCSelection(Integer selectedCCTrackIndex);

    /**
     * Show Captions on screen
     */
    void showCaptions();

    /**
     * Hide Captions from the screen
     */
    void hideCaptions();

    /**
     * Clear the currently active Captions
     */
    void clearCaptions();

    /**
     * Returns the version information of the active IMediaPlayer implementation
     */
    String getLibraryInfo();

    /**
     * Stops the active IMediaPlayer playing
     */
    void stop();

    /**
     * Requests teardown and release of all media player resources
     */
    void releaseResources();
}
