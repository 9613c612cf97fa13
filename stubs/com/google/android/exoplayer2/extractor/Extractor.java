// Stand-in for ExoPlayer 2.5's extractor.Extractor: a container format reader; the stand-in only recognises
// the container from its first bytes.
package com.google.android.exoplayer2.extractor;

public interface Extractor {

    /** Whether the stream starting with these bytes is in this extractor's container format. */
    boolean sniff(byte[] head);
}
