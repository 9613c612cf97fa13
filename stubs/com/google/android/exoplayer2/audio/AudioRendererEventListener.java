// Stand-in for ExoPlayer 2.5's audio.AudioRendererEventListener: told of the audio format being played.
package com.google.android.exoplayer2.audio;

import com.google.android.exoplayer2.Format;

public interface AudioRendererEventListener {

    void onAudioInputFormatChanged(Format format);
}
