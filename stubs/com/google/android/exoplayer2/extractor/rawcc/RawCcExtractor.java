// Stand-in for ExoPlayer 2.5's extractor.rawcc.RawCcExtractor: recognises a raw closed-caption stream by its "RCC" header.
package com.google.android.exoplayer2.extractor.rawcc;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.Extractor;

public final class RawCcExtractor implements Extractor {

    /** The format is that of the captions read; the stand-in reads none. */
    public RawCcExtractor(Format format) {
    }

    @Override
    public boolean sniff(byte[] head) {
        return head.length >= 4 && head[0] == 'R' && head[1] == 'C' && head[2] == 'C' && head[3] == 1;
    }
}
