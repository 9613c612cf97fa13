package com.cd.sdk.lib.playback.interfaces;

import android.view.View;

import com.cd.sdk.lib.interfaces.playback.IMediaPlayer;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.playback.delegates.PlaybackEventListener;

/**
 * Holds the current player and swaps it for one that suits the next content's format.
 */
public interface IMediaPlayerHolder {
    IMediaPlayer getCurrentPlayer();

    IMediaPlayer switchPlayer(Enums.MediaFormatType mediaFormat, String contentURL, Object captionView,
                              Object cueView, View view, PlaybackEventListener eventListener);
}
