// Stand-in for ExoPlayer 2.5's LoadControl: the buffering policy handed to the player (the stand-in
// loads only a source's manifest and first media, so it has no policy to consult).
package com.google.android.exoplayer2;

public interface LoadControl {
}
