// Stand-in for ExoPlayer 2.5's text.Cue: one piece of caption text shown on screen.
package com.google.android.exoplayer2.text;

public final class Cue {

    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
