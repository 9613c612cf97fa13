// Stand-in for ExoPlayer 2.5's util.Predicate: a test on a value (used to accept response content types).
package com.google.android.exoplayer2.util;

public interface Predicate<T> {

    boolean evaluate(T input);
}
