// Stand-in for ExoPlayer 2.5's audio.AudioProcessor: a step applied to decoded audio (the stand-in decodes none).
package com.google.android.exoplayer2.audio;

public interface AudioProcessor {
}
