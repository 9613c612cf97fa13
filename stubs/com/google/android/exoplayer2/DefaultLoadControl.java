// Stand-in for ExoPlayer 2.5's DefaultLoadControl: the default buffering policy (nothing to set in the stand-in).
package com.google.android.exoplayer2;

public final class DefaultLoadControl implements LoadControl {
}
