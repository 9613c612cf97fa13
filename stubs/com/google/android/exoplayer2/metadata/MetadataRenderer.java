// Stand-in for ExoPlayer 2.5's metadata.MetadataRenderer: takes the timed metadata tracks (ID3, event messages).
// The stand-in demuxes no media, so it never has metadata to hand to an Output.
package com.google.android.exoplayer2.metadata;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.util.MimeTypes;

public final class MetadataRenderer implements RendererCapabilities {

    public interface Output {
    }

    @Override
    public int getTrackType() {
        return C.TRACK_TYPE_METADATA;
    }

    @Override
    public int supportsFormat(Format format) {
        return MimeTypes.APPLICATION_ID3.equals(format.sampleMimeType) || "application/x-emsg".equals(format.sampleMimeType)
                ? FORMAT_HANDLED : FORMAT_UNSUPPORTED_TYPE;
    }
}
