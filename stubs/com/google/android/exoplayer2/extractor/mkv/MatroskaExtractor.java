// Stand-in for ExoPlayer 2.5's extractor.mkv.MatroskaExtractor: recognises Matroska/WebM by its EBML header.
package com.google.android.exoplayer2.extractor.mkv;

import com.google.android.exoplayer2.extractor.Extractor;

public final class MatroskaExtractor implements Extractor {

    public static final int FLAG_DISABLE_SEEK_FOR_CUES = 1;

    /** The flags (FLAG_*) change how media is read; the stand-in reads none. */
    public MatroskaExtractor(int flags) {
    }

    @Override
    public boolean sniff(byte[] head) {
        return head.length >= 4 && (head[0] & 0xFF) == 0x1A && (head[1] & 0xFF) == 0x45 && (head[2] & 0xFF) == 0xDF
                && (head[3] & 0xFF) == 0xA3;
    }
}
