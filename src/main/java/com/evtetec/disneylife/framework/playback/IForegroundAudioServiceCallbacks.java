/*
 * Declares the callbacks that an audio playback component uses to report progress, state, errors
 * and end of content to its host, and to ask it for a license, its Activity or a request update.
 */
package com.evtetec.disneylife.framework.playback;

import android.app.Activity;

import com.cd.sdk.lib.interfaces.playback.IMediaPlayer;
import com.cd.sdk.lib.models.requests.PlayMediaRequest;

public interface IForegroundAudioServiceCallbacks {
    public void updateProgress(int seconds);

    public boolean seekBarMaxSet();

    public void onStopAudio(boolean isPaused);

    public void onError();

    public void onEndOfContent();

    public void setStatusText(String val);

    public void onPlayerStateChanged(IMediaPlayer.PlayerState state);

    public void onContentInfoAvailable(int remainingDRM);

    public void retrieveLicense();

    public Activity getActivity();

    public void updatePlayMediaRequest(PlayMediaRequest request);
}
