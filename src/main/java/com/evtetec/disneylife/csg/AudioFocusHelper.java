/*
 * Wraps the system AudioManager so a ForegroundAudioService can take and release music audio
 * focus, with this helper registered as the focus listener and passing only focus losses on to the
 * service.
 */
package com.evtetec.disneylife.csg;

import android.content.Context;
import android.media.AudioManager;

import com.evtetec.disneylife.framework.playback.ForegroundAudioService;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	
	AudioManager mAudioManager;
	Context mContext = null;
	ForegroundAudioService foregroundAudioService;

	public AudioFocusHelper(Context context, ForegroundAudioService audioService) {
		mContext = context;
		this.foregroundAudioService = audioService;
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}

	/** Requests audio focus. Returns whether request was successful or not. */
    public boolean requestFocus() {
    	return mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,  AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /** Abandons audio focus. Returns whether request was successful or not. */
    public boolean abandonFocus() {
    	// Passes the same listener that requestFocus registered, which is how the system matches
    	// this release to that request.
    	return mAudioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
		// Focus-loss codes are negative and gain codes positive, so regaining focus stops here and
		// only losses, or 0, reach the service.
		if (focusChange <= 0) {
			this.foregroundAudioService.onAudioFocusChange(focusChange);
		}
    }
}
