// Stand-in for ExoPlayer 2.5's extractor.DefaultExtractorsFactory: the MP4 and Matroska extractors.
package com.google.android.exoplayer2.extractor;

import com.google.android.exoplayer2.extractor.mkv.MatroskaExtractor;
import com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {

    @Override
    public Extractor[] createExtractors() {
        return new Extractor[] {new FragmentedMp4Extractor(0), new MatroskaExtractor(0)};
    }
}
