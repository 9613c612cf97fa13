// Stand-in for ExoPlayer 2.5's source.chunk.ChunkExtractorWrapper: pairs an extractor with the format of the
// chunks it reads. The stand-in extracts no samples, so no sample formats are ever known.
package com.google.android.exoplayer2.source.chunk;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.Extractor;

public final class ChunkExtractorWrapper {

    public ChunkExtractorWrapper(Extractor extractor, Format manifestFormat) {
    }

    /** The formats of the samples read so far; null until an initialization chunk has been read. */
    public Format[] getSampleFormats() {
        return null;
    }
}
