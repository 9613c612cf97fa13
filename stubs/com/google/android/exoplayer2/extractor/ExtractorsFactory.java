// Stand-in for ExoPlayer 2.5's extractor.ExtractorsFactory: makes the extractors a source tries on a stream.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {

    Extractor[] createExtractors();
}
