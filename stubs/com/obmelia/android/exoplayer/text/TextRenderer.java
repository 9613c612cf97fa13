// Stand-in for the renamed ExoPlayer 2.0 fork's text.TextRenderer, reduced to its Output type: the app names
// TextRenderer.Output only as a parameter type (and in an instanceof check). Its cue callback, onCues(List<Cue>)
// with the fork's Cue, is used only by the DRM agent's player internals, which are outside the build.
package com.obmelia.android.exoplayer.text;

public final class TextRenderer {

    public interface Output {
    }

    private TextRenderer() {
    }
}
